/*
 * Exercises the shopping list both through the UI and through ShoppingListHandler directly.
 * openList presses add-to-cart on recipe screens, then opens MainActivity, switches to the
 * shopping list, and reads its pager: one page for all ingredients, then one per recipe. row and
 * click idle the main looper so that pending list updates apply before rows are read. stored reads
 * back the persisted lists, where the all page has no entry, so stored index 0 is the first
 * recipe.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.model.ShoppingListHandler;
import hu.evveto.TVPaprika.model.ShoppingListItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The shopping list filled from recipes' "add to cart", and its rules. */
@RunWith(BackendTestRunner.class)
public class ShoppingListTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ViewPager pager;

	/** "Add to cart" on each recipe's screen, then MainActivity's Shopping list screen. */
	private void openList(String... ids) throws Exception
	{
		for (String id : ids)
			RecipeDetailsTest.open(id).findViewById(R.id.addToCart).performClick();
		// The activity is built only after the recipes were added, so the list screen reads the
		// stored items; the controller is kept so the test can recreate the activity.
		main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
		ViewPager home = (ViewPager) main.findViewById(R.id.pager);
		// Home's pager is awaited first, and the shopping list's pager is looked up only once
		// deleteAll exists, because both screens use the same pager id.
		Waits.waitFor(() -> home.getAdapter() != null);
		shadowOf(main).clickMenuItem(Menu.FIRST + 4);
		Waits.waitFor(() -> main.findViewById(R.id.deleteAll) != null);
		pager = (ViewPager) main.findViewById(R.id.pager);
	}

	private CheckBox row(int page, int i)
	{
		// Idles first so pages and rows reflect the last click; getChildAt reads a laid-out row,
		// so i must be among the rows on screen.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
		return (CheckBox) ((ListView) f.getView().findViewById(android.R.id.list)).getChildAt(i);
	}

	private void click(int page, int button)
	{
		// The delete buttons act on the current page, so the page is selected before the click.
		pager.setCurrentItem(page);
		main.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONArray stored(int list) throws Exception
	{
		// list is the stored index, not the pager page: page n maps to stored list n - 1.
		return ShoppingListHandler.getShoppingList(RuntimeEnvironment.getApplication()).getJSONObject(list).getJSONArray("list");
	}

	@Test
	public void shoppingList() throws Exception
	{
		openList("122", "103");
		// The pages come back with the recreated screen, e.g. on rotation.
		main = controller.recreate().get();
		pager = (ViewPager) main.findViewById(R.id.pager);
		// Three pages: all ingredients, then one page per recipe in the order they were added, 122
		// and then 103.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(main.getString(R.string.all_recipe), pager.getAdapter().getPageTitle(0));
		assertEquals("UBORKASALÁTA", pager.getAdapter().getPageTitle(1));
		assertEquals("HIDEG MEGGYLEVES", pager.getAdapter().getPageTitle(2));
		// Rows show quantity and name as the row builds them; the all page lists the first
		// recipe's three ingredients and then the second's, so row 3 is 103's first ingredient.
		assertEquals("2 dbkígyóuborka", row(0, 0).getText().toString());
		assertEquals("50 dkgmeggy", row(0, 3).getText().toString());

		// A tick on the "all" page shows on the recipe's own page too.
		row(0, 1).performClick();
		assertTrue(row(1, 1).isChecked());
		// Unticked again, so only the first row is in the cart when deleteChecked runs.
		row(0, 1).performClick();
		assertFalse(row(1, 1).isChecked());

		CheckBox first = row(0, 0);
		first.performClick();
		// A ticked row is struck through, and its inCart flag is saved at once.
		assertTrue((first.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertTrue(stored(0).getJSONObject(0).getBoolean("inCart"));
		click(0, R.id.deleteChecked);
		// Deleting the one ticked item leaves two of the first recipe's three stored items.
		assertEquals(2, stored(0).length());
		assertEquals("2 ekecet", row(0, 0).getText().toString());

		shadowOf(main).clickMenuItem(R.id.sendEmail);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Bevásárlólista", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail is the all page: a title line, a blank line, then each remaining item as
		// quantity and name on its own line.
		assertEquals("Az összes recept hozzávaló\n\n2 ekecet\n1 tkcukor\n50 dkgmeggy\n10 dkgcukor\n2 dltejföl\n1 rúdfahéj\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// Deleting the last recipe's page drops both its page and its stored list, leaving the all
		// page and the first recipe.
		click(2, R.id.deleteAll);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, ShoppingListHandler.getShoppingList(main).length());
		assertEquals("ecet", stored(0).getJSONObject(0).getString("name"));

		click(1, R.id.deleteAll);
		// With no recipe lists left, the all page goes too; the clicks that follow run against an
		// empty pager and only have to not throw.
		assertEquals(0, pager.getAdapter().getCount());
		click(0, R.id.deleteChecked);
		click(0, R.id.deleteAll);
		shadowOf(main).clickMenuItem(R.id.sendEmail);
		// An empty list still mails the title line and the blank line.
		assertEquals("Az összes recept hozzávaló\n\n", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Deleting the first recipe page re-indexes the later list, so ticks and deletes hit it. */
	@Test
	public void deleteFirstPageReindexes() throws Exception
	{
		openList("122", "103");
		// Removing the first recipe's page moves the second recipe to page 1 and to stored index
		// 0.
		click(1, R.id.deleteAll);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("HIDEG MEGGYLEVES", pager.getAdapter().getPageTitle(1));
		row(1, 1).performClick();
		// Row 1 of page 1 is that recipe's second item, so its flag must land in stored list 0.
		assertTrue(stored(0).getJSONObject(1).getBoolean("inCart"));
		click(1, R.id.deleteChecked);
		assertEquals(3, stored(0).length());
		assertEquals("tejföl", stored(0).getJSONObject(1).getString("name"));
		// The all page shows the three items that are left.
		assertEquals(3, ((ListView) row(0, 0).getParent()).getAdapter().getCount());
	}

	@Test
	public void handlerRules() throws Exception
	{
		Context c = RuntimeEnvironment.getApplication();
		Recipe.Ingredient salt = new Recipe.Ingredient("1 tk", "só");
		// Adds one ingredient under the name A, which becomes listId 1 and stored index 0.
		ShoppingListHandler.addToShoppingList(c, "A", Arrays.asList(salt));
		ShoppingListItem item = new ShoppingListItem();
		item.ingredient = salt;
		item.inCart = true;
		item.listId = 1;
		// With listId 1, the change lands in stored list 0.
		ShoppingListHandler.modifyShoppingList(c, item);
		assertTrue(stored(0).getJSONObject(0).getBoolean("inCart"));
		// The saved string is kept so the next call can be shown to leave it untouched.
		String saved = PreferenceManager.getDefaultSharedPreferences(c).getString("SHOPPING_LIST", null);

		item.inCart = false;
		// listId 2 names no list, so nothing stored changes, not even the flag that was reset to
		// false.
		item.listId = 2;
		ShoppingListHandler.modifyShoppingList(c, item);
		assertEquals(saved, PreferenceManager.getDefaultSharedPreferences(c).getString("SHOPPING_LIST", null));
		// The header alone: the last list is gone from the store too.
		ShoppingListHandler.saveShoppingList(c, new ArrayList<>(Arrays.asList("all")), new ArrayList<>(Arrays.asList(new ArrayList<>())));
		assertEquals(0, ShoppingListHandler.getShoppingList(c).length());

		// The first name and list stand for the all page and are not stored; only B and its item
		// are, and the item's inCart is false as last set.
		ShoppingListHandler.saveShoppingList(c, new ArrayList<>(Arrays.asList("all", "B")),
				new ArrayList<>(Arrays.asList(new ArrayList<>(), new ArrayList<>(Arrays.asList(item)))));
		JSONArray lists = ShoppingListHandler.getShoppingList(c);
		assertEquals(1, lists.length());
		assertEquals("B", lists.getJSONObject(0).getString("name"));
		assertFalse(stored(0).getJSONObject(0).getBoolean("inCart"));

		// Saving no lists at all removes the preference key instead of storing an empty array.
		ShoppingListHandler.saveShoppingList(c, new ArrayList<>(), new ArrayList<>());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(c).contains("SHOPPING_LIST"));
	}
}
