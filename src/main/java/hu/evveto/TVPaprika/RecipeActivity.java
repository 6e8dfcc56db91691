/*
 * Shows one recipe passed in through the launching Intent: text details, an ingredients table and
 * a preparation text that swap via two tab-like buttons, and a pager of the main photo followed by
 * user photos. It also offers actions for video, favourites, sharing, e-mail, the shopping list
 * and photo upload. Taking a photo goes through addPicture, the camera activity and
 * onActivityResult, with imagePath carried across them and through saved state. The showLoader,
 * hideLoader and showNetworkError overrides share the three banners and the isImageUpload flag.
 */
package hu.evveto.TVPaprika;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Views;

import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.facebook.widget.FacebookDialog;
import com.viewpagerindicator.CirclePageIndicator;

import hu.evveto.TVPaprika.custom.LocalizedSherlockFragmentActivity;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.model.ShoppingListHandler;
import hu.evveto.TVPaprika.rest.FacebookHelper;
import hu.evveto.TVPaprika.rest.FavoritesHelper;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RecipeActivity extends LocalizedSherlockFragmentActivity {

	private final static int CAPTURE_IMAGE = 100;

	@InjectView(R.id.recipeName)
	TextView recipeName;
	@InjectView(R.id.recipeTime)
	TextView recipeTime;
	@InjectView(R.id.recipePrice)
	TextView recipePrice;
	@InjectView(R.id.recipeDifficulty)
	TextView recipeDifficulty;
	@InjectView(R.id.recipeCalories)
	TextView recipeCalories;
	@InjectView(R.id.ingredientsButton)
	TextView ingredientsButton;
	@InjectView(R.id.ingredients)
	TableLayout ingredients;
	@InjectView(R.id.preparationButton)
	TextView preparationButton;
	@InjectView(R.id.preparationText)
	TextView preparationText;
	@InjectView(R.id.photoCounter)
	TextView photoCounter;
	@InjectView(R.id.pager)
	ViewPager pager;
	@InjectView(R.id.indicator)
	CirclePageIndicator indicator;
	@InjectView(R.id.video)
	Button videoButton;
	@InjectView(R.id.addRemoveFav)
	ImageButton addRemoveButton;

	/**
	 * Read from the Intent in onCreate; every view and the ImageAdapter read from it, so it must
	 * be non-null before any of them run.
	 */
	Recipe item;
	private AppMsg loaderMsg;
	private AppMsg imageUploaderMsg;
	private AppMsg networkErrorMsg;
	/**
	 * Set to true right before a photo upload request so that showLoader picks the uploading
	 * banner instead of the plain loading one.
	 */
	private AtomicBoolean isImageUpload = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The three banners are built once here and only shown or cancelled later. The first Style
		// argument is the display time in ms, so 10000 means 10 s and AppMsg.LENGTH_SHORT 3 s.
		loaderMsg = AppMsg.makeText(this, R.string.loading, new AppMsg.Style(10000, R.color.loader_bg),
				R.layout.layout_loading);
		imageUploaderMsg = AppMsg.makeText(this, R.string.uploading, new AppMsg.Style(10000, R.color.loader_bg),
				R.layout.layout_loading);
		networkErrorMsg = AppMsg.makeText(this, R.string.no_network, new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.nonetwork_bg),
				R.layout.layout_nonetwork);

		setContentView(R.layout.activity_recipe);
		// Must follow setContentView, since the bound views are looked up in the layout just set;
		// every field use below relies on it.
		Views.inject(this);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// getParcelableExtra returns null when the extra is missing, and the next line would then
		// throw a NullPointerException.
		item = getIntent().getParcelableExtra(TVPaprikaApplication.EXTRA_RECIPE);

		// INVISIBLE rather than GONE keeps the button's space in the layout when the video URL is
		// null or empty.
		videoButton.setVisibility(item.videoUrl == null || item.videoUrl.length() == 0 ? View.INVISIBLE : View.VISIBLE);

		recipeCalories.setText(item.calorie);
		recipeDifficulty.setText(item.difficult);
		recipeName.setText(item.title);
		recipePrice.setText(item.price);
		recipeTime.setText(item.duration);
		preparationText.setText(item.content);
		addRemoveButton.setImageResource(FavoritesHelper.getInstance().isFav(item.id) ? R.drawable.ic_star_full
				: R.drawable.ic_star);

		generateIngredientsList();
		// Fires the click listener that Views.inject attached, so clickIngredientsButton runs and
		// the screen opens on the ingredients table with the preparation text hidden.
		ingredientsButton.performClick();

		pager.setAdapter(new ImageAdapter(getSupportFragmentManager()));
		indicator.setViewPager(pager);
		handleIndicator();

		// A photo that was being taken when the activity was recreated still gets uploaded.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	private void generateIngredientsList() {

		for (int i = 0; i < item.ingredients.size(); i++) {
			Recipe.Ingredient ingredient = item.ingredients.get(i);
			// Inflating with the table as parent but attachToRoot false gives the row the table's
			// layout params; the row is attached later by addView.
			TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.layout_ingedient_row, ingredients, false);
			// Odd indexes are tinted and even ones transparent, so with three ingredients rows 0
			// and 2 stay clear and row 1 is shaded.
			row.setBackgroundColor(i % 2 == 1 ? getResources().getColor(R.color.checkbox_disabled_bg) : getResources()
					.getColor(android.R.color.transparent));
			TextView quantity = (TextView) row.findViewById(R.id.quantity);
			quantity.setText(ingredient.quantity);
			TextView name = (TextView) row.findViewById(R.id.name);
			name.setText(ingredient.name);

			ingredients.addView(row);
		}

	}

	private void handleIndicator() {
		int count = pager.getAdapter().getCount();

		// The adapter always counts the main image, so a count of 1 means no user photos and the
		// dots and counter are hidden; with two user photos the count is 3 and the counter shows
		// 3.
		if (count == 1) {
			indicator.setVisibility(View.GONE);
			photoCounter.setVisibility(View.GONE);
		} else {
			photoCounter.setText(String.valueOf(count));
		}
	}

	private boolean isBsplayerInstalled() {
		PackageManager packageManager = getPackageManager();
		boolean bsplayerInstalled;
		try {
			packageManager.getPackageInfo("com.bsplayer.bspandroid.free", PackageManager.GET_ACTIVITIES);
			bsplayerInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			bsplayerInstalled = false;
		}
		return bsplayerInstalled;
	}

	@OnClick(R.id.video)
	void clickVideoButton() {
		// From Honeycomb on, or when that player package is present, the video URL is handed to
		// any app that takes video/mp4; below Honeycomb without it, BsplayerFragment is added on
		// the back stack instead, so Back removes it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || isBsplayerInstalled()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(item.videoUrl), "video/mp4");
			startActivity(intent);
		} else {
			FragmentManager fragman = getSupportFragmentManager();
			fragman.beginTransaction().add(R.id.content, new BsplayerFragment()).addToBackStack(null).commit();
		}

	}

	@OnClick(R.id.ingredientsButton)
	void clickIngredientsButton() {
		// The disabled button marks the visible tab; the two click methods mirror each other so
		// exactly one of the table and the text is shown.
		preparationButton.setEnabled(true);
		preparationText.setVisibility(View.GONE);
		ingredientsButton.setEnabled(false);
		ingredients.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.preparationButton)
	void clickPreparationButton() {
		ingredientsButton.setEnabled(true);
		ingredients.setVisibility(View.GONE);
		preparationButton.setEnabled(false);
		preparationText.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.addRemoveFav)
	void addRemoveFav() {
		// The current favourite state decides the action, and in each branch the star icon is set
		// to the new state.
		if (FavoritesHelper.getInstance().isFav(item.id)) {
			FavoritesHelper.getInstance().removeRecipeFromFav(item.id);
			addRemoveButton.setImageResource(R.drawable.ic_star);
		} else {
			FavoritesHelper.getInstance().addRecipeToFav(item);
			addRemoveButton.setImageResource(R.drawable.ic_star_full);
		}
	}

	@OnClick(R.id.shareFacebook)
	void shareFacebook() {

		// Uses the native share dialog when it can be presented; otherwise the page URL is
		// URL-encoded as UTF-8 and opened in the web sharer, and any exception from that path is
		// dropped.
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this).setLink(item.pageUrl).build();
			shareDialog.present();
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(item.pageUrl, "UTF-8"))));
			} catch (Exception e) {
			}
		}

	}

	@OnClick(R.id.sendEmail)
	void sendEmail() {

		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Only apps that accept message/rfc822 match; if none can take it, startActivity
			// throws and an info banner is shown.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
			intent.putExtra(Intent.EXTRA_TEXT, "Ezt a receptet feltétlenül nézd meg a TV Paprika weboldalán!\n\n"
					+ item.title + "\n\n" + item.pageUrl);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppMsg.makeText(this, R.string.no_email, AppMsg.STYLE_INFO).show();
		}
	}

	/**
	 * Set before launching the camera, kept in the saved state and read back in onActivityResult.
	 * It is not cleared after use.
	 */
	private String imagePath = null;

	@OnClick(R.id.addPicture)
	void addPicture() {
		try {

			// Uploads are only allowed for a logged-in Facebook user; when no camera activity
			// resolves, the tap does nothing.
			if (FacebookHelper.getInstance().isLoggedIn()) {
				if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					File image = File.createTempFile("tvpaprika", /* prefix */".jpg", /* suffix */
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

					// The path is stored before the camera starts because the camera writes to the
					// file given in EXTRA_OUTPUT and onActivityResult reads the photo back from
					// this path.
					imagePath = image.getAbsolutePath();
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
					startActivityForResult(takePictureIntent, CAPTURE_IMAGE);
				}
			} else {
				AppMsg.makeText(this, R.string.login_necessary_for_upload, AppMsg.STYLE_INFO).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.addToCart)
	void addToCart() {
		// Passes the title and the full ingredient list; a short confirmation banner follows.
		ShoppingListHandler.addToShoppingList(this, item.title, item.ingredients);
		AppMsg.makeText(this, R.string.shopping_list_added, new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.loader_bg)).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon in action bar clicked; go home
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns true when at least one activity matches the action with the default category, which
	 * implicit startActivity calls require.
	 */
	private static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Non-static inner class, so it reads the activity's item directly; page 0 is the main image
	 * and page n is user image n - 1, so with user images [a, b] page 2 shows b.
	 */
	public class ImageAdapter extends FragmentStatePagerAdapter {

		public ImageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ImageFragment imageFragment;
			switch (position) {
				case 0:
					imageFragment = ImageFragment.getInstance(item.imageUrl);
					break;
				default:
					imageFragment = ImageFragment.getInstance(item.userImages.get(position - 1));
					break;
			}
			return imageFragment;
		}

		@Override
		public int getCount() {
			return item.userImages.size() + 1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other request, a cancelled capture or a lost path goes to the superclass.
		if (requestCode == CAPTURE_IMAGE && resultCode == RESULT_OK && imagePath != null) {
			byte[] bytes;
			try {
				File file = new File(imagePath);
				InputStream is = new FileInputStream(file);

				long length = file.length();
				bytes = new byte[(int) length];

				int offset = 0;
				int numRead = 0;
				// The array is sized from the file length, so the whole photo is held in memory;
				// read may return fewer bytes than asked, so the loop continues at the new offset
				// until the array is full or read returns -1 at end of stream.
				while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
					offset += numRead;
				}

				is.close();

				// Set before the request starts so any loader shown for it uses the uploading
				// banner.
				isImageUpload.set(true);
				// The photo goes up as one Base64 string with DEFAULT flags, which inserts line
				// breaks; any exception while reading or sending is caught and ignored.
				TVPaprikaRestClient.getInstance().getRecipeUploadPicResponse(item.id, Base64.encodeToString(bytes, Base64.DEFAULT), new TVPaprikaJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
					}
				});

			} catch (Exception e) {
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void showLoader() {
		// Does nothing while the loading banner is up; otherwise it clears a network error first
		// so the two banners do not overlap.
		if (loaderMsg != null && !loaderMsg.isShowing()) {
			if (networkErrorMsg.isShowing())
				networkErrorMsg.cancel();
			if(isImageUpload.get())
				imageUploaderMsg.show();
			else
				loaderMsg.show();	
		}
	}

	@Override
	public void hideLoader() {
		// The null checks cover a call made before onCreate has built the banners.
		if (loaderMsg != null && loaderMsg.isShowing()) {
			loaderMsg.cancel();			
		}
		if (imageUploaderMsg != null && imageUploaderMsg.isShowing()) {
			imageUploaderMsg.cancel();
		}
	}

	@Override
	public void showNetworkError() {
		if (networkErrorMsg != null && !networkErrorMsg.isShowing()) {
			// Loaders are hidden before the error shows; if the error banner is already visible,
			// nothing happens.
			hideLoader();
			networkErrorMsg.show();
		}
	}

}
