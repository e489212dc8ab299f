/*
 * Represents one circle configuration: event type, platform, and two detail objects. It offers a
 * deep copy and JSON output. It also compares entries in two ways: by id, or by event type plus
 * the filter's domain, path and query.
 */
package com.prilania.cysdk.beans;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条入圈配置：事件类型、平台、记录值 attrs 与匹配条件 filter
 */
public class CircleAreaInfo implements Cloneable {

    public String id;
    public String eventType;
    public String platform;
    public CircleAreaDetail attrs;
    public CircleAreaDetail filter;

    @Override
    public CircleAreaInfo clone() {
        try {
            CircleAreaInfo info = (CircleAreaInfo) super.clone();
            // The details are cloned too, so editing the copy's attrs or filter leaves the
            // original unchanged.
            info.attrs = attrs == null ? null : attrs.clone();
            info.filter = filter == null ? null : filter.clone();
            return info;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", id);
            // A null id is skipped by putOpt, and put with a null value removes the key, so a null
            // eventType or platform is also absent.
            json.put("eventType", eventType);
            json.put("platform", platform);
            if (attrs != null) json.put("attrs", attrs.toJson());
            if (filter != null) json.put("filter", filter.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 同一条配置（id 相同） */
    public boolean equal(CircleAreaInfo other) {
        // Entries without an id never count as equal, even when both ids are null.
        return other != null && id != null && TextUtils.equals(id, other.id);
    }

    /** 匹配条件相同：类型、域、路径与查询 */
    public boolean checkEqual(CircleAreaInfo other) {
        // Each string is compared null-safely, but both filters must exist. xpath, index, content
        // and href are not compared, so two entries for different elements on the same page can
        // match.
        return other != null && TextUtils.equals(eventType, other.eventType)
                && filter != null && other.filter != null
                && TextUtils.equals(filter.domain, other.filter.domain)
                && TextUtils.equals(filter.path, other.filter.path)
                && TextUtils.equals(filter.query, other.filter.query);
    }
}
