/*
 * Tests the JSON model parsers and their Parcel round trips. Each test writes JSON with single
 * quotes, parses it into Recipe, Recipes, TopRecipes, FilterItem, Filters, Programmes or
 * Programme, and checks the resulting fields. fullRecipe and fields are shared by the parsing test
 * and the parcel test, so both compare the same twelve string fields plus the user images and the
 * ingredient count. setSearchParams is checked against a map the caller has already filled.
 */
package hu.evveto.TVPaprika;

import static org.junit.Assert.*;

import android.os.Parcel;

import hu.evveto.TVPaprika.model.FilterItem;
import hu.evveto.TVPaprika.model.Filters;
import hu.evveto.TVPaprika.model.Programme;
import hu.evveto.TVPaprika.model.Programmes;
import hu.evveto.TVPaprika.model.Recipe;
import hu.evveto.TVPaprika.model.Recipes;
import hu.evveto.TVPaprika.model.TopRecipes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The model parsers' rules on missing keys, the search parameters, and Parcel round trips. */
@RunWith(BackendTestRunner.class)
public class ModelsTest
{
	/**
	 * The recipe keys fullRecipe fills. Each key's value is the key lowercased, e.g. "VideoUrl"
	 * gets "videourl", so a parser that mixes up two fields shows it in the string that fields()
	 * builds.
	 */
	private static final String[] KEYS = { "ID", "Title", "Content", "VideoUrl", "Duration", "Difficult", "Price",
			"Calorie", "ImageUrl", "Created", "Updated", "PageUrl" };

	private static JSONObject json(String s) throws Exception
	{
		// Turns every single quote into a double quote so the JSON literals stay readable inside
		// Java strings; a value containing an apostrophe would be changed as well.
		return new JSONObject(s.replace('\'', '"'));
	}

	/** A bare recipe object with a distinct value for every key, two user images and two ingredients. */
	private static Recipe fullRecipe() throws Exception
	{
		// The second ingredient is an empty object; parsersOnMissingKeys expects it to become an
		// Ingredient with two empty strings, not to be skipped.
		JSONObject o = json("{'UserImages':['u1','u2'],'IngredientsDetails':[{'Quantity':'1 db','Name':'tojás'},{}]}");
		for (String k : KEYS)
			o.put(k, k.toLowerCase());
		// The true argument parses the object itself; the one-argument form leaves every field
		// null for a top-level "ID", as parsersOnMissingKeys shows.
		return Recipe.parse(o, true);
	}

	private static String fields(Recipe r)
	{
		// Collects the fields into one list whose toString is compared as a whole; ingredients
		// appear only as a count here and are compared one by one by the callers.
		return Arrays.asList(r.id, r.title, r.content, r.videoUrl, r.duration, r.difficult, r.price, r.calorie,
				r.imageUrl, r.created, r.updated, r.pageUrl, r.userImages, r.ingredients.size()).toString();
	}

	@Test
	public void parsersOnMissingKeys() throws Exception
	{
		// The one-argument form finds no "d" wrapper, so the fields stay null while the lists are
		// empty rather than null.
		Recipe none = Recipe.parse(json("{'ID':'1'}"));
		assertNull(none.id);
		assertNull(none.pageUrl);
		assertTrue(none.userImages.isEmpty() && none.ingredients.isEmpty());
		Recipe sub = fullRecipe();
		assertEquals("[id, title, content, videourl, duration, difficult, price, calorie, imageurl, created, updated, pageurl, [u1, u2], 2]", fields(sub));
		assertEquals(Arrays.asList(new Recipe.Ingredient("1 db", "tojás"), new Recipe.Ingredient("", "")), sub.ingredients);

		// Passing the earlier page as the second argument makes parse append to it and return it:
		// 2 + 1 items gives 3, the new one lands at index 2, and total is overwritten by the later
		// 25.
		Recipes page = Recipes.parse(json("{'d':{'TotalCount':30,'Items':[{'ID':'1'},{'ID':'2'}]}}"));
		assertSame(page, Recipes.parse(json("{'d':{'TotalCount':25,'Items':[{'ID':'3','Title':'C'}]}}"), page));
		assertEquals(25, page.total);
		assertEquals(3, page.recipes.size());
		assertEquals("C", page.recipes.get(2).title);

		// Both a missing "d" and an empty "d" give an empty list, not an exception.
		assertTrue(TopRecipes.parse(json("{}")).items.isEmpty());
		assertTrue(TopRecipes.parse(json("{'d':{}}")).items.isEmpty());
		assertEquals(0, FilterItem.parse(json("{'paramID':'cat'}")).paramOptions.size());

		// The list entries are kept in response order, so "s1" stays at index 1.
		Programmes progs = Programmes.parse(json("{'d':{'list':[{'scheduleID':'s2','startTime':'20:00'},{'scheduleID':'s1'}]}}"));
		assertEquals("s1", progs.list.get(1).scheduleID);
		Programme prog = progs.list.get(0);
		String details = "{'d':{'ID':'p2','Title':'Levesek','relatedRecipes':[{'ID':'101'},{'ID':'102'}]}}";
		// The details response fills the given Programme in place: scheduleID and startTime from
		// the list survive, while title and relatedRecipes come from the details.
		Programme.parseFromDetailsResponse(json(details), prog);
		assertSame(prog, Programme.parseFromDetailsResponse(json(details), prog));
		// Two parses of the same details still leave 2 related recipes, so a second call replaces
		// the list rather than adding to it.
		assertEquals("s2 20:00 Levesek 2 102", prog.scheduleID + " " + prog.startTime + " " + prog.title + " "
				+ prog.relatedRecipes.size() + " " + prog.relatedRecipes.get(1).id);
	}

	@Test
	public void setSearchParams() throws Exception
	{
		// The second parameter "diff" has no options, so nothing can be selected in it.
		Filters filters = Filters.parse(json("{'d':{'Params':[{'paramID':'cat','paramOptions':[{'optionID':'c1'},{'optionID':'c2'}]},{'paramID':'diff'}]}}"));
		FilterItem cat = filters.filters.get(0);
		cat.select(cat.paramOptions.get(1));
		// Map.of is immutable, so it is copied into a HashMap that setSearchParams can write to.
		Map<String, String> params = new HashMap<String, String>(Map.of("programmeid", "p1", "diff", "d3", "text", "leves"));
		filters.setSearchParams(params);
		// Selected "cat" becomes c2; "diff" with no selection and "programmeid" are overwritten
		// with ""; "text" is left as the caller set it.
		assertEquals(Map.of("programmeid", "", "cat", "c2", "diff", "", "text", "leves"), params);
	}

	@Test
	public void parcelRoundTrips() throws Exception
	{
		// Writes the recipe, rewinds the parcel to position 0 and reads it back through CREATOR;
		// without the rewind the read would start past the written data.
		Recipe recipe = fullRecipe();
		Parcel parcel = Parcel.obtain();
		recipe.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Recipe back = Recipe.CREATOR.createFromParcel(parcel);
		assertEquals(fields(recipe), fields(back));
		assertEquals(recipe.ingredients, back.ingredients);

		// isScheduleAlert is absent from the JSON, so the expected string below carries false for
		// it.
		Programme prog = Programmes.parse(json("{'d':{'list':[{'scheduleID':'s','programID':'p','title':'t','lead':'l','season':'1',"
				+ "'episode':'2','length':'3','ageLimit':'12','startTime':'06:00','startDateTime':'dt','isFavourite':true}]}}")).list.get(0);
		// The related recipe is nested inside the Programme's parcel and must come back with the
		// same fields.
		prog.relatedRecipes.add(recipe);
		prog.userGlobalNotification = true;
		prog.content = "c";
		prog.imageUrl = "i";
		parcel = Parcel.obtain();
		prog.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Programme p = Programme.CREATOR.createFromParcel(parcel);
		assertEquals("s p t l 1 2 3 12 06:00 dt true false true c i", String.join(" ", p.scheduleID, p.programID, p.title,
				p.lead, p.season, p.episode, p.length, p.ageLimit, p.startTime, p.startDateTime, "" + p.isFavourite,
				"" + p.isScheduleAlert, "" + p.userGlobalNotification, p.content, p.imageUrl));
		assertEquals(1, p.relatedRecipes.size());
		assertEquals(fields(recipe), fields(p.relatedRecipes.get(0)));
	}
}
