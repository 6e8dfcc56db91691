/*
 * Binds RecipesFragment's list and empty view from a root view, and clears them again. inject
 * looks up each view by id through the finder. A missing view throws IllegalStateException naming
 * the field, so a layout without either id fails at binding instead of later. The list view is
 * cast to LoadMoreListView, so another view class under that id throws ClassCastException. reset
 * sets both fields back to null.
 */
package hu.evveto.TVPaprika;

import android.view.View;

import butterknife.Views;

import hu.evveto.TVPaprika.custom.LoadMoreListView;

public class RecipesFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final hu.evveto.TVPaprika.RecipesFragment target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.empty);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908292' for field 'mEmptyView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mEmptyView = view;

    view = finder.findById(source, android.R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908298' for field 'mListView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mListView = (LoadMoreListView) view;

  }

  public static void reset(hu.evveto.TVPaprika.RecipesFragment target) {
    target.mEmptyView = null;
    target.mListView = null;

  }
}
