package hu.evveto.TVPaprika;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * The REST client answers on the main looper from its own threads: tests loop the main looper
 * until what they wait for holds.
 */
public class Waits
{
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** The next activity that a started with an intent, once it has. */
	public static Intent started(Activity a) throws Exception
	{
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}
}
