/*
 * Hosts an OpenGL ES 3 surface for the native 3D scene and maps touch to NativeLib: one finger
 * rotates, two fingers pinch to zoom and drag to pan. OpenglesViewRenderer cannot see the view, so
 * the Dimension3Fragment and the initialized flag are static fields it reads on the rendering
 * thread. Gesture fields survive between onTouchEvent calls, and zero stands for a pinch baseline
 * or finger anchor not yet set.
 */
package com.teltedor.measure.threeDView;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.view.draw.Dimension3Fragment;

/**
 * 三位模式页面
 */
public class OpenglesView extends GLSurfaceView {
    /**
     * One fragment and flag are shared by all instances and read by OpenglesViewRenderer.
     */
    static Dimension3Fragment fragment;
    public static boolean initialized = false;

    public OpenglesView(Context context) {
        this(context, null);
    }

    public OpenglesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView only accepts the client version before setRenderer is called.
        setEGLContextClientVersion(3);
        setRenderer(new OpenglesViewRenderer());
    }

    public boolean getInit() {
        return initialized;
    }

    private float touchDownX;
    private float touchDownY;
    private boolean unusedFlag = false;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NativeLib.destroy();
        LogUtil2.logDebug("Dimension3Fragment", "OpenglesView----onDetachedFromWindow");
    }

    private float lastPinchDistance;
    private float firstFingerX, firstFingerY, secondFingerX, secondFingerY;
    private float initialPinchDistance;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Secondary pointer down and up actions match no case and fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Resets the pinch baseline so a new pinch starts from its own spacing.
                lastPinchDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    twoFingerActive = true;
                    float x = Math.abs(event.getX(0) - event.getX(1));
                    float y = Math.abs(event.getY(0) - event.getY(1));
                    float disctance = (float) Math.sqrt(x * x + y * y);
                    // The first two-finger move only stores the spacing. After that, zoom receives
                    // the ratio to the previous spacing, but only once the ratio to the starting
                    // spacing is outside 0.9–1.1. From 200 px, a move from 220 to 230 px yields
                    // scale 1.15 and zoom(≈1.045), and moves inside the band are dropped.
                    if (lastPinchDistance == 0) {
                        lastPinchDistance = disctance;
                        initialPinchDistance = disctance;
                    } else {
                        float scale = disctance / initialPinchDistance;
                        float distance = disctance - initialPinchDistance;
                        LogUtil2.logDebug("Dimension3Fragment", "scale-----" + scale + " , disctance :" + distance);
                        LogUtil2.logDebug("Dimension3Fragment", "zoom scale-----" + disctance / lastPinchDistance);
                        float rate = disctance / lastPinchDistance;
                        lastPinchDistance = disctance;
                        if (scale > 1.1 || scale < 0.9) {
                            NativeLib.zoom(rate);
                        }
                    }
                    // Unset anchors are filled from both pointers, and this move does not pan.
                    if (firstFingerX == 0 && firstFingerY == 0 && secondFingerX == 0 & secondFingerY == 0) {
                        firstFingerX = event.getX(0);
                        firstFingerY = event.getY(0);
                        secondFingerX = event.getX(1);
                        secondFingerY = event.getY(1);
                        break;
                    }
                    float firstDx = event.getX(0) - firstFingerX;
                    float firstDy = event.getY(0) - firstFingerY;
                    float secondDx = event.getX(1) - firstFingerX;
                    float secondDy = event.getY(1) - firstFingerY;
                    float firstDisctance = (float) Math.sqrt(firstDx * firstDx + firstDy * firstDy);
                    float secondDisctance = (float) Math.sqrt(secondDx * secondDx + secondDy * secondDy);
                    // The pointer with the smaller offset from the first anchor pans the scene at
                    // 1/500 per pixel, with Y flipped because screen Y points down. For example,
                    // 50 px right and 100 px down gives move(0.1, -0.2). The anchors are then
                    // refreshed, swapped if pointer 1 won.
                    if (firstDisctance < secondDisctance) {
                        NativeLib.move(firstDx / 500f, -firstDy / 500f);
                        firstFingerX = event.getX(0);
                        firstFingerY = event.getY(0);
                        secondFingerX = event.getX(1);
                        secondFingerY = event.getY(1);
                    } else {
                        NativeLib.move(secondDx / 500f, -secondDy / 500f);
                        firstFingerX = event.getX(1);
                        firstFingerY = event.getY(1);
                        secondFingerX = event.getX(0);
                        secondFingerY = event.getY(0);
                    }
                    break;
                } else if (event.getPointerCount() == 1) {
                    // After a pinch, the first single-finger move restarts the drag from the
                    // current point and clears the pinch and pan state without rotating.
                    if (twoFingerActive) {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        twoFingerActive = false;
                        firstFingerX = 0;
                        firstFingerY = 0;
                        secondFingerX = 0;
                        secondFingerY = 0;
                        lastPinchDistance = 0;
                        break;
                    }
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // Each move rotates by the change since the previous move; 100 px right gives
                    // rotate(0, 0.2), with vertical motion as the first argument.
                    float dx = currentX - touchDownX;
                    float dy = currentY - touchDownY;
                    touchDownX = currentX;
                    touchDownY = currentY;
                    NativeLib.rotate(dy / 500f, dx / 500f);
                }
                break;
            default:
                break;
        }
        // Returning true keeps move and up events flowing after ACTION_DOWN.
        super.onTouchEvent(event);
        return true;
    }

    boolean twoFingerActive = false;

    public void setInit(boolean isInit) {
        OpenglesView.initialized = isInit;
    }

    public void setFragment(Dimension3Fragment fragment) {
        OpenglesView.fragment = fragment;
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        LogUtil2.logDebug("Dimension3Fragment", "OpenglesView----surfaceDestroyed");
    }
}
