/*
 * Central payment helper, used as a lazily created singleton. It launches WeChat payments through
 * the WeChat SDK once initWX has registered the app. It runs Alipay payments on a worker thread
 * and posts the outcome back through a Handler to open the payment result web screen. payByLink
 * asks the server for a hosted payment link. wxPay and aliPay park the caller's PayInfo in a field
 * that getPayInfo hands out once, the static endpoint strings are rewritten by the constructor
 * according to Config.test_server, and showProgressBar and dismissBar share one progress dialog
 * reference.
 */
package com.jalnolio.c.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.jalnolio.c.entity.PayLink;
import com.jalnolio.c.entity.ServiceParams;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.model.PayInfo;
import com.jalnolio.c.view.PayWebActivityV2;
import com.jalnolio.common.Config;
import com.jalnolio.common.util.PayResult;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付统一管理
 */
public class PayManager {
    /**
     * Checked with AndroidUtil.isAppInstalled before each payment; if the app is absent a toast is
     * shown and the payment method returns without storing payInfo.
     */
    public static final String ALI_PACKAGE_NAME = "com.eg.android.AlipayGphone";//支付宝 包名
    public static final String WX_PACKAGE_NAME = "com.tencent.mm";//微信 包名

    //合同路由 支付
    public static final String GO_ALI_WAY = "9";
    public static final String GO_WX_WAY = "10";

    /**
     * These initial values come from Config.WEB_SERVER_IP; the constructor reassigns every one, so
     * the test-server values only take effect once getInstance has been called.
     */
    public static String GO_PAY_LISTEN = Config.WEB_SERVER_IP + "sdkPay?";//服务器地址
    public static String PAY_RESULT_URL = Config.WEB_SERVER_IP + "SDKNotify/payResultPage?";//服务器地址
    public static String PAY_RESULT_SUCCESS = Config.WEB_SERVER_IP + "SDKNotify/success";//服务器地址
    public static String PAY_RESULT_ERROR = Config.WEB_SERVER_IP + "SDKNotify/failure";//服务器地址
    public static String PAY_RESULT_BACK_SHOP = Config.WEB_SERVER_IP + "SDKNotify/back2Shop";//服务器地址

    //vip 购买支付
    public static String VIP_PAY_SUCCESS = Config.WEB_SERVER_IP + "RushPay/chiefRushPaySuccess";//VIP支付成功地址
    public static String VIP_PAY_ERROR = Config.WEB_SERVER_IP + "RushPay/chiefRushPayError";//VIP支付失败地址



    /**
     * Set only by initWX; wxPay calls sendReq on it, so initWX must run before any WeChat payment.
     */
    private IWXAPI api;

    private static PayManager instance = null;
    /**
     * Created with the PayManager, so it is bound to the Looper of the thread that first calls
     * getInstance; aliPay posts its result through it.
     */
    private Handler handler = new Handler();
    /**
     * One-shot hand-off slot written by wxPay and aliPay and cleared by getPayInfo.
     */
    private PayInfo payInfo;

    private PayManager() {
        // Both branches assign the same seven fields, so every endpoint points at one server.
        if (!Config.test_server) {
            GO_PAY_LISTEN = Config.WEB_SERVER_IP + "sdkPay?";//服务器地址
            PAY_RESULT_URL =Config.WEB_SERVER_IP + "SDKNotify/payResultPage?";//服务器地址
            PAY_RESULT_SUCCESS = Config.WEB_SERVER_IP + "SDKNotify/success";//服务器地址
            PAY_RESULT_ERROR = Config.WEB_SERVER_IP + "SDKNotify/failure";//服务器地址
            PAY_RESULT_BACK_SHOP = Config.WEB_SERVER_IP + "SDKNotify/back2Shop";//服务器地址

            VIP_PAY_SUCCESS = Config.WEB_SERVER_IP + "RushPay/chiefRushPaySuccess";//VIP支付成功地址
            VIP_PAY_ERROR = Config.WEB_SERVER_IP + "RushPay/chiefRushPayError";//VIP支付失败地址
        }else{
            GO_PAY_LISTEN = "http://testmobile.example/sdkPay?";//服务器地址
            PAY_RESULT_URL ="http://testmobile.example/SDKNotify/payResultPage?";//服务器地址
            PAY_RESULT_SUCCESS = "http://testmobile.example/SDKNotify/success";//服务器地址
            PAY_RESULT_ERROR = "http://testmobile.example/SDKNotify/failure";//服务器地址
            PAY_RESULT_BACK_SHOP = "http://testmobile.example/SDKNotify/back2Shop";//服务器地址

            VIP_PAY_SUCCESS ="http://testmobile.example/RushPay/chiefRushPaySuccess";//VIP支付成功地址
            VIP_PAY_ERROR = "http://testmobile.example/RushPay/chiefRushPayError";//VIP支付失败地址
        }

    }


    /**
     * 获取单例
     */
    public static synchronized PayManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls still create a single
        // instance.
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public PayInfo getPayInfo(){
        // Read-and-clear: a second call returns null until another payment stores a PayInfo.
        PayInfo payInfo = this.payInfo;
        this.payInfo = null;
        return payInfo;
    }

    /**
     * 初始化微信
     */
    public void initWX(Activity context, String AppId) {
        api = WXAPIFactory.createWXAPI(context, null);
        // The registration result is only logged; a false value does not stop later wxPay calls.
        boolean isReg = api.registerApp(AppId);
        Log.e("x", "initWX      ==   " + isReg);
    }

    /**
     * 微信支付
     */
    public void wxPay(Activity context, String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign, final PayInfo payInfo) {
        if (!AndroidUtil.isAppInstalled(context, PayManager.WX_PACKAGE_NAME)) {
            ToastUtil.show("系统未安装微信");
            return;
        }
        // Stored before sendReq so the PayInfo can be fetched through getPayInfo after the request
        // has gone to WeChat.
        this.payInfo = payInfo;
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = "app data"; // optional
        api.sendReq(req);
    }

    /**
     * 支付宝支付
     */
    public void aliPay(final Activity context, final String payStr, final PayInfo payInfo) {
        if (!AndroidUtil.isAppInstalled(context, PayManager.ALI_PACKAGE_NAME)) {
            ToastUtil.show("系统未安装支付宝");
            return;
        }
        // Stored here as well, although the result callback below uses the captured payInfo
        // parameter directly.
        this.payInfo = payInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, which is why this runs on
                // payThread rather than on the caller's thread.
                PayTask alipay = new PayTask(context);
                final String result = alipay.pay(payStr, true);
                final PayResult payResult = new PayResult(result);
                Log.e("x", "pay   ===    " + result.toString());
                // Finishing the activity and starting the next screen are UI work, so they are
                // posted back to handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("x", "payResult.getResult()   ===    " + payResult.getResultStatus());
                        // Any other status, success or failure alike, closes the current activity
                        // and opens PayWebActivityV2 with the PayInfo.
                        if (!payResult.getResultStatus().equals("6001")) {//取消支付不跳回
                            context.finish();
                            PayWebActivityV2.showActivity(context,payInfo);
                        }
                    }
                });
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Parses a query-style string into a map: "a=1&b&c=x=y&a=2" yields {a=2}, because pieces
     * without exactly one '=' are skipped and a repeated key keeps its last value. Values are not
     * URL-decoded. Null or empty input returns an empty map, and the finally block returns the map
     * even if an exception occurs.
     */
    public Map<String, String> spiltParam(String link) {
        HashMap<String, String> resMap = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(link)) {
                String[] list = link.split("&");
                if (list != null) {
                    for (String aList : list) {
                        String[] item = aList.split("=");
                        if (item != null && item.length == 2) {
                            resMap.put(item[0], item[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return resMap;
        }
    }

    /**
     * Requires a logged-in account. Merges contractFund and serviceFee into the JSON from
     * object.toString(), asks the server for a payment link and opens it in PayWebActivityV2. The
     * progress dialog is shown first and dismissed on every exit path; the callback receives true
     * on success, the server's code and message on a server error, and (0, "") on any other
     * failure.
     */
    public void payByLink(final Activity act, Object object,List<ServiceParams> serviceFee, String contractFund, final Callback<Boolean> callback) {
        showProgressBar(act);
        UserInfo userInfo = AccountManager.getInstance().getAccount();
        if (null == userInfo) {
            dismissBar(act);
            if (callback != null) {
                callback.onError(0, "");
            }
            return;
        }

        String payParams = object.toString();
        try {
            JSONObject payObj = new JSONObject(object.toString());
            // "0" means no contract amount is written; any other string is sent as contract_fund.
            if (!contractFund.equals("0")) {
                payObj.put("contract_fund", contractFund);//设置写入合同的钱
            }
            if (null != serviceFee && serviceFee.size() > 0) {
                // Gson serializes the list and it is reparsed into an org.json JSONArray so it can
                // be nested inside payObj.
                Gson gson = new Gson();
                String addData = gson.toJson(serviceFee);
                JSONArray jsonArray = new JSONArray(addData);
                payObj.put("service_fee", jsonArray);//设置增项写入合同
            }
            payParams = payObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            dismissBar(act);
            if (callback != null) {
                callback.onError(0, "");
            }
            return;
        }
        API.me().cGetPayLink(userInfo.ucode, payParams).go(new Callback<PayLink>() {
            @Override
            public void onFinish(PayLink payLink) {
                dismissBar(act);
                Log.e("x", "payLink.pay_link    ==   " + payLink.pay_link);
                PayWebActivityV2.showActivity(act, payLink.pay_link, 1,1);
                if (callback != null) {
                    callback.onFinish(true);
                }
            }

            @Override
            public void onError(int code, String error) {
                dismissBar(act);
                ToastUtil.show(error);
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                dismissBar(act);
                ToastUtil.showError(timeout);
                if (callback != null) {
                    callback.onError(0, "");
                }
            }
        });
    }

    /**
     * Only one dialog is tracked at a time; showProgressBar dismisses the previous one before
     * creating a new one.
     */
    protected  NiftyProgressBar progressBar;

    /**
     * 显示loading进度对话框
     */
    private void showProgressBar(Activity act) {
        // Nothing is shown for a finishing activity, so dismissBar may later find progressBar
        // null.
        if (!act.isFinishing()) {
            dismissBar(act);
            progressBar = NiftyProgressBar.newInstance(act);
            if (null != progressBar && !progressBar.isShowing()) {
                progressBar.show();
            }
        }
    }


    /**
     * 隐藏loading对话框
     */
    public void dismissBar(Activity act) {
        // If the activity is already destroyed the dialog is not dismissed and only the reference
        // is dropped; either way progressBar ends up null.
        if (!act.isDestroyed() && progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
            progressBar = null;
        } else {
            if (progressBar != null) {
                progressBar = null;
            }
        }
    }

    public interface PayType {
        //支付类型
        /**
         * 合同支付
         */
        int CONTRACT = 1;

        /**
         * 设计支付
         */
        int DESIGN = 2;
    }

    public interface BackType {
        //返回按钮
        /**
         * 来源页
         */
        int FROM = 1;


        /**
         * 首页
         */
        int HOME = 2;

        /**
         * 测量定价页
         */
        int MEASURE_PRICE = 3;

        /**
         * 工单详情页
         */
        int WORK_ORDER = 4;


        /**
         * 合同详情页
         */
        int CONTRACT = 5;

    }
}
