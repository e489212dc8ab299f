/*
 * Static accessors that persist the user type, mauth and token through SharePrefUtil under the
 * keys type, mauth and token, returning -1 or an empty string when nothing is stored. Only code in
 * this package can set the user type.
 */
package com.lorreno.demo.main;

import android.content.Context;

import com.lorreno.demo.utils.SharePrefUtil;

public class ForemanAgent {

    public static int getUserType(Context context) {
        return (int) SharePrefUtil.getParam("type", -1, context);
    }

    static void setUserType(int type, Context context) {
        SharePrefUtil.setParam("type", type, context);
    }

    public static String getMAUTH(Context context) {
        return (String) SharePrefUtil.getParam("mauth", "", context);
    }

    public static void setMAUTH(String str, Context context) {
        SharePrefUtil.setParam("mauth", str, context);
    }

    public static String getTOKEN(Context context) {
        return (String) SharePrefUtil.getParam("token", "", context);
    }

    public static void setTOKEN(String str, Context context) {
        SharePrefUtil.setParam("token", str, context);
    }
}
