/*
 * Binds the name, value and delete-button views of one filter row. Views are looked up by id
 * through the finder, and a missing one throws IllegalStateException. reset nulls the three
 * fields.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Views;

public class RecipesFragment$FilterViewHolder$$ViewInjector {
  public static void inject(Views.Finder finder, final hu.evveto.TVPaprika.RecipesFragment.FilterViewHolder target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.text1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908308' for field 'name' was not found. If this field binding is optional add '@Optional'.");
    }
    target.name = (TextView) view;

    view = finder.findById(source, android.R.id.text2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908309' for field 'value' was not found. If this field binding is optional add '@Optional'.");
    }
    target.value = (TextView) view;

    // The delete control shares its platform id with the filter panel's OK button, but here it
    // must be an ImageButton, or the cast throws ClassCastException.
    view = finder.findById(source, android.R.id.button1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908313' for field 'deleteButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.deleteButton = (ImageButton) view;

  }

  public static void reset(hu.evveto.TVPaprika.RecipesFragment.FilterViewHolder target) {
    target.name = null;
    target.value = null;
    target.deleteButton = null;

  }
}
