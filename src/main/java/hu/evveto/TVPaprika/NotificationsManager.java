/*
 * Holds, for the whole app, the programmes this device has alerts for and their schedule ids.
 * refresh and toggleSubscription send the push registration id to the backend. A ForwardingHandler
 * applies each successful response to this state before passing it to the caller's handler, so
 * callers that read getProgrammes or isSubscribed in onSuccess see the update. createInstance must
 * run first; until then getInstance returns null.
 */
package hu.evveto.TVPaprika;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import hu.evveto.TVPaprika.model.Programme;
import hu.evveto.TVPaprika.model.Programmes;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Singleton that knows which schedule ids this device has programme alerts for. The device is
 * identified by its push registration id.
 */
public class NotificationsManager
{
	private static NotificationsManager instance;

	/**
	 * The context is used only to read the registration id.
	 */
	private Context context;
	/**
	 * Replaced as a whole on each refresh; callers only ever get copies of it.
	 */
	private List<Programme> programmes = new ArrayList<Programme>();
	/**
	 * refresh rebuilds this from programmes, but toggleSubscription changes only this list.
	 * programmes can therefore lag behind it until the next refresh.
	 */
	private List<String> scheduleIDs = new ArrayList<String>();

	protected NotificationsManager(Context context)
	{
		this.context = context;
	}

	public static void createInstance(Context context)
	{
		instance = new NotificationsManager(context);
	}

	public static NotificationsManager getInstance()
	{
		return instance;
	}

	public void refresh()
	{
		// Without a handler, only the manager's own state is updated.
		refresh(null);
	}

	/**
	 * Reloads the programmes with alerts from the backend. h gets the forwarded callbacks and may
	 * be null.
	 */
	public void refresh(JsonHttpResponseHandler h)
	{
		TVPaprikaRestClient.getInstance().getNotificationListResponse(GCMHelper.getRegistrationId(context),
				new ForwardingHandler(h)
				{
					@Override
					void update(JSONObject response)
					{
						programmes = Programmes.parse(response).list;
						// Cleared and rebuilt, so an alert removed elsewhere drops out of
						// isSubscribed.
						scheduleIDs.clear();
						for (Programme programme : programmes)
							scheduleIDs.add(programme.scheduleID);
					}
				});
	}

	public List<Programme> getProgrammes()
	{
		// A copy, so adapters holding it cannot change the manager's list, and a later refresh
		// does not change theirs.
		return new ArrayList<Programme>(programmes);
	}

	public boolean isSubscribed(String scheduleID)
	{
		return scheduleIDs.contains(scheduleID);
	}

	/**
	 * Sets the alert for the programme, or removes it when set. On success the schedule id flips
	 * before h gets the response.
	 */
	public void toggleSubscription(final Programme programme, JsonHttpResponseHandler h)
	{
		TVPaprikaRestClient.getInstance().getScheduleAlertResponse(programme.scheduleID,
				GCMHelper.getRegistrationId(context), new ForwardingHandler(h)
				{
					@Override
					void update(JSONObject response)
					{
						// remove returns false when the id is absent, so this one line either
						// removes or adds. Example: with {A}, a toggle of A gives {}, and a second
						// toggle gives {A}. The flip follows local state, not the response's
						// content.
						if (!scheduleIDs.remove(programme.scheduleID))
							scheduleIDs.add(programme.scheduleID);
					}
				});
	}

	/**
	 * Updates the manager on success, then hands every callback on to h, which may be null.
	 */
	private abstract static class ForwardingHandler extends JsonHttpResponseHandler
	{
		private final JsonHttpResponseHandler h;

		ForwardingHandler(JsonHttpResponseHandler h)
		{
			this.h = h;
		}

		/**
		 * Runs before h's onSuccess, which is what lets h read the new state.
		 */
		abstract void update(JSONObject response);

		@Override
		public void onStart()
		{
			// Every forward is skipped when h is null, which refresh() relies on.
			if (h != null)
				h.onStart();
		}

		@Override
		public void onSuccess(JSONObject response)
		{
			update(response);
			if (h != null)
				h.onSuccess(response);
		}

		/**
		 * A failure leaves the manager's state untouched; only h hears of it.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e)
		{
			if (h != null)
				h.onFailure(statusCode, headers, responseBody, e);
		}

		@Override
		public void onFinish()
		{
			if (h != null)
				h.onFinish();
		}
	}
}
