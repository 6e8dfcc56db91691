package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash reporter, which is served nowhere reachable. It has the one
 * call the app makes, and start does nothing.
 */
public class Crashlytics
{
	public static void start(Context context)
	{
	}
}
