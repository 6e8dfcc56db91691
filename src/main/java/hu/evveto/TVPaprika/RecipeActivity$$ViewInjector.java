/*
 * Binds RecipeActivity's view fields and click handlers to views found in a layout source, and
 * unbinds them again. inject walks a fixed list of numeric view ids in order, asks the Finder for
 * each one, then either casts the result into a field of the target or attaches a click listener
 * that forwards to one of the target's methods. reset only nulls the fields that inject assigned.
 * A view that is not found stops inject with an IllegalStateException, so inject must run after
 * the layout holding all these ids is in place.
 */
package hu.evveto.TVPaprika;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Views;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Holds no state; both methods are static and act only on the target passed in.
 */
public class RecipeActivity$$ViewInjector {
  /**
   * Each id is looked up and checked for null before it is used, and the steps run top to bottom.
   * When a lookup fails, the fields and listeners set by earlier steps stay in place and later
   * ones are left untouched. A view of the wrong class makes the cast fail with a
   * ClassCastException instead.
   */
  public static void inject(Views.Finder finder, final RecipeActivity target, Object source) {
    View view;
    // The Finder decides how source is searched; the only contract relied on here is that a
    // missing view comes back as null.
    view = finder.findById(source, 2131165259);
    if (view == null) {
      // The message names the field, so a missing view can be traced back to the binding that
      // needed it; every later check follows the same pattern.
      throw new IllegalStateException("Required view with id '2131165259' for field 'recipeName' was not found. If this field binding is optional add '@Optional'.");
    }
    target.recipeName = (TextView) view;
    view = finder.findById(source, 2131165263);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165263' for field 'recipeTime' was not found. If this field binding is optional add '@Optional'.");
    }
    target.recipeTime = (TextView) view;
    view = finder.findById(source, 2131165264);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165264' for field 'recipePrice' was not found. If this field binding is optional add '@Optional'.");
    }
    target.recipePrice = (TextView) view;
    view = finder.findById(source, 2131165265);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165265' for field 'recipeDifficulty' was not found. If this field binding is optional add '@Optional'.");
    }
    target.recipeDifficulty = (TextView) view;
    view = finder.findById(source, 2131165266);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165266' for field 'recipeCalories' was not found. If this field binding is optional add '@Optional'.");
    }
    target.recipeCalories = (TextView) view;
    view = finder.findById(source, 2131165268);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165268' for field 'ingredientsButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.ingredientsButton = (TextView) view;
    // This id is looked up a second time, once to fill the field above and once to attach the
    // click listener below, so both steps point at the same view.
    view = finder.findById(source, 2131165268);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165268' for method 'clickIngredientsButton' was not found. If this method binding is optional add '@Optional'.");
    }
    // The anonymous listener keeps a reference to target, which is why target is declared final; a
    // click on this view then calls clickIngredientsButton on that activity.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.clickIngredientsButton();
        }
      });
    // The ingredients field expects a TableLayout while most other ids here expect a TextView;
    // pager and indicator below likewise need their exact widget types.
    view = finder.findById(source, 2131165270);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165270' for field 'ingredients' was not found. If this field binding is optional add '@Optional'.");
    }
    target.ingredients = (TableLayout) view;
    view = finder.findById(source, 2131165269);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165269' for field 'preparationButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.preparationButton = (TextView) view;
    view = finder.findById(source, 2131165269);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165269' for method 'clickPreparationButton' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.clickPreparationButton();
        }
      });
    view = finder.findById(source, 2131165271);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165271' for field 'preparationText' was not found. If this field binding is optional add '@Optional'.");
    }
    target.preparationText = (TextView) view;
    view = finder.findById(source, 2131165261);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165261' for field 'photoCounter' was not found. If this field binding is optional add '@Optional'.");
    }
    target.photoCounter = (TextView) view;
    view = finder.findById(source, 2131165260);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165260' for field 'pager' was not found. If this field binding is optional add '@Optional'.");
    }
    target.pager = (ViewPager) view;
    view = finder.findById(source, 2131165262);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165262' for field 'indicator' was not found. If this field binding is optional add '@Optional'.");
    }
    target.indicator = (CirclePageIndicator) view;
    view = finder.findById(source, 2131165267);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165267' for field 'videoButton' was not found. If this field binding is optional add '@Optional'.");
    }
    target.videoButton = (Button) view;
    view = finder.findById(source, 2131165267);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165267' for method 'clickVideoButton' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.clickVideoButton();
        }
      });
    view = finder.findById(source, 2131165272);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165272' for field 'addRemoveButton' was not found. If this field binding is optional add '@Optional'.");
    }
    // addRemoveButton is cast to ImageButton, and the same view then gets the listener that calls
    // addRemoveFav.
    target.addRemoveButton = (ImageButton) view;
    view = finder.findById(source, 2131165272);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165272' for method 'addRemoveFav' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.addRemoveFav();
        }
      });
    // From here on the ids only receive click listeners and no field is assigned, so reset has
    // nothing to clear for them.
    view = finder.findById(source, 2131165275);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165275' for method 'shareFacebook' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.shareFacebook();
        }
      });
    view = finder.findById(source, 2131165276);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165276' for method 'sendEmail' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.sendEmail();
        }
      });
    view = finder.findById(source, 2131165274);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165274' for method 'addPicture' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.addPicture();
        }
      });
    view = finder.findById(source, 2131165273);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131165273' for method 'addToCart' was not found. If this method binding is optional add '@Optional'.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.addToCart();
        }
      });
  }

  /**
   * Sets to null each of the fourteen fields that inject assigns, in the same order. It does not
   * touch the click listeners, so views that are still alive keep calling back into target.
   */
  public static void reset(RecipeActivity target) {
    target.recipeName = null;
    target.recipeTime = null;
    target.recipePrice = null;
    target.recipeDifficulty = null;
    target.recipeCalories = null;
    target.ingredientsButton = null;
    target.ingredients = null;
    target.preparationButton = null;
    target.preparationText = null;
    target.photoCounter = null;
    target.pager = null;
    target.indicator = null;
    target.videoButton = null;
    target.addRemoveButton = null;
  }
}
