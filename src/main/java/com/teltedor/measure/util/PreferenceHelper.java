/*
 * Singleton wrapper over the app's default SharedPreferences, fetched from MeasureApi.mContext on
 * the first getInstance call, so that context must be set before then. Getters pass straight
 * through with a default the caller chooses. Each setter writes one key and commits it, returning
 * whether the write reached storage.
 */
package com.teltedor.measure.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltedor.measure.app.MeasureApi;

public class PreferenceHelper
{

    private static PreferenceHelper instance = null;
    /**
     * Static, so every caller shares one SharedPreferences, fetched once and reused.
     */
    private static SharedPreferences prefs = null;

    private PreferenceHelper()
    {
    }

    private android.content.SharedPreferences.Editor edit()
    {
        return prefs.edit();
    }

    public static PreferenceHelper getInstance()
    {
        if(prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(MeasureApi.mContext);
        if(instance == null)
            instance = new PreferenceHelper();
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue)
    {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue)
    {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key)
    {
        // Gives null when the key is absent, where the two-argument form gives the caller's
        // default.
        return prefs.getString(key, null);
    }

    public String getString(String key, String defValue)
    {
        return prefs.getString(key, defValue);
    }

    public boolean setBoolean(String key, boolean value)
    {
        // commit writes before it returns and blocks the calling thread, so a value set inside the
        // crash handler is stored before that handler goes on.
        return edit().putBoolean(key, value).commit();
    }

    public boolean setInt(String key, int value)
    {
        return edit().putInt(key, value).commit();
    }

    public boolean setLong(String key, long value)
    {
        return edit().putLong(key, value).commit();
    }

    public boolean setString(String key, String value)
    {
        return edit().putString(key, value).commit();
    }
}
