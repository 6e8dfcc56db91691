/*
 * Shows one programme received through the launching intent: its title, start time, description,
 * image and related recipes. Two buttons act as tabs, switching between the description text and
 * the recipe list. The notification buttons toggle a subscription through NotificationsManager and
 * recheck which button to show once the request succeeds. Tapping a recipe row fetches the recipe
 * details over REST and opens RecipeActivity with the parsed result.
 */
package hu.evveto.TVPaprika;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import hu.evveto.TVPaprika.custom.LocalizedSherlockFragmentActivity;
import hu.evveto.TVPaprika.model.Programme;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.util.HashMap;

import org.json.JSONObject;

public class ProgramActivity extends LocalizedSherlockFragmentActivity {

	/**
	 * These fields are filled by the view injector during onCreate; they are null before that
	 * point.
	 */
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.programTime)
	TextView programTime;
	@InjectView(R.id.descriptionButton)
	TextView descriptionButton;
	@InjectView(R.id.decriptionText)
	TextView decriptionText;
	@InjectView(R.id.recipesButton)
	TextView recipesButton;
	@InjectView(R.id.recipesContainer)
	LinearLayout recipesContainer;
	@InjectView(R.id.setNotification)
	Button setNotification;
	@InjectView(R.id.removeNotification)
	Button removeNotification;
	@InjectView(R.id.image)
	ImageView imageView;

	public class VideoPageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			super.onCreateView(inflater, container, savedInstanceState);

			// attachToRoot is false because the fragment machinery adds the returned view to the
			// container itself.
			View view = inflater.inflate(R.layout.fragment_video_page,
					container, false);
			return view;
		}

	}

	public class VideoPageAdapter extends FragmentStatePagerAdapter {

		public VideoPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return new VideoPageFragment();

		}

		@Override
		public int getCount() {
			// The adapter reports a fixed five pages and builds a new VideoPageFragment for each
			// position.
			return 5;
		}

	}

	/**
	 * Read from the intent in onCreate; every later method assumes it is non-null.
	 */
	private Programme programme;
	/**
	 * Defaults to false when the launching intent has no finished extra.
	 */
	private boolean isFinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_program);
		// Must follow setContentView, since the lookups search the content view, and must precede
		// every use of a bound field below.
		Views.inject(this);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing extra yields null, and the field access in fillRecipesList would then throw
		// NullPointerException.
		programme = getIntent().getParcelableExtra(TVPaprikaApplication.EXTRA_PROGRAMME);

		fillRecipesList();

		programTime.setText(programme.startTime);

		// Full content is preferred over lead, and either one is rendered as HTML; when both are
		// null the text is cleared.
		if (programme.content != null) {
			decriptionText.setText(Html.fromHtml(programme.content));
		} else if (programme.lead != null) {
			decriptionText.setText(Html.fromHtml(programme.lead));
		} else {
			decriptionText.setText("");
		}

		isFinished = getIntent().getBooleanExtra(TVPaprikaApplication.EXTRA_PROGRAMME_FINISHED, false);

		// A null or empty list removes the recipes button from the layout (GONE), leaving the
		// description as the only tab.
		boolean hasRecipes = programme.relatedRecipes != null
				&& programme.relatedRecipes.size() > 0;
		recipesButton.setVisibility(hasRecipes ? View.VISIBLE : View.GONE);

		title.setText(programme.title);

		// Runs only after Views.inject has bound the click listeners. It fires
		// clickDescriptionButton, so the screen always opens on the description tab with the
		// recipe list hidden.
		descriptionButton.performClick();

		// Depends on isFinished, so it must run after the extra is read above.
		checkSubscriptionVisibility();

		ImageLoader.getInstance().displayImage(programme.imageUrl, imageView);
	}

	private void handleIndicator() {

	}

	/**
	 * Builds one row per related recipe, with a divider between rows but none after the last; for
	 * example, three recipes give row, divider, row, divider, row, which is five children.
	 */
	private void fillRecipesList() {

		if (programme.relatedRecipes == null) {
			return;
		}

		for (int i = 0; i < programme.relatedRecipes.size(); i++) {

			final Recipe recipe = programme.relatedRecipes.get(i);
			// Inflated with attachToRoot set to false, so the container's layout params apply
			// while the row is only added once it is fully set up.
			View listItem = getLayoutInflater().inflate(
					R.layout.listitem_recipes, recipesContainer, false);

			listItem.setBackgroundResource(R.drawable.listitem_program_recipe_bg);

			((TextView) listItem.findViewById(android.R.id.text1))
					.setText(recipe.title);

			listItem.findViewById(android.R.id.icon1).setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(recipe.imageUrl,
					(ImageView) listItem.findViewById(android.R.id.icon));

			listItem.setTag(i);

			listItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only the recipe id is sent; the activity is started with the recipe parsed
					// from the response, not the list entry.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", recipe.id);

					TVPaprikaRestClient.getInstance().getRecipeDetailResponse(
							new TVPaprikaJsonHttpResponseHandler(
									ProgramActivity.this) {
								@Override
								public void onSuccess(JSONObject response) {
									super.onSuccess(response);

									Recipe parsedRecipe = Recipe
											.parse(response);

									Intent intent = new Intent(
											ProgramActivity.this,
											RecipeActivity.class);
									intent.putExtra(TVPaprikaApplication.EXTRA_RECIPE, parsedRecipe);
									startActivity(intent);

								}
							}, params);
				}
			});

			recipesContainer.addView(listItem);

			if (i < programme.relatedRecipes.size() - 1) {
				// This overload attaches the divider straight to recipesContainer because a root
				// is given.
				getLayoutInflater().inflate(R.layout.layout_list_divider,
						recipesContainer);
			}
		}
	}

	/**
	 * The disabled button marks the active tab. This handler and clickRecipesButton mirror each
	 * other: each one re-enables the other button and swaps which of the text and the list is
	 * visible.
	 */
	@OnClick(R.id.descriptionButton)
	void clickDescriptionButton() {
		recipesButton.setEnabled(true);
		recipesContainer.setVisibility(View.GONE);

		descriptionButton.setEnabled(false);
		decriptionText.setVisibility(View.VISIBLE);

	}

	@OnClick(R.id.recipesButton)
	void clickRecipesButton() {

		descriptionButton.setEnabled(true);
		decriptionText.setVisibility(View.GONE);

		recipesButton.setEnabled(false);
		recipesContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * At most one notification button is visible: neither for a finished programme, only remove
	 * when subscribed, and only set otherwise.
	 */
	private void checkSubscriptionVisibility() {

		if (isFinished) {
			setNotification.setVisibility(View.GONE);
			removeNotification.setVisibility(View.GONE);
		} else if (NotificationsManager.getInstance().isSubscribed(
				programme.scheduleID)) {
			setNotification.setVisibility(View.GONE);
			removeNotification.setVisibility(View.VISIBLE);
		} else {
			setNotification.setVisibility(View.VISIBLE);
			removeNotification.setVisibility(View.GONE);
		}
	}

	/**
	 * Both notification buttons call toggleSubscription; the UI is refreshed only in onSuccess, so
	 * a failed request leaves the buttons as they were.
	 */
	@OnClick(R.id.setNotification)
	void setNotification() {

		NotificationsManager.getInstance().toggleSubscription(programme,
				new TVPaprikaJsonHttpResponseHandler(ProgramActivity.this) {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);

						checkSubscriptionVisibility();
					}
				});

	}

	@OnClick(R.id.removeNotification)
	void removeNotification() {

		NotificationsManager.getInstance().toggleSubscription(programme,
				new TVPaprikaJsonHttpResponseHandler(ProgramActivity.this) {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);

						checkSubscriptionVisibility();
					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The action bar home arrow enabled in onCreate closes this activity; all other items are
		// passed to the superclass.
		case android.R.id.home:

			finish();

			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}
}
