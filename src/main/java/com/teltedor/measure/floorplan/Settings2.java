/*
 * Holds drawing-wide settings: default wall height and thickness, scale, unit scale, version, a
 * background photo and a type code, with JSON round-tripping. The no-arg constructor takes the
 * wall defaults from MeasureConfig and reads the version through AppInfo with MeasureApi.mContext.
 */
package com.teltedor.measure.floorplan;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.util.AppInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘图本总体的参数设置
 */

public class Settings2 implements Serializable {

    /**
     * Defaults to MeasureConfig.ceilingHeight.
     */
    public float wallHeight;
    /**
     * 墙体厚度
     */
    public float wallLength;
    public float scale;
    /**
     * 版本
     */
    public String version;
    public String backgroundPhoto;

    public int type;
    /**
     * 单位
     */
    public float unitScale;

    public Settings2() {
        this.wallHeight = MeasureConfig.ceilingHeight;
        this.wallLength = MeasureConfig.wallThickness;
        this.scale = 1.0f;
        this.unitScale = 10.0f;
        this.version = AppInfo.getVersionName(MeasureApi.mContext);
        this.backgroundPhoto = "";
        this.type = 1;
    }

    /**
     * Missing numeric keys take the defaults of the no-arg constructor, while a missing type becomes
     * 0. For example, a record without "scale" gets 1.
     */
    public Settings2(String jsonString) {
        // A malformed string leaves every field at its Java default (0 or null), not at the no-arg
        // defaults.
        try {
            JSONObject json = new JSONObject(jsonString);
            this.wallHeight = (float) json.optDouble("wallHeight", MeasureConfig.ceilingHeight);
            this.wallLength = (float) json.optDouble("wallLength", MeasureConfig.wallThickness);
            this.scale = (float) json.optDouble("scale", 1.0f);
            // A missing version or backgroundPhoto reads as an empty string.
            this.version = json.optString("version");
            this.backgroundPhoto = json.optString("backgroundPhoto");
            this.type = json.optInt("type");
            this.unitScale = (float) json.optDouble("unitScale", 10.0f);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type parameter only chooses the output: 0 adds backgroundPhoto. It is separate from the
     * type field, which is always written.
     */
    public JSONObject toJSON(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("wallHeight", this.wallHeight);
            json.put("wallLength", this.wallLength);
            json.put("scale", this.scale);
            json.put("version", this.version);
            json.put("unitScale", this.unitScale);
            json.put("type", this.type);
            if (type == 0)
                json.put("backgroundPhoto", this.backgroundPhoto);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    @Override
    public String toString() {
        return "SettingModel{" +
                "wallHeight=" + wallHeight +
                ", wallLength=" + wallLength +
                ", scale=" + scale +
                ", version='" + version + '\'' +
                ", backgroundPhoto='" + backgroundPhoto + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
