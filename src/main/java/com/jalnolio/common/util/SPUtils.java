/*
 * Reads from the shared preferences file "share_data", choosing the getter by the runtime type of
 * the default value.
 */
package com.jalnolio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads a value from the app's shared preferences file, typed after the default value.
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    /**
     * The caller casts the returned Object back to the type of the default.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default, including null, is read as a String. A default of another type throws
        // ClassCastException at this cast.
        return sp.getString(key, (String) defaultObject);
    }
}
