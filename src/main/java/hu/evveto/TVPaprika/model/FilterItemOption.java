/*
 * One selectable filter value: an ID sent in requests and a title shown to users, parsed from a
 * JSON object.
 */
package hu.evveto.TVPaprika.model;

import org.json.JSONObject;

public class FilterItemOption 
{
	public String optionID;
	public String optionTitle;
	
	/**
	 * Adapters that call toString display the option title.
	 */
	@Override
	public String toString()
	{
		return optionTitle;
	}
	
	public static FilterItemOption parse(JSONObject jsonObject)
	{
		FilterItemOption option = new FilterItemOption();
		
		option.optionID = jsonObject.optString("optionID");
		option.optionTitle = jsonObject.optString("optionTitle");
		
		return option;
	}
}
