/*
 * Uploads stored log rows from the DBAdapter in batches and deletes them once the server returns
 * 200. uploadHistory reads a batch and decides whether to send it. It builds the body with
 * getHistoryLog, posts it zipped through HttpUtilManager, and on success deletes rows by the ids
 * field that getHistoryLog filled in. It then calls itself for the next batch. The recursion stops
 * when no rows come back, the batch is not sent, the body is null or the status is not 200.
 */
package com.prilania.cysdk.runnable;

import android.util.Pair;

import com.prilania.cysdk.beans.HistoryLog;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.collection.DBAdapter;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.HttpUtilManager;
import com.prilania.cysdk.utils.LogUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadHistoryLogRunnable extends BaseRunnable {
    /**
     * When true, a batch is sent whatever its size or the configured upload type.
     */
    private boolean uploadAllLog = false;

    public UploadHistoryLogRunnable(boolean uploadAll) {
        uploadAllLog = uploadAll;
    }

    private void uploadHistory() {
        Pair<String, LinkedList<HistoryLog>> pair = getDBAdapter().checkEventInstant();
        if (pair == null) {
            LogUtil.i("", "==================没有查询到历史数据");
            return;
        }
        Integer.parseInt(String.valueOf(pair.first));
        LinkedList<HistoryLog> listHisLog = pair.second;
        int size = listHisLog.size();
        LogUtil.i("","==================查询到历史数据条数 == " + size);
        // A batch is sent when forced, when it reaches getUploadVal, or when the upload type is
        // anything but 2. For example, with type 2, a threshold of 50 and 30 rows, nothing is sent
        // and the rows wait for a later run.
        if (uploadAllLog || listHisLog.size() >= CYConfig.getInstance().getUploadVal() || CYConfig.getInstance().getUploadType() != 2) {
            JSONObject jsonObject = null;
            try {
                jsonObject = getHistoryLog(listHisLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                HttpUtilManager hum = new HttpUtilManager();
                LogUtil.i("", "================上传的历史日志= " + jsonObject.toString());
                hum.setData(jsonObject.toString().getBytes());
                hum.setType("POST");
                hum.IsZip(true);
                Pair<Integer, byte[]> pair2 = hum.prepareHttp().uploadIng();
                String str = new String(pair2.second);
                LogUtil.i("*******", "===========pair2.first = " + pair2.first + "----- pair2.second = " + str);
                // Rows are deleted only on status 200; any other status leaves them stored and
                // ends this run.
                if (pair2.first.intValue() == 200) {
                    // ids comes from the getHistoryLog call above, so it names exactly the rows
                    // that went into this body.
                    LogUtil.i("", "====================要删除的id  = ( " + ids.toString() + ")");
                    long res = getDBAdapter().deleteDataById(ids);
                    // The counter is clamped at zero: with 10 counted and 30 deleted it would
                    // reach -20, so it is reset to 0.
                    CYConfig.hisLogCount -= size;
                    if (CYConfig.hisLogCount < 0) {
                        CYConfig.hisLogCount = 0;
                    }
                    LogUtil.i("", "=================删除的数据量 = " + res);
                    // Recursion fetches the next batch, and each level stays on the stack until a
                    // stop condition is met.
                    uploadHistory();
                }
            }
        }

    }
    /**
     * getHistoryLog writes this field and the delete in uploadHistory reads it. It is shared per
     * instance, so the body must be built before the delete runs.
     */
    private String[] ids;

    /**
     * Groups rows into one JSON array per recognised event type, keyed by that type string, and
     * creates each array only when its type first appears. A null or empty list returns null and
     * leaves ids untouched. Every row's id goes into ids, including rows whose type matches none
     * of the six branches, so those rows are deleted with the batch without being sent.
     */
    private JSONObject getHistoryLog(LinkedList<HistoryLog> listHisLog) throws JSONException {
        JSONObject jsonObject = null;
        if ((listHisLog != null) && (listHisLog.size() != 0)) {
            ids = new String[listHisLog.size()];
            jsonObject = new JSONObject();
            JSONArray jsonStart = null;
            JSONArray jsonPage = null;
            JSONArray jsonEvent = null;
            JSONArray jsonUserEvent = null;
            JSONArray jsonAbnormal = null;
            JSONArray jsonAids = null;

            for (int i = 0; i < listHisLog.size(); i++) {
                ids[i] = ("" + listHisLog.get(i).get_id());
                if ("client_start".equals(((HistoryLog)listHisLog.get(i)).getEventType())) {
                    if (jsonStart == null) {
                        jsonStart = new JSONArray();
                        jsonObject.put(((HistoryLog)listHisLog.get(i)).getEventType(), jsonStart);
                    }
                    jsonStart.put(((HistoryLog)listHisLog.get(i)).getData());
                } else if ("pagepath".equals(((HistoryLog)listHisLog.get(i)).getEventType())) {
                    if (jsonPage == null) {
                        jsonPage = new JSONArray();
                        jsonObject.put(((HistoryLog)listHisLog.get(i)).getEventType(), jsonPage);
                    }
                    jsonPage.put(((HistoryLog)listHisLog.get(i)).getData());
                } else if ("client_event".equals(((HistoryLog)listHisLog.get(i)).getEventType())) {
                    if (jsonEvent == null) {
                        jsonEvent = new JSONArray();
                        jsonObject.put(((HistoryLog)listHisLog.get(i)).getEventType(), jsonEvent);
                    }
                    jsonEvent.put(((HistoryLog)listHisLog.get(i)).getData());
                } else if ("client_eventu".equals(((HistoryLog)listHisLog.get(i)).getEventType())) {
                    if (jsonUserEvent == null) {
                        jsonUserEvent = new JSONArray();
                        jsonObject.put(((HistoryLog)listHisLog.get(i)).getEventType(), jsonUserEvent);
                    }
                    jsonUserEvent.put(((HistoryLog)listHisLog.get(i)).getData());
                } else if ("abnormal".equals(((HistoryLog)listHisLog.get(i)).getEventType())) {
                    if (jsonAbnormal == null) {
                        jsonAbnormal = new JSONArray();
                        jsonObject.put(((HistoryLog)listHisLog.get(i)).getEventType(), jsonAbnormal);
                    }
                    jsonAbnormal.put(((HistoryLog)listHisLog.get(i)).getData());
                } else if ("aidalog".equals(((HistoryLog)listHisLog.get(i)).getEventType())) {
                    if (jsonAids == null) {
                        jsonAids = new JSONArray();
                        jsonObject.put(((HistoryLog)listHisLog.get(i)).getEventType(), jsonAids);
                    }
                    jsonAids.put(((HistoryLog)listHisLog.get(i)).getData());
                }
            }
        }
        return jsonObject;
    }

    /**
     * Initialises the DBAdapter singleton with the application context the first time it is found
     * unset.
     */
    private DBAdapter getDBAdapter() {
        DBAdapter mDBAdapter = DBAdapter.getInstance();
        if (mDBAdapter == null) {
            DBAdapter.init(CYIO.getInstance().getApplicationContext());
            mDBAdapter = DBAdapter.getInstance();
        }
        return mDBAdapter;
    }

    @Override
    public void doRun () {
        // Uses a class-wide lock so that separately queued instances never read and delete rows at
        // the same time.
        synchronized (UploadHistoryLogRunnable.class) {
            // While ConstFile.isUploadLogInStart is set, the run does nothing.
            if (!ConstFile.isUploadLogInStart) {
                uploadHistory();
            }
        }
    }
}
