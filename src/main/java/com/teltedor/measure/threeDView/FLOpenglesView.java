/*
 * Hosts an OpenGL ES 3 surface for the native 3D scene and turns touch into NativeLib calls:
 * one-finger drags rotate, two-finger pinches zoom and two-finger drags pan. Its renderer holds no
 * reference to the view, so the fragment and the initialized flag are static fields that the
 * renderer reads on its own thread. Gesture state persists across onTouchEvent calls, with zero
 * marking an unset pinch baseline or finger anchor.
 */
package com.teltedor.measure.threeDView;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.view.flat.FLDimension3Fragment;

/**
 * 三位模式页面
 */
public class FLOpenglesView extends GLSurfaceView {
    /**
     * Shared by every instance of this view and read by FLOpenglesRenderer.
     */
    static FLDimension3Fragment fragment;
    public static boolean initialized = false;

    public FLOpenglesView(Context context) {
        this(context, null);
    }

    public FLOpenglesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, because GLSurfaceView rejects a version change once a
        // renderer is set.
        setEGLContextClientVersion(3);
        setRenderer(new FLOpenglesRenderer());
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
        // Releases the native scene when the view leaves the window.
        NativeLib.destroy();
        LogUtil2.logDebug("Dimension3Fragment", "OpenglesView----onDetachedFromWindow");
    }

    private float lastPinchDistance;
    private float firstFingerX, firstFingerY, secondFingerX, secondFingerY;
    private float initialPinchDistance;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and move are handled; secondary pointer down and up events reach default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Clears the pinch baseline so the next pinch measures from its own starting
                // spacing.
                lastPinchDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    twoFingerActive = true;
                    float x = Math.abs(event.getX(0) - event.getX(1));
                    float y = Math.abs(event.getY(0) - event.getY(1));
                    float disctance = (float) Math.sqrt(x * x + y * y);
                    // The first two-finger move only records the spacing. Later moves zoom by the
                    // ratio to the previous spacing once the total ratio leaves 0.9–1.1. Starting
                    // at 200 px, a step from 220 to 230 px gives scale 1.15 and zoom(≈1.045).
                    // Steps inside the band are lost, since lastPinchDistance still advances.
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
                    // With no anchors yet, this move only stores both pointer positions and skips
                    // panning.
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
                    // The smaller offset from the stored first anchor drives the pan, scaled by
                    // 1/500 with Y negated because screen Y grows downward. For example, 50 px
                    // right and 100 px down gives move(0.1, -0.2). The anchors then take the
                    // current positions, swapped when pointer 1 was chosen.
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
                    // The first one-finger move after a pinch only re-anchors, so the remaining
                    // finger's old down point causes no rotation jump. It also clears the pan
                    // and pinch baselines.
                    if (twoFingerActive) {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        twoFingerActive = false;
                        lastPinchDistance = 0;
                        firstFingerX = 0;
                        firstFingerY = 0;
                        secondFingerX = 0;
                        secondFingerY = 0;
                        break;
                    }
                    // Deltas are taken from the previous move, not the first touch, so each call
                    // rotates incrementally. A 100 px drag right with no vertical motion gives
                    // rotate(0, 0.2), with vertical drag going in the first argument.
                    float currentX = event.getX();
                    float currentY = event.getY();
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
        // Returning true on ACTION_DOWN is what keeps the later move and up events coming to this
        // view.
        super.onTouchEvent(event);
        return true;
    }

    boolean twoFingerActive = false;

    public void setInit(boolean isInit) {
        FLOpenglesView.initialized = isInit;
    }

    public void setFragment(FLDimension3Fragment fragment) {
        FLOpenglesView.fragment = fragment;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        LogUtil2.logDebug("Dimension3Fragment", "OpenglesView----surfaceDestroyed");
    }
}
