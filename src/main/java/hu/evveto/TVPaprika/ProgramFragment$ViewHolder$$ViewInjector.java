/*
 * Fills the time, episode, title and description text fields of a ProgramFragment ViewHolder with
 * views found in source, failing with IllegalStateException on the first id that is not found.
 * reset nulls all four again.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.TextView;

import butterknife.Views;

public class ProgramFragment$ViewHolder$$ViewInjector {
  /**
   * Each cast assumes the found view is a TextView. A view of another type fails with
   * ClassCastException rather than the message below.
   */
  public static void inject(Views.Finder finder, final hu.evveto.TVPaprika.ProgramFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findById(source, 2131165321);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165321' for field 'time' was not found. If this field binding is optional add '@Optional'.");
    }
    target.time = (TextView) view;
    view = finder.findById(source, 2131165322);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165322' for field 'episode' was not found. If this field binding is optional add '@Optional'.");
    }
    target.episode = (TextView) view;
    view = finder.findById(source, 2131165247);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165247' for field 'title' was not found. If this field binding is optional add '@Optional'.");
    }
    target.title = (TextView) view;
    view = finder.findById(source, 2131165323);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165323' for field 'description' was not found. If this field binding is optional add '@Optional'.");
    }
    target.description = (TextView) view;
  }

  /**
   * Clears the references so the holder no longer keeps the row's text views.
   */
  public static void reset(hu.evveto.TVPaprika.ProgramFragment.ViewHolder target) {
    target.time = null;
    target.episode = null;
    target.title = null;
    target.description = null;
  }
}
