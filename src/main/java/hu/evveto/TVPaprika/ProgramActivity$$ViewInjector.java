/*
 * Binds the views of ProgramActivity's layout to its fields and attaches its click handlers.
 * inject looks up each id through the finder on source and throws IllegalStateException naming the
 * field when a lookup returns null. Otherwise it casts the view into the matching target field,
 * and for four of the views it installs a listener that forwards clicks to a target method. reset
 * nulls the same nine fields that inject assigns.
 */
package hu.evveto.TVPaprika;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Views;

public class ProgramActivity$$ViewInjector {
  /**
   * How source is searched is up to the finder. Lookups stop at the first missing view, so any
   * fields bound before it stay set on target when the exception propagates.
   */
  public static void inject(final Views.Finder finder, final ProgramActivity target, Object source) {
    // One local is reused for every lookup, so each listener is attached right after its field is
    // assigned and before the next findById replaces the reference.
    View view;
    view = finder.findById(source, 2131165247);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165247' for field 'title' was not found. If this field binding is optional add '@Optional'.");
    }
    // The cast is not checked at compile time; if the layout holds a different view type under
    // this id, a ClassCastException is thrown here.
    target.title = (TextView) view;
    view = finder.findById(source, 2131165249);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165249' for field 'programTime' was not found. If this field binding is optional add '@Optional'.");
    }
    target.programTime = (TextView) view;
    view = finder.findById(source, 2131165254);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165254' for field 'descriptionButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.descriptionButton = (TextView) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165254' for method 'clickDescriptionButton' was not found. If this method binding is optional add '@Optional'.");
    }
    // The anonymous listener keeps the final target, so a later click on this view calls
    // clickDescriptionButton on the activity long after inject has returned; the clicked view
    // argument is ignored.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.clickDescriptionButton();
        }
      });
    view = finder.findById(source, 2131165256);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165256' for field 'decriptionText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.decriptionText = (TextView) view;
    view = finder.findById(source, 2131165255);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165255' for field 'recipesButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.recipesButton = (TextView) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165255' for method 'clickRecipesButton' was not found. If this method binding is optional add '@Optional'.");
    }
    // Calls clickRecipesButton, which switches to the recipes tab.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.clickRecipesButton();
        }
      });
    view = finder.findById(source, 2131165257);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165257' for field 'recipesContainer' was not found. If this field binding is optional add '@Optional'.");
    }
    // The layout must supply a LinearLayout here, because ProgramActivity adds recipe rows and
    // dividers to this container.
    target.recipesContainer = (LinearLayout) view;
    view = finder.findById(source, 2131165252);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165252' for field 'setNotification' was not found. If this field binding is optional add '@Optional'.");
    }
    // The field and the click method share the name setNotification; the field holds the Button,
    // while the listener below calls the method.
    target.setNotification = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165252' for method 'setNotification' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.setNotification();
        }
      });
    view = finder.findById(source, 2131165253);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165253' for field 'removeNotification' was not found. If this field binding is optional add '@Optional'.");
    }
    target.removeNotification = (Button) view;
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165253' for method 'removeNotification' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View view
        ) {
          target.removeNotification();
        }
      });
    view = finder.findById(source, 2131165248);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165248' for field 'imageView' was not found. If this field binding is optional add '@Optional'.");
    }
    // imageView is the last binding and the only one of the last two lookups that gets no
    // listener.
    target.imageView = (ImageView) view;
  }

  /**
   * Sets every field that inject assigned back to null; the views keep the listeners inject
   * attached, and those listeners still hold target.
   */
  public static void reset(ProgramActivity target) {
    target.title = null;
    target.programTime = null;
    target.descriptionButton = null;
    target.decriptionText = null;
    target.recipesButton = null;
    target.recipesContainer = null;
    target.setNotification = null;
    target.removeNotification = null;
    target.imageView = null;
  }
}
