/*
 * Binds HomePageFragment's title, image and button fields to views found by framework ids, and
 * wires the button's clicks to onButtonClicked. Each lookup throws IllegalStateException when its
 * view is absent, so all three views are required.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Views;

import hu.evveto.TVPaprika.custom.DynamicImageView;

public class HomePageFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final hu.evveto.TVPaprika.HomePageFragment target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.text1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908308' for field 'title' was not found. If this field binding is optional add '@Optional'.");
    }
    target.title = (TextView) view;
    view = finder.findById(source, android.R.id.icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908294' for field 'image' was not found. If this field binding is optional add '@Optional'.");
    }
    target.image = (DynamicImageView) view;
    view = finder.findById(source, android.R.id.button1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908313' for field 'button' was not found. If this field binding is optional add '@Optional'.");
    }
    target.button = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908313' for method 'onButtonClicked' was not found. If this method binding is optional add '@Optional'.");
    }
    // Each click on the button view calls onButtonClicked with the clicked view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clicked
        ) {
          target.onButtonClicked(clicked);
        }
      }
    );
  }

  /**
   * Clears only the three fields; the click listener set by inject stays on the button view.
   */
  public static void reset(hu.evveto.TVPaprika.HomePageFragment target) {
    target.title = null;
    target.image = null;
    target.button = null;
  }
}
