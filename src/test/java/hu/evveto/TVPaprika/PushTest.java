/*
 * Tests push handling. push() hands a RECEIVE intent to GcmBroadcastReceiver, checks the single
 * notification's text and returns the intent its content PendingIntent would start. That intent
 * then reaches MainActivity either at start-up or through onNewIntent, and assertOpens checks that
 * ProgramActivity is started with the programme for the pushed schedule ID. The tests also check
 * that MainActivity's start stores a GCM registration id with version 14, and that an id stored
 * under an older version counts as none.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import hu.evveto.TVPaprika.model.Programme;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(BackendTestRunner.class)
public class PushTest
{
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Delivers a push and returns the intent its notification opens. */
	Intent push(String message, String programID)
	{
		// Every push carries the same scheduleID, which assertOpens expects; programID is added
		// only when given.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("scheduleID", "20300101-1");
		if (programID != null)
			push.putExtra("programID", programID);
		new GcmBroadcastReceiver().onReceive(app, push);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Exactly one notification is expected after each push.
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		// Applies the notification's RemoteViews into a throwaway FrameLayout so the text2 view
		// can be read.
		TextView text = (TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text2);
		assertEquals(message, text.getText().toString());
		// The intent saved in the PendingIntent is what a tap on the notification would send.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	static void assertOpens(MainActivity main, String title) throws Exception
	{
		Intent intent = Waits.started(main);
		assertEquals(ProgramActivity.class.getName(), intent.getComponent().getClassName());
		// A pushed programme opens as not finished; the default true makes a missing extra fail.
		assertFalse(intent.getBooleanExtra("progfinished", true));
		Programme p = intent.getParcelableExtra("programme");
		assertEquals("20300101-1", p.scheduleID);
		assertEquals(title, p.title);
	}

	@Test
	public void pushOpensProgrammeAndDeviceRegisters() throws Exception
	{
		Intent open = push("Ma este: Édes percek", "p3");
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(MainActivity.ACTION_PROGRAMME, open.getAction());
		// The notification intent passes both the programme and the schedule id on to
		// MainActivity.
		assertEquals("p3", open.getStringExtra("programID"));
		assertEquals("20300101-1", open.getStringExtra("scheduleID"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertOpens(main, "Édes percek");

		// No registration id was stored, so the start registered.
		Waits.waitFor(() -> prefs.getString(TVPaprikaApplication.REG_ID_KEY, "").length() > 0);
		// The registration is stored together with version 14.
		assertEquals(14, prefs.getInt(TVPaprikaApplication.LAST_VERSION_KEY, 0));
		// With a matching version, getRegistrationId returns the id that was stored.
		assertEquals(prefs.getString(TVPaprikaApplication.REG_ID_KEY, ""), GCMHelper.getRegistrationId(app));
	}

	@Test
	public void pushWithoutProgrammeAndToRunningActivity() throws Exception
	{
		// Without a programme id the TV programme screen opens. (Pushes go in this order because
		// Robolectric's FLAG_UPDATE_CURRENT merges extras where Android replaces them.)
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, push("Műsor", null)).setup();
		MainActivity main = c.get();
		Waits.waitFor(() -> main.findViewById(R.id.days) != null);
		assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ProgramFragment);
		assertNull(shadowOf(main).getNextStartedActivity());

		// A push tapped while MainActivity runs reaches onNewIntent.
		c.newIntent(push("Grill", "p4"));
		assertOpens(main, "Grillkalauz");
	}

	@Test
	public void registrationOfOlderVersionCountsAsNone() throws Exception
	{
		prefs.edit().putString(TVPaprikaApplication.REG_ID_KEY, "old").putInt(TVPaprikaApplication.LAST_VERSION_KEY, 13).commit();
		// An id stored under version 13 reads as "", which makes the start register again.
		assertEquals("", GCMHelper.getRegistrationId(app));
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until the start has replaced "old" with a fresh id.
		Waits.waitFor(() -> !prefs.getString(TVPaprikaApplication.REG_ID_KEY, "old").equals("old"));
		assertEquals(14, prefs.getInt(TVPaprikaApplication.LAST_VERSION_KEY, 0));
	}
}
