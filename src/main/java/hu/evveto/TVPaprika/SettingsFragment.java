/*
 * Shows a fixed list of six settings rows, draws each row according to its type, and sends taps to
 * the Facebook login, to other activities, or to nothing. populateList fills the adapter with one
 * item per type in enum order. getView inflates one of three layouts for each type and reuses rows
 * through the ViewHolder stored in the view tag, while getItemViewType keeps recycled rows matched
 * to their layout. The login row registers mStatusCallback through MainActivity. When a session
 * opens, the user is fetched, saved in FacebookHelper and sent to the app's REST server, and a
 * successful reply redraws the list and refreshes favorites. Opening or closing a session also
 * clears favorites and rebuilds the list.
 */
package hu.evveto.TVPaprika;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Optional;
import butterknife.Views;

import com.actionbarsherlock.app.SherlockListFragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;

import hu.evveto.TVPaprika.rest.FacebookHelper;
import hu.evveto.TVPaprika.rest.FavoritesHelper;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends SherlockListFragment {

	private class SettingsAdapter extends ArrayAdapter<SettingsItem> {

		public SettingsAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingsItem settingsItem = getItem(position);
			ViewHolder viewHolder;
			// A recycled row already holds a holder in its tag, and getItemViewType ensures its
			// layout matches this item's type.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else { // needs inflate
				// Every type is covered, so convertView is never left null here: LOGIN uses the
				// custom row, VERSION uses the two-line layout, and the other four types share the
				// one-line layout.
				switch (settingsItem.type) {
					case LOGIN:
						convertView = getLayoutInflater(null).inflate(R.layout.listitem_settings, parent, false);
						break;
					case NOTIFICATIONS:
					case ABOUT:
					case PRIVACY_POLICY:
					case LANGUAGE:
						convertView = getLayoutInflater(null).inflate(android.R.layout.simple_list_item_1, parent, false);
						break;
					case VERSION:
						convertView = getLayoutInflater(null).inflate(android.R.layout.simple_list_item_2, parent, false);
						break;
				}
				// Every holder field is @Optional, so fields whose ids are absent from the
				// inflated layout stay null.
				viewHolder = new ViewHolder(convertView);
				// Only layouts that hold both text1 and text2, such as simple_list_item_2, get the
				// medium/small text styling. One-line rows keep the default style.
				if (viewHolder.title != null && viewHolder.subTitle != null) {
					viewHolder.title.setTextAppearance(viewHolder.title.getContext(), android.R.style.TextAppearance_Medium);
					viewHolder.subTitle.setTextAppearance(viewHolder.title.getContext(), android.R.style.TextAppearance_Small);
					viewHolder.subTitle.setTextColor(getResources().getColor(R.color.filter_header_divider));
				}
				convertView.setTag(viewHolder);
			}

			switch (settingsItem.type) {
				case LOGIN:
					// The listener is replaced on every bind. When logged in, it closes the
					// session, clears its token and deletes the stored user.
					viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isLoggedIn()) {
								Session.getActiveSession().closeAndClearTokenInformation();
								FacebookHelper.getInstance().deleteUser();
							}
						}
					});
					viewHolder.loginButton.setReadPermissions(Arrays.asList("email"));
					// The cast requires the fragment to be hosted by MainActivity.
					viewHolder.loginButton.setSessionStatusCallback(((MainActivity) getSherlockActivity()).setFacebookCallback(mStatusCallback));
					// Both branches set the visibility of every view, because a recycled login row
					// may still show the other state.
					if (isLoggedIn()) {
						viewHolder.imageView.setVisibility(View.VISIBLE);
						viewHolder.imageView.setProfileId(FacebookHelper.getInstance().getUserId());
						viewHolder.imageButton.setVisibility(View.VISIBLE);
						viewHolder.titleContainer.setVisibility(View.VISIBLE);
						viewHolder.simpleTitle.setVisibility(View.GONE);
						viewHolder.title.setText(FacebookHelper.getInstance().getUserName());
						viewHolder.subTitle.setText(R.string.logged_in);
					} else {
						viewHolder.imageView.setVisibility(View.GONE);
						viewHolder.imageButton.setVisibility(View.GONE);
						viewHolder.titleContainer.setVisibility(View.GONE);
						viewHolder.simpleTitle.setVisibility(View.VISIBLE);
						viewHolder.simpleTitle.setText(R.string.facebook_login);
					}
					break;
				case NOTIFICATIONS:
					viewHolder.title.setText(R.string.notifications);
					break;
				case ABOUT:
					viewHolder.title.setText(R.string.impress);
					break;
				case PRIVACY_POLICY:
					viewHolder.title.setText(R.string.privacy);
					break;
				case LANGUAGE:
					viewHolder.title.setText(R.string.language);
					break;
				case VERSION:
					viewHolder.title.setText(R.string.version);
					viewHolder.subTitle.setText(getVersion());
					break;
			}

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			SettingsItem item = getItem(position);
			return item.type.getIndex();
		}

		@Override
		public int getViewTypeCount() {
			return SettingsItem.SettingsType.values().length;
		}
	}

	/**
	 * A single holder class serves all three layouts, which is why every field is optional.
	 */
	static class ViewHolder {
		@InjectView(R.id.simple_list_item_1) @Optional
			TextView simpleTitle;
		@InjectView(R.id.simple_list_item_2) @Optional
			View titleContainer;
		@InjectView(R.id.login) @Optional
			LoginButton loginButton;
		@InjectView(android.R.id.icon1) @Optional
			ProfilePictureView imageView;
		@InjectView(android.R.id.text1) @Optional
			TextView title;
		@InjectView(android.R.id.text2) @Optional
			TextView subTitle;
		@InjectView(android.R.id.icon2) @Optional
			ImageButton imageButton;

		public ViewHolder(View view) {
			Views.inject(this, view);
		}
	}

	private SettingsAdapter settingsAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before populateList runs, because populateList writes into it.
		settingsAdapter = new SettingsAdapter(getSherlockActivity());
		populateList();
		setListAdapter(settingsAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SettingsItem settingsItem = settingsAdapter.getItem(position);
				switch (settingsItem.type) {
					case LOGIN:
						if (!isLoggedIn()) {
							// When logged out, a tap on the row is forwarded to the row's
							// LoginButton. When logged in, the tap does nothing, and logout
							// happens through imageButton.
							view.findViewById(R.id.login).performClick();
						}
						break;
					case NOTIFICATIONS:
						getSherlockActivity().startActivity(new Intent(getSherlockActivity(), NotificationsActivity.class));
						break;
					case ABOUT:
						Intent webViewintent = new Intent(getSherlockActivity(), WebViewActivity.class);
						webViewintent.putExtra(WebViewActivity.TITLE_KEY, getString(R.string.impress));
						webViewintent.putExtra(WebViewActivity.CONTENT_KEY, getString(R.string.impressum));
						getSherlockActivity().startActivity(webViewintent);
						break;
					case PRIVACY_POLICY:
						webViewintent = new Intent(getSherlockActivity(), WebViewActivity.class);
						webViewintent.putExtra(WebViewActivity.TITLE_KEY, getString(R.string.privacy));
						webViewintent.putExtra(WebViewActivity.CONTENT_KEY, getString(R.string.data));
						getSherlockActivity().startActivity(webViewintent);
						break;
					case LANGUAGE:
						// The activity starts this with its REQUEST_LANGUAGE code, so the result
						// goes to the activity, not this fragment.
						getSherlockActivity().startActivityForResult(new Intent(getSherlockActivity(), LanguagesActivity.class), MainActivity.REQUEST_LANGUAGE);
						break;
					// The version row only displays the version and has no action.
					case VERSION:
						break;
				}
			}
		});
	}

	/**
	 * Clearing first keeps exactly six items after each call, so rebuilding the list from the
	 * session callback does not add duplicates.
	 */
	private void populateList() {
		settingsAdapter.clear();
		settingsAdapter.add(new SettingsItem(SettingsItem.SettingsType.LOGIN));
		settingsAdapter.add(new SettingsItem(SettingsItem.SettingsType.NOTIFICATIONS));
		settingsAdapter.add(new SettingsItem(SettingsItem.SettingsType.ABOUT));
		settingsAdapter.add(new SettingsItem(SettingsItem.SettingsType.PRIVACY_POLICY));
		settingsAdapter.add(new SettingsItem(SettingsItem.SettingsType.LANGUAGE));
		settingsAdapter.add(new SettingsItem(SettingsItem.SettingsType.VERSION));
		settingsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Title and icon are set again on every resume.
		getSherlockActivity().setTitle(R.string.menu_settings);
		getSherlockActivity().getSupportActionBar().setIcon(R.drawable.ic_ab_settings);
	}

	/**
	 * If the package lookup throws NameNotFoundException, the method returns "1.0".
	 */
	private String getVersion() {
		String version = "1.0";
		try {
			PackageInfo pInfo = getSherlockActivity().getPackageManager().getPackageInfo(getSherlockActivity().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	private static class SettingsItem {
		public enum SettingsType {
			LOGIN, NOTIFICATIONS, ABOUT, PRIVACY_POLICY, LANGUAGE, VERSION;

			/**
			 * The loop always finds this constant, so the result equals its ordinal: LOGIN gives 0
			 * and VERSION gives 5.
			 */
			public int getIndex()
			{
				for(int i=0; i < values().length;i++)
					if(this == values()[i])
						return i;
				return 0;
			}

			public static SettingsType fromIndex(int idx)
			{
				// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
				return values()[idx];
			}
		}

		public SettingsItem(SettingsType type) {
			this.type = type;
		}

		public SettingsType type;
	}

	/**
	 * Only CLOSED and OPENED act, and other states are just logged. Both clear favorites, and
	 * OPENED also starts the user fetch before the list is rebuilt.
	 */
	Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("fb", state.toString());
			switch (state) {
				case CLOSED:
					FavoritesHelper.getInstance().clear();
					populateList();
					break;
				case OPENED:
					FavoritesHelper.getInstance().clear();
					fetchUserData(session);
					populateList();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * With no active session, this tries to restore one from cache. It counts as logged in only
	 * when a non-null session is open.
	 */
	private boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		if (session == null) {// the Session was not stored in memory so we try to restore it
			session = Session.openActiveSessionFromCache(getSherlockActivity());
		}
		return (session != null && session.isOpened());
	}

	/**
	 * The /me request runs asynchronously, so the session may have changed by the time onCompleted
	 * runs.
	 */
	private void fetchUserData(final Session session) {
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// Only use the result if the session is still the active one and a user came back
				if (session == Session.getActiveSession() && user != null) {
					FacebookHelper.getInstance().saveUser(user.getId(), user.getName());
					sendUserData(user.getId(), session.getAccessToken());
				}
			}
		});
		Request.executeBatchAsync(request);
	}

	/**
	 * Sends the Facebook id and access token as FBId and FBAuthToken to the server's auth
	 * endpoint.
	 */
	private void sendUserData(String facebookID, String facebookAccessToken) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("FBId", facebookID);
		param.put("FBAuthToken", facebookAccessToken);
		TVPaprikaRestClient.getInstance().getAuthUserResponse(new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// Only AuthStatus 1 inside the "d" object counts as success, and any other
					// value is ignored. A missing key throws JSONException, whose stack trace is
					// printed.
					if (response.getJSONObject("d").getInt("AuthStatus") == 1) {
						// The instanceof test also rejects a null adapter. Invalidating makes the
						// list redraw the login row with the saved user name.
						if (getListAdapter() != null && getListAdapter() instanceof SettingsAdapter) {
							((SettingsAdapter) getListAdapter()).notifyDataSetInvalidated();
						}
						FavoritesHelper.getInstance().refreshList(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, param);
	}

}
