/*
 * Renders FLOpenglesView's native 3D scene on GLSurfaceView's rendering thread, passing surface
 * sizes to NativeLib.resize and advancing the scene once per frame.
 */
package com.teltedor.measure.threeDView;

import android.opengl.GLSurfaceView;

import com.teltedor.measure.util.LogUtil2;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class FLOpenglesRenderer implements GLSurfaceView.Renderer {


    @Override
    public void onDrawFrame(GL10 gl) {
        // Until initialized is true, each frame calls init3Data again instead of step; with no
        // fragment set, the frame does nothing here.
        if (FLOpenglesView.initialized) {
            NativeLib.step();
        } else {
            if (FLOpenglesView.fragment != null) {
                LogUtil2.logDebug("Dimension3Fragment", "OpenglesView-----init3Data");
                FLOpenglesView.fragment.init3Data();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Width and height are the new surface size in pixels.
        NativeLib.resize(width, height);
        LogUtil2.logDebug("Dimension3Fragment", "OpenglesView-----onSurfaceChanged");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtil2.logDebug("Dimension3Fragment", "OpenglesView----onSurfaceCreated");
    }
}
