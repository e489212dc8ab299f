package com.lorreno.demo.ui.authorize.model;

import android.content.Context;
import android.net.Uri;

import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.http.BaseObjectHttpCallback;
import com.lorreno.demo.utils.http.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request helpers; results come back only through the supplied callback, never as return
 * values.
 */
public class AuthorizeHttpManage {

    /**
     * 根据手机号查询用户信息
     *
     * @param context
     * @param phone
     * @param callback
     */
    public static void requestUserMsg(Context context, final String phone, final IAuthorizeHttpCallBack<AuthorizeUserBean> callback) {
        // The phone number is URL-encoded before being appended to the query string.
        String url = Constant.GET_USER_MSG_BY_PHONE  + "?phone=" + Uri.encode(phone);
        // The class token tells the base callback which type to build from the response.
        HttpUtil.sendGet(context, url, new BaseObjectHttpCallback<AuthorizeUserBean>(AuthorizeUserBean.class) {
            /**
             * 请求成功回调
             *
             * @param object 返回实体类
             */
            @Override
            protected void onSuccessCallback(AuthorizeUserBean object) {
                callback.onSuccessCallback(object);
            }

            /**
             * 请求失败回调
             *
             * @param toast 返回提示
             */
            @Override
            protected void onFailureCallback(String toast) {
                callback.onFailureCallback(toast);
            }
        });
    }

    /**
     * 请求授权
     *
     * @param context
     * @param phone       被授权人手机号
     * @param id          设备id
     */
    public static void requestAuth(Context context, final String phone, String id, final IAuthorizeHttpCallBack<String> callback) {
        String url = Constant.AUTH_ADD;
        // The phone number is URL-encoded before being joined into the form body.
        String params = "phone=" + Uri.encode(phone) + "&id=" + id;
        // String.class passes the raw body through, which is parsed here to extract "status".
        HttpUtil.sendPost(context, url, params, new BaseObjectHttpCallback<String>(String.class) {
            /**
             * 请求成功回调
             *
             * @param object 返回内容
             */
            @Override
            protected void onSuccessCallback(String object) {
                // A null body ends the request silently: neither success nor failure reaches the
                // caller.
                if (object != null) {
                    JSONObject jsonObject = null;
                    // Invalid JSON is reported to the caller through the failure callback.
                    try {
                        jsonObject = new JSONObject(object);
                        // optString yields an empty string rather than null when "status" is
                        // absent.
                        String result = jsonObject.optString("status");
                        callback.onSuccessCallback(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailureCallback(e.getMessage());
                    }
                }
            }

            /**
             * 请求失败回调
             *
             * @param toast 返回提示
             */
            @Override
            protected void onFailureCallback(String toast) {
                callback.onFailureCallback(toast);
            }
        });
    }

    /**
     * 获取设备授权列表
     *
     * @param context
     * @param id          设备id
     * @param callback
     */
    public static void requestAuthList(Context context, String id, final IAuthorizeHttpCallBack<AuthorizeUserBean> callback) {
        String url = Constant.AUTH_LIST + "?id=" + id;
        HttpUtil.sendGet(context, url, new BaseObjectHttpCallback<AuthorizeUserBean>(AuthorizeUserBean.class) {
            /**
             * 请求成功回调
             *
             * @param object 返回实体类
             */
            @Override
            protected void onSuccessCallback(AuthorizeUserBean object) {
                callback.onSuccessCallback(object);
            }

            /**
             * 请求失败回调
             *
             * @param toast 返回提示
             */
            @Override
            protected void onFailureCallback(String toast) {
                callback.onFailureCallback(toast);
            }
        });
    }

    /**
     * 取消授权
     *
     * @param context
     * @param authId      授权id
     * @param id          设备id
     * @param uid         被授权人id
     */
    public static void requestCancelAuthorize(Context context, String authId, String id, String uid, final IAuthorizeHttpCallBack<String> callback) {
        String url = Constant.AUTH_DEL;
        String params = "authId=" + authId + "&id=" + id + "&uid=" + uid;
        HttpUtil.sendPost(context, url, params, new BaseObjectHttpCallback<String>(String.class) {
            @Override
            protected void onSuccessCallback(String object) {
                // Same handling as requestAuth: a null body leaves the caller without any
                // callback, and invalid JSON is reported as a failure.
                if (object != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(object);
                        String result = jsonObject.optString("status");
                        callback.onSuccessCallback(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailureCallback(e.getMessage());
                    }
                }
            }

            /**
             * 请求失败回调
             *
             * @param toast 返回提示
             */
            @Override
            protected void onFailureCallback(String toast) {
                callback.onFailureCallback(toast);
            }
        });
    }
}
