/*
 * Background task that takes one CircleAreaInfo, logs it and yields an empty JSONArray. On the
 * main thread, that result goes to the edit window's line chart only if the task was not cancelled
 * and the window still exists.
 */
package com.prilania.cysdk.circle;

import android.os.AsyncTask;

import com.prilania.cysdk.beans.CircleAreaInfo;
import com.prilania.cysdk.utils.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

class GetLineChartDataByEle extends AsyncTask<CircleAreaInfo, Void, JSONArray> {

    /**
     * Weak reference, so a pending task does not keep the edit window alive; it may read null when
     * results arrive.
     */
    private WeakReference<EditWindowAq> editWindowRef ;

    public GetLineChartDataByEle(EditWindowAq editWindow){
        editWindowRef = new WeakReference<>(editWindow) ;
    }

    @Override
    protected JSONArray doInBackground(CircleAreaInfo... params) {
        // Only the first argument is used, so execute must be given at least one or this index
        // throws.
        CircleAreaInfo info = params[0];

        LogUtil.i("cydataIO.EditWindow", "fetch realtime data for " + info);

        // 任务完成时通过 onPostExecute 方法发送
        JSONArray arr = new JSONArray();

        return arr;
    }

    @Override
    protected void onPostExecute(JSONArray historyRealTime) {
        super.onPostExecute(historyRealTime);
        if (!this.isCancelled()) {
            EditWindowAq editWindow = editWindowRef.get();
            if (editWindow != null) {
                editWindow.showLinechartData(historyRealTime);
            }
        }
    }
}
