/*
 * Helpers that let Robolectric tests wait for asynchronous work. waitFor drains the main looper's
 * queue and tests a condition every 20 ms until it holds or ten seconds pass; started and
 * HeldClient.send build on it. HeldClient puts itself into the REST client's static client field
 * when constructed and restores the earlier client in close, so close must be called when the test
 * ends or later tests keep posting into it.
 */
package hu.evveto.TVPaprika;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.actionbarsherlock.view.Menu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The REST client answers on the main looper from its own threads: tests loop the main looper
 * until what they wait for holds.
 */
public class Waits
{
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// The deadline is checked only after the condition, so a condition that is already true
		// always returns, and a slow condition call can run past the deadline.
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			// Idling runs everything already queued on the main looper, where answers from the
			// client's threads land, before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// The sleep gives background threads time to post; the timeout throws AssertionError,
			// so JUnit reports it as a failure.
			Thread.sleep(20);
		}
	}

	/** The next activity that a started with an intent, once it has. */
	public static Intent started(Activity a) throws Exception
	{
		Intent[] i = new Intent[1];
		// A one-slot array lets the lambda keep the intent it pulled, since getNextStartedActivity
		// removes it from the queue.
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Opens a screen from MainActivity's options menu: 0 is Home, 4 the shopping list. */
	public static void show(Activity a, int screen)
	{
		shadowOf(a).clickMenuItem(Menu.FIRST + screen);
		// Unlike waitFor, this idles only once and does not wait for any loading the screen
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stands in for the REST client's HTTP client and holds each request until the test sends it,
	 * to the backend or, to fail, to an endpoint it lacks: answers then come late, out of order or
	 * not at all.
	 */
	public static class HeldClient extends AsyncHttpClient
	{
		public final List<Object[]> held = new ArrayList<Object[]>();
		/**
		 * Field initializers run before the constructor body, so this captures the client that was
		 * there before it is replaced.
		 */
		private final Object real = ReflectionHelpers.getStaticField(TVPaprikaRestClient.class, "client");

		public HeldClient()
		{
			ReflectionHelpers.setStaticField(TVPaprikaRestClient.class, "client", this);
		}

		public void close()
		{
			ReflectionHelpers.setStaticField(TVPaprikaRestClient.class, "client", real);
		}

		@Override
		public RequestHandle post(Context c, String url, HttpEntity body, String type, ResponseHandlerInterface h)
		{
			held.add(new Object[] { c, url, body, type, h });
			// Returns no handle: the request is only recorded, and nothing goes out until send is
			// called.
			return null;
		}

		/**
		 * Sends held request i and waits until its answer has been handled: the library parses the
		 * answer on a thread of its own, which then hands it to the main looper.
		 */
		public void send(int i, boolean fail) throws Exception
		{
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			Object[] r = held.get(i);
			// Calling super's post makes the real request; with fail set, Missing is appended to
			// the URL so the request goes to an endpoint that does not exist.
			RequestHandle handle = super.post((Context) r[0], r[1] + (fail ? "Missing" : ""), (HttpEntity) r[2], (String) r[3],
					(ResponseHandlerInterface) r[4]);
			// A finished handle only means the HTTP exchange is done; the thread parsing the
			// answer may still be running, hence the second wait.
			waitFor(handle::isFinished);
			// Waits until no thread named Thread-… that was not alive before the post remains; any
			// unrelated new thread with such a name would hold this wait too, until the timeout.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> !before.contains(t) && t.getName().startsWith("Thread-")));
			// Delivers to its callbacks whatever the ended thread posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
