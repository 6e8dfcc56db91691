/*
 * Walks MainActivity's options menu and checks that each item shows the right fragment, action-bar
 * title and home icon. The three arrays are parallel: index i holds the fragment class, title
 * string and icon for menu item Menu.FIRST + i.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

import hu.evveto.TVPaprika.custom.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BackendTestRunner.class)
public class ScreensTest
{
	@Test
	public void menuOpensEachScreen() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Class<?>[] screens = { HomeFragment.class, RecipesFragment.class, FavoritesFragment.class, ProgramFragment.class,
				ShoppingListFragment.class, SettingsFragment.class };
		int[] titles = { R.string.app_name, R.string.menu_recipes, R.string.menu_favorites, R.string.menu_program,
				R.string.menu_shopping_list, R.string.menu_settings };
		int[] icons = { R.drawable.ic_launcher, R.drawable.ic_ab_recipes, R.drawable.ic_ab_favorites,
				R.drawable.ic_ab_program, R.drawable.ic_ab_shopping_list, R.drawable.ic_ab_settings };
		// Runs from Settings back to Home, so every click replaces a screen that is already open,
		// and Home, which shows at start, is reopened last.
		for (int i = screens.length - 1; i >= 0; i--)
		{
			assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + i));
			// A list screen's data is in before the next screen opens.
			Waits.waitFor(() -> !(activity.findViewById(android.R.id.list) instanceof LoadMoreListView)
					|| ((ListView) activity.findViewById(android.R.id.list)).getAdapter() != null);
			assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
			assertEquals(activity.getString(titles[i]), activity.getSupportActionBar().getTitle().toString());
			ImageView home = (ImageView) activity.getWindow().getDecorView().findViewById(android.R.id.home);
			// getCreatedFromResId is Robolectric's record of the resource the drawable was loaded
			// from, so the icon is compared by resource id.
			assertEquals(icons[i], shadowOf(home.getDrawable()).getCreatedFromResId());
		}
	}
}
