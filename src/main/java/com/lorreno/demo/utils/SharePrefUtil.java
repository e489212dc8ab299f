/*
 * Wraps one private preferences file behind static calls. The SharedPreferences object is opened
 * once, on initShareP or lazily on the first read or write, and shared by every later call. Values
 * go in and come out by runtime type: Integer, Boolean, Long and Float map to the typed calls and
 * anything else to a string.
 */
package com.lorreno.demo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's key-value store, one preferences file. getParam returns the stored value in the type
 * of the default it is given, or the default when the key is absent.
 */
public class SharePrefUtil {
    private static final String FILE_NAME = "foreman_sdk";
    private static SharedPreferences sp;

    public static void initShareP(Context context) {
        // The application context is used so the cached object never holds on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context) {
        // Lets callers use setParam or getParam without calling initShareP first.
        if (sp == null) {
            initShareP(context);
        }
        return sp;
    }

    public static void setParam(String key, Object object, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type is stored as its toString text, so a Double or a bean comes back only
            // as a String.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public static Object getParam(String key, Object defaultObject, Context context) {
        SharedPreferences p = prefs(context);
        if (defaultObject instanceof Integer) {
            return p.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return p.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return p.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return p.getFloat(key, (Float) defaultObject);
        }
        // A key stored with one type and read with a default of another makes SharedPreferences
        // throw ClassCastException.
        return p.getString(key, (String) defaultObject);
    }
}
