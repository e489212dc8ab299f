/*
 * Caches the app's package name, version name and version code in static fields, filled by the
 * first hasGetAwakenAppInfo call; the getters return null before that.
 */
package com.prilania.cysdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {
    private static String packName;
    private static String versionName;
    private static String versionCode;
    private static Context mCtx;

    /**
     * Loads the info only while mCtx is null and returns true once it is set. A
     * NameNotFoundException is caught, and the result then reflects whether the package context
     * was created.
     */
    public static boolean hasGetAwakenAppInfo(Context context) {
        if (mCtx == null) {
            try {
                packName = context.getPackageName();
                mCtx = context.createPackageContext(packName, Context.CONTEXT_IGNORE_SECURITY);
                PackageInfo info = mCtx.getPackageManager().getPackageInfo(packName, 0);
                versionName = info.versionName;
                // The version code is stored as text, e.g. 12 becomes "12".
                versionCode = info.versionCode + "";
            } catch (PackageManager.NameNotFoundException e) {
            }
            return mCtx != null;
        }
        return true;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getPackageName() {
        return packName;
    }

    public static String getVersionCode() {
        return versionCode;
    }

}
