/*
 * Builds a DecorationInfo from the response's data object, with one ProjectSummary for each
 * element of its projects array. The result is null when either the response or the projects array
 * fails the SimpleParser check. So any non-null result always has a non-null psList.
 */
package com.jalnolio.c.parser;

import com.jalnolio.c.model.DecorationInfo;
import com.jalnolio.c.model.ProjectSummary;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecorationInfoParser extends SimpleParser<DecorationInfo>
{	
	@Override
	public DecorationInfo parseJSON(JSONObject root) throws JSONException
	{
		DecorationInfo info = null;
		if(super.isValidResponse(root))
		{
			JSONObject data = root.optJSONObject("data");
			info = new DecorationInfo();
			info.userId = data.optString("userid");
			info.avatarUrl = data.optString("avatar");
			
			info.tel = data.optString("tel");
			info.psList = null;
			
			JSONArray projects = data.optJSONArray("projects");
			// The same validity check is reused on the array; if it fails, the partly built info
			// is dropped below.
			if(super.isValidResponse(projects))
			{
				info.psList = new ArrayList<ProjectSummary>();
				
				for (int i = 0; i < projects.length(); i++) 
				{
					// getJSONObject throws if an element is not an object, which ends the whole
					// parse.
					JSONObject obj = projects.getJSONObject(i);
					ProjectSummary ps = new ProjectSummary();
					ps.houseName = obj.optString("house_name");
					ps.houseAddr = obj.optString("house_addr");
					ps.progress = obj.optString("work_status");
					ps.projectId = obj.optString("project_id");
					// Only the integer 1 means true; a missing key gives 0, and a value such as 2
					// also gives false.
					ps.isShow = obj.optInt("is_show") == 1;
					ps.hasWork = obj.optInt("isWork") == 1;
					ps.hasContract = obj.optInt("is_contract") == 1;
					
					info.psList.add(ps);
				}
			}
			else
			{
				info = null;
			}
		
		}
		
		return info;
	}
}
