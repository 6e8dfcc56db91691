package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import hu.evveto.TVPaprika.custom.LoadMoreListView;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.model.Recipes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(BackendTestRunner.class)
public class RecipesTest
{
	private MainActivity activity;
	private LoadMoreListView list;

	@After
	public void dropFilters()
	{
		TVPaprikaApplication.invalidateSearchFilters();
	}

	private void openRecipes() throws Exception
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
		return ((Recipes.Recipe) list.getItemAtPosition(row + 1)).title;
	}

	/** Drags to the end as a finger would; true if the loading footer then shows. */
	private boolean scrollToEnd()
	{
		for (int i = 0; i < 60 && list.getLastVisiblePosition() < list.getCount() - 1; i++)
			list.scrollListBy(100);
		ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
		return footer.getChildAt(0).getVisibility() == View.VISIBLE;
	}

	private static View click(ListView l, int position) throws Exception
	{
		Waits.waitFor(() -> l.getChildCount() > position);
		View row = l.getChildAt(position - l.getFirstVisiblePosition());
		l.performItemClick(row, position, l.getItemIdAtPosition(position));
		return row;
	}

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
		Waits.waitFor(() -> rows() == 27);
		assertEquals("Grillezett csirkecomb rozmaringgal", title(20));
		assertEquals("Rakott krumpli", title(26));
		assertFalse(scrollToEnd());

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
				Waits.waitFor(() -> filters.getChildCount() == 3);
				assertEquals("Kategória", ((TextView) filters.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
				assertEquals("Elkészítési idő", ((TextView) filters.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
				click(filters, 0);
				ListView options = (ListView) activity.findViewById(R.id.filterValues);
				assertEquals("Levesek", ((TextView) click(options, 0).findViewById(android.R.id.text1)).getText().toString());
				Waits.waitFor(() -> "Levesek".equals(((TextView) filters.getChildAt(0).findViewById(android.R.id.text2)).getText().toString()));
			}
			catch (Exception e)
			{
				throw new AssertionError(e);
			}
		});
		Waits.waitFor(() -> rows() == 6);
		assertEquals("Hideg meggyleves", title(0));
		assertEquals("Fokhagymakrémleves", title(1));

		filterPanel(() -> {
			ListView filters = (ListView) activity.findViewById(R.id.filterContainer);
			filters.getChildAt(0).findViewById(android.R.id.button1).performClick();
		});
		Waits.waitFor(() -> rows() == 20);

		fragment.mSearchView.setQuery("leves", true);
		Waits.waitFor(() -> rows() == 6);
		assertEquals("Fokhagymakrémleves", title(0));
		assertEquals("Krémes zöldborsóleves", title(5));
	}

	@Test
	public void loadMoreAsksOncePerEnd()
	{
		LoadMoreListView view = new LoadMoreListView(RuntimeEnvironment.getApplication());
		int[] asked = { 0 };
		view.setOnLoadMoreListener(() -> asked[0]++);
		view.onScroll(view, 0, 1, 1); // footer only
		view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] { "a", "b", "c" }));
		view.onScroll(view, 0, 2, 4);
		assertEquals(0, asked[0]);
		view.onScroll(view, 0, 4, 4);
		view.onScroll(view, 0, 4, 4);
		assertEquals(1, asked[0]);
		view.onLoadMoreComplete();
		view.onScroll(view, 0, 4, 4);
		assertEquals(2, asked[0]);
		view.disableLoadMore();
		view.onScroll(view, 0, 4, 4);
		assertEquals(2, asked[0]);
	}
}
