/*
 * Serializable five-field recipe summary, built either from a JSON object with capitalised keys or
 * from a full Recipe. Both factories fill the same fields.
 */
package hu.evveto.TVPaprika.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FavoriteItem implements Serializable
{
	public String id;
	public String title;
	public String imageUrl;
	public String created;
	public String updated;
	
	public static FavoriteItem parse(JSONObject jsonObject)
	{
		FavoriteItem ret = new FavoriteItem();
		
		// optString gives an empty string for a missing key, so absent keys never leave these
		// fields null.
		ret.id = jsonObject.optString("ID");
		ret.title = jsonObject.optString("Title");
		ret.imageUrl = jsonObject.optString("ImageUrl");
		ret.created = jsonObject.optString("Created");
		ret.updated = jsonObject.optString("Updated");
		
		return ret;
	}
	
	public static FavoriteItem convert(Recipe recipe)
	{
		FavoriteItem ret = new FavoriteItem();
		
		// Only the summary fields are copied. Content, ingredients and images of the Recipe are
		// left behind.
		ret.id = recipe.id;
		ret.title = recipe.title;
		ret.imageUrl = recipe.imageUrl;
		ret.created = recipe.created;
		ret.updated = recipe.updated;
		
		return ret;
	}
}
