/*
 * Caches the display density and the pixel width and height in static fields, which init fills
 * from the application context. The getters return these cached values.
 */
package com.prilania.cysdk.circle;

import android.util.DisplayMetrics;

import com.prilania.cysdk.collection.DeviceHelper;

/**
 * 屏幕尺寸与密度；圈选坐标以 dp 上报（getRatioStandard 为 px 到 dp 的比例）
 */
public class CircleViewHelper {

    /**
     * Starts at 1 so that getRatioStandard returns 1 before init has run.
     */
    private static float density = 1f;
    private static int windowWidth;
    private static int windowHeight;

    public static void init() {
        DisplayMetrics dm = DeviceHelper.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        density = dm.density;
        windowWidth = dm.widthPixels;
        windowHeight = dm.heightPixels;
    }

    public static float getDensity() {
        return density;
    }

    public static int getWindowWidth() {
        return windowWidth;
    }

    public static int getWindowHeight() {
        return windowHeight;
    }

    /**
     * A density of 2.0 gives 0.5, so 100 px becomes 50 dp.
     */
    public static double getRatioStandard() {
        return 1.0 / density;
    }
}
