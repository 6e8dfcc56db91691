/*
 * Turns a server response of the form {"d":{"Items":[...]}} into a list of TopRecipeItem. If
 * either key is missing, the list comes back empty. Items are Parcelable so they can be passed
 * between Android components.
 */
package hu.evveto.TVPaprika.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopRecipes {
    public ArrayList<TopRecipeItem> items = new ArrayList<TopRecipeItem>();
	public static TopRecipes parse(JSONObject serverResponse){
		TopRecipes ret = new TopRecipes();
		if (serverResponse.has("d") && serverResponse.optJSONObject("d").has("Items")){
			JSONArray itemsArray = serverResponse.optJSONObject("d").optJSONArray("Items");
			int itemsLength = itemsArray.length();
			for (int i=0; i < itemsLength; i++){
				JSONObject itemJson = itemsArray.optJSONObject(i);
				TopRecipeItem item = new TopRecipeItem();
				// optString returns "" for a missing field, so parsed items never hold null
				// strings.
				item.id = itemJson.optString("ID");
				item.title = itemJson.optString("Title");
				item.imageUrl = itemJson.optString("ImageUrl");
				item.created = itemJson.optString("Created");
				item.updated = itemJson.optString("Updated");
				ret.items.add(item);
			}
		}
		return ret;
	}
	
	public static class TopRecipeItem implements Parcelable {
		public String id;
		public String title;
		public String imageUrl;
		public String created;
		public String updated;

		protected TopRecipeItem() {
		}

		/**
		 * Fields are read in the same order writeToParcel writes them. Changing one order without
		 * the other would put values into the wrong fields.
		 */
		protected TopRecipeItem(Parcel in) {
			id = in.readString();
			title = in.readString();
			imageUrl = in.readString();
			created = in.readString();
			updated = in.readString();
		}
		@Override
		public int describeContents() {
			// No file descriptors are written, so no special contents are flagged.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(title);
			dest.writeString(imageUrl);
			dest.writeString(created);
			dest.writeString(updated);
		}

		/**
		 * Android uses this to rebuild items and arrays of items from a Parcel.
		 */
		public static final Creator<TopRecipeItem> CREATOR = new Creator<TopRecipeItem>() {
			@Override
			public TopRecipeItem createFromParcel(Parcel in) {
				return new TopRecipeItem(in);
			}

			@Override
			public TopRecipeItem[] newArray(int size) {
				return new TopRecipeItem[size];
			}
		};
	}
}
