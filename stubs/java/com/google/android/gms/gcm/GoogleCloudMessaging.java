package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Google Cloud Messaging client, which can't be had here. It has only the call
 * that registration makes: register hands out a new registration id for this app. It sends and
 * receives nothing; a push message reaches the app as an intent to GcmBroadcastReceiver.
 */
public class GoogleCloudMessaging
{
	private final Context context;

	private GoogleCloudMessaging(Context context)
	{
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException
	{
		if (senderIds.length == 0)
			throw new IOException("no sender id");
		// Made locally with a random UUID; real GCM obtains the id from Google's servers.
		return context.getPackageName() + ":" + senderIds[0] + ":" + UUID.randomUUID();
	}
}
