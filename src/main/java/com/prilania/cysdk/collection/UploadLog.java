/*
 * Sends each log to the server or stores it in the local database, under a JSON key chosen by the
 * log's class. Every call runs under one static lock and starts by resetting the shared
 * isSpecialLog flag. Upload type 1, and the start and aidalog kinds, are sent immediately, with
 * failures and offline cases stored in DBAdapter. Upload type 2 always stores first, then queues a
 * history upload once the count reaches the configured threshold while online. The adapter getters
 * create their singletons lazily from the CYIO application context.
 */
package com.prilania.cysdk.collection;

import android.util.Pair;

import com.prilania.cysdk.appInfo.CheckPermission;
import com.prilania.cysdk.beans.Aidalog;
import com.prilania.cysdk.beans.BaseLog;
import com.prilania.cysdk.beans.Eventlog;
import com.prilania.cysdk.beans.ExceptionLog;
import com.prilania.cysdk.beans.PagePathLog;
import com.prilania.cysdk.beans.StartAppMsg;
import com.prilania.cysdk.beans.UserEventLog;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.network.HttpUtilManager;
import com.prilania.cysdk.network.HttpUtils;
import com.prilania.cysdk.runnable.UploadHistoryLogRunnable;
import com.prilania.cysdk.test.db.DBAdapterTest;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.NetWorkUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLog
{
    /**
     * Guards uploadLog and isSpecialLog. Network I/O happens while the lock is held, so concurrent
     * callers wait for it.
     */
    private static Object locker = new Object();
    private static boolean isSpecialLog = false;

    public static void uploadLog(BaseLog baseLog)
    {
        synchronized (locker)
        {
            isSpecialLog = false;
            HttpUtilManager httpUtilManager = new HttpUtilManager();
            httpUtilManager.IsZip(true);
            try
            {
                JSONObject mJsonObject = new JSONObject();
                JSONArray jsonArr = new JSONArray();
                jsonArr.put(baseLog.getData());
                String key = "";
                // StartAppMsg and Aidalog are the special kinds that bypass the upload-type policy
                // below.
                if (baseLog instanceof StartAppMsg)
                {
                    key = "client_start";
                    isSpecialLog = true;
                }
                else if (baseLog instanceof PagePathLog)
                {
                    key = "pagepath";
                }
                else if (baseLog instanceof Eventlog)
                {
                    key = "client_event";
                }
                else if (baseLog instanceof UserEventLog)
                {
                    key = "client_eventu";
                }
                else if (baseLog instanceof ExceptionLog)
                {
                    key = "abnormal";
                }
                else if (baseLog instanceof Aidalog)
                {
                    key = "aidalog";
                    isSpecialLog = true;
                }
                // The body has the shape {key: [data]}, for example {"pagepath": [data]} for a
                // PagePathLog, with one entry per call.
                mJsonObject.put(key, jsonArr);
                LogUtil.i("", "===============上传策略 : UploadType = " + CYConfig.getInstance().getUploadType() + "======uploadValue = " + CYConfig.getInstance().getUploadVal() + "-------historyLogCount = " + CYConfig.hisLogCount);
                LogUtil.i("", "===============上传的日志 = " + mJsonObject);
                // Type 1 or a special kind is sent now if network permission and connectivity
                // exist, and stored otherwise. A non-special log of any type other than 1 or 2 is
                // neither sent nor stored.
                if (CYConfig.getInstance().getUploadType() == 1 || isSpecialLog)
                {
                    byte[] data;
                    if (CheckPermission.HasNetWorkPermission() && NetWorkUtil.isNetworkConnected(DeviceHelper.getInstance().getApplicationContext()))
                    {
                        try
                        {
                            data = mJsonObject.toString().getBytes("UTF-8");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            data = mJsonObject.toString().getBytes();
                        }
                        httpUtilManager.setData(data);
                        HttpUtils mHttpUtils = httpUtilManager.prepareHttp();
                        Pair<Integer, byte[]> resultPair = mHttpUtils.uploadIng();
                        String res = new String(resultPair.second);
                        LogUtil.i("*******", "===========pair.first = " + resultPair.first + "----- pair.second = " + res);
                        // Any status other than 200 keeps the entry in the database under the same
                        // key.
                        if (resultPair.first != 200)
                        {
                            getDBAdapter().saveData2Db(key, true, baseLog.getData());
                        }
                        LogUtil.log2file("", baseLog.getData() + "-------上传实时日志-----" + (resultPair.first == 200 ? "成功" : "失败"), (resultPair.first == 200));
                    }
                    else
                    {
                        getDBAdapter().saveData2Db(key, true, baseLog.getData());
                    }
                    // After a special log is handled, ConstFile.isUploadLogInStart is cleared
                    // whether it was sent or stored.
                    if (isSpecialLog)
                    {
                        ConstFile.isUploadLogInStart = false;
                    }
                }
                else if (CYConfig.getInstance().getUploadType() == 2)
                {
                    getDBAdapter().saveData2Db(key, true, baseLog.getData());
                    // A count of 0 never triggers. For example, with uploadVal 20, a history count
                    // of 20 or more queues an upload when online.
                    if (CYConfig.hisLogCount != 0 && CYConfig.hisLogCount >= CYConfig.getInstance().getUploadVal())
                    {
                        // 有网时才上报之前的数据
                        if (CheckPermission.HasNetWorkPermission() && NetWorkUtil.isNetworkConnected(DeviceHelper.getInstance().getApplicationContext()))
                        {
                            LogUtil.i("", "========================按照条数上报历史日志");
                            ExecutorManager.add(new UploadHistoryLogRunnable(false));
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the singleton, initialising it from CYIO's application context when getInstance
     * first yields null.
     */
    static DBAdapter getDBAdapter()
    {
        DBAdapter mUtil = DBAdapter.getInstance();
        if (mUtil == null)
        {
            DBAdapter.init(CYIO.getInstance().getApplicationContext());
            mUtil = DBAdapter.getInstance();
        }
        return mUtil;
    }
    /**
     * Same lazy initialisation, applied to the test database adapter.
     */
    static DBAdapterTest getTestDBAdapter()
    {
        DBAdapterTest mUtil = DBAdapterTest.getInstance();
        if (mUtil == null)
        {
            DBAdapterTest.init(CYIO.getInstance().getApplicationContext());
            mUtil = DBAdapterTest.getInstance();
        }
        return mUtil;
    }
}
