/*
 * Tests RecipeActivity's content and holds static helpers the other recipe tests call. url and
 * http talk to the backend at BackendTestRunner.BASE_URL; post and recipeJson fetch a recipe's
 * JSON; open starts RecipeActivity for a recipe id; shows searches the window for a visible text.
 * recipeDetails reaches recipe 123 from the home pager, then uploads an image for 113 and checks
 * its fields, the ingredients/preparation toggle, the photo count, the video intent and the
 * BsplayerFragment's store link.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hu.evveto.TVPaprika.model.Recipe;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Recipe details; also holds the small helpers the other recipe tests share. */
@RunWith(BackendTestRunner.class)
public class RecipeDetailsTest
{
	/** An endpoint of the stand-in the app talks to. */
	static String url(String endpoint)
	{
		return BackendTestRunner.BASE_URL + endpoint;
	}

	/**
	 * With a body it enables output, which makes HttpURLConnection send a POST; with null it sends
	 * a GET. It returns the whole response body, and an error status throws from getInputStream.
	 */
	static byte[] http(String url, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null)
		{
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		return c.getInputStream().readAllBytes();
	}

	/** The stand-in's answer to a JSON body posted to the endpoint. */
	static String post(String endpoint, String body) throws Exception
	{
		return new String(http(url(endpoint), body), "UTF-8");
	}

	static JSONObject recipeJson(String id) throws Exception
	{
		// The id is pasted into the JSON body as is, so it must not contain a double quote.
		return new JSONObject(post("GetRecipeExt_V12", "{\"id\":\"" + id + "\"}"));
	}

	static RecipeActivity open(String id) throws Exception
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class);
		// The one-argument parse reads the recipe from the response's "d" object.
		i.putExtra("recipe", Recipe.parse(recipeJson(id)));
		return Robolectric.buildActivity(RecipeActivity.class, i).setup().get();
	}

	/** True when a shown view of the activity's window has the given text (e.g. an AppMsg banner). */
	static boolean shows(Activity a, int text)
	{
		// Runs the main looper's queued tasks first, so a banner posted by a click is attached
		// before the search.
		shadowOf(Looper.getMainLooper()).idle();
		return find(a.getWindow().getDecorView(), a.getString(text));
	}

	private static boolean find(View v, String text)
	{
		// Depth-first search; isShown is false for a view or any ancestor that is not visible, so
		// hidden text never matches.
		if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void recipeDetails() throws Exception
	{
		// From Home: the first top recipe's button loads 123 (no video) and opens RecipeActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager home = (ViewPager) main.findViewById(R.id.pager);
		Waits.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
		((Fragment) home.getAdapter().instantiateItem(home, 0)).getView().findViewById(android.R.id.button1).performClick();
		RecipeActivity plain = Robolectric.buildActivity(RecipeActivity.class, Waits.started(main)).setup().get();
		assertEquals("Paradicsomsaláta lilahagymával", text(plain, R.id.recipeName));
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.video).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.photoCounter).getVisibility());
		// Recipe 123 has no user images, so the pager shows just one page.
		assertEquals(1, ((ViewPager) plain.findViewById(R.id.pager)).getAdapter().getCount());

		// 113 with one user image uploaded to the stand-in first.
		int before = recipeJson("113").getJSONObject("d").getJSONArray("UserImages").length();
		http(url("RecipeUploadPic_V12"), "{\"recipeID\":\"113\",\"picdata\":\"AQID\"}");
		RecipeActivity a = open("113");
		assertEquals("Marhapörkölt", text(a, R.id.recipeName));
		assertEquals("150 perc", text(a, R.id.recipeTime));
		assertEquals("Drága", text(a, R.id.recipePrice));
		assertEquals("Közepes", text(a, R.id.recipeDifficulty));
		assertEquals("580 kcal", text(a, R.id.recipeCalories));
		TableLayout ingredients = (TableLayout) a.findViewById(R.id.ingredients);
		// The ingredients table has four rows, and row 1 is checked for its quantity and name.
		assertEquals(4, ingredients.getChildCount());
		TableRow row = (TableRow) ingredients.getChildAt(1);
		assertEquals("3 fej", ((TextView) row.findViewById(R.id.quantity)).getText().toString());
		assertEquals("vöröshagyma", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, ingredients.getVisibility());
		// Ingredients show first; the two buttons switch between them and the preparation text.
		assertEquals(View.GONE, a.findViewById(R.id.preparationText).getVisibility());
		a.findViewById(R.id.preparationButton).performClick();
		assertEquals(View.GONE, ingredients.getVisibility());
		assertTrue(text(a, R.id.preparationText).startsWith("A marhahúst sok"));
		a.findViewById(R.id.ingredientsButton).performClick();
		assertEquals(View.VISIBLE, ingredients.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.preparationText).getVisibility());
		// Pages are the recipe's own image plus the user images: before + 1 uploaded + 1 = before
		// + 2.
		assertEquals(before + 2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(String.valueOf(before + 2), text(a, R.id.photoCounter));

		assertEquals(View.VISIBLE, a.findViewById(R.id.video).getVisibility());
		a.findViewById(R.id.video).performClick();
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
		// The video opens as an ACTION_VIEW intent with type video/mp4 on the recipe's video URL.
		assertEquals(Uri.parse("https://www.cookingchannel.example/video/113.mp4"), video.getData());

		// The player page the code puts over R.id.content.
		a.getSupportFragmentManager().beginTransaction().add(R.id.content, new BsplayerFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shows(a, R.string.bsplayer_needed));
		assertTrue(shows(a, R.string.bsplayer_install));
		a.findViewById(android.R.id.button1).performClick();
		// button1 opens the player's store page.
		assertEquals(Uri.parse("market://details?id=com.bsplayer.bspandroid.free"), shadowOf(a).getNextStartedActivity().getData());
	}
}
