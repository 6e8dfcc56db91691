/*
 * One search filter parameter with its options and at most one chosen option. parse builds it from
 * JSON. select and unselect set the choice that Filters.setSearchParams later turns into a request
 * parameter.
 */
package hu.evveto.TVPaprika.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterItem 
{
	public String paramID;
	public String paramTitle;
	public List<FilterItemOption> paramOptions;
	
	/**
	 * Null means no choice. hasChosen and getChosen read this field, and select(null) acts like
	 * unselect.
	 */
	private FilterItemOption chosenOption;
	
	public FilterItem(String paramID, String paramTitle, List<FilterItemOption> paramOptions)
	{
		this.paramID = paramID;
		this.paramTitle = paramTitle;
		this.paramOptions = paramOptions;
	}
	
	public void select(FilterItemOption opt)
	{
		chosenOption = opt;
	}
	
	public void unselect()
	{
		chosenOption = null;
	}
	
	public boolean hasChosen()
	{
		return chosenOption != null;
	}
	
	public FilterItemOption getChosen()
	{
		return chosenOption;
	}
	
	/**
	 * Returns the title, so adapters that call toString display the parameter title.
	 */
	@Override
	public String toString()
	{
		return paramTitle;
	}
	
	public static FilterItem parse(JSONObject jsonObject)
	{
		List<FilterItemOption> opts = new ArrayList<FilterItemOption>();
		// A missing paramOptions array gives an empty option list, never a null one.
		JSONArray optsarr = jsonObject.optJSONArray("paramOptions");
		
		if (optsarr != null)
		{
			for (int i = 0; i < optsarr.length(); i++)
				opts.add(FilterItemOption.parse(optsarr.optJSONObject(i)));
		}
		
		return new FilterItem(jsonObject.optString("paramID"), jsonObject.optString("paramTitle"), opts);
	}
}
