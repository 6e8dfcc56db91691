/*
 * Fills each view field of a SettingsFragment.ViewHolder by looking up a fixed id in the given
 * source through a Butterknife finder, and reset sets every one of those fields back to null.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Views;

import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;

public class SettingsFragment$ViewHolder$$ViewInjector {
  /**
   * Each found view is cast straight to its field's type, so a view of another class under one of
   * these ids fails with ClassCastException.
   */
  public static void inject(Views.Finder finder, final SettingsFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.login);
    target.loginButton = (LoginButton) view;
    view = finder.findById(source, android.R.id.icon1);
    target.imageView = (ProfilePictureView) view;
    view = finder.findById(source, android.R.id.icon2);
    target.imageButton = (ImageButton) view;
    view = finder.findById(source, android.R.id.text1);
    target.title = (TextView) view;
    view = finder.findById(source, android.R.id.text2);
    target.subTitle = (TextView) view;
    // titleContainer is declared as a plain View, so this lookup is the one stored without a cast.
    view = finder.findById(source, R.id.simple_list_item_2);
    target.titleContainer = view;
    view = finder.findById(source, R.id.simple_list_item_1);
    target.simpleTitle = (TextView) view;
  }

  /**
   * Nulling all seven fields stops the holder from keeping references to the views it was bound
   * to.
   */
  public static void reset(SettingsFragment.ViewHolder target) {
    target.loginButton = null;
    target.imageView = null;
    target.imageButton = null;
    target.title = null;
    target.subTitle = null;
    target.titleContainer = null;
    target.simpleTitle = null;
  }
}
