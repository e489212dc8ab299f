/*
 * Renders OpenglesView's native 3D scene on GLSurfaceView's rendering thread, sending surface
 * sizes to NativeLib.resize and calling NativeLib.step once per frame after initialization.
 */
package com.teltedor.measure.threeDView;

import android.opengl.GLSurfaceView;

import com.teltedor.measure.util.LogUtil2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class OpenglesViewRenderer implements GLSurfaceView.Renderer {


    @Override
    public void onDrawFrame(GL10 gl) {
        // While OpenglesView.initialized is false, every frame retries the fragment's init3Data
        // rather than stepping; with no fragment set, nothing happens.
        if (OpenglesView.initialized) {
            NativeLib.step();
        } else {
            if (OpenglesView.fragment != null) {
                LogUtil2.logDebug("Dimension3Fragment", "OpenglesView-----init3Data");
                OpenglesView.fragment.init3Data();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        NativeLib.resize(width, height);
        LogUtil2.logDebug("Dimension3Fragment", "OpenglesView-----onSurfaceChanged");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtil2.logDebug("Dimension3Fragment", "OpenglesView----onSurfaceCreated");
    }
}
