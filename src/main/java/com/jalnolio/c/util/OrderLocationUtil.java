/*
 * Serializes location data to a JSON object string with Gson, either from a ready map or from a
 * single id-to-location pair.
 */
package com.jalnolio.c.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class OrderLocationUtil {

    /**
     * 根据位置信息 转成json字符串
     */
    public static String getOrderLocationJson(Map<String, String> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * 根据位置信息 转成json字符串
     *
     * @param id  为空时使用 "0" 作为键
     * @param loc 位置信息
     * @return json
     */
    public static String getOrderLocationJson(String id, String loc) {
        Map<String, String> map = new HashMap<String, String>();
        // A null or empty id becomes the key "0", e.g. id "" with loc "x" yields {"0":"x"}.
        if (TextUtils.isEmpty(id)) {
            map.put("0", loc);
        } else {
            map.put(id, loc);
        }
        Gson gson = new Gson();
        return gson.toJson(map);
    }

}
