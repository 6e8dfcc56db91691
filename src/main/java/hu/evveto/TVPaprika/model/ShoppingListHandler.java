/*
 * Keeps shopping lists as one JSON array string under a single key in the default
 * SharedPreferences. Each element is an object with a "name" and a "list" array of ingredient
 * objects holding "quantity", "name" and "inCart". Reads parse the stored string fresh each time,
 * and every write rebuilds the whole string and commits it synchronously. addToShoppingList
 * appends a list, modifyShoppingList changes one item's flag, and saveShoppingList replaces
 * everything from screen-side lists. A JSONException in a writer is swallowed, which leaves the
 * stored value unchanged.
 */
package hu.evveto.TVPaprika.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListHandler {

	private static final String LIST_KEY = "SHOPPING_LIST";
	
	public static JSONArray getShoppingList(Context context) {
		JSONArray ret;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			// A missing key falls back to "[]" and gives an empty array, and unparseable stored
			// text also gives an empty array instead of an exception.
			ret = new JSONArray(prefs.getString(LIST_KEY, "[]"));
		} catch (JSONException e) {
			ret = new JSONArray();
		}
		return ret;
	}
	
	public static void addToShoppingList(Context context, String title, List<Recipe.Ingredient> ingredients) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			JSONObject listObject = new JSONObject();
			listObject.put("name", title);
			JSONArray listInArray = new JSONArray();
			for (Recipe.Ingredient ingr : ingredients){
				JSONObject ingrObject = new JSONObject();
				ingrObject.put("quantity", ingr.quantity);
				ingrObject.put("name", ingr.name);
				// New lists always start with nothing in the cart.
				ingrObject.put("inCart", false);
				listInArray.put(ingrObject);
			}
			listObject.put("list", listInArray);
			// The stored lists are read again so the new list goes after them. Titles are not
			// checked, so the same recipe can be added twice.
			JSONArray listArray = new JSONArray(prefs.getString(LIST_KEY, "[]"));
			listArray.put(listObject);
			prefs.edit().putString(LIST_KEY, listArray.toString()).commit();
		} catch (JSONException e) {
		}
	}
	
	public static void modifyShoppingList(Context context, ShoppingListItem item) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			JSONArray listArray = getShoppingList(context);
			// listId is 1-based, so listId 1 reads index 0. An index past the end throws
			// JSONException, which is caught, and nothing is written.
			JSONArray ingredientsArray = listArray.getJSONObject(item.listId - 1).getJSONArray("list");
			int ingrNum = ingredientsArray.length();
			for (int i=0; i < ingrNum; i++) {
				JSONObject ingr = ingredientsArray.getJSONObject(i);
				// Only the first ingredient with the same name and quantity is updated, so
				// identical rows in one list cannot be flagged separately.
				if (ingr.getString("name").equals(item.ingredient.name) && ingr.getString("quantity").equals(item.ingredient.quantity)) {
					ingr.put("inCart", item.inCart);
					break;
				}
			}
			// The array is written back even when no ingredient matched.
			prefs.edit().putString(LIST_KEY, listArray.toString()).commit();
		} catch (JSONException e) {
		}
	}
	
	public static void saveShoppingList(Context context, ArrayList<String> mTitles, ArrayList<ArrayList<ShoppingListItem>> mIngredientLists) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (mTitles.isEmpty() && mIngredientLists.isEmpty()) {
				// Removing the key makes getShoppingList return an empty array again.
				prefs.edit().remove(LIST_KEY).commit();
			} else if (mTitles.size() > 0 && mIngredientLists.size() > 0) {	//0. item is not a list
				JSONArray listArray = new JSONArray();
				// Entries are matched by position, so mIngredientLists needs at least as many
				// entries as mTitles. Titles [header, "Soup"] store one list. A size of exactly 1,
				// the header alone, stores no list.
				for (int i=1; i < mTitles.size(); i++) {
					JSONObject listObject = new JSONObject();
					listObject.put("name", mTitles.get(i));
					JSONArray listInArray = new JSONArray();
					for (ShoppingListItem ingr : mIngredientLists.get(i)){
						JSONObject ingrObject = new JSONObject();
						ingrObject.put("quantity", ingr.ingredient.quantity);
						ingrObject.put("name", ingr.ingredient.name);
						ingrObject.put("inCart", ingr.inCart);
						listInArray.put(ingrObject);
					}
					listObject.put("list", listInArray);
					listArray.put(listObject);
				}
				prefs.edit().putString(LIST_KEY, listArray.toString()).commit();
			}
		} catch (JSONException e) {
		}
	}
}
