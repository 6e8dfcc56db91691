/*
 * Process-wide holder of Facebook session state, plus the logged-in user's id and name cached in
 * the default preferences. init must run before getInstance returns non-null. context and prefs
 * are static, so a later init replaces them for every caller.
 */
package hu.evveto.TVPaprika.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.Session;

public class FacebookHelper {
	private static Context context;
	private static final String USER_ID_KEY = "userid";
	private static final String USER_NAME_KEY = "username";
	private static FacebookHelper instance;

	private static SharedPreferences prefs;

	protected FacebookHelper(Context context) {
		FacebookHelper.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Tries to restore a cached session right away so later checks can find it active. The
		// result is discarded.
		isLoggedIn();
	}

	public static void init(Context context) {
		instance = new FacebookHelper(context);
	}

	public static FacebookHelper getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		Session s = Session.getActiveSession();
		if (s == null) {
			// With no active session, a cached one is opened if available. This can still be null.
			s = Session.openActiveSessionFromCache(context);
		}
		return s != null && s.isOpened();
	}

	public void saveUser(String fbid, String name) {
		prefs.edit().putString(USER_ID_KEY, fbid).putString(USER_NAME_KEY, name)
				.commit();
	}

	public void deleteUser() {
		prefs.edit().remove(USER_ID_KEY).remove(USER_NAME_KEY).commit();
	}

	public String getUserId() {
		// Returns "" when no user was saved or after deleteUser.
		return prefs.getString(USER_ID_KEY, "");
	}

	public String getUserName() {
		return prefs.getString(USER_NAME_KEY, "");
	}

	public String getToken() {
		Session s = Session.getActiveSession();
		if (s == null) {
			s = Session.openActiveSessionFromCache(context);
		}
		// Returns "" unless a session is open.
		return s != null && s.isOpened() ? s.getAccessToken() : "";
	}

}
