/*
 * Tests the TV programme screen opened from MainActivity's menu: the day strip, the ten-slot list
 * for each day, opening ProgramActivity and one of its recipes, and which slot counts as running.
 * open and waitForDay fill the shared main and list fields that click then uses, so open must run
 * first. The expected data is tied to the weekday: on a day with ISO weekday wd, row k has the
 * title TITLES[(wd + k) % 6]. lateAndFailedLists holds the backend's answers with Waits.HeldClient
 * and releases them out of order to check that late answers are dropped and failures are retried.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.view.Menu;
import hu.evveto.TVPaprika.model.Programme;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(BackendTestRunner.class)
public class ProgrammeTest
{
	/**
	 * TITLES and RECIPES share indexes: the programme titled TITLES[i] has RECIPES[i] related
	 * recipes.
	 */
	static final String[] TITLES = { "Konyhatündér", "Levesek mestere", "Édes percek", "Grillkalauz", "Nagymama receptjei", "Gyors vacsorák" };
	static final int[] RECIPES = { 2, 3, 3, 2, 3, 3 };
	/**
	 * Start times of the ten slots each day; running() and the ten-row checks both rely on this
	 * count.
	 */
	static final String[] SLOTS = { "00:00", "06:00", "08:30", "11:00", "13:30", "16:00", "18:30", "20:00", "22:00", "23:30" };

	MainActivity main;
	ListView list;

	/** Opens the TV programme screen and waits for the list of the given day. */
	ViewGroup open(LocalDate day) throws Exception
	{
		// Robolectric's framework clock starts in 1970; the day strip asks it (DateUtils.isToday) for today.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu.FIRST + 3 is the menu item that shows the TV programme screen.
		shadowOf(main).clickMenuItem(Menu.FIRST + 3);
		// list is assigned inside the condition, so it is ready once the wait ends.
		Waits.waitFor(() -> (list = (ListView) main.findViewById(android.R.id.list)) != null);
		waitForDay(day);
		return (ViewGroup) main.findViewById(R.id.days);
	}

	void waitForDay(LocalDate day) throws Exception
	{
		// BASIC_ISO_DATE gives eight digits (year, month, day) with no separators; that day's
		// schedule IDs start with them, so the wait cannot end on a list still showing another
		// day.
		String id = day.format(DateTimeFormatter.BASIC_ISO_DATE);
		Waits.waitFor(() -> list.getAdapter() != null && list.getCount() == 10
				&& ((Programme) list.getItemAtPosition(0)).scheduleID.startsWith(id));
	}

	/** Clicks programme row k and returns the intent that opens ProgramActivity. */
	Intent click(int k) throws Exception
	{
		// getView builds a fresh row for position k; k is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
		return Waits.started(main);
	}

	static int running()
	{
		int r = 0;
		// Steps forward while the next slot has already started. At 09:00, 06:00 and 08:30 qualify
		// but 11:00 does not, so r = 2; before 06:00 r stays 0, and after 23:30 it stops at 9.
		while (r + 1 < SLOTS.length && !LocalTime.parse(SLOTS[r + 1]).isAfter(LocalTime.now()))
			r++;
		return r;
	}

	@Test
	public void programmeScreen() throws Exception
	{
		LocalDate today = LocalDate.now();
		int wd = today.getDayOfWeek().getValue();
		ViewGroup days = open(today);
		// The strip holds 22 day cells, starting with today.
		assertEquals(22, days.getChildCount());
		assertEquals("" + today.getDayOfMonth(), ((TextView) days.getChildAt(0).findViewById(R.id.date)).getText().toString());
		assertTrue(days.getChildAt(0).isSelected());
		assertFalse(days.getChildAt(1).isSelected());
		for (int k = 0; k < 10; k++)
			assertEquals(TITLES[(wd + k) % 6], ((TextView) list.getAdapter().getView(k, null, list).findViewById(R.id.title)).getText().toString());

		// Slot 0 (00:00) has finished unless it is still running.
		Intent intent = click(0);
		assertEquals(ProgramActivity.class.getName(), intent.getComponent().getClassName());
		// Slot 0 is finished whenever some later slot is running; only when running() is 0 is it
		// still on.
		assertEquals(running() != 0, intent.getBooleanExtra("progfinished", false));
		Programme p = intent.getParcelableExtra("programme");
		// Row 0's title index, (wd + 0) % 6.
		int pi = wd % 6;
		assertEquals(TITLES[pi], p.title);
		assertNotNull(p.content);

		ProgramActivity pa = Robolectric.buildActivity(ProgramActivity.class, intent).setup().get();
		assertEquals(TITLES[pi], ((TextView) pa.findViewById(R.id.title)).getText().toString());
		assertEquals(p.content, ((TextView) pa.findViewById(R.id.decriptionText)).getText().toString());
		assertEquals(View.VISIBLE, pa.findViewById(R.id.decriptionText).getVisibility());
		ViewGroup recipes = (ViewGroup) pa.findViewById(R.id.recipesContainer);
		// The recipe list stays hidden until its button is pressed; the button then swaps it with
		// the description.
		assertEquals(View.GONE, recipes.getVisibility());
		pa.findViewById(R.id.recipesButton).performClick();
		assertEquals(View.VISIBLE, recipes.getVisibility());
		assertEquals(View.GONE, pa.findViewById(R.id.decriptionText).getVisibility());
		int rows = 0;
		// Only children with a text1 view are counted as recipe rows.
		for (int i = 0; i < recipes.getChildCount(); i++)
			if (recipes.getChildAt(i).findViewById(android.R.id.text1) != null)
				rows++;
		assertEquals(RECIPES[pi], rows);

		View row = recipes.getChildAt(0);
		row.performClick();
		Intent ri = Waits.started(pa);
		assertEquals(RecipeActivity.class.getName(), ri.getComponent().getClassName());
		Recipe r = ri.getParcelableExtra("recipe");
		// The first row stands for the programme's first related recipe and carries its id and
		// title.
		assertEquals(p.relatedRecipes.get(0).id, r.id);
		assertEquals(((TextView) row.findViewById(android.R.id.text1)).getText().toString(), r.title);
	}

	@Test
	public void runningProgrammeAndOtherDay() throws Exception
	{
		ViewGroup days = open(LocalDate.now());
		// nowRunningIndex is private, so it is read through reflection.
		Field f = ProgramFragment.class.getDeclaredField("nowRunningIndex");
		f.setAccessible(true);
		int r = running();
		// The fragment at android.R.id.content is the ProgramFragment that holds the running
		// index.
		assertEquals(r, f.getInt(main.getSupportFragmentManager().findFragmentById(android.R.id.content)));
		// The running programme has started but is not finished; one that started earlier is.
		assertFalse(click(r).getBooleanExtra("progfinished", true));
		// The neighbours are checked only where they exist: there is no slot before 0 or after 9.
		if (r > 0)
			assertTrue(click(r - 1).getBooleanExtra("progfinished", false));
		if (r < 9)
			assertFalse(click(r + 1).getBooleanExtra("progfinished", true));

		LocalDate next = LocalDate.now().plusDays(1);
		days.getChildAt(1).performClick();
		assertTrue(days.getChildAt(1).isSelected());
		assertFalse(days.getChildAt(0).isSelected());
		// Day and month names are found by resource name built from numbers, e.g. ISO weekday 3
		// gives "day_3_name".
		String dayName = main.getString(main.getResources().getIdentifier("day_" + next.getDayOfWeek().getValue() + "_name", "string", main.getPackageName()));
		String month = main.getString(main.getResources().getIdentifier("month_" + next.getMonthValue() + "_name", "string", main.getPackageName()));
		assertEquals(main.getString(R.string.dayLongFormat, dayName, month, next.getDayOfMonth()),
				((TextView) main.findViewById(R.id.selectedDay)).getText().toString());
		waitForDay(next);
	}

	/** A late answer for a day no longer chosen, or for a screen left, is dropped; a failure is retried after a pause. */
	@Test
	public void lateAndFailedLists() throws Exception
	{
		// The day strip asks the framework clock for today, so it is set to the host's time here
		// too.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Waits.HeldClient client = new Waits.HeldClient();
		try
		{
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(main).clickMenuItem(Menu.FIRST + 3);
			Waits.waitFor(() -> (list = (ListView) main.findViewById(android.R.id.list)) != null);
			ViewGroup days = (ViewGroup) main.findViewById(R.id.days);
			// Choosing tomorrow asks for a second list while today's is still held.
			days.getChildAt(1).performClick();
			client.send(2, false);
			// Tomorrow's answer comes first and today's arrives late; waitForDay then proves the
			// late list did not replace the shown day.
			client.send(1, false);
			waitForDay(LocalDate.now().plusDays(1));

			days.getChildAt(2).performClick();
			client.send(3, true);
			// held counts the requests the client has taken so far.
			assertEquals(4, client.held.size());
			Duration pause = Duration.ofMillis(TVPaprikaJsonHttpResponseHandler.RETRY_DELAY);
			shadowOf(Looper.getMainLooper()).idleFor(pause);
			// After RETRY_DELAY the failed list has been asked for again, adding one request.
			assertEquals(5, client.held.size());
			// Once another day is chosen, the failed one is not asked for again.
			client.send(4, true);
			days.getChildAt(3).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(pause);
			// Choosing day 3 adds only its own request; the failed one is not retried during the
			// pause.
			assertEquals(6, client.held.size());

			Waits.show(main, 4);
			// An answer that arrives after another screen is shown is released here and must be
			// ignored.
			client.send(5, false);
		}
		finally
		{
			// Closing in finally lets the held client give way even when an assertion fails.
			client.close();
		}
	}
}
