/*
 * Reads a push message's text, schedule id and programme id from its intent extras, and keeps the
 * device's push registration id in the default shared preferences. register runs the blocking
 * registration on a new thread and stores the id together with the current versionCode.
 * getRegistrationId returns the id only while that stored version equals the running versionCode,
 * so after an app update callers get "" and register again. Both methods read the version through
 * getAppVersion.
 */
package hu.evveto.TVPaprika;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Push messages: reads a message's extras, and keeps this device's registration id in the default
 * preferences together with the app version it was made for.
 */
public class GCMHelper
{
	/** The push project's sender id. */
	private static final String SENDER_ID = "100000000000";

	public static final String EXTRA_MESSAGE = "message";

	public static String getNotificationText(Intent intent)
	{
		return intent.getStringExtra(EXTRA_MESSAGE);
	}

	public static String getNotificationScheduleID(Intent intent)
	{
		return intent.getStringExtra(TVPaprikaApplication.EXTRA_SCHEDULE_ID);
	}

	/**
	 * Null when the message names no programme.
	 */
	public static String getNotificationProgramID(Intent intent)
	{
		return intent.getStringExtra(TVPaprikaApplication.EXTRA_PROGRAMME_ID);
	}

	/**
	 * The stored registration id, or "" when there is none or it was made for another app version.
	 */
	public static String getRegistrationId(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// MIN_VALUE is the default, so a version that was never stored cannot match a real
		// versionCode, nor the 0 that getAppVersion returns when the lookup fails. Example: stored
		// 14 and running 15 gives "".
		if (prefs.getInt(TVPaprikaApplication.LAST_VERSION_KEY, Integer.MIN_VALUE) != getAppVersion(context))
			return "";
		return prefs.getString(TVPaprikaApplication.REG_ID_KEY, "");
	}

	/**
	 * Registers the device with the push service off the main thread and stores the id it gets.
	 */
	public static void register(final Context context)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The register call blocks on network I/O, which is why it runs on this thread
					// and not on the caller's.
					String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					// The id and its version go into one commit, so a reader never sees a new id
					// paired with an old version.
					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putString(TVPaprikaApplication.REG_ID_KEY, regId)
							.putInt(TVPaprikaApplication.LAST_VERSION_KEY, getAppVersion(context))
							.commit();
				}
				catch (IOException e)
				{
					// On failure nothing is stored, so getRegistrationId keeps returning "" and
					// MainActivity registers again on its next onCreate.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static int getAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A failed lookup gives 0. This still differs from the MIN_VALUE default, so a missing
			// stored version never passes as current.
			return 0;
		}
	}
}
