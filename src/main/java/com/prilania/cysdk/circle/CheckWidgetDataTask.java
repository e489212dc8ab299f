/*
 * Posts a widget data check to the selectEventChange endpoint under ConstFile.url_circle off the
 * main thread, then handles the reply on the main thread. On a 200 response whose JSON status is
 * 1000, the ShowTargetWindow shows its edit dialog with event type "elem", the view nodes given at
 * construction and the raw body. Any other status, including a missing one, is passed to checkFail
 * together with the body.
 */
package com.prilania.cysdk.circle;

import android.os.AsyncTask;
import android.util.Pair;

import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.HttpUtilManager;
import com.prilania.cysdk.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 检查控件数据，成功时显示编辑框
 */

public class CheckWidgetDataTask extends AsyncTask<String, Void, Pair> {

    private ShowTargetWindow editWin;
    /**
     * Passed unchanged to the edit dialog on status 1000 and read nowhere else.
     */
    private List<ViewNode> viewnodes;

    public CheckWidgetDataTask(ShowTargetWindow editWin, List<ViewNode> viewnodes) {
        this.editWin = editWin;
        this.viewnodes = viewnodes;
    }

    @Override
    protected Pair doInBackground(String... params) {
        Pair info = null;
        // With no params, no request is made and (0, empty body) is returned.
        if (params != null && params.length > 0) {
            String url = ConstFile.url_circle + "selectEventChange";
            HttpUtilManager manager = new HttpUtilManager();
            manager.setUrl(url)
                    .setType("POST")
                    .setData(params[0].getBytes());
            // onPostExecute casts the result to an int code and body bytes, so the Pair returned
            // here must hold those types.
            info = manager.prepareHttp().uploadIng();
        } else {
            info = new Pair(0, new byte[0]);
        }

        return info;
    }

    @Override
    protected void onPostExecute(Pair result) {
        try {
            String data = new String((byte[]) result.second);
            LogUtil.i("", "===================返回结果：" + result.first + "  , " + data);

            int respCode = (int) result.first;
            // A non-200 code, including the 0 from a call with no params, is logged, and neither
            // showEditWindowDialog nor checkFail is called.
            if (200 != respCode) {
                LogUtil.e("", "=======================返回的数据出现问题：" + "respCode = " + respCode + "---------respData = " + data);
            } else {//正常
                JSONObject json = new JSONObject(data);
                // A missing status stays empty, so it reaches the default branch and checkFail.
                String status = "";
                if (json.has("status")) {
                    status = json.getString("status");
                }
                LogUtil.i("", "===================返回的状态吗：" + status);
                switch (status) {
                    case "1000":
                        //显示编辑框
                        editWin.showEditWindowDialog("elem", viewnodes, data);
                        break;

                    default:
                        editWin.checkFail(data);
                        break;
                }
            }
        } catch (JSONException e) {
            // Unparseable JSON on a 200 reply is only printed, and checkFail is not called.
            e.printStackTrace();
        }
    }
}
