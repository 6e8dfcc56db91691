/*
 * Tests Home's pager of top recipes against the backend data. The first test checks the five
 * pages, their titles and the indicator bound to the pager. It also checks that a page's button
 * starts RecipeActivity with recipe "108". The second test holds the HTTP answers and releases one
 * after Home has been left, to check that a late answer starts nothing.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import hu.evveto.TVPaprika.model.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

@RunWith(BackendTestRunner.class)
public class HomeTest
{
	private static View page(ViewPager pager, String title)
	{
		// ViewPager keeps only nearby pages as children, so the search looks among the created
		// ones and returns null until the page exists.
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			TextView text = (TextView) pager.getChildAt(i).findViewById(android.R.id.text1);
			if (text != null && title.equals(text.getText().toString()))
				return pager.getChildAt(i);
		}
		return null;
	}

	@Test
	public void topRecipesOpenRecipe() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		Waits.waitFor(() -> page(pager, "Csirkesaláta joghurtos öntettel") != null);
		assertEquals(5, pager.getAdapter().getCount());
		assertNotNull(page(pager, "Paradicsomsaláta lilahagymával"));
		// The indicator's private mViewPager field is read by reflection.
		assertSame(pager, ReflectionHelpers.getField(activity.findViewById(R.id.indicator), "mViewPager"));

		page(pager, "Csirkesaláta joghurtos öntettel").findViewById(android.R.id.button1).performClick();
		Waits.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecipeActivity.class.getName(), intent.getComponent().getClassName());
		Recipe recipe = intent.getParcelableExtra("recipe");
		assertEquals("108", recipe.id);
		assertEquals("Csirkesaláta joghurtos öntettel", recipe.title);
	}

	/** A recipe's answer that comes after Home was left opens nothing; Home's pages went with it. */
	@Test
	public void answersAfterLeavingHome() throws Exception
	{
		Waits.HeldClient client = new Waits.HeldClient();
		try
		{
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			client.send(0, false);
			ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
			Waits.waitFor(() -> page(pager, "Csirkesaláta joghurtos öntettel") != null);
			page(pager, "Csirkesaláta joghurtos öntettel").findViewById(android.R.id.button1).performClick();
			// 4 is SHOPPING_LIST's index in MainActivity, so Home is replaced before the recipe's
			// answer is released.
			Waits.show(activity, 4);
			// Home's pager fragment is gone after the switch.
			assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.pager));
			client.send(1, false);
			// null means the late answer started no activity.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		finally
		{
			// Runs even when an assertion fails, so the held client is always closed.
			client.close();
		}
	}
}
