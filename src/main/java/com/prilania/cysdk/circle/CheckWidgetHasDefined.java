/*
 * Asks the selectEventCheck endpoint under ConstFile.url_circle whether the selected widget is
 * already defined, then picks a dialog on the CircleTipWindow from the reply's status. The event
 * type, view nodes and event id given at construction are carried through to that dialog. A reply
 * is acted on only when its code is 200 and there is at least one view node. Status 1012 shows the
 * already-defined dialog with the data1 array, and 1000 shows an edit dialog, using the H5 version
 * when the first node is H5.
 */
package com.prilania.cysdk.circle;

import android.os.AsyncTask;
import android.util.Pair;

import com.prilania.cysdk.collection.ViewNode;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.HttpUtilManager;
import com.prilania.cysdk.utils.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 检查控件是否被定义过
 */

public class CheckWidgetHasDefined extends AsyncTask<String, Void, Pair> {

    private CircleTipWindow mCircleTip;
    /**
     * Passed only to the edit dialogs on status 1000.
     */
    private String mEventType;
    private List<ViewNode> mViewNodes;
    /**
     * Passed only to the already-defined dialog on status 1012.
     */
    private String eventId;

    public CheckWidgetHasDefined(CircleTipWindow circleTip, String eventType, List<ViewNode> viewNodes, String eventid) {
        mCircleTip = circleTip;
        mEventType = eventType;
        mViewNodes = viewNodes;
        eventId = eventid;
    }

    @Override
    protected Pair doInBackground(String... params) {
        Pair info = null;
        // With no params no request is made, and the returned (0, empty body) pair is only logged
        // as a bad code in onPostExecute.
        if (params != null && params.length > 0) {
            LogUtil.i("", "=======================CheckWidgetHasDefined" + "======" + "params = " + params[0]);
            String url = ConstFile.url_circle + "selectEventCheck";
            HttpUtilManager manager = new HttpUtilManager();
            manager.setUrl(url)
                    .setType("POST")
                    .setData(params[0].getBytes());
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
            LogUtil.i("", "===================查询结果：" + result.first + "  , " + data);

            int respCode = (int) result.first;
            if (200 != respCode) {
                LogUtil.e("", "=======================返回的数据出现问题：" + "respCode = " + respCode + "---------respData = " + data);
            } else {//正常
                JSONObject json = new JSONObject(data);
                String status = "";
                if (json.has("status")) {
                    status = json.getString("status");
                }

                // The status is read before this check, but a null or empty node list ends
                // handling with no dialog, because the switch below reads the first node.
                if (null == mViewNodes || mViewNodes.size() == 0) {
                    return;
                }

                ViewNode viewNode = mViewNodes.get(0);

                switch (status) {
                    case "1012"://圈选的已经定义过了
                        // A 1012 reply without data1 shows nothing.
                        if (json.has("data1")) {
                            JSONArray arr = json.getJSONArray("data1");
                            mCircleTip.showHasDefinedWindowDialog(mViewNodes, arr, eventId);
                        }
                        break;
                    case "1000"://未定义的
                        // The first node's isH5 alone decides which edit dialog opens for the
                        // whole list.
                        if (viewNode.isH5) {
                            mCircleTip.showH5ViewNodeEditWindowDialog(mEventType, mViewNodes, data);
                        } else {
                            mCircleTip.showEditWindowDialog(mEventType, mViewNodes, data);
                        }
                        // Any other status, including a missing one, leaves the switch without
                        // showing a dialog.
                        break;
                }
            }
        } catch (JSONException e) {
            // getJSONArray throws when data1 is not an array; that case, like bad JSON, is only
            // printed and no dialog is shown.
            e.printStackTrace();
        }

    }
}
