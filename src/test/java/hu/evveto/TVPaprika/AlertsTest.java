/*
 * End-to-end test of the alert cycle against the server that BackendTestRunner starts. It stores a
 * unique registration id and opens a programme the way a push does. It sets the alert, checks that
 * the backend and NotificationsManager see it, and reaches the alerts list through Settings. It
 * then opens the row, removes the alert, and checks the list comes back empty. Waits polls until
 * each asynchronous HTTP result arrives.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.view.Menu;
import hu.evveto.TVPaprika.model.Programme;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BackendTestRunner.class)
public class AlertsTest
{
	/**
	 * Waits for the given button to show, then asserts the other of the set/remove pair is GONE,
	 * so exactly one of the two is visible.
	 */
	static void waitVisible(ProgramActivity pa, int id) throws Exception
	{
		Waits.waitFor(() -> pa.findViewById(id).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pa.findViewById(id == R.id.setNotification ? R.id.removeNotification : R.id.setNotification).getVisibility());
	}

	@Test
	public void setListAndRemoveAlert() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// A random token keeps this run's alerts apart from any other alerts in the same backend
		// data.
		String token = "alerts-" + UUID.randomUUID();
		// The stored version must equal the app's versionCode. Only then does getRegistrationId
		// return the token instead of "", which would make MainActivity register.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(TVPaprikaApplication.REG_ID_KEY, token)
				.putInt(TVPaprikaApplication.LAST_VERSION_KEY, 14).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Tomorrow's 11:00 slot, opened as a push or the alert list opens it.
		LocalDate day = LocalDate.now().plusDays(1);
		// The weekday value plus 3, modulo 6, is the index used for programID and
		// ProgrammeTest.TITLES. Example: Monday (1) gives 4, so programID is "p5".
		int pi = (day.getDayOfWeek().getValue() + 3) % 6;
		Programme p = new Programme();
		// BASIC_ISO_DATE gives the date as eight digits, and "-3" is appended to form the schedule
		// id.
		p.scheduleID = day.format(DateTimeFormatter.BASIC_ISO_DATE) + "-3";
		p.programID = "p" + (pi + 1);
		MainActivity.openProgramme(main, p);
		Intent intent = Waits.started(main);
		ProgramActivity pa = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
		waitVisible(pa, R.id.setNotification);

		pa.findViewById(R.id.setNotification).performClick();
		waitVisible(pa, R.id.removeNotification);
		String notif = "GetUserNotifNA"; 
		// Queries the backend directly, so the alert is confirmed on the server and not only in
		// the app's cache.
		assertTrue(RecipeDetailsTest.post(notif, "{\"deviceToken\":\"" + token + "\"}").contains(p.scheduleID));
		// A fresh instance makes isSubscribed depend only on a backend refresh, not on the toggle
		// ProgramActivity made.
		NotificationsManager.createInstance(app);
		NotificationsManager.getInstance().refresh();
		Waits.waitFor(() -> NotificationsManager.getInstance().isSubscribed(p.scheduleID));

		// Menu.FIRST+5 is Settings in MainActivity's menu.
		shadowOf(main).clickMenuItem(Menu.FIRST + 5);
		ListView[] settings = new ListView[1];
		// A one-element array lets the lambda store the list view it finds.
		Waits.waitFor(() -> (settings[0] = (ListView) main.findViewById(android.R.id.list)) != null && settings[0].getCount() == 6);
		settings[0].performItemClick(settings[0].getAdapter().getView(1, null, settings[0]), 1, 1);
		Intent ni = Waits.started(main);
		assertEquals(NotificationsActivity.class.getName(), ni.getComponent().getClassName());
		NotificationsActivity na = Robolectric.buildActivity(NotificationsActivity.class, ni).setup().get();
		Waits.waitFor(() -> na.getListAdapter() != null);
		ListAdapter rows = na.getListAdapter();
		// The token is new, so this alert must be the only one.
		assertEquals(1, rows.getCount());
		assertEquals(ProgrammeTest.TITLES[pi], ((TextView) rows.getView(0, null, na.getListView()).findViewById(android.R.id.text1)).getText().toString());

		na.getListView().performItemClick(rows.getView(0, null, na.getListView()), 0, 0);
		Intent again = Waits.started(na);
		// Checks that the scheduleID survives the list and openProgramme's details parse.
		assertEquals(p.scheduleID, ((Programme) again.getParcelableExtra("programme")).scheduleID);
		ProgramActivity pa2 = Robolectric.buildActivity(ProgramActivity.class, again).setup().get();
		waitVisible(pa2, R.id.removeNotification);
		pa2.findViewById(R.id.removeNotification).performClick();
		waitVisible(pa2, R.id.setNotification);
		assertFalse(RecipeDetailsTest.post(notif, "{\"deviceToken\":\"" + token + "\"}").contains(p.scheduleID));
		// A new activity from the same intent refreshes on resume and must find no alerts.
		NotificationsActivity na2 = Robolectric.buildActivity(NotificationsActivity.class, ni).setup().get();
		Waits.waitFor(() -> na2.getListAdapter() != null);
		assertEquals(0, na2.getListAdapter().getCount());
	}
}
