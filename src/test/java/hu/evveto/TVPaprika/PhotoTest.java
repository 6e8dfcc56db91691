/*
 * Drives RecipeActivity's add-picture button end to end. It registers a camera activity for
 * ACTION_IMAGE_CAPTURE and a media provider, checks that a click while logged out shows a banner
 * and starts nothing, then opens a Facebook session. After login it takes the camera intent,
 * writes bytes to its output file and delivers RESULT_OK to a recreated activity. It then polls
 * the backend's recipe JSON until one more user image appears and downloads that image to compare
 * the bytes. The @After method clears the static active session so later tests start logged out.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.facebook.AccessToken;
import com.facebook.Session;

import hu.evveto.TVPaprika.rest.FacebookHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A photo taken with the camera is uploaded and listed among the recipe's pictures. */
@RunWith(BackendTestRunner.class)
public class PhotoTest
{
	/**
	 * The device's media provider, which the host lacks: for a target SDK below 30 the platform asks it
	 * to scan the camera's output file; this one answers the file's own Uri.
	 */
	public static class Media extends ContentProvider
	{
		/**
		 * Answers call with a Bundle holding a file Uri of the path given in arg; the other
		 * operations return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras)
		{
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@After
	public void logout()
	{
		// The active session is static, so it would otherwise carry over into the next test.
		Session.setActiveSession(null);
	}

	@Test
	public void addPhoto() throws Exception
	{
		Session.setActiveSession(null);
		// Starts from the intent built by RecipeDetailsTest.open for recipe 105, so the activity
		// carries that recipe as its extra.
		ActivityController<RecipeActivity> c = Robolectric.buildActivity(RecipeActivity.class, RecipeDetailsTest.open("105").getIntent()).setup();
		RecipeActivity a = c.get();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "test.camera";
		camera.activityInfo.name = "test.camera.Capture";
		// Without this ResolveInfo the package manager resolves no camera for the capture intent.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Creates the public Pictures directory so the camera output file can be written there.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

		// Logged out: a banner, and no camera.
		a.findViewById(R.id.addPicture).performClick();
		Waits.waitFor(() -> RecipeDetailsTest.shows(a, R.string.login_necessary_for_upload));
		// The logged-out click must not launch the camera.
		assertNull(shadowOf(a).getNextStartedActivity());

		// Opens a session from a token with the "email" permission and an empty callback;
		// FacebookHelper then reports the user as logged in.
		Session.openActiveSessionWithAccessToken(a, AccessToken.createFromExistingAccessToken("token", null, null, null,
				Arrays.asList("email")), (s, state, e) -> {});
		assertTrue(FacebookHelper.getInstance().isLoggedIn());
		// Counts the user images before the upload so the wait below can see exactly one more.
		int before = RecipeDetailsTest.recipeJson("105").getJSONObject("d").getJSONArray("UserImages").length();
		a.findViewById(R.id.addPicture).performClick();
		IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output must be a file Uri so the test can write the photo straight to its path.
		assertEquals("file", out.getScheme());
		byte[] photo = "not really a jpeg, but bytes".getBytes("UTF-8");
		Files.write(new File(out.getPath()).toPath(), photo);
		// The screen is recreated, e.g. on rotation, while the camera is open.
		c.recreate().get().onActivityResult(capture.requestCode, Activity.RESULT_OK, null);

		JSONArray[] images = new JSONArray[1];
		// The one-element array lets the lambda keep the last fetched list for the assertion that
		// follows.
		Waits.waitFor(() -> (images[0] = RecipeDetailsTest.recipeJson("105").getJSONObject("d").getJSONArray("UserImages")).length() > before);
		// The new image sits at index before; fetching its URL with GET (null body) must return
		// the exact bytes written to the camera file.
		assertArrayEquals(photo, RecipeDetailsTest.http(images[0].getString(before), null));
	}
}
