/*
 * A TV programme entry, filled in two stages: parseFromListResponse builds it from a schedule-list
 * item, and parseFromDetailsResponse fills in or overwrites details from a details response. It
 * travels between components as a Parcelable. The Parcel constructor reads back exactly what
 * writeToParcel writes, including its related recipes.
 */
package hu.evveto.TVPaprika.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Programme implements Parcelable
{
	public String scheduleID;
	public String programID;
	
	public String title;
	public String lead;
	public String season;
	public String episode;
	public String length;
	public String ageLimit;
	public String startTime;
	public String startDateTime;
	public boolean isFavourite;
	public boolean isScheduleAlert;
	public boolean userGlobalNotification;
	public String content;
	public String imageUrl;

	/**
	 * Never null: both constructors create the list, and parseFromDetailsResponse refills it in
	 * place.
	 */
	public List<Recipe> relatedRecipes;
	
	public Programme()
	{
		relatedRecipes = new ArrayList<Recipe>();
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them, with relatedRecipes between
	 * isScheduleAlert and userGlobalNotification. Any new or reordered field must be changed in
	 * both methods.
	 */
	public Programme(Parcel in)
	{
		relatedRecipes = new ArrayList<Recipe>();
		
		scheduleID = in.readString();
		programID = in.readString();
		
		title = in.readString();
		lead = in.readString();
		season = in.readString();
		episode = in.readString();
		length = in.readString();
		ageLimit = in.readString();
		startTime = in.readString();
		startDateTime = in.readString();
		// Booleans travel as ints: 1 for true, 0 for false.
		isFavourite = in.readInt() > 0;
		isScheduleAlert = in.readInt() > 0;
		in.readTypedList(relatedRecipes, Recipe.CREATOR);
		userGlobalNotification = in.readInt() > 0;
		content = in.readString();
		imageUrl = in.readString();
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(scheduleID);
		dest.writeString(programID);
		dest.writeString(title);
		dest.writeString(lead);
		dest.writeString(season);
		dest.writeString(episode);
		dest.writeString(length);
		dest.writeString(ageLimit);
		dest.writeString(startTime);
		dest.writeString(startDateTime);
		dest.writeInt(isFavourite ? 1 : 0);
		dest.writeInt(isScheduleAlert ? 1 : 0);
		dest.writeTypedList(relatedRecipes);
		dest.writeInt(userGlobalNotification ? 1 : 0);
		dest.writeString(content);
		dest.writeString(imageUrl);
	}

	/**
	 * Parcelable factory that Android looks up by this field name to rebuild Programme objects and
	 * arrays.
	 */
	public static final Parcelable.Creator<Programme> CREATOR = new Parcelable.Creator<Programme>() 
	{
		public Programme createFromParcel(Parcel in) 
		{
			return new Programme(in);
		}
		
		public Programme[] newArray(int size) 
		{
			return new Programme[size];
		}
	};
	
	/**
	 * List items use lower-camel keys. content, imageUrl, userGlobalNotification and
	 * relatedRecipes stay unset here until a details response fills them.
	 */
	public static Programme parseFromListResponse(JSONObject jsonObject)
	{
		Programme ret = new Programme();
		
		ret.scheduleID = jsonObject.optString("scheduleID");
		ret.programID = jsonObject.optString("programID");
		
		ret.title = jsonObject.optString("title");
		ret.lead = jsonObject.optString("lead");
		ret.season = jsonObject.optString("season");
		ret.episode = jsonObject.optString("episode");
		ret.length = jsonObject.optString("length");
		ret.ageLimit = jsonObject.optString("ageLimit");
		ret.startTime = jsonObject.optString("startTime");
		ret.startDateTime = jsonObject.optString("startDateTime");
		// Missing flags default to false.
		ret.isFavourite = jsonObject.optBoolean("isFavourite", false);
		ret.isScheduleAlert = jsonObject.optBoolean("isScheduleAlert", false);
		
		return ret;
	}
	
	/**
	 * With an existing prog, the details are merged into it, so list-only fields such as
	 * scheduleID, season, episode and startTime survive. A null prog gets a fresh object.
	 */
	public static Programme parseFromDetailsResponse(JSONObject jsonObject, Programme prog)
	{
		// Requires a d object in the response; a missing one makes the reads below throw.
		JSONObject object = jsonObject.optJSONObject("d");
		
		if (prog == null)
			prog = new Programme();

		prog.programID = object.optString("ID");

		prog.title = object.optString("Title");
		prog.imageUrl = object.optString("ImageUrl");

		prog.lead = object.optString("Lead");
		prog.content = object.optString("Content");
		prog.isFavourite = object.optBoolean("UserFavourite");
		prog.userGlobalNotification = object.optBoolean("UserGlobalNotification");
		
		JSONArray recipes = object.optJSONArray("relatedRecipes");
		// The list is cleared first so loading details again doesn't duplicate recipes.
		prog.relatedRecipes.clear();
		
		if (recipes != null)
		{
			for (int i = 0; i < recipes.length(); i++)
				prog.relatedRecipes.add(Recipe.parse(recipes.optJSONObject(i), true));
		}
		
		return prog;
	}
}
