/*
 * Binds one recipe row's thumbnail, title and favourite marker. Views are looked up by id through
 * the finder, and a missing one throws IllegalStateException. reset nulls the three fields.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

public class RecipesFragment$RecipeViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final hu.evveto.TVPaprika.RecipesFragment.RecipeViewHolder target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908294' for field 'icon' was not found. If this field binding is optional add '@Optional'.");
    }
    target.icon = (ImageView) view;

    view = finder.findById(source, android.R.id.text1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908308' for field 'title' was not found. If this field binding is optional add '@Optional'.");
    }
    target.title = (TextView) view;

    // The favourite marker uses a second platform icon id, so a row layout needs two ImageViews.
    view = finder.findById(source, android.R.id.icon1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908295' for field 'favIcon' was not found. If this field binding is optional add '@Optional'.");
    }
    target.favIcon = (ImageView) view;

  }

  public static void reset(hu.evveto.TVPaprika.RecipesFragment.RecipeViewHolder target) {
    target.icon = null;
    target.title = null;
    target.favIcon = null;

  }
}
