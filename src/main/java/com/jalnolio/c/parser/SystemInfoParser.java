/*
 * Reads the app version check response into a Bundle: latest and current version, download link,
 * notes, contact tel, title and a force-update flag.
 */
package com.jalnolio.c.parser;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoParser extends SimpleParser<Bundle> {

    @Override
    public Bundle parseJSON(JSONObject json) throws JSONException {
        // Returns null when the response is invalid, so callers must check for null before reading
        // keys.
        Bundle bundle = null;
        if (super.isValidResponse(json)) {
            bundle = new Bundle();
            // data, ver, cver, download, body and force_update are required, and getX throws
            // JSONException if any is missing. tel and title default to empty strings.
            JSONObject data = json.getJSONObject("data");
            bundle.putString("latest_ver", data.getString("ver"));
            bundle.putInt("current_ver", data.getInt("cver"));
            bundle.putString("download_url", data.getString("download"));
            bundle.putString("descriptions", data.getString("body"));
            bundle.putString("tel", data.optString("tel"));
            bundle.putString("title", data.optString("title"));
            bundle.putBoolean("force_update", data.getBoolean("force_update"));
        }
        return bundle;
    }

}
