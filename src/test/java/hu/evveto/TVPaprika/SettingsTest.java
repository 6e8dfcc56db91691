/*
 * Drives the Settings screen of MainActivity through its list rows: the row titles, the web pages
 * the imprint and privacy rows open, the language picker with the restart it causes, and the
 * Facebook row once a user is logged in. openSettings must run first, because text and click read
 * the main and list fields it fills. click returns the intent the row started through
 * startActivity, or null when it started none.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.view.Menu;
import com.facebook.AccessToken;
import com.facebook.Session;
import hu.evveto.TVPaprika.rest.FacebookHelper;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(BackendTestRunner.class)
public class SettingsTest
{
	MainActivity main;
	ListView list;

	void openSettings() throws Exception
	{
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(Menu.FIRST + 5);
		// The assignment inside the condition keeps the list for the helpers; waiting for 6 rows
		// means the login row and the five settings rows are all in.
		Waits.waitFor(() -> (list = (ListView) main.findViewById(android.R.id.list)) != null && list.getCount() == 6);
	}

	String text(int row, int id)
	{
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so the
		// rows need not be laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	Intent click(int row)
	{
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void settingsScreen() throws Exception
	{
		openSettings();
		assertEquals(main.getString(R.string.facebook_login), text(0, R.id.simple_list_item_1));
		int[] titles = { R.string.notifications, R.string.impress, R.string.privacy, R.string.language, R.string.version };
		for (int i = 0; i < 5; i++)
			assertEquals(main.getString(titles[i]), text(i + 1, android.R.id.text1));
		// text2 of the version row holds the version name, expected as 1.4.
		assertEquals("1.4", text(5, android.R.id.text2));

		// Row 2 is the imprint row; the title it shows is checked on a WebViewActivity built from
		// that intent, not on the intent itself.
		Intent about = click(2);
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
		assertEquals(main.getString(R.string.impressum), about.getStringExtra(WebViewActivity.CONTENT_KEY));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
		assertEquals(main.getString(R.string.impress), web.getSupportActionBar().getTitle().toString());
		Intent privacy = click(3);
		assertEquals(main.getString(R.string.privacy), privacy.getStringExtra(WebViewActivity.TITLE_KEY));
		assertEquals(main.getString(R.string.data), privacy.getStringExtra(WebViewActivity.CONTENT_KEY));

		click(4);
		// The language row starts LanguagesActivity for a result; request code 100 is what is
		// handed back to main further down.
		IntentForResult lang = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, lang.requestCode);
		LanguagesActivity la = Robolectric.buildActivity(LanguagesActivity.class, lang.intent).setup().get();
		ListView ll = la.getListView();
		// Position 1 of the language list is expected to be Czech; picking it stores cs-CZ, sets
		// RESULT_OK and finishes the picker.
		assertEquals("Čeština", ll.getItemAtPosition(1));
		ll.performItemClick(ll.getAdapter().getView(1, null, ll), 1, 1);
		assertEquals("cs-CZ", PreferenceManager.getDefaultSharedPreferences(main).getString("language", null));
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
		assertTrue(la.isFinishing());
		// The new language reaches REST request bodies straight away, with no restart.
		assertEquals("cs-CZ", RestClientTest.body(new HashMap<String, String>()).getString("lang"));

		// Handing the result back makes main finish and start itself again with
		// EXTRA_SHOW_SETTINGS; a MainActivity built from that intent must open on Settings.
		shadowOf(main).receiveResult(lang.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertTrue(restart.getBooleanExtra(TVPaprikaApplication.EXTRA_SHOW_SETTINGS, false));
		MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertTrue(again.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
	}

	@Test
	public void loginRowShowsUser() throws Exception
	{
		// Opens a Facebook session from a made-up token so that the login row sees a logged-in
		// user; the finally block closes and clears the session so later tests in the same JVM
		// start logged out.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken("token", null, null, null, Arrays.asList("email")), null);
		try
		{
			FacebookHelper.getInstance().saveUser("42", "Teszt Elek");
			openSettings();
			assertEquals("Teszt Elek", text(0, android.R.id.text1));
			assertEquals(main.getString(R.string.logged_in), text(0, android.R.id.text2));
			// When a user is logged in, the row's plain login label is hidden.
			assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.simple_list_item_1).getVisibility());
		}
		finally
		{
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
	}
}
