/*
 * Holds a screenshot region's left, top, width and height, together with target and viewport, all
 * as strings. It converts to and from a JSONObject under the keys x, y, w, h, target and viewport,
 * and to and from a Parcel through ImageCreator.
 */
package com.prilania.cysdk.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片的属性相关参数
 */
public class ScreenshotParcelable implements Parcelable {
    public String left;
    public String top;
    public String width;
    public String height;
    public String target;
    public String viewport;

    public JSONObject toJson(){
        JSONObject jsonObj = new JSONObject();
        try {
            // put with a null value removes the key, so a null field is absent from the result.
            jsonObj.put("x",left);
            jsonObj.put("y",top);
            jsonObj.put("w",width);
            jsonObj.put("h",height);
            jsonObj.put("target",target);
            jsonObj.put("viewport",viewport);
        } catch (JSONException e) {
        }
        return jsonObj;
    }
    /**
     * getString throws on a missing key, and the catch stops filling there: with no "w", left and
     * top are set while width, height, target and viewport stay null.
     */
    public static ScreenshotParcelable json2bean(JSONObject obj){
        ScreenshotParcelable imageRestore = new ScreenshotParcelable();
        try {
            imageRestore.left = obj.getString("x");
            imageRestore.top = obj.getString("y");
            imageRestore.width = obj.getString("w");
            imageRestore.height = obj.getString("h");
            imageRestore.target = obj.getString("target");
            imageRestore.viewport = obj.getString("viewport");
        } catch (JSONException e) {
        }
        return imageRestore;
    }


    public static final android.os.Parcelable.Creator CREATOR = new ImageCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor; reordering either side
     * scrambles the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.left);
        dest.writeString(this.top);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.target);
        dest.writeString(this.viewport);
    }

    public ScreenshotParcelable() {
    }

    protected ScreenshotParcelable(Parcel in) {
        this.left = in.readString();
        this.top = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.target = in.readString();
        this.viewport = in.readString();
    }
}
