package hu.evveto.TVPaprika.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Programmes 
{
	public List<Programme> list;
	
	public Programmes()
	{
		list = new ArrayList<Programme>();
	}

	public static Programmes parse(JSONObject object)
	{
		Programmes ret = new Programmes();
		
		// Expects d.list in the response, and a missing one throws NullPointerException. Entries
		// keep the response order.
		JSONArray arr = object
						.optJSONObject("d")
						.optJSONArray("list");
		
		for (int i = 0; i < arr.length(); i++)
			ret.list.add(Programme.parseFromListResponse(arr.optJSONObject(i)));
		
		return ret;
	}
}
