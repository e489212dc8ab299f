/*
 * Reads the response's data array into a list of maps, each holding the name and value strings of
 * one element. Returns null when the response or the array fails the SimpleParser check.
 */
package com.jalnolio.c.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContractParser extends SimpleParser<ArrayList<Map<String, String>>>
{
	@Override
	public ArrayList<Map<String, String>> parseJSON(JSONObject root) throws JSONException 
	{
		ArrayList<Map<String, String>> datas = null;
		if (super.isValidResponse(root)) 
		{
			// getJSONArray throws JSONException if data is missing or is not an array.
			JSONArray array = root.getJSONArray("data");
			datas = new ArrayList<Map<String, String>>();
			if(super.isValidResponse(array))
			{
				
				for (int i = 0; i < array.length(); i++) 
				{
					// Each map holds exactly the keys name and value; getString throws if either
					// is missing.
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", array.getJSONObject(i).getString("name"));
					map.put("value", array.getJSONObject(i).getString("value"));
					datas.add(map);
				}
			}
			else
			{
				datas = null;
			}
		}
		

		return datas;
	}
}
