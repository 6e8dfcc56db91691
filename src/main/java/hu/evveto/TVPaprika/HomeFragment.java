/*
 * Home screen that pages through top recipes. onActivityCreated requests the home data, and on
 * success the response is parsed into topRecipes. In both outcomes, onAfterFinish substitutes an
 * empty TopRecipes if none was parsed, then attaches a HomePagerAdapter and links the indicator to
 * the pager. Each page is a HomePageFragment built from one TopRecipeItem.
 */
package hu.evveto.TVPaprika;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.CirclePageIndicator;

import hu.evveto.TVPaprika.model.TopRecipes;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import org.json.JSONObject;

public class HomeFragment extends SherlockFragment {

	@InjectView(R.id.pager) ViewPager mPager;
	@InjectView(R.id.indicator) CirclePageIndicator mPagerIndicator;

	/**
	 * Null until the home request finishes; getCount treats null as zero pages.
	 */
	private TopRecipes topRecipes;

	private class HomePagerAdapter extends FragmentStatePagerAdapter {

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The pager asks only for positions below getCount, which is zero while topRecipes is
			// null. So items is read only after it has been set.
			return HomePageFragment.getInstance(topRecipes.items.get(position));
		}

		@Override
		public int getCount() {
			return topRecipes != null ? topRecipes.items.size() : 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Fills mPager and mPagerIndicator from the inflated layout, throwing if either id is
		// missing.
		Views.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSherlockActivity().setTitle(R.string.app_name);
		getSherlockActivity().getSupportActionBar().setIcon(
				R.drawable.ic_launcher);
		
		TVPaprikaRestClient.getInstance().getHomeResponse(
				new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// If parse yields null, onAfterFinish replaces it with an empty
						// TopRecipes, giving a pager with no pages.
						HomeFragment.this.topRecipes = TopRecipes
								.parse(response);
						onAfterFinish();
					}

					@Override
					public void onFailure(String responseBody, Throwable error) {
						super.onFailure(responseBody, error);
						onAfterFinish();
					}

					public void onAfterFinish() {
						if (HomeFragment.this.topRecipes == null) {
							HomeFragment.this.topRecipes = new TopRecipes();
						}
						// The child fragment manager is used because the pages are fragments
						// nested inside this fragment.
						mPager.setAdapter(new HomePagerAdapter(
								getChildFragmentManager()));
						mPagerIndicator.setViewPager(mPager);
					}

				});
	}

}
