/*
 * Holds the favorite recipes in memory as two parallel lists, the items and their ids. It loads
 * them from the server when Facebook login is active and from the default preferences otherwise.
 * init builds the singleton and loads immediately, so FacebookHelper and TVPaprikaRestClient must
 * be initialized first. Adding or removing updates memory first, then sends a local broadcast,
 * then calls the server, and saves locally only when logged out.
 */
package hu.evveto.TVPaprika.rest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.loopj.android.http.JsonHttpResponseHandler;

import hu.evveto.TVPaprika.model.FavoriteItem;
import hu.evveto.TVPaprika.model.Recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesHelper {

	public static final String BROADCAST_EVENT_ADD = "ADD_EVENT";
	public static final String BROADCAST_EVENT_REMOVE = "REMOVE_EVENT";
	public static final String BROADCAST_EVENT_DATA_KEY = "EVENT_DATA_KEY";
	

	public static final String FAVS_KEY = "FAVS";
	private static FavoritesHelper instance;

	/**
	 * favs and favIds stay in step, with index i of each describing the same recipe. Removal by
	 * index relies on this.
	 */
	private ArrayList<FavoriteItem> favs = new ArrayList<FavoriteItem>();
	private ArrayList<String> favIds = new ArrayList<String>();

	private Context context;

	protected FavoritesHelper(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		instance = new FavoritesHelper(context);
		// A null handler loads without notifying anyone.
		instance.refreshList(null);
	}

	public static FavoritesHelper getInstance() {
		return instance;
	}

	/**
	 * If h is given, it receives the same lifecycle callbacks as the inner handler, and always
	 * after the lists are updated.
	 */
	public void refreshList(final JsonHttpResponseHandler h) {
		if (FacebookHelper.getInstance().isLoggedIn()) {
			TVPaprikaRestClient.getInstance().getGetFavRecipesResponse(
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							favs.clear();
							favIds.clear();
							// Both lists are cleared before this check, so a TotalCount of 0 or a
							// missing count leaves them empty.
							if (response.optJSONObject("d").optInt("TotalCount") > 0) {
								JSONArray arr = response.optJSONObject("d").optJSONArray("Items");
								for (int i = 0; i < arr.length(); i++) {
									FavoriteItem newItem = FavoriteItem.parse(arr
											.optJSONObject(i));
									favs.add(newItem);
									favIds.add(newItem.id);
								}
							}
							if (h != null) {
								h.onSuccess(response);
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							if (h != null) {
								h.onStart();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (h != null) {
								h.onFinish();
							}
						}

						// On failure, the lists keep whatever they held before the request.
						@Override
						public void onFailure(String responseBody,
								Throwable error) {
							super.onFailure(responseBody, error);
							if (h != null) {
								h.onFailure(responseBody, error);
							}
						}
					});
		} else {
			loadLocal(h);
		}

	}

	public ArrayList<FavoriteItem> getList() {
		// Returns a copy so callers cannot change the internal list, though the items themselves
		// are shared.
		return new ArrayList<FavoriteItem>(favs);
	}

	public void addRecipeToFav(Recipe r) {
		FavoriteItem item = FavoriteItem.convert(r);
		// Duplicates are not checked. Adding twice gives two entries, and one removal deletes only
		// the first.
		favs.add(item);
		favIds.add(r.id);
		Intent intent = new Intent(BROADCAST_EVENT_ADD);
		intent.putExtra(BROADCAST_EVENT_DATA_KEY, item);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		// The server is called whether or not the user is logged in. Its response is ignored, and
		// a failure does not undo the local change.
		TVPaprikaRestClient.getInstance().getAddRecipeToFavResponse(r.id,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
					}
				});
		if (!FacebookHelper.getInstance().isLoggedIn()) {
			storeLocal();
		}
	}

	public void removeRecipeFromFav(String id) {
		int index;
		FavoriteItem item = null;
		// For an unknown id the lists stay unchanged, but the broadcast is still sent with a null
		// item and the server is still called.
		if ((index = favIds.indexOf(id)) != -1) {
			item = favs.remove(index);
			favIds.remove(index);
		}
		Intent intent = new Intent(BROADCAST_EVENT_REMOVE);
		intent.putExtra(BROADCAST_EVENT_DATA_KEY, item);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		TVPaprikaRestClient.getInstance().getRemoveRecipeFromFavResponse(id,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
					}
				});
		if (!FacebookHelper.getInstance().isLoggedIn()) {
			storeLocal();
		}
	}

	public boolean isFav(String recipeId) {
		return favIds.contains(recipeId);
	}

	/**
	 * Only memory is cleared. Locally stored favorites remain in the preferences.
	 */
	public void clear() {
		favs.clear();
		favIds.clear();
	}

	private void storeLocal() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			// The keys written here must match the ones loadLocal reads back.
			JSONArray arr = new JSONArray();
			for (FavoriteItem item : favs) {
				JSONObject o = new JSONObject();
				o.put("created", item.created);
				o.put("id", item.id);
				o.put("imageUrl", item.imageUrl);
				o.put("title", item.title);
				o.put("updated", item.updated);
				arr.put(o);
			}
			prefs.edit().putString(FAVS_KEY, arr.toString()).commit();
		} catch (JSONException e) {
		}
	}

	private void loadLocal(JsonHttpResponseHandler h) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			// The stored entries replace what the lists hold. A field missing from any entry
			// discards the whole load and leaves both lists empty.
			favIds.clear();
			favs.clear();
			JSONArray arr = new JSONArray(prefs.getString(FAVS_KEY, "[]"));
			for (int i = 0, length = arr.length(); i < length; ++i) {
				JSONObject o = arr.getJSONObject(i);
				FavoriteItem item = new FavoriteItem();
				item.created = o.getString("created");
				item.id = o.getString("id");
				item.imageUrl = o.getString("imageUrl");
				item.title = o.getString("title");
				item.updated = o.getString("updated");
				favIds.add(item.id);
				favs.add(item);
			}
		} catch (JSONException e) {
			favIds = new ArrayList<String>();
			favs = new ArrayList<FavoriteItem>();
		}
		if (h != null) {
			// An empty object stands in for a server response. Callers on this path get onSuccess
			// only, with no onStart or onFinish.
			h.onSuccess(new JSONObject());
		}
	}

}
