/*
 * Holds the filter parameters parsed from a filter-list response and writes the user's choices
 * into a search parameter map.
 */
package hu.evveto.TVPaprika.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filters 
{
	public List<FilterItem> filters;
	
	public Filters()
	{
		filters = new ArrayList<FilterItem>();
	}
	
	public static Filters parse(JSONObject jsonObject)
	{
		Filters filters = new Filters();
		
		// Requires the response to contain d.Params; optJSONObject returns null for a missing d,
		// so the call chain throws.
		JSONArray params = jsonObject
							.optJSONObject("d")
							.optJSONArray("Params");
		
		for (int i = 0; i < params.length(); i++)
		{
			JSONObject obj = params.optJSONObject(i);
			
			filters.filters.add(FilterItem.parse(obj));
		}
		
		return filters;
	}
	
	public void setSearchParams(Map<String, String> params)
	{
		// programmeid is always sent empty. Every filter gets a key, with an empty value when
		// unchosen, so the map always carries the full set. Example: a filter with paramID "x" and
		// chosen optionID "5" adds x=5.
		params.put("programmeid", "");
		
		for (FilterItem filter : filters)
		{
			if (filter.hasChosen())
				params.put(filter.paramID, filter.getChosen().optionID);
			else
				params.put(filter.paramID, "");
		}
	}
}
