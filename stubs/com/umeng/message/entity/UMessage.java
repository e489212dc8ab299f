// Stand-in for Umeng push's message (com.umeng.message.entity.UMessage): the JSON of one push
// message, with its "custom" text.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String msg_id;
    public String display_type;
    public String custom;
    private final JSONObject raw;

    /** Reads a message of the form {"msg_id":..,"display_type":..,"body":{"custom":..}}. */
    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type", DISPLAY_TYPE_CUSTOM);
        JSONObject body = json.optJSONObject("body");
        custom = body != null ? body.optString("custom", null) : json.optString("custom", null);
    }

    public JSONObject getRaw() {
        return raw;
    }
}
