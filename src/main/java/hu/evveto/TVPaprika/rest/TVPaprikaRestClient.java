/*
 * Sends each backend call as a JSON POST through one shared asynchronous HTTP client and passes
 * the JSON reply to the caller's handler. Each public method builds a string map of parameters and
 * hands it to doPost. Many of them also add the Facebook user id and token. doPost turns the map
 * into a JSON body with paramsToJson, which adds the stored language. init must run once with a
 * Context before getInstance or any request, because the static client and context are set only by
 * the constructor.
 */
package hu.evveto.TVPaprika.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import hu.evveto.TVPaprika.TVPaprikaApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TVPaprikaRestClient {

	/**
	 * Created by init; getInstance returns null until init has run.
	 */
	private static TVPaprikaRestClient mInstance;
	/**
	 * Static and assigned only in the constructor, then shared by every request method and by the
	 * static helpers below.
	 */
	private static AsyncHttpClient client;
	private static Context mContext;
	
	// The system property tvpaprika.baseUrl points the client at another backend, e.g. a local stand-in.
	private static final String BASE_URL = System.getProperty("tvpaprika.baseUrl", "https://www.cookingchannel.example/channel/services/ios.asmx/");
	/**
	 * Each endpoint is BASE_URL plus a method name, so BASE_URL must end with a slash. For
	 * example, ".../ios.asmx/" plus "AuthUser" gives ".../ios.asmx/AuthUser".
	 */
	private static final String HOME_URL = BASE_URL + "GetTopRecipes_V12";
	private static final String RECIPES_URL = BASE_URL + "GetRecipesExt_V12";
	private static final String RECIPE_DETAIL_URL = BASE_URL + "GetRecipeExt_V12";
	private static final String AUTH_USER_URL = BASE_URL + "AuthUser";
	private static final String FAVS_LIST_URL = BASE_URL + "GetFavRecipes_V12";
	private static final String ADD_FAV_URL = BASE_URL + "AddRecipeToFav_V12";
	private static final String REMOVE_FAV_URL = BASE_URL + "RemoveRecipeFromFav_V12";
	private static final String UPLOAD_PIC_URL = BASE_URL + "RecipeUploadPic_V12";
	private static final String FILTERS_URL = BASE_URL + "GetSearchParams";
	private static final String PROGRAMME_LIST_URL = BASE_URL + "GetProgramList";
	private static final String PROGRAMME_DETAILS_URL = BASE_URL + "GetProgramDetails";
	private static final String SCHEDULE_ALERT_URL = BASE_URL + "ScheduleAlertNA";
	private static final String NOTIF_LIST_URL = BASE_URL + "GetUserNotifNA";
	
	/**
	 * Only the first call builds the instance. Later calls, even with a different Context, change
	 * nothing.
	 */
	public static void init(Context ctx) {
		if (mInstance == null) {
			mInstance = new TVPaprikaRestClient(ctx);
		}
	}

	public static TVPaprikaRestClient getInstance() {
		return mInstance;
	}

	protected TVPaprikaRestClient(Context ctx) {
		
		mContext = ctx;
		
		client = new AsyncHttpClient();
		// Asks the server for JSON, which the JsonHttpResponseHandler callbacks parse.
		client.addHeader("Accept", "application/json");
		
		// Only logs the configured connection and socket timeouts at verbose level; it does not
		// change them.
		Log.v("MyApp", "" + client.getHttpClient().getParams()
				.getParameter("http.connection.timeout"));
		Log.v("MyApp", "" + client.getHttpClient().getParams()
				.getParameter("http.socket.timeout"));
	}
	
	public void getHomeResponse(JsonHttpResponseHandler handler) {
		// The map is empty, but the body still carries "lang" from paramsToJson.
		doPost(HOME_URL, new HashMap<String, String>(), handler);
	}
	
	public void getRecipesResponse(JsonHttpResponseHandler handler, HashMap<String, String> params) {
		doPost(RECIPES_URL, params, handler);
	}
	
	/**
	 * Writes FBId and FBAuthToken into the caller's own map, replacing any values already stored
	 * under those keys.
	 */
	public void getRecipeDetailResponse(JsonHttpResponseHandler handler,  HashMap<String, String> params) {
		params.put("FBId", FacebookHelper.getInstance().getUserId());
		params.put("FBAuthToken", FacebookHelper.getInstance().getToken());
		doPost(RECIPE_DETAIL_URL, params, handler);
	}

	public void getAuthUserResponse(JsonHttpResponseHandler handler,  HashMap<String, String> params) {
		doPost(AUTH_USER_URL, params, handler);
	}

	public void getGetFavRecipesResponse(JsonHttpResponseHandler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Favourites are tied to the Facebook user, so the id and token are the only parameters.
		params.put("FBId", FacebookHelper.getInstance().getUserId());
		params.put("FBAuthToken", FacebookHelper.getInstance().getToken());
        doPost(FAVS_LIST_URL, params, handler);
	}

	public void getAddRecipeToFavResponse(String recipeId, JsonHttpResponseHandler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("recipeID", recipeId);
		params.put("FBId", FacebookHelper.getInstance().getUserId());
		params.put("FBAuthToken", FacebookHelper.getInstance().getToken());
        doPost(ADD_FAV_URL, params, handler);
	}

	public void getRemoveRecipeFromFavResponse(final String recipeId,
			JsonHttpResponseHandler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("recipeID", recipeId);
		params.put("FBId", FacebookHelper.getInstance().getUserId());
		params.put("FBAuthToken", FacebookHelper.getInstance().getToken());
        doPost(REMOVE_FAV_URL, params, handler);
	}

	public void getRecipeUploadPicResponse(final String recipeId,
			String picdata, JsonHttpResponseHandler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("recipeID", recipeId);
		params.put("picdata", picdata);
		params.put("FBId", FacebookHelper.getInstance().getUserId());
		params.put("FBAuthToken", FacebookHelper.getInstance().getToken());
        doPost(UPLOAD_PIC_URL, params, handler);
	}
	
	public void getAvailableFiltersResponse(JsonHttpResponseHandler handler) {
		doPost(FILTERS_URL, new HashMap<String, String>(), handler);
	}
	
	public void getProgrammeListResponse(String date, JsonHttpResponseHandler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("date", date);
		params.put("FBId", FacebookHelper.getInstance().getUserId());
		params.put("FBAuthToken", FacebookHelper.getInstance().getToken());
		doPost(PROGRAMME_LIST_URL, params, handler);
	}

	public void getProgrammeDetailsResponse(String id, JsonHttpResponseHandler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("FBId", FacebookHelper.getInstance().getUserId());
		params.put("FBAuthToken", FacebookHelper.getInstance().getToken());
		doPost(PROGRAMME_DETAILS_URL, params, handler);
	}
	
	public void getScheduleAlertResponse(String pid, String token, JsonHttpResponseHandler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pid", pid);
		// deviceType and deviceID are both the fixed string "GCM", so only the token identifies
		// the device. Unlike the recipe calls, no Facebook fields are sent.
		params.put("deviceType", "GCM");
		params.put("deviceID", "GCM");
		params.put("deviceToken", token);
		doPost(SCHEDULE_ALERT_URL, params, handler);
	}

	public void getNotificationListResponse(String token, JsonHttpResponseHandler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceType", "GCM");
		params.put("deviceID", "GCM");
		params.put("deviceToken", token);
		doPost(NOTIF_LIST_URL, params, handler);
	}
	
	/**
	 * Builds the request body from "lang" plus every map entry. "lang" is put first, so a
	 * parameter that is also named "lang" replaces the stored language.
	 */
	private static HttpEntity paramsToJson(HashMap<String, String> params) {
		JSONObject object = new JSONObject();
		HttpEntity entity;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			// Falls back to "hu" when no language has been saved in the default preferences.
			String language = preferences.getString(TVPaprikaApplication.LANGUAGE_KEY, "hu");
			
			object.put("lang", language);
			// With language "en" and params {recipeID=42}, the object holds lang="en" and
			// recipeID="42".
			for (Map.Entry<String, String> param : params.entrySet()) {
				object.put(param.getKey(), param.getValue());
			}
			// Mask the auth token before logging the request body
			JSONObject logged = new JSONObject(object.toString());
			if (logged.has("FBAuthToken")) {
				logged.put("FBAuthToken", "***");
			}
			Log.d("server", logged.toString());
			// UTF-8, the JSON default, so Hungarian letters such as ő and ű are kept.
			entity = new StringEntity(object.toString(), "UTF-8");
		} catch (Exception e) {
			// On any exception while building the body, the request is still posted, but with an
			// empty entity and no JSON content.
			entity = new BasicHttpEntity();
		}
		return entity;
	}
	
	/**
	 * paramsToJson runs on the calling thread before the client sends the request. The handler
	 * receives the response asynchronously.
	 */
	private static void doPost(String url, HashMap<String, String> params, JsonHttpResponseHandler handler) {
		client.post(mContext, url, paramsToJson(params), "application/json",
				handler);
	}
}
