/*
 * Builds signed house-layout and scene-info requests and adds each to the requestQueue inherited
 * from ApiBase. Every method puts the fields it sends into a map and passes that map with
 * ScreenUtil.getNativeString() to CommonUtils.sign. It then writes those fields plus sign into a
 * form body for POST or a query string for GET. The response type comes from a request class in
 * this package.
 */
package com.teltedor.measure.houselayout.api;

import android.net.Uri;

import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.bean.HouseRecord;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.bean.UserInfo;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.net.ApiBase;
import com.teltedor.measure.net.GsonRequest;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.ScreenUtil;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HouseApi extends ApiBase {

    /**
     * Posts the layout list for one user and returns the queued request. The houses field carries
     * the list wrapped in a JSON object, e.g. {"houses":[...]}, not as a bare array.
     */
    public static GsonRequest<ResultMsg<UserInfo>>
    saveHouseLayout(ArrayList  houseLayoutArray, String userId, Listener<ResultMsg<UserInfo>> listener, ErrorListener errorListener) {
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("houses", houseLayoutArray);
        Gson gson = new Gson();
        gson.toJson(paramMap);
        String housesValue = gson.toJson(paramMap);
        String sign = null;
        String timestamp = System.currentTimeMillis() + "";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("userid", userId);
        params.put("houses",housesValue);




        // The signature covers timestamp in milliseconds, userid and the raw houses JSON. Only the
        // copy written into the body is URI-encoded, so a field added to the body must also be
        // added to this map.
        sign = CommonUtils.sign(params, ScreenUtil.getNativeString());

        StringBuilder param = new StringBuilder();
        param.append("sign="+sign);
        param.append("&timestamp="+timestamp);
        param.append("&userid="+userId);
        // Uri.encode percent-escapes the JSON so that & or = inside it cannot split the form body,
        // e.g. { becomes %7B.
        param.append("&houses="+Uri.encode(housesValue));
        HouseSaveRequest houseSaveRequest = new HouseSaveRequest(Request.Method.POST, MeasureConfig.host + "open/mhouselayout/save/", param.toString() , listener, errorListener);
        requestQueue.add(houseSaveRequest);
        return houseSaveRequest;
    }

    /**
     * Fetches one layout by its number with a signed GET. The request is queued but not returned,
     * so callers see only the listener results.
     */
    public static void fetchHouseLayoutDetail(String houseLayoutNo, Listener<ResultMsg<ArrayList<HouseLayoutEntity>>> listener, ErrorListener errorListener) {
        String timestamp = System.currentTimeMillis()+"";
        String sign = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mhouselayout_no", houseLayoutNo);
        params.put("timestamp", timestamp);

        sign = CommonUtils.sign(params, ScreenUtil.getNativeString());
        StringBuilder param = new StringBuilder();
        param.append("timestamp="+timestamp);
        param.append("&mhouselayout_no="+houseLayoutNo);
        param.append("&sign="+sign);
        // The URL becomes host + open/mhouselayout/detail?timestamp=…&mhouselayout_no=…&sign=….
        // The order here is independent of the map, which as a HashMap keeps no insertion order.
        String url = MeasureConfig.host + "open/mhouselayout/detail"+"?"+param.toString();
        ScreenUtil.logUi("传递参数"+url);
        HouseDetailRequest houseDetailRequest = new HouseDetailRequest(Request.Method.GET, url, null , listener, errorListener);
        requestQueue.add(houseDetailRequest);
    }

    /**
     * Deletes scene-info entries by number. The array is sent as JSON array text: an array holding
     * a and b gives ["a","b"], and a null array serializes to null.
     */
    public static GsonRequest<ResultMsg>
    deleteSceneInfo(String[] noList, Listener<ResultMsg> listener, ErrorListener errorListener) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = null;
        Map<String, Object> params = new HashMap<String, Object>();
        Gson gsons = new Gson();
        String noListStr = gsons.toJson(noList);
        params.put("timestamp", timestamp);
        params.put("no_list", noListStr);

        sign = CommonUtils.sign(params, ScreenUtil.getNativeString());
        StringBuilder param = new StringBuilder();
        param.append("sign="+sign);
        param.append("&timestamp="+timestamp);
        param.append("&no_list="+ noListStr);

        SceneInfoDeleteRequest deleteRequest =
                new SceneInfoDeleteRequest(Request.Method.POST, MeasureConfig.host + "open/fieldnotes/sceneinfo/delete/", param.toString(), listener, errorListener);
        requestQueue.add(deleteRequest);
        return deleteRequest;
    }

    /**
     * Lists scene-info records for one house layout with a signed GET and always asks for the
     * first page: start_index 0, count 15.
     */
    public static GsonRequest<ResultMsg<HouseRecord>>
    listSceneInfo(String houseNo , Listener<ResultMsg<HouseRecord>> listener, ErrorListener errorListener) {
        // This timestamp is in seconds, e.g. 1234567890123 ms becomes 1234567890, while the other
        // methods in this class send milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        String sign = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timestamp", timestamp);
        params.put("mhouselayout_no", houseNo);
        // count and start_index go into the map as Integers but into the query as literal text, so
        // changing the page means editing both places.
        params.put("count", 15);
        params.put("start_index", 0);

        sign = CommonUtils.sign(params, ScreenUtil.getNativeString());
        StringBuilder param = new StringBuilder();
        param.append("?");
        param.append("sign="+sign);
        param.append("&mhouselayout_no="+houseNo);
        param.append("&start_index=0");
        param.append("&count=15");
        param.append("&timestamp="+timestamp);
        String url = MeasureConfig.host + "open/fieldnotes/sceneinfo/list/"+param;
        SceneInfoListRequest sceneInfoListRequest = new SceneInfoListRequest(Request.Method.GET, url, null , listener, errorListener);
        requestQueue.add(sceneInfoListRequest);
        return sceneInfoListRequest;
    }




}
