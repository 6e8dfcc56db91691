/*
 * Starts MainActivity, waits until the home pager has an adapter with at least one page, and
 * prints the action-bar title and each top recipe's title.
 */
package hu.evveto.TVPaprika;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import hu.evveto.TVPaprika.model.TopRecipes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The app's start under Robolectric, its host here: TVPaprikaApplication and MainActivity, with
 * the backend stand-in. Prints what the first screen shows; it asserts nothing.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(BackendTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		Waits.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
		FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
		for (int i = 0; i < pages.getCount(); i++)
		{
			// Each page fragment carries its recipe as the ITEM parcelable argument; i + 1 numbers
			// the printed lines from 1.
			TopRecipes.TopRecipeItem item = pages.getItem(i).getArguments().getParcelable("ITEM");
			System.out.println("Top recipe " + (i + 1) + ": " + item.title);
		}
	}
}
