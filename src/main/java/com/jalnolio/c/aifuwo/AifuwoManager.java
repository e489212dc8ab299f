/*
 * Wraps the MeasureApi measuring module behind a lazily created singleton. Callers first
 * initialise the module with a Context, then start a drawing session for a house code or fetch a
 * house's space areas through a Callback. Starting a drawing takes three steps in order: it writes
 * the logged-in user into the LFB_CONFIG preferences, opens the drawing, and then sends a
 * statistics request through API whose outcome is only logged.
 */
package com.jalnolio.c.aifuwo;

import android.content.Context;

import com.teltedor.measure.app.Callback;
import com.teltedor.measure.app.MeasureApi;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.common.util.LogUtil;

public class AifuwoManager {

    private static AifuwoManager instance;


    /**
     * Synchronized, so two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized AifuwoManager getInstance() {
        if (instance == null) {
            instance = new AifuwoManager();
        }
        return instance;
    }

    /**
     * 初始化尺量api
     * @param context
     */
    public void initMeasureApi(Context context) {
        MeasureApi.measureInit(context);
    }

    /**
     * 开始画图
     * @param context
     * @param houseCodeId
     * @param work_order_id
     */
    public void startDraw(Context context, String houseCodeId, String work_order_id) {
        // The module reads its user from LFB_CONFIG: "userId" (charge lists, saved houses) and
        // "name" (制图人); the logged-in account is handed on first, "" when nobody is logged in.
        UserInfo account = AccountManager.getInstance().getAccount();
        // commit() writes synchronously, so the values are stored before MeasureApi.startDraw runs
        // and the module reads the current user, not one left from an earlier session.
        context.getSharedPreferences("LFB_CONFIG", Context.MODE_PRIVATE).edit()
                .putString("userId", account == null || account.userid == null ? "" : account.userid)
                .putString("name", account == null || account.nickname == null ? "" : account.nickname).commit();
        MeasureApi.startDraw(context, houseCodeId);
        // Sent after the drawing is requested; its callback only logs, so a failure here has no
        // effect on the drawing.
        getMeasureStatistics(AccountManager.getInstance().getUcode(), houseCodeId, work_order_id);
    }

    /**
     * 获取空间面积
     * @param houseId
     * @param callback
     */
    public void getHouseAreasData(String houseId, Callback<String> callback) {
        MeasureApi.getHouseAreasData(houseId, callback);
    }

    /**
     * 统计尺量点击数
     * @param ucode
     * @param house_num
     * @param work_order_id
     */
    private void getMeasureStatistics(String ucode, String house_num, String work_order_id) {
        // Epoch milliseconds as a decimal string, sent with each request.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Each outcome (success, server error or network error) is only written to the log;
        // nothing is retried or passed back to the caller.
        API.me().getMeasureStatistics(ucode, house_num, work_order_id, timestamp).go(new com.talmevan.engine.Callback<String>() {

            @Override
            public void onFinish(String result) {
                LogUtil.i("AifuwoManager", "success : " + result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.e("AifuwoManager", "Error: code = " + errorCode + " // msg = " + errorMsg);
            }

            @Override
            public void onNetworkError(boolean timeout) {
                LogUtil.e("AifuwoManager", "Error: timeout");
            }
        });
    }

}
