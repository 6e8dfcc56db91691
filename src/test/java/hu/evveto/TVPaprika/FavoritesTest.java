/*
 * Tests favourites, which FavoritesHelper keeps in the default preferences under FAVS_KEY as a
 * JSON array. The first test stars two recipes from the Recipes list and checks the stored JSON
 * and the Favorites screen. It then unstars one and checks the list, its remaining row, and a
 * reload from preferences. The second test checks that a store with a malformed entry loads as
 * empty. It also checks that removing an unknown id still broadcasts but leaves the list and the
 * stored string unchanged.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import hu.evveto.TVPaprika.model.FavoriteItem;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.rest.FavoritesHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BackendTestRunner.class)
public class FavoritesTest
{
	/**
	 * One complete stored favourite, with %s as its id; the bad store below pairs it with an entry
	 * that lacks these fields.
	 */
	private static final String ENTRY = "{\"created\":\"\",\"id\":\"%s\",\"imageUrl\":\"\",\"title\":\"t\",\"updated\":\"\"}";

	/** Clicks a list row and opens the RecipeActivity that the click starts. */
	private static RecipeActivity openRow(MainActivity main, ListView list, int position) throws Exception
	{
		// performItemClick needs the row's view, so the test waits until that row exists as a
		// child.
		Waits.waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, 0);
		// peek leaves the intent in place; getNextStartedActivity below takes it.
		Waits.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(RecipeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static int star(RecipeActivity recipe)
	{
		// The resource id the button's drawable was created from tells which star is showing.
		return shadowOf(((ImageButton) recipe.findViewById(R.id.addRemoveFav)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starAddsListsAndRemoves() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		Waits.waitFor(() -> main.findViewById(android.R.id.list) != null);
		ListView recipes = (ListView) main.findViewById(android.R.id.list);
		// Rows 1 and 2 turn out to be recipes "123" and "108", as the assertions below show.
		RecipeActivity first = openRow(main, recipes, 1);
		RecipeActivity second = openRow(main, recipes, 2);
		assertEquals(R.drawable.ic_star, star(first));
		first.findViewById(R.id.addRemoveFav).performClick();
		second.findViewById(R.id.addRemoveFav).performClick();
		assertEquals(R.drawable.ic_star_full, star(first));
		assertTrue(FavoritesHelper.getInstance().isFav("123"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString(FavoritesHelper.FAVS_KEY, "").contains("\"108\""));

		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		Waits.waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FavoritesFragment
				&& main.findViewById(android.R.id.list) != null);
		ListView favs = (ListView) main.findViewById(android.R.id.list);
		Waits.waitFor(() -> favs.getAdapter() != null && favs.getChildCount() >= 2);
		// Rows follow the order the stars were added, 123 then 108; HomeTest shows that 108's
		// title is the second one.
		assertEquals("Paradicsomsaláta lilahagymával", ((TextView) favs.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Csirkesaláta joghurtos öntettel", ((TextView) favs.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

		// The Favorites list is already on screen and loses the row without being reopened.
		first.findViewById(R.id.addRemoveFav).performClick();
		assertEquals(R.drawable.ic_star, star(first));
		Waits.waitFor(() -> favs.getAdapter().getCount() == 2); // one row and the footer
		// Position 0 is the remaining row; the footer is the second adapter item.
		assertEquals("108", ((FavoriteItem) favs.getItemAtPosition(0)).id);
		assertEquals("108", ((Recipe) openRow(main, favs, 0).getIntent().getParcelableExtra("recipe")).id);

		// init reads the preferences again, which proves the removal was stored.
		FavoritesHelper.init(app);
		assertTrue(FavoritesHelper.getInstance().isFav("108"));
		assertFalse(FavoritesHelper.getInstance().isFav("123"));
	}

	@Test
	public void badStoreAndUnknownRemoval() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// One valid entry next to one missing its fields. The whole store is rejected, so even id
		// "1" is not a favourite.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(FavoritesHelper.FAVS_KEY, "[" + String.format(ENTRY, "1") + ",{\"id\":\"2\"}]").commit();
		FavoritesHelper.init(app);
		assertTrue(FavoritesHelper.getInstance().getList().isEmpty());
		assertFalse(FavoritesHelper.getInstance().isFav("1"));

		String stored = "[" + String.format(ENTRY, "1") + "]";
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(FavoritesHelper.FAVS_KEY, stored).commit();
		FavoritesHelper.init(app);
		List<Intent> got = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				got.add(intent);
			}
		}, new IntentFilter(FavoritesHelper.BROADCAST_EVENT_REMOVE));
		// "999" is not in the stored list.
		FavoritesHelper.getInstance().removeRecipeFromFav("999");
		// LocalBroadcastManager delivers on the main looper, so it must be idled before the
		// receiver runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertTrue(got.get(0).hasExtra(FavoritesHelper.BROADCAST_EVENT_DATA_KEY));
		// The data extra is present but null, because no stored item matched.
		assertNull(got.get(0).getSerializableExtra(FavoritesHelper.BROADCAST_EVENT_DATA_KEY));
		assertEquals(1, FavoritesHelper.getInstance().getList().size());
		assertTrue(FavoritesHelper.getInstance().isFav("1"));
		// The stored string is unchanged character for character.
		assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(app).getString(FavoritesHelper.FAVS_KEY, ""));
	}
}
