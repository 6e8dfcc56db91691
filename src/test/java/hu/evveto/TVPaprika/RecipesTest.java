/*
 * Tests the recipes list behind MainActivity's menu: paging in LoadMoreListView, opening a recipe,
 * the filter panel, text search, recreation while the panel is open, retries of failed requests,
 * and LoadMoreListView's once-per-end rule. openRecipes fills the shared controller, activity and
 * list fields that rows, title, scrollToEnd and filterPanel read, so it must run first. Search
 * filters are cached in TVPaprikaApplication, so the @After invalidation keeps one test's filters
 * from leaking into the next.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import hu.evveto.TVPaprika.custom.LoadMoreListView;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.model.Recipes;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(BackendTestRunner.class)
public class RecipesTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private LoadMoreListView list;

	@After
	public void dropFilters()
	{
		// The filter cache is static and would outlive the test.
		TVPaprikaApplication.invalidateSearchFilters();
	}

	private void openRecipes() throws Exception
	{
		activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
		// Menu.FIRST + 1 is the item that shows the recipes list; the wait ends once the first
		// page of 20 rows is there.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		Waits.waitFor(() -> (list = (LoadMoreListView) activity.findViewById(android.R.id.list)) != null
				&& list.getAdapter() != null && rows() == 20);
	}

	private int rows()
	{
		return list.getAdapter().getCount() - 2; // header and footer
	}

	private String title(int row)
	{
		// Adapter position 0 is the header, so row r is at position r + 1.
		return ((Recipes.Recipe) list.getItemAtPosition(row + 1)).title;
	}

	/** Drags to the end as a finger would; true if the loading footer then shows. */
	private boolean scrollToEnd()
	{
		// Scrolls in 100-pixel steps, at most 60, until the last item is visible; the footer's
		// first child is visible only while another page is loading.
		for (int i = 0; i < 60 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			list.scrollListBy(100);
		ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
		return footer.getChildAt(0).getVisibility() == View.VISIBLE;
	}

	private static View click(ListView l, int position) throws Exception
	{
		// Waits until the row is laid out; subtracting the first visible position turns the
		// adapter position into a child index.
		Waits.waitFor(() -> l.getChildCount() > position);
		View row = l.getChildAt(position - l.getFirstVisiblePosition());
		l.performItemClick(row, position, l.getItemIdAtPosition(position));
		return row;
	}

	/**
	 * Opens the panel from the menu, runs the change while it is open and confirms with OK, which
	 * reloads the list.
	 */
	private void filterPanel(Runnable change) throws Exception
	{
		shadowOf(activity).clickMenuItem(R.id.filters);
		Waits.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Filter") != null);
		RecipesFragment.FilterFragment panel = (RecipesFragment.FilterFragment) activity.getSupportFragmentManager().findFragmentByTag("Filter");
		change.run();
		panel.okButton.performClick();
	}

	@Test
	public void newestPagesAndRowOpensRecipe() throws Exception
	{
		openRecipes();
		assertEquals("Paradicsomsaláta lilahagymával", title(0));
		assertEquals("Csirkesaláta joghurtos öntettel", title(1));
		assertTrue(scrollToEnd());
		// The second page adds 7 rows, giving 27.
		Waits.waitFor(() -> rows() == 27);
		assertEquals("Grillezett csirkecomb rozmaringgal", title(20));
		assertEquals("Rakott krumpli", title(26));
		// Once all rows are loaded, reaching the end no longer shows the loading footer.
		assertFalse(scrollToEnd());

		// Position 2 is the second recipe row; it opens recipe "108".
		click(list, 2);
		Waits.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecipeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("108", ((Recipe) intent.getParcelableExtra("recipe")).id);
	}

	@Test
	public void filterAndSearch() throws Exception
	{
		openRecipes();
		RecipesFragment fragment = (RecipesFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		filterPanel(() -> {
			try
			{
				ListView filters = (ListView) activity.findViewById(R.id.filterContainer);
				// The panel lists three filters once loaded.
				Waits.waitFor(() -> filters.getChildCount() == 3);
				assertEquals("Kategória", ((TextView) filters.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
				assertEquals("Elkészítési idő", ((TextView) filters.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
				click(filters, 0);
				ListView options = (ListView) activity.findViewById(R.id.filterValues);
				assertEquals("Levesek", ((TextView) click(options, 0).findViewById(android.R.id.text1)).getText().toString());
				// After an option is chosen, the filter row's text2 shows its name.
				Waits.waitFor(() -> "Levesek".equals(((TextView) filters.getChildAt(0).findViewById(android.R.id.text2)).getText().toString()));
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
		});
		// The "Levesek" category narrows the list to 6 rows.
		Waits.waitFor(() -> rows() == 6);
		assertEquals("Hideg meggyleves", title(0));
		assertEquals("Fokhagymakrémleves", title(1));

		filterPanel(() -> {
			ListView filters = (ListView) activity.findViewById(R.id.filterContainer);
			// button1 on the filter row clears the choice, so the full first page of 20 comes
			// back.
			filters.getChildAt(0).findViewById(android.R.id.button1).performClick();
		});
		Waits.waitFor(() -> rows() == 20);

		// true submits the query at once, which starts the search.
		fragment.mSearchView.setQuery("leves", true);
		Waits.waitFor(() -> rows() == 6);
		assertEquals("Fokhagymakrémleves", title(0));
		assertEquals("Krémes zöldborsóleves", title(5));

		// The open panel comes back with the recreated screen, e.g. on rotation, and still searches.
		shadowOf(activity).clickMenuItem(R.id.filters);
		// Idling commits the panel's fragment before recreation, so it is saved with the activity.
		shadowOf(Looper.getMainLooper()).idle();
		activity = controller.recreate().get();
		Waits.waitFor(() -> (list = (LoadMoreListView) activity.findViewById(android.R.id.list)).getAdapter() != null && rows() == 20);
		RecipesFragment.FilterFragment panel = (RecipesFragment.FilterFragment) activity.getSupportFragmentManager().findFragmentByTag("Filter");
		click((ListView) activity.findViewById(R.id.filterContainer), 0);
		click((ListView) activity.findViewById(R.id.filterValues), 0);
		panel.okButton.performClick();
		Waits.waitFor(() -> rows() == 6);

		// Recreated with the process, the filters are fetched again: the panel closes.
		shadowOf(activity).clickMenuItem(R.id.filters);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the cached filters before recreation makes the new activity fetch them again,
		// and the panel is then not restored.
		TVPaprikaApplication.invalidateSearchFilters();
		activity = controller.recreate().get();
		Waits.waitFor(() -> (list = (LoadMoreListView) activity.findViewById(android.R.id.list)).getAdapter() != null && rows() == 20);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("Filter"));
	}

	/** Failed requests are sent again after a pause, not once the screen is left; late answers change nothing. */
	@Test
	public void lateAndFailedRequests() throws Exception
	{
		// Clears the filters so the request order below starts from the same state each time.
		TVPaprikaApplication.invalidateSearchFilters();
		Duration pause = Duration.ofMillis(TVPaprikaJsonHttpResponseHandler.RETRY_DELAY);
		Waits.HeldClient client = new Waits.HeldClient();
		try
		{
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			Waits.show(activity, 1);
			client.send(1, true);
			// held counts the requests the client has taken so far.
			assertEquals(2, client.held.size());
			shadowOf(Looper.getMainLooper()).idleFor(pause);
			// The failed request is sent again after RETRY_DELAY.
			assertEquals(3, client.held.size());
			client.send(2, false);
			client.send(3, true);
			assertEquals(4, client.held.size());
			shadowOf(Looper.getMainLooper()).idleFor(pause);
			client.send(4, false);
			list = (LoadMoreListView) activity.findViewById(android.R.id.list);
			// After the failures and retries the list holds one full page.
			assertEquals(20, rows());

			TVPaprikaApplication.invalidateSearchFilters();
			Waits.show(activity, 1);
			Waits.show(activity, 4);
			client.send(5, true);
			shadowOf(Looper.getMainLooper()).idleFor(pause);
			// A request that fails after the screen is left must not be retried on the recipes
			// screen.
			assertEquals(6, client.held.size());

			Waits.show(activity, 1);
			Waits.show(activity, 4);
			// A late success after the screen was left must change nothing.
			client.send(6, false);
		}
		finally
		{
			client.close();
		}
	}

	@Test
	public void loadMoreAsksOncePerEnd()
	{
		LoadMoreListView view = new LoadMoreListView(RuntimeEnvironment.getApplication());
		int[] asked = { 0 };
		view.setOnLoadMoreListener(() -> asked[0]++);
		// With only the footer, and no adapter set, no page is asked for.
		view.onScroll(view, 0, 1, 1); // footer only
		view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] { "a", "b", "c" }));
		// The last visible item (0 + 2) is short of the total of 4, so this is not the end.
		view.onScroll(view, 0, 2, 4);
		assertEquals(0, asked[0]);
		view.onScroll(view, 0, 4, 4);
		// Reaching the end asks once; a second scroll to the end is ignored until
		// onLoadMoreComplete.
		view.onScroll(view, 0, 4, 4);
		assertEquals(1, asked[0]);
		view.onLoadMoreComplete();
		view.onScroll(view, 0, 4, 4);
		assertEquals(2, asked[0]);
		// After disableLoadMore, reaching the end no longer asks.
		view.disableLoadMore();
		view.onScroll(view, 0, 4, 4);
		assertEquals(2, asked[0]);
	}
}
