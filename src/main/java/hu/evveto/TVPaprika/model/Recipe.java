/*
 * A full recipe parsed from JSON, either a top-level response wrapped in d or a bare nested
 * object. It is passed around as a Parcelable. Scalar fields are written as strings, and the image
 * URLs and Serializable Ingredient entries go through writeList/readList in the same order they
 * were written. Ingredient compares by value using both of its fields.
 */
package hu.evveto.TVPaprika.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Recipe implements Parcelable
{
	public String id;
	public String title;
	public String content;
	public String videoUrl;
	public String duration;
	public String difficult;
	public String price;
	public String calorie;
	public String imageUrl;
	public String created;
	public String updated;
	public String pageUrl;
	
	/**
	 * Initialised at declaration so parse can append to them directly.
	 */
	public ArrayList<String> userImages = new ArrayList<String>();
	public ArrayList<Ingredient> ingredients = new ArrayList<Recipe.Ingredient>();
	
	/**
	 * Protected so instances come from parse or the Parcel CREATOR.
	 */
	protected Recipe() {}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(videoUrl);
		dest.writeString(duration);
		dest.writeString(difficult);
		dest.writeString(price);
		dest.writeString(calorie);
		dest.writeString(imageUrl);
		dest.writeString(created);
		dest.writeString(updated);
		dest.writeString(pageUrl);
		
		// The lists go last, images before ingredients, to match the Parcel constructor.
		dest.writeList(userImages);
		dest.writeList(ingredients);
	}
	
	protected Recipe(Parcel in)
	{
		id = in.readString();
		title = in.readString();
		content = in.readString();
		videoUrl = in.readString();
		duration = in.readString();
		difficult = in.readString();
		price = in.readString();
		calorie = in.readString();
		imageUrl = in.readString();
		created = in.readString();
		updated = in.readString();
		pageUrl = in.readString();
		
		// New lists are created before readList fills them, in write order.
		userImages = new ArrayList<String>();
		in.readList(userImages, null);
		ingredients = new ArrayList<Recipe.Ingredient>();
		in.readList(ingredients, null);
	}
	
	/**
	 * Parcelable factory used, for example, by Programme's readTypedList.
	 */
	public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() 
	{
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
	
	/**
	 * Top-level form: expects the recipe under d.
	 */
	public static Recipe parse(JSONObject object)
	{
		return parse(object, false);
	}
	
	/**
	 * sub=true means the object is already the recipe itself, as in a Programme's related recipes.
	 * sub=false unwraps d first.
	 */
	public static Recipe parse(JSONObject object, boolean sub)
	{
		Recipe ret = new Recipe();
		
		if (!sub)
		{
			object = object
					.optJSONObject("d");
			
			// With no d, the Recipe is returned with null fields and empty lists instead of
			// throwing.
			if (object == null)
				return ret;
		}
		
		ret.id = object.optString("ID");
		ret.title = object.optString("Title");
		ret.content = object.optString("Content");
		ret.videoUrl = object.optString("VideoUrl");
		ret.duration = object.optString("Duration");
		ret.difficult = object.optString("Difficult");
		ret.price = object.optString("Price");
		ret.calorie = object.optString("Calorie");
		ret.imageUrl = object.optString("ImageUrl");
		ret.created = object.optString("Created");
		ret.updated = object.optString("Updated");
		ret.pageUrl = object.optString("PageUrl");
		
		// The has checks skip absent arrays. The array is looked up again on each iteration, and
		// every entry becomes one list element.
		if (object.has("UserImages"))
		{
			for (int i = 0; i < object.optJSONArray("UserImages").length(); i++)
				ret.userImages.add(object.optJSONArray("UserImages").optString(i));
		}
		
		if (object.has("IngredientsDetails"))
		{
			for (int i = 0; i < object.optJSONArray("IngredientsDetails").length(); i++)
			{
				JSONObject item = object.optJSONArray("IngredientsDetails").optJSONObject(i);
				
				// Missing Quantity or Name keys become empty strings.
				ret.ingredients.add(new Ingredient(item.optString("Quantity"), item.optString("Name")));
			}
		}
		
		return ret;
	}
	
	/**
	 * Serializable so that writeList can store ingredients in a Parcel.
	 */
	public static class Ingredient implements Serializable
	{
		public String quantity;
		public String name;
		
		public Ingredient(String quantity, String name)
		{
			this.quantity = quantity;
			this.name = name;
		}
		
		/**
		 * Two ingredients are equal when both name and quantity match; null fields count as equal
		 * only to null.
		 */
		@Override
		public boolean equals(Object o) 
		{
		    if (this == o) return true;
		    if (o == null || getClass() != o.getClass()) return false;
		    
		    Ingredient that = (Ingredient) o;
		
		    if (name != null ? !name.equals(that.name) : that.name != null) return false;
		    if (quantity != null ? !quantity.equals(that.quantity) : that.quantity != null) return false;
		
		    return true;
		}
		
		/**
		 * Same fields as equals, null-safe. Example: a null quantity and name "x" give
		 * 31*0+"x".hashCode().
		 */
		@Override
		public int hashCode()
		{
		    int result = quantity != null ? quantity.hashCode() : 0;
		    result = 31 * result + (name != null ? name.hashCode() : 0);
		    return result;
		}
	}
}
