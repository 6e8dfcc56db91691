/*
 * Shows the user's favourite recipes as a list and keeps that list in step with add and remove
 * events. initAdapter asks FavoritesHelper to refresh its list. In both the success and failure
 * callbacks it then sets a FavoritesAdapter over FavoritesHelper.getList, so the list appears even
 * when the refresh fails. Between refreshes, two receivers on the local broadcast manager add or
 * remove single FavoriteItem objects in that adapter. They are registered in initAdapter and
 * unregistered in onDestroyView. Tapping a row fetches that recipe's details and opens
 * RecipeActivity with the parsed Recipe.
 */
package hu.evveto.TVPaprika;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.evveto.TVPaprika.model.FavoriteItem;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.rest.FavoritesHelper;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FavoritesFragment extends RecipesFragment {
	
	/**
	 * Handles each local add broadcast. The list view's adapter is a HeaderViewListAdapter
	 * wrapping the FavoritesAdapter, so it is unwrapped before the cast. Broadcasts that arrive
	 * before the refresh has set an adapter, or that lack the data extra, are ignored.
	 */
	private BroadcastReceiver addReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListView != null && mListView.getAdapter() != null && intent.hasExtra(FavoritesHelper.BROADCAST_EVENT_DATA_KEY)) {
				FavoritesAdapter adapter = (FavoritesAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
				adapter.add((FavoriteItem) intent.getSerializableExtra(FavoritesHelper.BROADCAST_EVENT_DATA_KEY));
			}
		}
	};
	
	/**
	 * Mirrors addReceiver for remove broadcasts. ArrayAdapter.remove drops the first element equal
	 * to the extra, so matching follows FavoriteItem's equals.
	 */
	private BroadcastReceiver removeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListView != null && mListView.getAdapter() != null && intent.hasExtra(FavoritesHelper.BROADCAST_EVENT_DATA_KEY)) {
				FavoritesAdapter adapter = (FavoritesAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
				adapter.remove((FavoriteItem) intent.getSerializableExtra(FavoritesHelper.BROADCAST_EVENT_DATA_KEY));
			}
		}
	};
	
	/**
	 * Binds FavoriteItem rows with the same row layout and view holder as the recipe list. Every
	 * row shows the favourite marker, since every item here is a favourite.
	 */
	private class FavoritesAdapter extends ArrayAdapter<FavoriteItem> {

		public FavoritesAdapter(Context context, int resource, List<FavoriteItem> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecipeViewHolder holder;
			// A recycled row already carries its holder as its tag. A new row is inflated once and
			// gets a holder stored in its tag for later reuse.
			if (convertView != null) {
				holder = (RecipeViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater(null).inflate(R.layout.listitem_recipes,
						parent, false);
				holder = new RecipeViewHolder(convertView);
				convertView.setTag(holder);
			}
			
			FavoriteItem item = getItem(position);
			holder.title.setText(item.title);
			ImageLoader.getInstance().displayImage(item.imageUrl, holder.icon, defaultOptions);
			holder.favIcon.setVisibility(View.VISIBLE);
			
			return convertView;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().setTitle(R.string.menu_favorites);
		getSherlockActivity().getSupportActionBar().setIcon(R.drawable.ic_ab_favorites);
	}
	
	@Override
	protected void initAdapter() {
		// The adapter is built in both callbacks, so the list is shown whether the refresh
		// succeeded or failed. FavoritesHelper.getList supplies the data in either case.
		FavoritesHelper.getInstance().refreshList(new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {
			
			@Override
			public void onSuccess(JSONObject response) {
				onAfterFinish();
			}
			
			@Override
			public void onFailure(String responseBody, Throwable error) {
				onAfterFinish();
			}
			
			public void onAfterFinish() {
				mListView.setAdapter(new FavoritesAdapter(mListView.getContext(), R.layout.listitem_recipes, FavoritesHelper.getInstance().getList()));
				// Favourites arrive as one whole list, so paging is switched off. The empty view
				// is attached only once the request has finished.
				mListView.disableLoadMore();
				mListView.setEmptyView(mEmptyView);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The row is read through the list view rather than the adapter, so the position
				// counts header rows the same way the click position does.
				params.put("id", ((FavoriteItem) mListView.getItemAtPosition(position)).id);
				TVPaprikaRestClient.getInstance().getRecipeDetailResponse(
						new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {
							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								// The screen may have been left while the request ran.
								if (getSherlockActivity() == null) {
									return;
								}
								Intent intent = new Intent(getSherlockActivity(), RecipeActivity.class);
								intent.putExtra(TVPaprikaApplication.EXTRA_RECIPE, Recipe.parse(response));
								startActivity(intent);
							}
							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
							}
						}, params);
			}
		});
		
		
		// These receivers stay registered until onDestroyView. Broadcasts in between update the
		// adapter in place without a new request.
		LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(addReceiver, new IntentFilter(FavoritesHelper.BROADCAST_EVENT_ADD));
		LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(removeReceiver, new IntentFilter(FavoritesHelper.BROADCAST_EVENT_REMOVE));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(addReceiver);
		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(removeReceiver);
	}
}
