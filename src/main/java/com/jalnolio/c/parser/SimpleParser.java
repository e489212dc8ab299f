/*
 * Base for parsers that turn a JSON response into a T, with shared checks for whether a response
 * carries usable data.
 */
package com.jalnolio.c.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleParser<T> {

    public abstract T parseJSON(JSONObject json) throws JSONException;

    public boolean isValidResponse(JSONObject json) throws JSONException {
        // A null object or a result of 0 is invalid. getInt throws JSONException when result is
        // missing or not a number.
        if (json == null || json.getInt("result") == 0) {
            return false;
        }
        return true;
    }

    public boolean isValidResponse(JSONArray json) throws JSONException {
        if (json == null || json.length() <= 0) {
            return false;
        }
        return true;
    }
}
