/*
 * One page of the home pager, showing a top recipe's title and image and opening its details when
 * the button is pressed. getInstance puts the TopRecipeItem into the arguments bundle.
 * onActivityCreated reads it back and fills the views injected in onCreateView. The button fetches
 * the recipe detail and starts RecipeActivity with the parsed Recipe.
 */
package hu.evveto.TVPaprika;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import hu.evveto.TVPaprika.custom.DynamicImageView;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.model.TopRecipes;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.util.HashMap;

import org.json.JSONObject;

public class HomePageFragment extends SherlockFragment {

	/**
	 * Arguments key under which the parcelled TopRecipeItem is stored.
	 */
	private static final String ITEM_KEY = "ITEM";
	
	@InjectView(android.R.id.text1) TextView title;
	@InjectView(android.R.id.icon) DynamicImageView image;
	@InjectView(android.R.id.button1) Button button;
	
	private TopRecipes.TopRecipeItem item;
	
	/**
	 * Passing the item through the arguments lets the framework recreate the page with the same
	 * item.
	 */
	public static HomePageFragment getInstance(TopRecipes.TopRecipeItem item) {
		HomePageFragment ret = new HomePageFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ITEM_KEY, item);
		ret.setArguments(bundle);
		return ret;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_page, container, false);
		Views.inject(this, view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// item is set only from the arguments, which getInstance always supplies.
		if (getArguments() != null) {
			item = getArguments().getParcelable(ITEM_KEY);
			title.setText(item.title);
			ImageLoader.getInstance().displayImage(item.imageUrl, image);
		}
	}
	
	@OnClick(android.R.id.button1) void onButtonClicked(final View view) {
		// The button stays unclickable until onFinish re-enables it, so repeated taps do not start
		// parallel requests.
		view.setClickable(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", item.id);
		TVPaprikaRestClient.getInstance().getRecipeDetailResponse(
				new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// The page may have been left while the request ran.
						if (getSherlockActivity() == null) {
							return;
						}
						Intent intent = new Intent(getSherlockActivity(), RecipeActivity.class);
						intent.putExtra(TVPaprikaApplication.EXTRA_RECIPE, Recipe.parse(response));
						startActivity(intent);
					}
					@Override
					public void onFailure(String content, Throwable error) {
						super.onFailure(content, error);
					}
					@Override
					public void onFinish() {
						super.onFinish();
						view.setClickable(true);
					}
				}, params);
	}
}
