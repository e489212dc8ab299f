/*
 * Holds the descriptive fields of a circled area and turns them into JSON. The same fields serve
 * both as recorded values and as match conditions.
 */
package com.prilania.cysdk.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈选区域的描述字段（attrs 为记录值，filter 为匹配条件）
 */
public class CircleAreaDetail implements Cloneable {

    public String domain;
    public String path;
    public String query;
    public String xpath;
    public String index;
    public String content;
    public String href;

    @Override
    public CircleAreaDetail clone() {
        try {
            // A shallow copy is enough because every field is an immutable String. The catch
            // cannot run, since the class implements Cloneable.
            return (CircleAreaDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so unset fields are absent from the JSON rather than written
        // as null.
        json.putOpt("domain", domain);
        json.putOpt("path", path);
        json.putOpt("query", query);
        json.putOpt("xpath", xpath);
        json.putOpt("index", index);
        json.putOpt("content", content);
        json.putOpt("href", href);
        return json;
    }
}
