/*
 * Builds signed quotation charge-list requests and adds each to the requestQueue inherited from
 * ApiBase. Every method signs a map of the fields it sends with CommonUtils.sign and
 * ScreenUtil.getNativeString(), then appends sign to those fields. Three methods send a GET query,
 * and syncChargeList sends a POST form body whose JSON field is form-encoded by encodeFormValue.
 * The three methods other than checkCity return the queued request.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.net.ApiBase;
import com.teltedor.measure.net.GsonRequest;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.view.quotation.model.ChargeListData;
import com.teltedor.measure.view.quotation.model.ChargeListResp;
import com.teltedor.measure.view.quotation.model.QuoSyncRespModel;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class QuotationApi extends ApiBase {

    /**
     * Checks a city for a user with a signed GET. The ChargeListRequest is not returned, so the
     * result arrives only through the listener.
     */
    public static void checkCity(String user_id , String cityId ,
                                                  Listener<ResultMsg<ChargeListResp>> listener, ErrorListener errorListener) {
        String timestamp = System.currentTimeMillis()+"";
        String sign = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("userId", user_id);
        params.put("city_id",cityId);

        // The signature covers timestamp in milliseconds, userId and city_id, so every field
        // written into the query must also be in this map.
        sign = CommonUtils.sign(params, ScreenUtil.getNativeString());

        StringBuilder param = new StringBuilder();
        param.append("?");
        param.append("sign=" + sign);
        param.append("&timestamp=" + timestamp);
        param.append("&userId=" + user_id);
        param.append("&city_id=" + cityId);
        // The query is appended after the trailing slash, e.g.
        // .../checkcity/?sign=...&timestamp=...
        String url = MeasureConfig.host + "open/quotation/chargelist/checkcity/"+param;
        // Only the query part is logged, not the host and path.
        ScreenUtil.logUi("传递参数"+param.toString());
        ChargeListRequest chargeListRequest = new ChargeListRequest(Request.Method.GET, url, null , listener, errorListener);
        requestQueue.add(chargeListRequest);
    }

    /**
     * Downloads the charge list for one package_type with a signed GET and returns the queued
     * ChargeListDownloadRequest.
     */
    public static GsonRequest<ResultMsg<ChargeListResp>>
    downloadChargeList(String user_id ,String package_type , Listener<ResultMsg<ChargeListResp>> listener, ErrorListener errorListener) {
        String timestamp = System.currentTimeMillis()+"";
        String sign = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("package_type",package_type);
        params.put("userId", user_id);


        sign = CommonUtils.sign(params, ScreenUtil.getNativeString());

        StringBuilder param = new StringBuilder();
        param.append("?");
        param.append("timestamp=" + timestamp);
        param.append("&package_type=" + package_type);
        param.append("&userId=" + user_id);
        param.append("&sign=" + sign);
        // Example shape: host +
        // open/quotation/chargelist/download/?timestamp=…&package_type=…&userId=…&sign=…. Here
        // sign comes last, while in checkCity it comes first.
        String url = MeasureConfig.host + "open/quotation/chargelist/download/"+param;
        ChargeListDownloadRequest chargeListRequest = new ChargeListDownloadRequest(Request.Method.GET, url, null , listener, errorListener);
        requestQueue.add(chargeListRequest);
        return chargeListRequest;
    }

    /**
     * Asks for the charge-list modify time with a signed GET that carries only timestamp and
     * userId, and returns the queued request.
     */
    public static GsonRequest<ResultMsg<QuoSyncRespModel>>
    fetchModifyTime(String user_id , Listener<ResultMsg<QuoSyncRespModel>> listener, ErrorListener errorListener) {
        String timestamp = System.currentTimeMillis()+"";
        String sign = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("userId", user_id);

        sign = CommonUtils.sign(params, ScreenUtil.getNativeString());
        StringBuilder param = new StringBuilder();
        param.append("?");
        param.append("timestamp=" + timestamp);
        param.append("&userId=" + user_id);
        param.append("&sign=" + sign);
        String url = MeasureConfig.host + "open/quotation/chargelist/modifytime/"+param;
        QuoModifyTimeRequest quoModifyTimeRequest = new QuoModifyTimeRequest(Request.Method.GET, url, null , listener, errorListener);
        requestQueue.add(quoModifyTimeRequest);
        return quoModifyTimeRequest;
    }

    /**
     * Uploads a ChargeListData as JSON in a signed POST form body and returns the queued request.
     */
    public static GsonRequest<ResultMsg<QuoSyncRespModel>>
    syncChargeList(String user_id , ChargeListData data , Listener<ResultMsg<QuoSyncRespModel>> listener, ErrorListener errorListener) {
        String timestamp = System.currentTimeMillis()+"";
        String sign = null;
        StringBuilder param = new StringBuilder();
        Map<String, Object> params = new HashMap<String, Object>();
        Gson gson = new Gson();
        // The JSON text is signed raw and is encoded only when placed in the body, so the
        // signature covers the unencoded form.
        String chargeListData = gson.toJson(data);
        params.put("chargelist_data", chargeListData);
        params.put("timestamp", timestamp);
        params.put("userId", user_id);

        sign = CommonUtils.sign(params, ScreenUtil.getNativeString());

        param.append("sign="+sign);
        // URLEncoder applies form encoding, e.g. {"a":1} becomes %7B%22a%22%3A1%7D and a space
        // becomes +, so & and = inside the JSON cannot split the body.
        param.append("&chargelist_data="+encodeFormValue(chargeListData));
        param.append("&timestamp="+timestamp);
        param.append("&userId="+user_id);


        // Logs the whole body, including the encoded charge-list JSON.
        ScreenUtil.logUi("传递参数"+param.toString());

        QuoSyncRequest quoSyncRequest = new QuoSyncRequest(Request.Method.POST, MeasureConfig.host + "open/quotation/chargelist/syncdata/", param.toString() , listener, errorListener);
        requestQueue.add(quoSyncRequest);
        return quoSyncRequest;
    }

    /**
     * Every Java platform must support UTF-8, so the catch exists only to satisfy the checked
     * exception and rethrows it unchecked if it ever fires.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
