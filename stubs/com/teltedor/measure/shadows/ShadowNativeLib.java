/*
 * Stand-in for the measuring module's native library libJniLFB-lib (the 3D house renderer and the
 * API signing secret), which can't be had here: a Robolectric shadow of the module's own JNI
 * binding threeDView.NativeLib, bound in src/test/resources/robolectric.properties. The renderer
 * calls do nothing, so the 3D pages open empty; the signing secret comes from the system property
 * "measure.signKey" (empty when unset), never from a key written into the code.
 */
package com.teltedor.measure.shadows;

import android.content.res.AssetManager;

import com.teltedor.measure.threeDView.NativeLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLib.class)
public class ShadowNativeLib {

    @Implementation
    protected static void destroy() {
    }

    @Implementation
    protected static void step() {
    }

    @Implementation
    protected static boolean init(AssetManager assetManager, String sResPath) {
        return true;
    }

    @Implementation
    protected static void resize(int width, int height) {
    }

    @Implementation
    protected static void rotate(float x, float y) {
    }

    @Implementation
    protected static void move(float x, float y) {
    }

    @Implementation
    protected static void zoom(float f) {
    }

    @Implementation
    protected static void addModelJsonStr(String jsonStr) {
    }

    @Implementation
    protected static void addHouseJsonStr(String jsonStr) {
    }

    @Implementation
    protected static void setBaseModelPath(String basePath) {
    }

    @Implementation
    protected static void houseInit() {
    }

    @Implementation
    protected static String getNative() {
        return System.getProperty("measure.signKey", "");
    }
}
