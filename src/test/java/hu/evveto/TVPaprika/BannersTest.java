package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BackendTestRunner.class)
public class BannersTest
{
	private static boolean shows(View v, String text)
	{
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static boolean shows(Activity a, int text)
	{
		shadowOf(Looper.getMainLooper()).idle();
		return shows(a.getWindow().getDecorView(), a.getString(text));
	}

	@Test
	public void loaderAndNetworkError() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		Waits.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
		assertFalse(shows(activity, R.string.loading));
		TVPaprikaJsonHttpResponseHandler request = new TVPaprikaJsonHttpResponseHandler(activity);
		request.onStart();
		assertTrue(shows(activity, R.string.loading));
		request.onFinish();
		assertFalse(shows(activity, R.string.loading));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		Waits.waitFor(() -> shows(activity, R.string.no_network));
		assertFalse(shows(activity, R.string.loading));

		shadowOf(cm).setActiveNetworkInfo(online);
		request.onStart();
		assertTrue(shows(activity, R.string.loading));
		assertFalse(shows(activity, R.string.no_network));
		request.onFailure("", new Exception("online failure"));
		assertFalse(shows(activity, R.string.no_network));
	}
}
