/*
 * Stand-in for the measuring module's native library libJniLFB-lib (the 3D house renderer and the
 * API signing secret), which can't be had here. The renderer calls do nothing, so the 3D pages
 * open empty; the signing secret comes from the system property "measure.signKey" (empty when
 * unset), never from a key written into the code.
 */
package com.teltedor.measure.threeDView;

import android.content.res.AssetManager;

public class NativeLib {

    public static void destroy() {
    }

    public static void step() {
    }

    public static boolean init(AssetManager assetManager, String sResPath) {
        return true;
    }

    public static void resize(int width, int height) {
    }

    public static void rotate(float x, float y) {
    }

    public static void move(float x, float y) {
    }

    public static void zoom(float f) {
    }

    public static void addModelJsonStr(String jsonStr) {
    }

    public static void addHouseJsonStr(String jsonStr) {
    }

    public static void setBaseModelPath(String basePath) {
    }

    public static void houseInit() {
    }

    public static String getNative() {
        return System.getProperty("measure.signKey", "");
    }
}
