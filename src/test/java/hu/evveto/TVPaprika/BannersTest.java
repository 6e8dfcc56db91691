/*
 * Checks the loading and no-network banners that TVPaprikaJsonHttpResponseHandler shows on
 * MainActivity. onStart shows the loading banner and onFinish hides it. A request made without a
 * network shows no_network instead, while a failure while online shows neither. The test drives
 * one handler's callbacks by hand, so each effect is seen on its own.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;

import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BackendTestRunner.class)
public class BannersTest
{
	@Test
	public void loaderAndNetworkError() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Waits for Home's five pages, so Home's own requests have ended before the test checks
		// that no loading banner is shown.
		Waits.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
		assertFalse(RecipeDetailsTest.shows(activity, R.string.loading));
		TVPaprikaJsonHttpResponseHandler request = new TVPaprikaJsonHttpResponseHandler(activity);
		request.onStart();
		assertTrue(RecipeDetailsTest.shows(activity, R.string.loading));
		request.onFinish();
		assertFalse(RecipeDetailsTest.shows(activity, R.string.loading));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the device offline; the old value is kept so it can be
		// restored below.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Opening Recipes, Menu.FIRST+1, starts a request while offline.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		Waits.waitFor(() -> RecipeDetailsTest.shows(activity, R.string.no_network));
		assertFalse(RecipeDetailsTest.shows(activity, R.string.loading));

		shadowOf(cm).setActiveNetworkInfo(online);
		request.onStart();
		assertTrue(RecipeDetailsTest.shows(activity, R.string.loading));
		assertFalse(RecipeDetailsTest.shows(activity, R.string.no_network));
		// With a network present, a failure must not show no_network.
		request.onFailure("", new Exception("online failure"));
		assertFalse(RecipeDetailsTest.shows(activity, R.string.no_network));
	}
}
