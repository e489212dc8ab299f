/*
 * Click and impression events for the selection page, made through two factories that fix the
 * type, and written out as compact JSON with the action name, time and one entry per element.
 */
package com.prilania.cysdk.actions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈选页面上的点击 / 展现动作
 */
public class ActionEvent extends BaseEvent {

    public String actName;
    public List<ActionStruct> actionStructs;
    public long curMills;
    /**
     * "clck" or "imp", fixed by the factory that made the event.
     */
    private final String type;

    private ActionEvent(String type) {
        this.type = type;
    }

    public static ActionEvent createClckclazzA() {
        return new ActionEvent("clck");
    }

    public static ActionEvent createImpclazzA() {
        return new ActionEvent("imp");
    }

    @Override
    public String eventProp2Json() {
        JSONObject json = new JSONObject();
        try {
            // Keys are short: t type, p action name, tm time, e elements.
            json.put("t", type);
            json.put("p", actName);
            json.put("tm", curMills);
            JSONArray arr = new JSONArray();
            // A null element list still writes "e" as an empty array.
            if (actionStructs != null) {
                for (ActionStruct s : actionStructs) {
                    // Each element becomes x xpath, v content, idx index and tm time.
                    arr.put(new JSONObject().put("x", s.xpath).put("v", s.content).put("idx", s.index).put("tm", s.curTime));
                }
            }
            json.put("e", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
