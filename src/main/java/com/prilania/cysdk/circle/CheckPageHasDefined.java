/*
 * Posts a page check request off the main thread, then acts on the reply on the main thread
 * according to its status field. doInBackground sends params[0] to the selectPageCheck endpoint
 * under ConstFile.url_circle and returns an HTTP code and body pair. onPostExecute parses the body
 * as JSON only when the code is 200. Statuses 1011 and 1013 show the page-defined dialog on the
 * CircleTipWindow, 1000 opens a new EditWindowAq for the current activity, and any other status is
 * ignored. The isH5 flag given at construction is passed on to that edit window.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;

import com.prilania.cysdk.beans.CircleAreaInfo;
import com.prilania.cysdk.beans.TagStore;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.HttpUtilManager;
import com.prilania.cysdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:检查页面是否定义过
 */

public class CheckPageHasDefined extends AsyncTask<String, Void, Pair> {

    private CircleTipWindow mCircleTip;
    /**
     * Read only on the status 1000 path, where it is handed to the edit window.
     */
    private boolean isH5;

    public CheckPageHasDefined(CircleTipWindow circleTip, boolean isH5) {
        mCircleTip = circleTip;
        this.isH5 = isH5;
    }

    /**
     * params[0] is sent as the POST body to selectPageCheck. With no params, no request is made
     * and (0, empty body) is returned instead.
     */
    @Override
    protected Pair doInBackground(String... params) {
        Pair info = null;
        if (params != null && params.length > 0) {
            String url = ConstFile.url_circle + "selectPageCheck";
            LogUtil.i("", "===================圈选页面url ：" + url + "------params  = " + args2Str(params));
            HttpUtilManager manager = new HttpUtilManager();
            manager.setUrl(url)
                    .setType("POST")
                    .setData(params[0].getBytes());
            // onPostExecute casts first to int and second to byte[], so the Pair returned here
            // must hold those types.
            info = manager.prepareHttp().uploadIng();
        } else {
            info = new Pair(0, new byte[0]);
        }

        return info;
    }

    /**
     * Appends " , " after every param, the last one included, and is used only for the log line;
     * for example {"a"} gives "a , ".
     */
    private String args2Str(String[] args) {
        StringBuilder sb = new StringBuilder();
        for (String str : args) {
            sb.append(str + " , ");
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(Pair result) {

        try {
            // The body bytes are decoded with the platform default charset.
            String data = new String((byte[]) result.second);
            LogUtil.i("", "===================上传结果：" + result.first + "  , " + data);

            int respCode = (int) result.first;
            // Non-200 codes, including the (0, empty) pair from a call with no params, are only
            // logged.
            if (200 != respCode) {
                LogUtil.e("", "=======================返回的数据出现问题：" + "respCode = " + respCode + "---------respData = " + data);
            } else {//正常
                JSONObject json = new JSONObject(data);
                // A missing status stays empty and reaches the default branch, so nothing is
                // shown.
                String status = "";
                if (json.has("status")) {
                    status = json.getString("status");
                }

                switch (status) {
                    case "1011":
                    case "1013":///圈选的已经定义过了
                        showPageDefinedTarget(data);
                        break;
                    case "1000"://未定义的
                        showEditWindow(data, isH5);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON on a 200 reply is only printed, and no window is shown.
            e.printStackTrace();
        }

    }

    /**
     * Parses the body a second time to read name, image and control. optString yields an empty
     * string for a missing key, and the raw body is passed along with these values.
     */
    private void showPageDefinedTarget(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            LogUtil.e("", "====================解析json异常(page)" + e.getMessage());
            return;
        }
        String name = json.optString("name");
        String imagePath = json.optString("image");
        String control = json.optString("control");

        mCircleTip.showPageHasDefinedWindowDialog(data, name, imagePath, control);

    }

    /**
     * Opens the edit window only when the circle manager has an activity; otherwise the reply is
     * dropped. The page event is looked up in TagStore by package name and activity name, and it
     * is cloned before use whenever its id is set.
     */
    private void showEditWindow(String data, boolean isH5) {
        EditWindowAq editWindow = new EditWindowAq();
        Activity act = mCircleTip.getCircleManager().getActivity();
        if (act != null) {
            DeviceHelper deviceHelper = DeviceHelper.getInstance();

            CircleAreaInfo info = TagStore.getInstance().getPageEvent(deviceHelper.getPackageName(), deviceHelper.getActivityNameWithPs(act), null);
            if (info.id != null) {
                info = info.clone();
            }
            editWindow.initData(info, act, null);
            editWindow.setIsH5(isH5);
            editWindow.setLineChartData(data);

            // The tip window is hidden only after the edit dialog has been handed to the manager.
            mCircleTip.getCircleManager().showDialog(editWindow, EditWindowAq.class.getName());
            mCircleTip.setVisibility(View.GONE);
        }
    }
}
