/*
 * Holds one named point with an x/y position, z offset, type, rotation and visibility, and
 * converts it to and from JSON. Identity is the name alone. equals and hashCode ignore every
 * coordinate, so two corners with the same name match in lists and hash sets wherever they sit.
 */
package com.teltedor.measure.floorplan;

import com.teltedor.measure.bean.PointF;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CornerPoint implements Serializable {
    public float posX;
    public float posY;
    public float zOffset;
    public String name;
    public int type;
    public float rotation;
    public boolean visible;

    public CornerPoint() {
        this.posX = 0;
        this.posY = 0;
        this.name = "";
        this.type = 0;
    }

    /**
     * type, zOffset, rotation and visible keep their defaults of 0, 0, 0 and false.
     */
    public CornerPoint(float mX, float mY) {
        this.posX = mX;
        this.posY = mY;
        this.name = "";
    }

    /**
     * Only x, y, name and type are read. Through org.json's opt defaults, missing keys give NaN
     * coordinates, an empty name and type 0. If the string does not parse, every field keeps its
     * Java default.
     */
    public CornerPoint(String jsonString) {
        try {
            JSONObject cornerJson = new JSONObject(jsonString);
            this.posX = (float) cornerJson.optDouble("x");
            this.posY = (float) cornerJson.optDouble("y");
            this.name = cornerJson.optString("name");
            this.type = cornerJson.optInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CornerPoint copy() {
        CornerPoint cornerPoint = new CornerPoint();

        cornerPoint.posX = this.posX;
        cornerPoint.posY = this.posY;
        cornerPoint.type = this.type;
        cornerPoint.zOffset = this.zOffset;
        cornerPoint.rotation = this.rotation;
        cornerPoint.visible = this.visible;
        cornerPoint.name = this.name;
        return cornerPoint;
    }

    /**
     * A flag of 0 adds type, and any other flag writes only x, y and name. zOffset, rotation and
     * visible are never written. The result is null if a put throws, which org.json does for NaN
     * or infinite coordinates such as the constructor's defaults for missing keys.
     */
    public JSONObject toJson(int flag) {
        JSONObject cornresJson = new JSONObject();
        try {
            cornresJson.put("x", this.posX);
            cornresJson.put("y", this.posY);
            cornresJson.put("name", this.name);
            if (flag == 0) {
                cornresJson.put("type", this.type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cornresJson = null;

        }
        return cornresJson;
    }

    public PointF toPointF(){
        return new PointF(this.posX,this.posY);
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (null != o) {
            if (this == o) {
                isEqual = true;
            } else {
                if (o instanceof CornerPoint) {
                    CornerPoint cp = (CornerPoint) o;
                    isEqual = cp.name.equals(this.name);
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, in step with equals, which compares the name alone.
        return name == null ? 0 : name.hashCode();
    }

}
