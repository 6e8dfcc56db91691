/*
 * Binds HomeFragment's pager and page indicator fields to views looked up by id in a source, and
 * clears them again. inject throws IllegalStateException naming the field when either view is
 * missing, so both views are required. reset sets both fields back to null.
 */
package hu.evveto.TVPaprika;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Views;

import com.viewpagerindicator.CirclePageIndicator;

public class HomeFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final hu.evveto.TVPaprika.HomeFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.pager + "' for field 'mPager' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast throws ClassCastException if the view with this id is of another type.
    target.mPager = (ViewPager) view;
    view = finder.findById(source, R.id.indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.indicator + "' for field 'mPagerIndicator' was not found. If this field binding is optional add '@Optional'.");
    }
    target.mPagerIndicator = (CirclePageIndicator) view;
  }

  public static void reset(hu.evveto.TVPaprika.HomeFragment target) {
    target.mPager = null;
    target.mPagerIndicator = null;
  }
}
