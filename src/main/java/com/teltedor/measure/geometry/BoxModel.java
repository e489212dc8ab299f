package com.teltedor.measure.geometry;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.ui.helper.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A segment between two points. Equality ignores direction: A→B equals B→A.
 */
public class BoxModel {

    public PointF startPoint;
    public PointF endPoint;

    /**
     * The default instance has both ends at the origin, so it is a zero-length segment.
     */
    public BoxModel() {
        startPoint = new PointF(0f, 0f);
        endPoint = new PointF(0f, 0f);
    }

    public BoxModel(PointF spoint, PointF epoint) {
        this.startPoint = spoint;
        this.endPoint = epoint;
    }

    public JSONObject toJson() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("startPoint", CommonUtils.pointToJson(startPoint));
            jObject.put("endPoint", CommonUtils.pointToJson(endPoint));
            return jObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws JSONException, in which case callers get null.
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof BoxModel) {
            BoxModel line = (BoxModel) obj;
            return (startPoint.equals(line.startPoint) && endPoint.equals(line.endPoint))
                    || (endPoint.equals(line.startPoint) && startPoint.equals(line.endPoint));
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hashcode = startPoint.hashCode();
        hashcode = hashcode * 31 + endPoint.hashCode();
        return hashcode;
    }

    @Override
    public String toString() {
        return "CYLine{" +
                "startPoint=" + startPoint +
                ", endPoint=" + endPoint +
                '}';
    }
}
