/*
 * Records, on the first init call, whether the app's own package holds each of seven permissions
 * according to PackageManager. The static getters then return those stored results. Before init
 * runs, every getter returns false, because the fields keep their default value. Later calls do
 * not recheck, so a grant or revoke that happens after init is not reflected.
 */
package com.prilania.cysdk.appInfo;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检测权限工具类
 */
public class CheckPermission {
    private static boolean inter_permission;
    private static boolean network_permission;
    private static boolean external_permission;
    private static boolean alertwindow_permission;
    private static boolean fine_location_permission;
    private static boolean coarse_location_permission;
    /**
     * Holds the READ_PHONE_STATE result that hasReadPhoneStatusPermission returns.
     */
    private static boolean read_phone_status_permision;
    /**
     * Set only after all seven checks finish, so any later init call skips them.
     */
    private static boolean flag = false;

    public static boolean HasInternetPermission() {
        return inter_permission;
    }

    public static boolean HasNetWorkPermission() {
        return network_permission;
    }

    public static boolean hasExternalPermission() {
        return external_permission;
    }

    public static boolean hasAlertWindowPermission() {
        return alertwindow_permission;
    }

    public static void init(Context context) {
        if (!flag) {
            inter_permission = hasPermission(context, "android.permission.INTERNET");
            network_permission = hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
            external_permission = hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            alertwindow_permission = hasPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
            fine_location_permission = hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            coarse_location_permission = hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
            read_phone_status_permision = hasPermission(context, "android.permission.READ_PHONE_STATE");
            flag = true;
        }
    }

    /**
     * Checks the grant held by the context's own package. It returns true only for
     * PERMISSION_GRANTED, and any other result gives false.
     */
    public static boolean hasPermission(Context context, String permName) {
        PackageManager packManager = context.getPackageManager();
        if (packManager.checkPermission(permName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both fine and coarse location must be granted; holding only one of them gives false.
     */
    public static boolean hasLocationPermission() {
        return fine_location_permission && coarse_location_permission;
    }

    public static boolean hasReadPhoneStatusPermission() {
        return read_phone_status_permision;
    }
}
