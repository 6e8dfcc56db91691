/*
 * Shows a paged list of recipes fetched from a REST service, with a search box in the action bar
 * and a slide-in filter panel. When the activity is created, the available filters are fetched
 * once into application state, with retries, before initAdapter runs. initAdapter adds the list
 * header, runs an empty search, and wires row taps, paging and favourite broadcasts. doSearch
 * writes the text, range and order into the shared Filters and then replaces or extends the list.
 * FilterFragment edits that same Filters object and calls back into doSearch when OK is pressed.
 * The receivers registered in initAdapter are removed in onDestroyView.
 */
package hu.evveto.TVPaprika;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hu.evveto.TVPaprika.custom.LoadMoreListView;
import hu.evveto.TVPaprika.model.FilterItem;
import hu.evveto.TVPaprika.model.FilterItemOption;
import hu.evveto.TVPaprika.model.Filters;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.model.Recipes;
import hu.evveto.TVPaprika.rest.FavoritesHelper;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RecipesFragment extends SherlockFragment {

	@InjectView(android.R.id.list) LoadMoreListView mListView;
	@InjectView(android.R.id.empty) View mEmptyView;

	/**
	 * Set only in onCreateOptionsMenu. Paging, collapsing the search and the panel's OK button all
	 * read its query, so they need the menu to exist.
	 */
	SearchView mSearchView;

	private static final String FRAGMENT_FILTER_TAG = "Filter";

	/**
	 * Shared by every recipe row: a 300 ms fade-in, one placeholder for a missing URL, for loading
	 * and for failure, and memory caching.
	 */
	final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.displayer(new FadeInBitmapDisplayer(300))
	.resetViewBeforeLoading(true)
	.showImageForEmptyUri(R.drawable.ic_empty_small)
	.showStubImage(R.drawable.ic_empty_small)
	.showImageOnFail(R.drawable.ic_empty_small)
	.cacheInMemory(true)
	.build();

	/**
	 * Holds the last first-page result. Appended rows go through the adapter, which wraps this
	 * same list, so recipes.recipes.size() counts every row loaded and sets the next page's
	 * offset.
	 */
	private Recipes recipes;

	/**
	 * On a favourite-added event that carries the data key, the rows are redrawn so their star
	 * markers update. The adapter is unwrapped from HeaderViewListAdapter because a header was
	 * added before setAdapter.
	 */
	private BroadcastReceiver addReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mListView != null && mListView.getAdapter() != null) {
				if(intent.hasExtra(FavoritesHelper.BROADCAST_EVENT_DATA_KEY)) {
					((RecipeAdapter)((HeaderViewListAdapter)mListView.getAdapter())
							.getWrappedAdapter()).notifyDataSetChanged();
				}
			}
		}

	};

	/**
	 * Same redraw as addReceiver, for removed favourites.
	 */
	private BroadcastReceiver removeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mListView != null && mListView.getAdapter() != null) {
				if(intent.hasExtra(FavoritesHelper.BROADCAST_EVENT_DATA_KEY)) {
					((RecipeAdapter)((HeaderViewListAdapter)mListView.getAdapter())
							.getWrappedAdapter()).notifyDataSetChanged();	
				}			
			}					
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu never runs and mSearchView stays null.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_recipes, container, false);
		Views.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getSherlockActivity().setTitle(R.string.menu_recipes);
		getSherlockActivity().getSupportActionBar().setIcon(R.drawable.ic_ab_recipes);

		// The filters are cached in the application, so coming back to this screen skips the fetch
		// and builds the list at once.
		if (TVPaprikaApplication.getSearchFilters() == null) {
			getAvailableFilters();	
		} else {
			initAdapter();
		}
	}

	/**
	 * On failure the request is sent again after a pause, and this repeats until one succeeds or
	 * the screen is left: a view that has left the window runs no posted task.
	 */
	private void getAvailableFilters() {
		TVPaprikaRestClient.getInstance().getAvailableFiltersResponse(new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);

				// Stored before initAdapter runs, because doSearch writes its params into this
				// object.
				TVPaprikaApplication.setSearchFilters(Filters.parse(response));

				// The screen may have been left while the request ran.
				if (getSherlockActivity() != null) {
					initAdapter();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);

				e.printStackTrace();

				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getAvailableFilters();
					}
				}, TVPaprikaJsonHttpResponseHandler.RETRY_DELAY);
			}
		});
	}

	/**
	 * First page, rows 0 to 20, replacing whatever the list shows.
	 */
	private void doSearch(String text) {
		doSearch(text, 0, 20, false);
	}

	/**
	 * Used by paging: adds the range's rows after those already shown.
	 */
	private void doSearch(final String text, final int from, final int to) {
		doSearch(text, from, to, true);
	}

	/**
	 * Does nothing once the fragment is detached. For example, paging with 40 rows loaded sends
	 * from=40 and to=60 with append set to true.
	 */
	private void doSearch(final String text, final int from, final int to, final boolean append) {

		if (getSherlockActivity() != null) {

			Log.d("search", "searching " + text);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("text", text);
			params.put("from", String.valueOf(from));
			params.put("to", String.valueOf(to));

			// An empty query lists the newest recipes first; any text sorts the matches by title.
			if (text.length() > 0) {
				params.put("orderby", "title");	
			} else {
				params.put("orderby", "created desc");
			}

			// The params are stored on the shared Filters object and also passed to the request
			// below.
			TVPaprikaApplication.getSearchFilters().setSearchParams(params);

			TVPaprikaRestClient.getInstance().getRecipesResponse(new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);

					if (RecipesFragment.this.getSherlockActivity() != null) {
						if (! append) {
							// A new search replaces both recipes and the adapter, so total and
							// size start again from this response.
							recipes = Recipes.parse(response, null);
							mListView.setAdapter(new RecipeAdapter(getSherlockActivity(), R.layout.listitem_recipes, recipes.recipes));
						} else {

							// Appending keeps recipes and its total from the first page; only the
							// list grows, through the adapter.
							final Recipes newrec = Recipes.parse(response, null);

							@SuppressWarnings("unchecked")
							RecipeAdapter adapter = (RecipeAdapter) ((HeaderViewListAdapter)mListView.getAdapter()).getWrappedAdapter();

							for (Recipes.Recipe recipe : newrec.recipes) {
								adapter.add(recipe);
							}
							adapter.notifyDataSetChanged();		

						}
						// Ends the list's loading state in both branches, so another page can be
						// requested.
						mListView.onLoadMoreComplete();
					}								

				}

				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);

					// Repeats the same range and mode after a pause until the request succeeds.
					// doSearch does nothing once the screen is left.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							doSearch(text, from, to, append);
						}
					}, TVPaprikaJsonHttpResponseHandler.RETRY_DELAY);
				}
			}, params);
		}

	}

	/**
	 * The header must be added before the first setAdapter, which happens in doSearch's success
	 * callback. The list then wraps its adapter in HeaderViewListAdapter, and the receivers and
	 * appends depend on that.
	 */
	protected void initAdapter() {

		View header = getLayoutInflater(null).inflate(R.layout.layout_recipes_list_header, mListView, false);
		mListView.addHeaderView(header);

		doSearch("");

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The header row has no Recipe behind it, so it is skipped. Positions from the
				// list include the header.
				if(mListView.getItemAtPosition(position) != null &&
					mListView.getItemAtPosition(position) instanceof Recipes.Recipe) {
				
				
					// Only the recipe id is sent; the two FB fields go out empty.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", ((Recipes.Recipe)mListView.getItemAtPosition(position)).id);
					params.put("FBId", "");
					params.put("FBAuthToken", "");
	
					TVPaprikaRestClient.getInstance().getRecipeDetailResponse(new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
	
							// The screen may have been left while the request ran.
							if (getSherlockActivity() == null) {
								return;
							}
							Intent i = new Intent(getSherlockActivity(), RecipeActivity.class);
							// The detail response is parsed and handed to RecipeActivity as an
							// extra.
							i.putExtra(TVPaprikaApplication.EXTRA_RECIPE, Recipe.parse(response));
							startActivity(i);
						}
	
						// A failed detail request opens nothing and is not retried.
						@Override
						public void onFailure(Throwable error, String err) {
							super.onFailure(error, err);

						}
					}, params);
				}
			}
		});

		// Paging stops once every row has been loaded or before the first page has arrived. For
		// example, with total 45 and 40 rows loaded it asks for rows 40 to 60 using the search
		// box's current text.
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (recipes != null) {
					if (recipes.total == recipes.recipes.size()) {
						mListView.onLoadMoreComplete();
					} else {
						doSearch(mSearchView.getQuery().toString(), recipes.recipes.size(), recipes.recipes.size() + 20);
					}
				} else {
					mListView.onLoadMoreComplete();
				}
			}
		});

		// Paired with the unregister calls in onDestroyView.
		LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(addReceiver, new IntentFilter(FavoritesHelper.BROADCAST_EVENT_ADD));
		LocalBroadcastManager.getInstance(getSherlockActivity()).registerReceiver(removeReceiver, new IntentFilter(FavoritesHelper.BROADCAST_EVENT_REMOVE));

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_recipes, menu);

		// With no back stack entry, collapsing the search reruns it with the current query and
		// lets the view collapse. Otherwise the open filter panel is popped, and returning false
		// keeps the search view expanded.
		menu.findItem(R.id.search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {

				if (getFragmentManager().getBackStackEntryCount() < 1) {
					doSearch(mSearchView.getQuery().toString());
					return true;
				}
				getFragmentManager().popBackStack();
				return false;
			}
		});

		mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
		mSearchView.setQueryHint(getText(R.string.search));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The keyboard is hidden before searching, so the results aren't covered.
				InputMethodManager in = (InputMethodManager) mSearchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
				
				doSearch(query);

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing alone doesn't search; only a submit does.
				return false;
			}	
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.filters:
			// At most one panel is open at a time; it is found by its tag.
			if (!isFilterOpen()) {
				FilterFragment filter = new FilterFragment(TVPaprikaApplication.getSearchFilters());
				// The panel searches again through this fragment, also once both are recreated.
				filter.setTargetFragment(this, 0);
				getFragmentManager().beginTransaction()
				.add(R.id.recipes_frame, filter, FRAGMENT_FILTER_TAG)
				.addToBackStack(null)
				.commit();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Holds one filter row's views and lives in the row's tag, so a recycled row skips the id
	 * lookups.
	 */
	public static class FilterViewHolder {
		@InjectView(android.R.id.text1) TextView name;
		@InjectView(android.R.id.text2) TextView value;
		@InjectView(android.R.id.button1) ImageButton deleteButton;

		public FilterViewHolder(View view) {
			Views.inject(this, view);
		}

	}

	/**
	 * Recipe-row counterpart of FilterViewHolder, kept in the row's tag in the same way.
	 */
	public static class RecipeViewHolder {
		@InjectView(android.R.id.icon) ImageView icon;
		@InjectView(android.R.id.text1) TextView title;
		@InjectView(android.R.id.icon1) ImageView favIcon;

		public RecipeViewHolder(View view) {
			Views.inject(this, view);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(addReceiver);
		LocalBroadcastManager.getInstance(getSherlockActivity()).unregisterReceiver(removeReceiver);
	}

	/**
	 * Shows one row per FilterItem. It is an inner class that inflates through this fragment, so
	 * FilterFragment builds it through its target fragment.
	 */
	private class FilterAdapter extends ArrayAdapter<FilterItem> {

		public FilterAdapter(Context context, int resource, List<FilterItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterViewHolder holder = null;

			if (convertView != null) {
				holder  = (FilterViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater(null).inflate(R.layout.listitem_filter, parent, false);
				holder = new FilterViewHolder(convertView);
				convertView.setTag(holder);
			}

			final FilterItem item = getItem(position);

			holder.name.setText(item.paramTitle);
			// The listener is set on every bind because rows are recycled. The item captured here
			// is the one the row shows now.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing changes the shared filter item itself; the list is then redrawn to
					// hide the value.
					item.unselect();
					FilterAdapter.this.notifyDataSetChanged();									
				}
			});

			// Both branches set the visibility and background, so a recycled row never keeps the
			// state of the item it showed before.
			if (item.hasChosen()) {
				holder.value.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.value.setText(item.getChosen().toString());
				convertView.setBackgroundResource(R.drawable.listitem_filter_selected_bg);
			} else {
				holder.value.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.listitem_filter_normal_bg);
			}

			return convertView;
		}

	}

	/**
	 * Public because the favourite receivers cast the wrapped adapter to this type.
	 */
	public class RecipeAdapter extends ArrayAdapter<Recipes.Recipe> {

		public RecipeAdapter(Context context, int resource, List<Recipes.Recipe> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecipeViewHolder holder = null;

			if (convertView != null) {
				holder  = (RecipeViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater(null).inflate(R.layout.listitem_recipes, parent, false);
				holder = new RecipeViewHolder(convertView);
				convertView.setTag(holder);
			}

			Recipes.Recipe item = getItem(position);

			holder.title.setText(item.title);
			// The defaultOptions reset the view before loading, so a recycled row doesn't show the
			// previous recipe's picture while the new one loads.
			ImageLoader.getInstance().displayImage(item.imageUrl, holder.icon, defaultOptions);

			// INVISIBLE rather than GONE keeps the marker's space, so titles line up whether or
			// not a recipe is a favourite.
			holder.favIcon.setVisibility( FavoritesHelper.getInstance().isFav(item.id) ? View.VISIBLE : View.INVISIBLE);

			return convertView;
		}
	}

	private boolean isFilterOpen() {
		return getFragmentManager().findFragmentByTag(FRAGMENT_FILTER_TAG) != null;
	}

	/**
	 * Filter panel with two pages in mSwitcher: the list of filters, and the options of one
	 * filter. Choices change the Filters object passed in, which here is the shared application
	 * one. Static with an empty constructor, so that the framework can recreate it.
	 */
	public static class FilterFragment extends SherlockFragment {

		@InjectView(R.id.filterTitle) TextView mFilterTitle;
		@InjectView(R.id.filterContainer) ListView mFilterContainer;
		@InjectView(R.id.filterValues) ListView mFilterValues;
		@InjectView(R.id.switcher) ViewSwitcher mSwitcher;
		@InjectView(android.R.id.button1) Button okButton;

		/**
		 * Shared with the caller, not copied, so choices made here are seen by doSearch.
		 */
		private Filters mFilters;

		public FilterFragment(Filters filters) {
			mFilters = filters;
		}

		public FilterFragment() {
			this(TVPaprikaApplication.getSearchFilters());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Recreated after the process itself was, the panel has no filters until they are
			// fetched again, so it closes.
			if (mFilters == null) {
				getFragmentManager().popBackStack();
				return null;
			}
			View rootView = inflater.inflate(R.layout.fragment_dialog_filter, container, false);
			Views.inject(this, rootView);

			mFilterTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the title on the options page returns to the filter list.
					mSwitcher.showPrevious();
				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The panel closes first, then the first page is searched again with the box's
					// text and the filters as they now stand.
					FilterFragment.this.getFragmentManager().popBackStack();
					RecipesFragment recipes = (RecipesFragment) getTargetFragment();
					recipes.doSearch(recipes.mSearchView.getQuery().toString());
				}
			});

			// Backed by mFilters.filters itself, so select and unselect change the shared filters
			// directly.
			mFilterContainer.setAdapter(((RecipesFragment) getTargetFragment()).new FilterAdapter(mFilterContainer.getContext(), R.layout.listitem_filter, mFilters.filters));
			mFilterContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {

					final FilterItem item = (FilterItem) parent.getItemAtPosition(position);
					// The title shows the tapped filter, and the second page lists its options.
					mFilterTitle.setText(item.toString());

					mFilterValues.setAdapter(new ArrayAdapter(mFilterValues.getContext(), R.layout.listitem_filter, android.R.id.text1, item.paramOptions));
					mFilterValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							FilterItemOption selectedValue = (FilterItemOption) parent.getItemAtPosition(position);
							// After the choice is stored, the filter list is redrawn so the row
							// shows its value, and the panel flips back to the list.
							item.select(selectedValue);
							((FilterAdapter) mFilterContainer.getAdapter()).notifyDataSetChanged();
							mSwitcher.showPrevious();

						}
					});

					// Flips to the options page only after its adapter and listener are set.
					mSwitcher.showNext();
				}
			});

			return rootView;
		}
	}

}
