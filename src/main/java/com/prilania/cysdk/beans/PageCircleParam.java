/*
 * Adds only the savePage flag to the common circle request fields; the flag defaults to false.
 */
package com.prilania.cysdk.beans;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面圈选参数：savePage 为 false 时表示新增页面
 */
public class PageCircleParam extends PageOrEleParam {

    private boolean savePage;

    public PageCircleParam(Activity act) {
        super(act);
    }

    public void setSavePage(boolean savePage) {
        this.savePage = savePage;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        // Written as a JSON boolean, so getParams turns it into "true" or "false".
        json.put("savePage", savePage);
    }
}
