/*
 * Base for circle check and save requests. getData writes the common app, platform, page, control
 * and name fields, then lets the subclass add its own through putFields. getParams flattens that
 * JSON into a string map for form upload. getImages exposes a mutable map that callers fill with
 * image bytes.
 */
package com.prilania.cysdk.beans;

import android.app.Activity;

import com.prilania.cysdk.collection.DeviceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈选检查 / 保存请求的参数：应用、页面、控件；getData 为请求体，getParams 与 getImages 用于表单上传
 */
public abstract class PageOrEleParam {

    protected String page;
    protected String control;
    private String name;
    private final Map<String, byte[]> images = new HashMap<>();

    protected PageOrEleParam(Activity act) {
        // The page is the activity's class name, captured once at construction; a null activity
        // gives an empty page.
        page = act == null ? "" : act.getClass().getName();
    }

    public void setControl(String control) {
        this.control = control;
    }

    /** 保存时用户输入的指标名称 */
    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getData() {
        JSONObject json = new JSONObject();
        try {
            // DeviceHelper must already be initialized, because its instance is used here without
            // a null check.
            json.put("appid", DeviceHelper.getInstance().getAppid());
            json.put("platform", "Android");
            json.put("page", page);
            // A missing control falls back to the page name, so page-level requests identify
            // themselves by the activity class.
            json.put("control", control == null ? page : control);
            json.putOpt("name", name);
            // Runs last, so a subclass key with the same name replaces the common one.
            putFields(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected abstract void putFields(JSONObject json) throws JSONException;

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        JSONObject json = getData();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // getData is rebuilt on every call. optString stringifies nested values, so a strategy
            // object arrives as its JSON text and numbers arrive as digits.
            params.put(key, json.optString(key));
        }
        return params;
    }

    public Map<String, byte[]> getImages() {
        // The live map is returned, so images added by callers belong to this request.
        return images;
    }
}
