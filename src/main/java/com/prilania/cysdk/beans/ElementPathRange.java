/*
 * Serializes a domain, a page path, an element xpath list and a range into one JSON string through
 * toString.
 */
package com.prilania.cysdk.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementPathRange {
	String domain;
	String path;
	ArrayList xpath;
	String range;
	public ElementPathRange(String domain,String path,ArrayList xpath,String range){
		this.domain=domain;
		this.path=path;
		this.xpath=xpath;
		this.range=range;
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("domain", domain);
			jsonObject.put("path",  path);
			// Each list item becomes one array element. A JSONException is swallowed, leaving the
			// keys that were put before it.
			jsonObject.put( "xpath",new JSONArray( xpath ));
			jsonObject.put( "range",range );
		} catch (JSONException e) {
		}
		return jsonObject.toString();
	}
}
