/*
 * Binds a ShoppingListFragment to its inflated view. inject looks up each view by id through the
 * Views.Finder on source, stores three of them in the target's fields, and attaches click
 * listeners that forward to the target's deleteChecked and deleteAll methods. Every lookup is
 * required, so a missing view stops the binding at that point with an IllegalStateException, and
 * any fields set before it stay set. reset sets the three view fields back to null.
 */
package hu.evveto.TVPaprika;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Views;

import com.viewpagerindicator.TitlePageIndicator;

public class ShoppingListFragment$$ViewInjector {
  public static void inject(final Views.Finder finder, final hu.evveto.TVPaprika.ShoppingListFragment target, Object source) {
    View view;
    // The same local is reused for each lookup. Each result is null-checked before it is cast or
    // used, so a missing view ends in the exception below and a view of the wrong type ends in a
    // ClassCastException.
    view = finder.findById(source, 16908292);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908292' for field 'empty' was not found. If this field binding is optional add '@Optional'.");
    }
    target.empty = view;
    view = finder.findById(source, R.id.indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165262' for field 'pagerIndicator' was not found. If this field binding is optional add '@Optional'.");
    }
    target.pagerIndicator = (TitlePageIndicator) view;
    view = finder.findById(source, R.id.pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165260' for field 'pager' was not found. If this field binding is optional add '@Optional'.");
    }
    target.pager = (ViewPager) view;
    view = finder.findById(source, R.id.deleteChecked);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165309' for method 'deleteChecked' was not found. If this method binding is optional add '@Optional'.");
    }
    // The anonymous listener captures the final target, so every click goes to the fragment passed
    // into this call, with the clicked view as the argument.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View clicked
        ) {
          target.deleteChecked(
            clicked
          );
        }
      }
    );
    view = finder.findById(source, R.id.deleteAll);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165310' for method 'deleteAll' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View clicked
        ) {
          target.deleteAll(
            clicked
          );
        }
      }
    );
  }

  /**
   * Nulls only the three view fields; the click listeners attached in inject are not touched.
   */
  public static void reset(hu.evveto.TVPaprika.ShoppingListFragment target) {
    target.empty = null;
    target.pagerIndicator = null;
    target.pager = null;
  }
}
