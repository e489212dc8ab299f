/*
 * Represents a segment as a start point and an end point. The segment can be exported to JSON, and
 * its equality and hashing ignore which end comes first.
 */
package com.teltedor.measure.util.geometry;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.ui.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxModel {

    public PointF start;
    public PointF end;

    public BoxModel() {
        start = new PointF(0f, 0f);
        end = new PointF(0f, 0f);
    }

    public BoxModel(PointF spoint, PointF epoint) {
        this.start = spoint;
        this.end = epoint;
    }

    /**
     * Returns null instead of throwing when a JSONException occurs, so callers must check the
     * result.
     */
    public JSONObject toJson() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("startPoint", CommonUtils.pointToJson(start));
            jObject.put("endPoint", CommonUtils.pointToJson(end));
            return jObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof BoxModel) {
            BoxModel line = (BoxModel) obj;
            return (start.equals(line.start) && end.equals(line.end))
                    || (end.equals(line.start) && start.equals(line.end));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Summing the two point hashes makes the hash independent of direction, so it agrees with
        // equals for reversed segments.
        int hashcode = start.hashCode();
        hashcode = hashcode + end.hashCode();
        return hashcode;
    }

    @Override
    public String toString() {
        return "CYLine{" +
                "startPoint=" + start +
                ", endPoint=" + end +
                '}';
    }
}
