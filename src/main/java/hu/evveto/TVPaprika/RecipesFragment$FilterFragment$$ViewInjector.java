/*
 * Binds FilterFragment's five view fields from the inflated panel, and clears them again. Each
 * view is looked up by id through the finder, in the order shown. A null result throws
 * IllegalStateException naming the field and stops the binding, so fields later in the order stay
 * unset. Each view found is cast to its field's type, so a view of another class under that id
 * throws ClassCastException.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Views;

public class RecipesFragment$FilterFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final hu.evveto.TVPaprika.RecipesFragment.FilterFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.switcher);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165301' for field 'mSwitcher' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mSwitcher = (ViewSwitcher) view;

    view = finder.findById(source, R.id.filterTitle);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165303' for field 'mFilterTitle' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mFilterTitle = (TextView) view;

    view = finder.findById(source, R.id.filterContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165302' for field 'mFilterContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mFilterContainer = (ListView) view;

    view = finder.findById(source, R.id.filterValues);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165304' for field 'mFilterValues' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mFilterValues = (ListView) view;

    // okButton comes from a platform id, so the panel layout must carry a Button under that id.
    view = finder.findById(source, android.R.id.button1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908313' for field 'okButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.okButton = (Button) view;

  }

  /**
   * Nulls each of the five fields that inject sets, so the fragment stops holding those views.
   */
  public static void reset(hu.evveto.TVPaprika.RecipesFragment.FilterFragment target) {
    target.mSwitcher = null;
    target.mFilterTitle = null;
    target.mFilterContainer = null;
    target.mFilterValues = null;
    target.okButton = null;

  }
}
