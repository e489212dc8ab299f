package com.teltedor.measure.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltedor.measure.app.MeasureApi;

/**
 * Lazy singleton over the default shared preferences of MeasureApi.mContext.
 */
public class PreferenceHelper
{

    private static PreferenceHelper instance = null;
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
        // Prefs are bound on the first getInstance call, so MeasureApi.mContext must already be
        // set by then; later context changes are not picked up.
        if(prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(MeasureApi.mContext);
        if(instance == null)
            instance = new PreferenceHelper();
        return instance;
    }

    public boolean getBoolean(String s, boolean flag)
    {
        return prefs.getBoolean(s, flag);
    }

    public int getInt(String s, int i)
    {
        return prefs.getInt(s, i);
    }

    public long getLong(String s, long l)
    {
        return prefs.getLong(s, l);
    }

    public String getString(String s)
    {
        // Returns null when the key is absent.
        return prefs.getString(s, null);
    }

    public String getString(String s, String s1)
    {
        return prefs.getString(s, s1);
    }

    /**
     * Each setter commits synchronously and returns the commit result; false means the value was
     * not persisted.
     */
    public boolean setBoolean(String s, boolean flag)
    {
        return edit().putBoolean(s, flag).commit();
    }

    public boolean setInt(String s, int i)
    {
        return edit().putInt(s, i).commit();
    }

    public boolean setLong(String s, long l)
    {
        return edit().putLong(s, l).commit();
    }

    public boolean setString(String s, String s1)
    {
        return edit().putString(s, s1).commit();
    }
}
