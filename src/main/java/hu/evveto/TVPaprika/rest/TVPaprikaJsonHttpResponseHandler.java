/*
 * Base response handler that ties a request's lifecycle to an activity's UI. It shows a loader at
 * start when online and a network error when offline, shows the error again on failure only when
 * connectivity is gone, and hides the loader at finish. A null activity, or one that does not
 * implement RestHandlerActivity, gets no UI calls.
 */
package hu.evveto.TVPaprika.rest;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class TVPaprikaJsonHttpResponseHandler extends JsonHttpResponseHandler {
	/** Pause in ms before a failed request is sent again. */
	public static final int RETRY_DELAY = 5000;

	private Context context;
	private RestHandlerActivity handlerActivity;

	public TVPaprikaJsonHttpResponseHandler(Activity handlerActivity) {
		if (handlerActivity != null) {
			// The application context is kept for connectivity checks instead of holding the
			// activity itself.
			this.context = handlerActivity.getApplicationContext();
			if (handlerActivity instanceof RestHandlerActivity) {
				this.handlerActivity = (RestHandlerActivity) handlerActivity;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (handlerActivity != null && isOnline(context)) {
			handlerActivity.showLoader();
		} else if (handlerActivity != null) {
			handlerActivity.showNetworkError();
		}
	}

	@Override
	public void onFailure(String responseBody, Throwable error) {
		super.onFailure(responseBody, error);
		// A failure while online shows nothing. Only lost connectivity is reported.
		if (handlerActivity != null && !isOnline(context)) {
			handlerActivity.showNetworkError();
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
		super.onFailure(statusCode, e, errorResponse);
		if (handlerActivity != null && !isOnline(context)) {
			handlerActivity.showNetworkError();
		}
		Log.d("server",
				String.format("got %d, %s", statusCode, errorResponse == null ? "null" : errorResponse.toString()));
		e.printStackTrace();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (handlerActivity != null) {
			// The library calls onFinish after both success and failure, so the loader is hidden
			// either way.
			handlerActivity.hideLoader();
		}
	}

	private static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

}
