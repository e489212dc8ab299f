/*
 * Holds one text annotation: its text, a type code, an index, a size and two points, one where the
 * text sits and one for the callout. It round-trips through JSON and gives a square hit area
 * around the text point for touch handling.
 */
package com.teltedor.measure.floorplan;

import android.graphics.RectF;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标注类
 */

public class TextLabel implements Serializable {
    /**
     * 名称
     */
    public String name;
    /**
     * 文字
     */
    public String textString;
    public int textModelType;
    /**
     * 文本标签，的尺寸
     */
    public int radius;
    public int index;// 序号
    /**
     * 文字所在点
     */
    public PointF textPoint;
    public PointF calloutPoint;

    /**
     * New labels get a generated UUID name and radius 20; textModelType stays 0.
     */
    public TextLabel() {
        this.textString = "";
        this.textPoint = new PointF(0, 0);
        this.calloutPoint = new PointF(0, 0);
        this.name = CommonUtils.generateUuid();
        radius = 20;
        index = 0;
    }

    public TextLabel(String jsonString) {
        JSONObject json;
        // A malformed string leaves every field null or 0, including textPoint, which touchBounds
        // dereferences.
        try {
            json = new JSONObject(jsonString);
            // Missing keys read as 0 or "", so a stored label without radius gets 0, not 20, and
            // one without name gets an empty name rather than a UUID.
            this.index = json.optInt("index");
            this.radius = json.optInt("radius");
            this.name = json.optString("name");
            this.textModelType = json.optInt("textModelType");
            this.textString = json.optString("textString");
            if (json.opt("textPoint") != null)
                this.textPoint = CommonUtils.parsePointF(json.opt("textPoint")
                        .toString());
            else
                this.textPoint = new PointF();

            if (json.opt("calloutPoint") != null)
                this.calloutPoint = CommonUtils.parsePointF(json.opt(
                        "calloutPoint").toString());
            else
                this.calloutPoint = new PointF();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", this.name);
            json.put("radius", this.radius);
            json.put("index", index);
            json.put("textModelType", textModelType);
            json.put("textString", this.textString);
            if (textPoint != null)
                json.put("textPoint", CommonUtils.pointToJson(textPoint));
            else
                json.put("textPoint", "");

            if (calloutPoint != null)
                json.put("calloutPoint", CommonUtils.pointToJson(calloutPoint));
            else
                json.put("calloutPoint", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * 获取该点的触屏范围矩形
     */
    public RectF touchBounds() {
        // Builds a square with a fixed half-size of 40 around textPoint, independent of radius:
        // textPoint (100, 50) gives left 60, top 10, right 140, bottom 90. textPoint must be
        // non-null.
        RectF r = new RectF();
        float tolerance = 40;
        r.left = textPoint.x - tolerance;
        r.top = textPoint.y - tolerance;
        r.right = textPoint.x + tolerance;
        r.bottom = textPoint.y + tolerance;
        return r;
    }
}
