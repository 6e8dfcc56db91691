/*
 * One page of recipe summaries plus the server's total count, parsed from a d-wrapped response.
 * Passing an existing Recipes to parse appends the next page to it. Items use the nested
 * lightweight Recipe, not the full model Recipe.
 */
package hu.evveto.TVPaprika.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recipes 
{
	public int total;
	public ArrayList<Recipe> recipes;
	
	public Recipes()
	{
		this.total = 0;
		// Recipes.Recipe here is the nested summary type below.
		this.recipes = new ArrayList<Recipes.Recipe>();
	}

	public static Recipes parse(JSONObject object)
	{
		return parse(object, null);
	}
	
	/**
	 * With an existing recipes object, items are appended and total is overwritten. Requires d and
	 * d.Items to be present.
	 */
	public static Recipes parse(JSONObject object, Recipes recipes)
	{
		if (recipes == null)
			recipes = new Recipes();
		
		JSONObject d = object
				.optJSONObject("d");
		
		// optInt gives 0 when TotalCount is missing.
		recipes.total = d.optInt("TotalCount");
		
		JSONArray items = d.optJSONArray("Items");
		
		for (int i = 0; i < items.length(); i++)
			recipes.recipes.add(Recipe.parse(items.optJSONObject(i)));
		
		return recipes;
	}

	/**
	 * Summary item with only list fields, parsed from each entry of Items.
	 */
	public static class Recipe 
	{
		public String id;
		public String imageUrl;
		public String title;
		public String created;
		public String updated;
		
		public static Recipe parse(JSONObject object)
		{
			Recipe ret = new Recipe();
			
			ret.id = object.optString("ID");
			ret.imageUrl = object.optString("ImageUrl");
			ret.title = object.optString("Title");
			ret.created = object.optString("Created");
			ret.updated = object.optString("Updated");

			return ret;
		}
	}
}
