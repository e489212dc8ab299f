/*
 * Keeps the signed-in account. Each login or registration request hands the server's raw JSON to
 * doLogin, which stores it in the "AccountInfo" preferences under "AccountV2", keeps the parsed
 * UserInfo in memory and starts the IM engine, reminders and message state. getAccount re-parses
 * the stored JSON on every call, while getUcode reads the in-memory copy and falls back to
 * storage, and hasLogin depends on that ucode. Weibo sign-in runs SSO authorization, fetches the
 * user profile, merges the authorization values into it and sends the result to the server login.
 * logout empties the stored account before dropping the cached copy, then stops the services
 * doLogin started; init registers an IM error handler that forces such a logout.
 */
package com.jalnolio.c.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;
import com.jalnolio.c.entity.EvaluateLabelAllList;
import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.db.SQLiteDBHelper;
import com.jalnolio.c.service.RemindRunner;
import com.jalnolio.c.util.ResultHandlerUtil;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.common.Config;
import com.jalnolio.common.Protocols;
import com.jalnolio.common.TaskUtil;
import com.jalnolio.common.im.IMEngine;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.MD5Util;
import com.jalnolio.hive.util.TimeUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.CacheManager;
import com.talmevan.engine.Callback;
import com.talmevan.engine.UICallbackProxy;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repository of account information
 */
public class AccountManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AccountManager INSTANCE;
    /**
     * Held while getAccount and setAccountHasPWD read the stored account JSON, so the has_pwd
     * rewrite and a read do not interleave.
     */
    private ReentrantLock accountLock = new ReentrantLock();
    /**
     * In-memory copy of the logged-in user: set by doLogin, filled lazily from storage by getUcode
     * and set to null by logout.
     */
    private UserInfo tempAccount;

    public static AccountManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountManager();
        }
        return INSTANCE;
    }

    /**
     * Logs by乐居and password。
     * 
     * @param mobile
     *            the number
     * @param password
     *            the password
     * @param callback
     *            the callback
     */

    public void lejuLogin(final String mobile, String password, final String place, final Callback<UserInfo> callback) {
        // The push registration id and device token go along with the credentials, and the
        // password is sent only in its encodePassword form.
        final String umengToken = PushNotifyManager.INSTANCE.mPushAgent.getRegistrationId();
        API.me().lejuLogin(mobile, encodePassword(password), CC.getDeviceToken(), umengToken,place)
                .go(new Callback.PrepareCallback<UserInfo>() {
                    @Override
                    public boolean prepare(String jsonString, UserInfo userInfo) {
                        // The raw JSON string, not the parsed object, is what doLogin stores, so
                        // getAccount can rebuild the same UserInfo later; the number is saved
                        // first.
                        setMobile(mobile);
                        doLogin(jsonString, userInfo,false);
                        return true;
                    }

                    @Override
                    public void onFinish(final UserInfo userInfo) {
                        // Results are forwarded only when a callback was given; with a null
                        // callback the login still stores the account but reports nothing.
                        if (callback != null)
                            callback.onFinish(userInfo);
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        if (callback != null)
                            callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onNetworkError(boolean isTimeout) {
                        if (callback != null)
                            callback.onNetworkError(isTimeout);
                    }
                });
    }

    /**
     * Logs by乐居and Verification code
     * 
     * @param mobile
     *            the number
     * @param smsCode
     *            the check code
     * @param callback
     *            the callback
     */
    public void lejuSMSLogin(final String mobile, String smsCode, final String place, final Callback<UserInfo> callback) {
        String umengToken = PushNotifyManager.INSTANCE.mPushAgent.getRegistrationId();
        API.me().lejuSMSLogin(mobile, smsCode, CC.getDeviceToken(), umengToken,place)
                .go(new Callback.PrepareCallback<UserInfo>() {
                    @Override
                    public boolean prepare(String jsonString, UserInfo userInfo) {
                        // Same storage path as the password login; false records that this was not
                        // a Weibo sign-in.
                        setMobile(mobile);
                        doLogin(jsonString, userInfo,false);
                        return true;
                    }

                    @Override
                    public void onFinish(UserInfo userInfo) {
                        if (callback != null)
                            callback.onFinish(userInfo);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null)
                            callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onNetworkError(boolean isTimeout) {
                        if (callback != null)
                            callback.onNetworkError(isTimeout);
                    }
                });
    }

    /**
     * sina weibo
     * 
     * @param activity
     * @param place
     * @param listener
     * @return the SSO handler used for authorization
     */
    public SsoHandler weiboLogin(final Activity activity,final String place ,final Callback<UserInfo> listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        final SsoHandler mSsoHandler = new SsoHandler(activity, new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // The listener is wrapped in a dynamic proxy built from its class's interfaces and handed
        // a main-looper Handler; getInterfaces lists only interfaces that class declares itself,
        // so the cast needs the listener's own class to name Callback directly.
        final Callback<UserInfo> uiCallback = (Callback<UserInfo>) Proxy.newProxyInstance(listener.getClass()
                .getClassLoader(), listener.getClass().getInterfaces(), new UICallbackProxy(listener, handler));
        // A successful authorization continues to the profile lookup; an exception and a cancel
        // both end in onError with code -1 and a message, so the caller has one error path.
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                getWeiboInfo(activity, values, uiCallback,place);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                uiCallback.onError(-1, "登陆异常");
            }

            @Override
            public void onCancel() {
                uiCallback.onError(-1, "取消登陆");
            }
        });
        // Returned so the caller keeps the handler running this authorization.
        return mSsoHandler;
    }

    /**
     * 获取sina用户详细信息
     * 
     */
    private void getWeiboInfo(final Context context, final Bundle values, final Callback<UserInfo> callback,final String place) {
        // Rebuilds the token from the authorization bundle; its uid and token drive the profile
        // request in show.
        final Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        mAccessToken.getPhoneNum();
        show("YOUR_WEIBO_APP_KEY",mAccessToken, new RequestListener() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Every authorization value is copied into the profile JSON and replaces any
                    // profile field of the same key, so the server gets profile and credentials in
                    // one object.
                    Set<String> keys = values.keySet();
                    for (String key : keys) {
                        json.put(key, values.getString(key));
                    }
                    // Goes to the private overload that takes the merged JSON string.
                    weiboLogin(context, json.toString(),place, callback);
                } catch (JSONException e) {
                    // A response that is not a JSON object ends in the same -1 error as a Weibo
                    // exception.
                    callback.onError(-1, "登陆异常");
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                callback.onError(-1, "登陆异常");
            }
        });
    }

    /**
     * Requests the weibo user's profile
     */
    private void show(String appKey, Oauth2AccessToken accessToken, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        params.put("uid", accessToken.getUid());
        String url = "https://api.weibo.com/2/users/show.json";
        // The request is sent only when both token and listener exist; otherwise the error is only
        // logged and no callback runs.
        if (accessToken != null && listener != null) {
            params.put("access_token", accessToken.getToken());
            // Runs as an asynchronous GET, and the outcome arrives in the listener's onComplete or
            // onWeiboException.
            new AsyncWeiboRunner(App.getContext()).requestAsync(url, params, "GET", listener);
        } else {
            LogUtil.e("Wei", "Argument error!");
        }
    }

    /**
     * sina auth login，loop
     * 
     * @param context
     * @param weiboParam
     * @param listener
     */
    private void weiboLogin(final Context context, String weiboParam, final String place,final Callback<UserInfo> listener) {
        final String umengToken = PushNotifyManager.INSTANCE.mPushAgent.getRegistrationId();
        API.me().weiboLogin(weiboParam, CC.getDeviceToken(), umengToken,place)
                .go(new Callback.PrepareCallback<UserInfo>() {
                    @Override
                    public boolean prepare(String jsonString, UserInfo userInfo) {
                        System.out.print("DDAIAPI.me().weiboLogin prepare");
                        // true stores LoginFrom as true and signs in analytics under the SinaWB
                        // provider.
                        doLogin(jsonString, userInfo,true);
                        return true;
                    }

                    @Override
                    public void onFinish(UserInfo userInfo) {
                        System.out.print("DDAIAPI.me().weiboLogin onFinish");
                        if (listener != null)
                            listener.onFinish(userInfo);
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        if (listener != null)
                            listener.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onNetworkError(boolean isTimeout) {
                        if (listener != null)
                            listener.onNetworkError(isTimeout);
                    }
                });
    }

    /**
     * Register by乐居
     * 
     * @param mobile
     * @param password
     * @param smsCode
     */

    public void lejuRegister(final String mobile, final String password, String smsCode,
            final Callback<UserInfo> callback) {
        String umengToken = PushNotifyManager.INSTANCE.mPushAgent.getRegistrationId();
        // Sends the mobile, the encoded password, a fixed "2", the SMS code and the device and
        // push tokens; the response is stored through doLogin like a login.
        API.me().lejuRegister(mobile, encodePassword(password), "2", smsCode, CC.getDeviceToken(), umengToken)
                .go(new Callback.PrepareCallback<UserInfo>() {
                    @Override
                    public boolean prepare(String jsonString, UserInfo userInfo) {
                        setMobile(mobile);
                        doLogin(jsonString, userInfo,true);
                        return true;
                    }

                    @Override
                    public void onFinish(UserInfo userInfo) {
                        // Unlike the login methods, these forward without a null check, so a
                        // callback must be supplied.
                        callback.onFinish(userInfo);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onNetworkError(boolean isTimeout) {
                        callback.onNetworkError(isTimeout);
                    }
                });
    }

    /**
     * send sms
     * 
     * @param mobile
     * @param smsType
     * @param listener
     */
    public void sendSMS(String mobile, int smsType, Callback<String> listener) {
        String ucode = "";
        // these sms types need the logged-in user's ucode
        if (smsType == 101 || smsType == 102) {
            UserInfo account = getAccount();
            // With no stored account the method returns without sending and without calling the
            // listener; type 101 while logged out gives no callback at all.
            if (account == null)
                return;
            ucode = account.ucode;
        }
        // Other types send an empty ucode; the type goes out as a decimal string, 101 as "101".
        API.me().sendSMS(mobile, String.valueOf(smsType), ucode).go(listener);
    }

    /**
     * doLogin method
     * 
     * @param jsonString
     * @param userInfo
     */
    public void doLogin(String jsonString, UserInfo userInfo,boolean isSinaLogin) {
        // The JSON is stored before the in-memory copy is replaced, so getAccount and getUcode
        // describe the same user once this returns.
        saveAccount(jsonString);
        tempAccount = userInfo;
        setLoginFrom(isSinaLogin);
        if(isSinaLogin){
            // Only Weibo logins pass a provider to analytics; the others pass just the user id.
            MobclickAgent.onProfileSignIn("SinaWB",userInfo.userid);
        }else{
            MobclickAgent.onProfileSignIn(userInfo.userid);
        }
        // If any step in this block throws, the ones after it are skipped silently while the
        // account saved above stays stored.
        try {
            // The server time becomes the IM engine's starting offset before the engine starts
            // with the user's id, ucode, picture and name.
            IMEngine.setLastOffset(Long.valueOf(userInfo.server_time));
            IMEngine.start(true, userInfo.userid, userInfo.ucode, userInfo.picurl, userInfo.name);

            RemindRunner.INSTANCE.start();
            NotifyManager.INSTANCE.registerOnIM();
            MessageManager.INSTANCE.reset();
            MessageManager.init();
            // Refresh records are cleared and the tab screen's refresh time is reset for the new
            // session.
            CC.clearRefreshDurationRecords();
            CC.resetRefreshNoTime(TabActivity.class);
        } catch (Exception e) {
        }
    }

    /**
     * Save user information
     * 
     * @param jsonString
     */
    public boolean saveAccount(String jsonString) {
        // An empty string is rejected with false, so this cannot clear the account; logout writes
        // the empty value itself.
        if (TextUtils.isEmpty(jsonString))
            return false;
        // commit writes synchronously and returns whether the write succeeded, which becomes the
        // result.
        return App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit()
                .putString("AccountV2", jsonString).commit();
    }

    /**
     * true after a Weibo login, false after other logins and after logout.
     */
    public void setLoginFrom(boolean isSinaLogin) {
     App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("LoginFrom",isSinaLogin).commit();
    }
    /**
     * false when nothing has been stored.
     */
    public boolean getLoginFrom() {
        return App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getBoolean("LoginFrom", false);
    } 

    public void saveNickName(String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            String jsonString = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .getString("AccountV2", "");
            // Rewrites one field of the stored JSON; with no account stored the empty string fails
            // to parse, and the JSONException leaves storage unchanged. tempAccount is not
            // updated, so only getAccount sees the new name.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonObject.put("nickname", nickName);
                saveAccount(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same read-modify-write as saveNickName, for the picurl field.
     */
    public void saveAccountPic(String url) {
        if (!TextUtils.isEmpty(url)) {
            String jsonString = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .getString("AccountV2", "");
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonObject.put("picurl", url);
                saveAccount(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the stored JSON on every call; an empty stored string makes Gson return null and
     * parse failures are swallowed, so null means logged out or unreadable.
     */
    public UserInfo getAccount() {
        UserInfo account = null;
        accountLock.lock();
        try {
            String jsonString = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .getString("AccountV2", "");
            account = null;
            try {
                account = new Gson().fromJson(jsonString, UserInfo.class);
            } catch (Exception e) {

            }

        } finally {
            accountLock.unlock();
        }
        return account;
    }

    public void setAccountHasPWD() {
        accountLock.lock();
        try {
            String jsonString = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                    .getString("AccountV2", "");

            try {
                UserInfo account = new Gson().fromJson(jsonString, UserInfo.class);
                // With no stored account fromJson gives null, this assignment throws, and the
                // catch leaves storage unchanged.
                account.has_pwd = "1";
                // Re-serialized from UserInfo, so the stored JSON keeps only the fields UserInfo
                // models.
                String AccountInfo = new Gson().toJson(account);
                saveAccount(AccountInfo);
            } catch (Exception e) {
            }

        } finally {
            accountLock.unlock();
        }
    }

    /**
     * logout
     */
    public void logout() {
        // The stored account is emptied with commit, so it is written before any of the teardown
        // below runs.
        App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putString("AccountV2", "")
                .commit();
        // Cleared after the stored account, so a getUcode in between cannot reload the old one.
        tempAccount = null;
        // home page logout work
        App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().
                putInt("homepage_user_type", Homepage.INT_USER_STATE_GENERAL).apply();
        // Owner flag and login source are reset, then the services started by doLogin are stopped
        // in turn.
        resetOwner();
        setLoginFrom(false);
        IMEngine.end();
        RemindRunner.INSTANCE.stop();
        MessageManager.INSTANCE.reset();
        NotifyManager.INSTANCE.unRegisterOnIM();
        CartManager.getInstance().reset();
        CacheManager.getInstance().clean();
        App.resetSession();
        PushNotifyManager.INSTANCE.cancelAllNotify();
        PushNotifyManager.INSTANCE.clearPushStoreSP();
        CC.clearRefreshDurationRecords();
        // Local database contents are cleared for the next user.
        SQLiteDBHelper.getInstance(App.getContext()).clearDatabase();
        //clear sina webview cookie
        clearCookies(App.getContext());
       // Analytics sign-off runs 300 ms later on the main thread rather than inline.
       new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onProfileSignOff();
            }
        }, 300);
    }
  //clear sina webview cookie
    public static void clearCookies(Context context) {
        // CookieSyncManager.createInstance comes before CookieManager is used, as older Android
        // versions require; removeAllCookie then drops every WebView cookie.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Writes is_owner as false; logout calls this.
     */
    public void resetOwner() {
        App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putBoolean("is_owner", false)
                .commit();
    }

    /**
     * Empty string when no number has been stored.
     */
    public String getMobile() {
        return App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getString("mobile", "");
    }

    /**
     * Called by the password, SMS and register flows before doLogin.
     */
    public void setMobile(String number) {
        App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putString("mobile", number)
                .commit();
    }

    /**
     * Joins the first 8 characters of the MD5 form, the Base64 of the password bytes and
     * characters 10 to 13 of the MD5 form, then Base64-encodes the whole without line breaks. A
     * six-character ASCII password gives 8 + 8 + 4 = 20 characters, then 28 after the outer
     * encoding; null or empty input returns "".
     */
    public static String encodePassword(String pwd) {
        return TextUtils.isEmpty(pwd) ? "" : new String(Base64.encode(
                new StringBuffer().append(MD5Util.toMD5(pwd).substring(0, 8))
                        .append(new String(Base64.encode(pwd.getBytes(), Base64.NO_WRAP)))
                        .append(MD5Util.toMD5(pwd).substring(10, 14)).toString().getBytes(), Base64.NO_WRAP));
    }

    /**
     * Storage is read only while no copy is cached; after that, stored changes are not seen until
     * doLogin or logout replaces the copy. Returns "" when no account is found.
     */
    public String getUcode() {
        if (tempAccount == null) {
            tempAccount = getAccount();
        }
        return tempAccount == null ? "" : tempAccount.ucode;
    }

    /**
     * Depends only on whether getUcode yields a non-empty ucode.
     */
    public static boolean hasLogin() {
        return !TextUtils.isEmpty(getInstance().getUcode());
    }

    /**
     * Each call stamps the current time, and the result is whether the previous stamp is today
     * according to TimeUtil.isToday. The first call compares against the default 0, and a second
     * call on the same day sees the first call's stamp.
     */
    public boolean isShowCaptcha() {
        long time = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getLong("time", 0);
        boolean result = TimeUtil.isToday(time);
        App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis()).commit();
        return result;
    }

    public String getCaptcha() {
        // The server is chosen by Config.test_server, not by the stored isTestServer value.
        String url = Config.SERVER_IP + "?method=app.captcha.show&devicetoken=";
        if (Config.test_server) {
            url = Config.TEST_SERVER_IP + "?method=app.captcha.show&devicetoken=";
        }
        // The IMEI goes in as devicetoken and the current time is appended, so each call yields a
        // different URL.
        return url + AndroidUtil.getIMEI(App.getContext()) + "&time=" + System.currentTimeMillis();
    }

    public void checkCaptcha(String captcha, SimpleListener<Boolean> listener) {
    }

    /**
     * Caches the raw label JSON in the "EvaluateLabelAll" preferences; an empty response keeps the
     * earlier cache, and the result callbacks do nothing.
     */
    public void getEvaluateLabel() {
        API.me().getEvaluateLabel(CC.getUCode()).go(new Callback.PrepareCallback<EvaluateLabelAllList>() {
            @Override
            public boolean prepare(String jsonString, EvaluateLabelAllList t) {
                if (!TextUtils.isEmpty(jsonString))
                    App.getContext().getSharedPreferences("EvaluateLabelAll", Context.MODE_PRIVATE).edit()
                            .putString("EvaluateLabelAll", jsonString).commit();
                return false;
            }

            @Override
            public void onFinish(EvaluateLabelAllList labels) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onNetworkError(boolean isTimeout) {

            }
        });
    }

    /**
     * Static, so the handler given to IMEngine stays referenced by this class.
     */
    static IMEngine.ErrorListener listener;

    public static void init() {
        listener = new IMEngine.ErrorListener() {
            @Override
            public void onLoginError() {
                // Posted to the main looper because it shows a toast and starts an activity.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = App.getContext();
                        getInstance().logout();
                        ToastUtil.showLongToast(context, "已有其他设备登录此帐号");
                        Intent it = new Intent(context, TabActivity.class);
                        // NEW_TASK is needed to start from the application context; CLEAR_TASK
                        // drops the existing stack so the tab screen starts fresh.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(it);
                    }
                });
            }
        };
        IMEngine.setErrorLogin(listener);
        // IM is initialized only when an account is stored, with its user id; labels are fetched
        // either way.
        UserInfo info = getInstance().getAccount();
        if (info != null) {
            IMEngine.init(info.userid);
        }

        getInstance().getEvaluateLabel();
    }

    // The account calls of the first version's screens (view/activity), over common.Protocols.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The text result goes to the listener through ResultHandlerUtil, given the main-looper
     * handler.
     */
    public void getSmsCaptcha(String tel, SimpleListener<String> listener) {
        TaskUtil.newTask(Protocols.getSmsCaptcha(tel), ResultHandlerUtil.textListener(listener, null, mainHandler));
    }

    public void regist_step1(String tel, String captcha, SimpleListener<String> listener) {
        TaskUtil.newTask(Protocols.regist_step1(tel, captcha, "1"), ResultHandlerUtil.textListener(listener, null, mainHandler));
    }

    /**
     * Step two sends the password in encodePassword form with a fixed "2".
     */
    public void regist_step2(String tel, String captcha, String password, SimpleListener<String> listener) {
        TaskUtil.newTask(Protocols.regist_step2(tel, captcha, encodePassword(password), "2"),
                ResultHandlerUtil.textListener(listener, null, mainHandler));
    }

    // for test server
    public void setTestServer(boolean isTest) {
        // Stores an override that isTestServer reads back.
        App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("isTestServer", isTest).commit();
    }

    /**
     * Falls back to Config.test_server when no override is stored.
     */
    public boolean isTestServer() {
        return App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE)
                .getBoolean("isTestServer", Config.test_server);
    }
}
