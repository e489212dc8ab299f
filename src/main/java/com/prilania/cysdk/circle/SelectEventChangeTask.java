/*
 * Sends the JSON string given as the first parameter as a POST body to the circle service's
 * "selectEventChange" endpoint on a background thread. On the main thread it logs the response
 * and, only for HTTP 200, passes the raw body to the bound EditWindowAq so it can recheck its line
 * chart.
 */
package com.prilania.cysdk.circle;

import android.os.AsyncTask;
import android.util.Pair;

import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.HttpUtilManager;
import com.prilania.cysdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

//修改选中圈事件
public class SelectEventChangeTask extends AsyncTask<String, Void, Pair> {
    private EditWindowAq editWin;

    /**
     * The edit window is held for the whole request and receives the response body in
     * onPostExecute.
     */
    public SelectEventChangeTask(EditWindowAq editWin) {
        this.editWin = editWin;
    }

    @Override
    protected Pair doInBackground(String... params) {

        // With no parameters it skips the network call and returns code 0 with an empty body, so
        // onPostExecute only logs the non-200 case and leaves the window untouched.
        if (params == null || params.length <= 0) {
            return new Pair(0, new byte[0]);
        }
        String url = ConstFile.url_circle + "selectEventChange";

        HttpUtilManager httpUtilManager = new HttpUtilManager();

        httpUtilManager.setUrl(url).setType("POST").setData(params[0].getBytes());
        Pair result = httpUtilManager.prepareHttp().uploadIng();
        return result;


    }

    @Override
    protected void onPostExecute(Pair result) {

        try {
            // The pair's second element is assumed to be a byte array, and it is decoded with the
            // platform default charset.
            String respData = new String((byte[]) result.second);
            LogUtil.i("", "===================返回结果：" + result.first + "  , " + respData);

            // The pair's first element is unboxed as the HTTP status code, so a non-Integer value
            // there would throw ClassCastException, which the JSONException catch does not handle.
            int respCode = (Integer) result.first;

            if (200 != respCode) {
                LogUtil.e("", "=======================返回的数据出现问题：respCode = " + respCode + "---------respData = " + respData);
            } else {
                // A body that is not valid JSON throws JSONException here, which is caught and
                // printed, so the window gets nothing.
                JSONObject tmp = new JSONObject(respData);
                String status = "";
                if (tmp.has("status")) {
                    status = tmp.getString("status");
                }
                LogUtil.i("", "===================返回的状态吗：" + status);
                if ("1000".equals(status)) {
                    editWin.reCheckLineChartData(respData);
                } else {
                    editWin.reCheckLineChartData(respData);
                }


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
