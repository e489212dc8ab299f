/*
 * Adds element-specific fields to the shared circle request: the action code, the element's index
 * id and widget path, an optional text strategy and the element's bounds. PageOrEleParam.getData
 * calls putFields after writing the common fields.
 */
package com.prilania.cysdk.beans;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 元素圈选参数：howdo 1 为检查是否定义过，2 为查询已定义元素的数据
 */
public class EleCircleParam extends PageOrEleParam {

    public int x, y, width, height;
    public String type;
    private int howDO;
    private String indexid;
    private String widgets;
    private Strategy strategy;

    public EleCircleParam(Activity act) {
        super(act);
    }

    public void setHowDO(int howDO) {
        this.howDO = howDO;
    }

    public void setIndexid(String indexid) {
        this.indexid = indexid;
    }

    public void setWidgets(String widgets) {
        this.widgets = widgets;
    }

    /** 保存时的文本限制策略 */
    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("howdo", howDO);
        json.putOpt("indexid", indexid);
        json.putOpt("widgets", widgets);
        json.putOpt("type", type);
        if (strategy != null) {
            // The strategy is nested as an object, with charopen and level sent as strings. For
            // example, charopen true and level 2 give "1" and "2". A null value is dropped.
            json.put("strategy", new JSONObject().put("charopen", strategy.isCharopen() ? "1" : "0")
                    .putOpt("value", strategy.getValue()).put("level", String.valueOf(strategy.getLevel())));
        }
        // Bounds are always written, as 0 when never set.
        json.put("x", x).put("y", y).put("width", width).put("height", height);
    }
}
