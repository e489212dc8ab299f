/*
 * Returns the width in pixels of the default display, taken from DisplayMetrics through the given
 * activity's window manager.
 */
package com.jalnolio.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen helpers.
 */
public class Utils {

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
