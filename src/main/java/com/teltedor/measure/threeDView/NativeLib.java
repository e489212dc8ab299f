/*
 * Declares static JNI methods implemented in a native library. The renderers here call resize and
 * step on the GL thread, while the touch views call rotate, move and zoom from gestures and call
 * destroy when they are detached.
 */
package com.teltedor.measure.threeDView;

import android.content.res.AssetManager;

public class NativeLib {
    // Loads the 'JniLFB-lib' library when this class is first used.
    static {
        System.loadLibrary("JniLFB-lib");
    }

    public native static void destroy();

    public native static void step();

    public native static boolean init(AssetManager assetManager, String sResPath);

    public native static void resize(int width, int height);

    public native static void rotate(float x, float y);

    public native static void move(float x, float y);

    public native static void zoom(float f);

    public native static void addModelJsonStr(String jsonStr);

    public native static void addHouseJsonStr(String jsonStr);

    public native static void setBaseModelPath(String basePath);

    public native static void houseInit();

    public native static String getNative();
}
