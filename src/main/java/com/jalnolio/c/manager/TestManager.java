package com.jalnolio.c.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.jalnolio.hive.util.MD5Util;

public class TestManager {

    public static void login(final String username, final String password) {
    }
    
    /**
     * Null or empty input gives "". Otherwise the inner string is MD5 characters 0–7, then the
     * Base64 of the password, then MD5 characters 10–13, and that inner string is Base64-encoded
     * again.
     */
    public static String encodePassword(String passwd) {
        String pwd;
        if (TextUtils.isEmpty(passwd)) {
            pwd = "";
        } else {
            StringBuffer str = new StringBuffer();
            str.append(MD5Util.toMD5(passwd).substring(0, 8)).append(new String(Base64.encode(passwd.getBytes(), Base64.NO_WRAP)))
                    .append(MD5Util.toMD5(passwd).substring(10, 14));
            pwd = new String(Base64.encode(str.toString().getBytes(), Base64.NO_WRAP));
        }
        return pwd;
    }
    
    public static void test() {
    }
    
}
