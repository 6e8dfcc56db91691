/*
 * Binds four view fields of a ProgramFragment. For each id it asks the given finder for the view
 * inside source, casts it to the field's widget type and assigns it, throwing
 * IllegalStateException as soon as a lookup returns null. reset sets the same four fields back to
 * null.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Views;

public class ProgramFragment$$ViewInjector {
  /**
   * Lookups run in a fixed order and stop at the first missing view. Fields bound before that
   * point keep their new views, and later fields keep whatever they held before.
   */
  public static void inject(Views.Finder finder, final hu.evveto.TVPaprika.ProgramFragment target, Object source) {
    View view;
    view = finder.findById(source, 2131165306);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165306' for field 'daysLayout' was not found. If this field binding is optional add '@Optional'.");
    }
    target.daysLayout = (LinearLayout) view;
    view = finder.findById(source, 2131165305);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165305' for field 'scrollView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.scrollView = (HorizontalScrollView) view;
    view = finder.findById(source, 2131165307);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165307' for field 'selectedDayName' was not found. If this field binding is optional add '@Optional'.");
    }
    target.selectedDayName = (TextView) view;
    view = finder.findById(source, 16908298);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908298' for field 'listView' was not found. If this field binding is optional add '@Optional'.");
    }
    target.listView = (ListView) view;
  }

  /**
   * After this call the fragment holds none of these views, so they must be injected again before
   * use.
   */
  public static void reset(hu.evveto.TVPaprika.ProgramFragment target) {
    target.daysLayout = null;
    target.scrollView = null;
    target.selectedDayName = null;
    target.listView = null;
  }
}
