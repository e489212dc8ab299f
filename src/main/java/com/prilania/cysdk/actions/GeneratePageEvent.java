/*
 * Records a page view: the page's name, the page or title it came from, and the time it was
 * entered, written as JSON under the keys t, p, r and tm.
 */
package com.prilania.cysdk.actions;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面事件：当前页、上一页（或标题）和进入时间；页面日志由 PageChangeLogRunnable 上传
 */
public class GeneratePageEvent extends BaseEvent {

    private final String pageName;
    private final String refer;
    private final long time;

    public GeneratePageEvent(Activity act, String lastName, long time) {
        // The page name is the activity's full class name, such as
        // com.lorreno.demo.ui.listview.RecordListActivity.
        this(act.getClass().getName(), lastName, time);
    }

    public GeneratePageEvent(String pageName, String refer, long time) {
        this.pageName = pageName;
        this.refer = refer;
        this.time = time;
    }

    @Override
    public String eventProp2Json() {
        JSONObject json = new JSONObject();
        try {
            json.put("t", "page");
            json.put("p", pageName);
            // A null refer makes JSONObject drop the "r" key instead of writing null.
            json.put("r", refer);
            json.put("tm", time);
        } catch (JSONException e) {
            // On a JSON error the fields put so far are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
