/*
 * Binds a ShoppingListPageFragment to its inflated page view: inject finds the required list view
 * through the finder and stores it in mList, throwing IllegalStateException if it is absent, and
 * reset sets mList back to null.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.ListView;

import butterknife.Views;

public class ShoppingListFragment$ShoppingListPageFragment$$ViewInjector {
  public static void inject(final Views.Finder finder, final hu.evveto.TVPaprika.ShoppingListFragment.ShoppingListPageFragment target, Object source) {
    View view;
    view = finder.findById(source, 16908298);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908298' for field 'mList' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mList = (ListView) view;
  }

  public static void reset(hu.evveto.TVPaprika.ShoppingListFragment.ShoppingListPageFragment target) {
    target.mList = null;
  }
}
