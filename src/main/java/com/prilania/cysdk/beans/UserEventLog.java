/*
 * Holds one user event record and turns it into a compact JSON string for upload. getData returns
 * that JSON, which combines the event fields with app, device and session values from BaseLog, the
 * uid from CYIO and the start page time from CYConfig. Every getter is read at serialization time,
 * so the values present when toString runs are the ones sent.
 */
package com.prilania.cysdk.beans;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.StringUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEventLog extends BaseLog {
	
	private String eventId;
	private String pageName;
	private String eventTime;
	private String expand;
	private String uid;
	
	private String url;
	/**
	 * The event time defaults to the construction moment in epoch milliseconds, stored as a
	 * decimal string. setEventTime can replace it.
	 */
	public UserEventLog() {
		this.eventTime = String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Reads the uid from CYIO and logs it on each call, instead of returning the stored field.
	 */
	public String getUid() {
		String uid = CYIO.getUid();
		LogUtil.i("CYIO", "===========================UserEventLog===uid = "+uid);
		return  uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getEventId() {
		return eventId;
	}
	public String getPageName() {
		return pageName;
	}
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	public String getEventTime() {
		return eventTime;
	}
	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}
	public String getExpand() {
		return expand;
	}
	public void setExpand(String expand) {
		this.expand = expand;
	}

	@Override
	public String getData() {
		return this.toString();
	}

	/**
	 * An empty url serializes as the literal "none", so the "ur" key is always present.
	 */
	public String getUrl() {
		return StringUitl.isEmpty(this.url) ? "none" : this.url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * If any put throws JSONException, the stack trace is printed and the keys added up to that
	 * point are still returned as the JSON string.
	 */
	@Override
	public synchronized String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("a", getAppId());
			json.put("b", getAppVersion());
			json.put("c", getChannelid());
			// uid
			json.put("d", getUid());
			json.put("e", getDeviceid());
			json.put("g", getOs());

			json.put("t1", getEventTime());
			json.put("pt", CYConfig.getInstance().getStartPageTime());
			json.put("v1", getEventId());

			json.put("x", getExpand());
			json.put("u", getSdkVersion());
			//启动会话ID
			json.put("s2", getSessionId());
			json.put("y4", getPageName());

			json.put("ur", getUrl());

			json.put("w2", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
