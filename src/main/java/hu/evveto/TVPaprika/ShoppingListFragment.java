/*
 * Shows the saved shopping lists as swipeable pages, each a checkbox list of ingredients, and lets
 * the user tick, delete and mail the items. onActivityCreated reads the stored JSON into mTitles
 * and mIngredientLists, which stay index-aligned; index 0 is an extra page merging every list's
 * items, and each item's listId is the index of its own list. Page fragments take their list from
 * this parent fragment by position, and ticking a box saves that item and sends a local broadcast
 * so the other pages redraw. A deletion removes items from both the merged list and their own
 * list, drops lists left empty, renumbers listIds and saves the state back.
 */
package hu.evveto.TVPaprika;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.model.ShoppingListHandler;
import hu.evveto.TVPaprika.model.ShoppingListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListFragment extends SherlockFragment
{
	/**
	 * Views.inject fills these in onCreateView, so they are null before then; empty is shown only
	 * when the pager has no pages.
	 */
	@InjectView(android.R.id.empty) View empty;
	@InjectView(R.id.indicator) TitlePageIndicator pagerIndicator;
	@InjectView(R.id.pager) ViewPager pager;
	
	/**
	 * Index i here matches mIngredientLists index i and pager position i, with 0 the merged page
	 * once any list has loaded.
	 */
	private ArrayList<String> mTitles = new ArrayList<String>();
	/**
	 * Index 0 holds the same item objects as all the other lists together, so a removal has to
	 * happen in both places, as deleteItemsFromList does.
	 */
	private ArrayList<ArrayList<ShoppingListItem>> mIngredientLists = new ArrayList<ArrayList<ShoppingListItem>>();

	/**
	 * Action and extra keys of the local broadcast: CHANGED_LIST is the list whose items changed,
	 * CHANGER_LIST is the page that was on screen, and DELETED_ITEM_IN_LIST marks a deletion.
	 */
	private static final String LOCAL_EVENT = "SHOPPING_LIST_EVENT";
	private static final String CHANGED_LIST = "CHANGED_LIST";
	private static final String CHANGER_LIST = "CHANGER_LIST";
	private static final String DELETED_ITEM_IN_LIST = "DELETED_ITEM_IN_LIST";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the mail action never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_shopping_list, container, false);
		// Fills the @InjectView fields and hooks up the @OnClick buttons from the inflated view.
		Views.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().setTitle(R.string.menu_shopping_list);
		getSherlockActivity().getSupportActionBar().setIcon(R.drawable.ic_ab_shopping_list);

		// Each entry must be an object with a name and a list array whose entries have quantity,
		// name and inCart; getString, getJSONArray and getBoolean throw JSONException when one of
		// these is missing.
		JSONArray shoppingList = ShoppingListHandler.getShoppingList(getActivity());

		int n = shoppingList.length();
		for (int i = 0; i < n; ++i)
		{
			try
			{
				JSONObject currentList = shoppingList.getJSONObject(i);
				mTitles.add(currentList.getString("name").toUpperCase());

				JSONArray selectedList = currentList.getJSONArray("list");
				int m = selectedList.length();
				ArrayList<ShoppingListItem> currentIngredientList = new ArrayList<ShoppingListItem>();
				for (int j = 0; j < m; ++j)
				{
					JSONObject ingredient = selectedList.getJSONObject(j);
					ShoppingListItem ingr = new ShoppingListItem();
					ingr.ingredient = new Recipe.Ingredient(
							ingredient.getString("quantity"),
							ingredient.getString("name"));
					ingr.inCart = ingredient.getBoolean("inCart");
					// The merged page takes index 0, so the list read at i ends up at index i+1.
					// For example, the first stored list gets listId 1.
					ingr.listId = i+1;
					currentIngredientList.add(ingr);
				}
				mIngredientLists.add(currentIngredientList);
			}
			catch (JSONException e)
			{
				// On a malformed entry both collections are replaced by empty ones, and the loop
				// goes on with the next entry.
				e.printStackTrace();
				mTitles = new ArrayList<String>();
				mIngredientLists = new ArrayList<ArrayList<ShoppingListItem>>();
			}
		}

		// The merged page is added only when at least one list loaded. For example, lists A and B
		// with 3 and 2 items give titles [all, A, B] and lists of sizes 5, 3 and 2.
		if (!(mTitles.isEmpty() || mIngredientLists.isEmpty()))
		{
			mTitles.add(0, getString(R.string.all_recipe));
			
			ArrayList<ShoppingListItem> allIngredients = new ArrayList<ShoppingListItem>();
			for (ArrayList<ShoppingListItem> ingrList : mIngredientLists)
			{
				// addAll copies the references, not the items, so ticking an item on one page
				// changes the same object on the other page.
				allIngredients.addAll(ingrList);
			}
			mIngredientLists.add(0, allIngredients);
		}

		// The child fragment manager nests the pages inside this fragment, which is how they reach
		// it through getParentFragment.
		pager.setAdapter(new ShoppingListPagerAdapter(getChildFragmentManager()));
		pagerIndicator.setViewPager(pager);
		// Gives the indicator a page-change listener whose callbacks do nothing.
		pagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());

		// getCount is the size of mTitles, so it is zero exactly when no list loaded.
		if (pager.getAdapter().getCount() == 0)
		{
			empty.setVisibility(View.VISIBLE);
		}
		else
		{
			empty.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a plain-text mail from the merged page, one item toString per line, under a fixed
	 * subject and heading. With no lists, the body holds only the heading.
	 */
	private void sendIngredientsMail()
	{
		String subj = "Bevásárlólista";
		StringBuilder body = new StringBuilder("Az összes recept hozzávaló\n\n");
		
		// Index 0 is the "all" page, which already holds every list's items.
		if (!mIngredientLists.isEmpty())
		{
			for (ShoppingListItem shoppingItem : mIngredientLists.get(0))
			{
				body.append(shoppingItem.toString());
				body.append("\n");
			}
		}
		
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
		mailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
		// The message/rfc822 MIME type asks for apps that handle mail.
		mailIntent.setType("message/rfc822");
		startActivity(mailIntent);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_shopping, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret;
		// Only the mail action is handled here; every other item goes to the superclass.
		if (item.getItemId() == R.id.sendEmail)
		{
			sendIngredientsMail();
			ret = true;
		}
		else
		{
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Deletes the ticked items of the page on screen. On page 0 this takes in the ticked items of
	 * every list.
	 */
	@OnClick(R.id.deleteChecked)
	void deleteChecked(View btn)
	{
		// With no lists there is no page to act on.
		if (mIngredientLists.isEmpty())
		{
			return;
		}
		ArrayList<ShoppingListItem> deleteItems = new ArrayList<ShoppingListItem> ();
		// The pager position indexes mIngredientLists directly, because pages and lists share
		// indices.
		for (ShoppingListItem item : mIngredientLists.get(pager.getCurrentItem()))
		{
			if (item.inCart)
			{
				deleteItems.add(item);
			}
		}
		if (!deleteItems.isEmpty())
		{
			deleteItemsFromList(btn.getContext(), deleteItems);
		}
	}

	/**
	 * Deletes every item of the page on screen. On page 0 that is every item, which empties all
	 * lists.
	 */
	@OnClick(R.id.deleteAll)
	void deleteAll(View btn)
	{
		if (mIngredientLists.isEmpty())
		{
			return;
		}
		ArrayList<ShoppingListItem> deleteItems = new ArrayList<ShoppingListItem> ();
		for (ShoppingListItem item : mIngredientLists.get(pager.getCurrentItem()))
		{
			deleteItems.add(item);
		}
		if (!deleteItems.isEmpty())
		{
			deleteItemsFromList(btn.getContext(), deleteItems);
		}
	}

	/**
	 * Removes the given items, drops lists they leave empty, notifies the pages by broadcast and
	 * saves. Each item's listId must equal its list's current index; reIndexLists restores this
	 * after a list is dropped.
	 */
	private void deleteItemsFromList(Context context, ArrayList<ShoppingListItem> deletedItems)
	{
		ArrayList<Integer> changedList = new ArrayList<Integer>();

		for (ShoppingListItem item : deletedItems)
		{
			// Records each affected list once. For example, items from lists 2, 1 and 2 give [2,
			// 1].
			if (!changedList.contains(item.listId))
			{
				changedList.add(item.listId);
			}

			// remove(Object) drops the first equal element, so each item leaves both the merged
			// list and its own list once.
			mIngredientLists.get(0).remove(item);
			mIngredientLists.get(item.listId).remove(item);
		}
		
		// highest index first, so removing a list does not shift the ones still to be processed
		Collections.sort(changedList, Collections.reverseOrder());

		// An emptied list is removed from both collections together so titles and lists stay
		// aligned, then the pager and indicator refresh and listIds are renumbered. A broadcast is
		// sent for every changed list, dropped or not.
		for (Integer listId : changedList)
		{
			if (mIngredientLists.get(listId).isEmpty())
			{
				// intValue selects remove(int), which removes by position; remove(Integer) would
				// look for an equal element instead.
				mIngredientLists.remove(listId.intValue());
				mTitles.remove(listId.intValue());
				pager.getAdapter().notifyDataSetChanged();
				pagerIndicator.notifyDataSetChanged();
				reIndexLists();
			}
			Intent intent = new Intent(LOCAL_EVENT);
			intent.putExtra(CHANGED_LIST, listId);
			intent.putExtra(CHANGER_LIST, pager.getCurrentItem());
			// This flag makes even the page that did the deleting refresh, which the receiver
			// otherwise skips.
			intent.putExtra(DELETED_ITEM_IN_LIST, true);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

		// An empty merged page means every list is gone, so the merged page is dropped too and the
		// empty view shown; the save then receives empty collections.
		if (mIngredientLists.get(0).isEmpty())
		{
			mIngredientLists.clear();
			mTitles.clear();
			pager.getAdapter().notifyDataSetChanged();
			pagerIndicator.notifyDataSetChanged();
			empty.setVisibility(View.VISIBLE);
		}
		// Passes the collections as they now stand, with the merged page still at index 0 while
		// any list remains.
		ShoppingListHandler.saveShoppingList(context, mTitles, mIngredientLists);
	}

	/**
	 * Sets each item's listId to the index of the list that holds it, skipping the merged page.
	 * For example, after list 1 of [all, A, B] is dropped, B's items go from listId 2 to 1.
	 */
	private void reIndexLists()
	{
		if (mIngredientLists.size() > 1)
		{
			for (int i = 1; i < mIngredientLists.size(); i++)
			{
				for (ShoppingListItem item : mIngredientLists.get(i))
				{
					item.listId = i;
				}
			}
		}
		
	}

	/**
	 * Binds items to rows; because the labelId passed to the super constructor is the checkbox,
	 * the checkbox shows each item's toString text, and its tick mirrors inCart.
	 */
	private class ShoppingListAdapter extends ArrayAdapter<ShoppingListItem>
	{
		public ShoppingListAdapter(Context ctx, int layoutId, int labelId, List<ShoppingListItem> ingredients)
		{
			super(ctx, layoutId, labelId, ingredients);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			View listItemView = super.getView(position, convertView, parent);
			CheckBox chkBox = ((CheckBox)listItemView.findViewById(android.R.id.checkbox));
			// Recycled rows still carry the previous row's listener. Clearing it before setChecked
			// stops the state change from firing it and saving a tick for the wrong item.
			chkBox.setOnCheckedChangeListener(null);
			chkBox.setChecked(getItem(position).inCart);
			if (chkBox.isChecked())
			{
				// Ticked items are struck through. The flag is OR-ed in or masked out so that the
				// other paint flags are kept.
				chkBox.setPaintFlags(chkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else
			{
				chkBox.setPaintFlags(chkBox.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			}
			chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean checked)
				{
					// Writes the tick to the shared item object and saves it, then broadcasts
					// which list changed and which page is on screen, so other pages holding the
					// item can redraw.
					getItem(position).inCart = checked;
					ShoppingListHandler.modifyShoppingList(getContext(), getItem(position));
					if (checked)
					{
						cb.setPaintFlags(cb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
					else
					{
						cb.setPaintFlags(cb.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					}
					Intent intent = new Intent(LOCAL_EVENT);
					intent.putExtra(CHANGED_LIST, getItem(position).listId);
					intent.putExtra(CHANGER_LIST, pager.getCurrentItem());
					LocalBroadcastManager.getInstance(parent.getContext()).sendBroadcast(intent);
				}
			});
			return listItemView;
		}
	}

	/**
	 * Static with an empty constructor, so that the framework can recreate it. It shows its list
	 * from the ShoppingListFragment that holds it.
	 */
	public static class ShoppingListPageFragment extends SherlockFragment
	{
		/**
		 * Registered in onCreateView and unregistered in onDestroyView, so it listens only while
		 * the page has a view.
		 */
		BroadcastReceiver mMessageReceiver;

		@InjectView(android.R.id.list) ListView mList;

		/**
		 * Read from the arguments; the pager adapter's getItemPosition compares it with the lists
		 * after a change.
		 */
		private int position;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState);
			mMessageReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Refreshes only if the change came from another page or was a deletion, and
					// it concerns this page's list or this is the merged page. For example,
					// ticking on page 0 an item of list 2 refreshes page 2 only, because page 0
					// sent the change.
					if ((intent.getIntExtra(CHANGER_LIST, -1) != position ||
						intent.getBooleanExtra(DELETED_ITEM_IN_LIST, false)) &&
							(intent.getIntExtra(CHANGED_LIST, -1) == position || position == 0) &&
							 mList.getAdapter()!= null && mList.getAdapter() instanceof ShoppingListAdapter)
					{
						((ShoppingListAdapter)mList.getAdapter()).notifyDataSetChanged();
					}
				}
			};

			View v = inflater.inflate(R.layout.fragment_shopping_list_page, container, false);
			Views.inject(this, v);
			position = getArguments().getInt("position");
			// The page uses the parent's own ArrayList for its position, so the parent must have
			// filled mIngredientLists first, and the parent's removals show here on
			// notifyDataSetChanged.
			ShoppingListFragment owner = (ShoppingListFragment) getParentFragment();
			mList.setAdapter(owner.new ShoppingListAdapter(getSherlockActivity(), R.layout.listitem_shopping, android.R.id.checkbox, owner.mIngredientLists.get(position)));

			LocalBroadcastManager.getInstance(mList.getContext()).registerReceiver(
				mMessageReceiver, new IntentFilter(LOCAL_EVENT));

			return v;
		}

		@Override
		public void onDestroyView()
		{
			super.onDestroyView();
			// Unregisters from the LocalBroadcastManager instance that registered the receiver.
			LocalBroadcastManager.getInstance(mList.getContext()).unregisterReceiver(mMessageReceiver);
		}
	}

	/**
	 * Counts and titles come from the parent's live mTitles, so notifyDataSetChanged after a
	 * change is enough to update them.
	 */
	private class ShoppingListPagerAdapter extends FragmentStatePagerAdapter
	{
		public ShoppingListPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Only the position is passed; the page fetches its list from the parent when its view
			// is created.
			ShoppingListPageFragment slf = new ShoppingListPageFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			slf.setArguments(args);
			return slf;
		}

		@Override
		public int getCount()
		{
			return mTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return mTitles.get(position);
		}
		
		@Override   
		public int getItemPosition(Object object)
		{
			int index = POSITION_NONE;
			if (object instanceof ShoppingListPageFragment)
			{
				
				int position = ((ShoppingListPageFragment)object).position;
				try
				{
					if (position == 0)
					{
						if (!mIngredientLists.get(0).isEmpty())
						{
							index = POSITION_UNCHANGED;
						}
					}
					else
					{
						if (position == mIngredientLists.get(position).get(0).listId)
						{
							index = POSITION_UNCHANGED;
						}
					}
				}
				catch(Exception e)
				{
					index = POSITION_NONE;
				}
			}
			return index;
		}
	}
}
