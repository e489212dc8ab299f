/*
 * Zoomable, pannable canvas view that draws the floor plan shared with the hosting SketchActivity
 * (rooms, walls, structures, openings and numbered dimension labels) once drawReady is set; it has
 * no hit regions and no side view. Two-finger moves go through setZoomMatrix, clampScale and
 * scaleAround, which keep the cumulative scale between 0.3 and 3 around a pivot fixed for each
 * pinch, and every event also reaches a GestureDetector with FlatGestureListener. refresh loads on
 * a background thread through FlatLoadTask and is not called during construction. While the view
 * is attached, EventBus2 event 26 posts DrawModelUpdater onto the view's Handler, and a layout at
 * left or top 0 recenters on the model.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.nineoldandroids.view.ViewHelper;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.view.draw.SketchActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FlatView extends View implements EventListener {

    private int screenWidth;
    private int screenHeight;
    /**
     * Spacing seen at the previous zoom event, used only for logging.
     */
    private float lastDistance= 0;
    private GestureDetector gestureDetector;
    FloorPlan drawModel;
    HashMap regionIndex;
    /**
     * Factor of the last zoom step, read by the direction lock in setZoomMatrix.
     */
    private float lastScale;
    private PointF zoomCenter;
    /**
     * Previous finger spacing; 0 makes the next step a factor of 1.
     */
    private float lastPinchDistance;
    boolean drawReady;
    private int measuredWidth;
    private int measuredHeight;
    private Handler handler;
    private boolean enabled = true;
    int touchMode = -1;
    /**
     * Cumulative zoom, kept between 0.3 and 3.
     */
    float scale = 1f;
    Handler uiHandler = new Handler();
    int dragX;
    int dragY;

    /**
     * Instantiates a new flat view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public FlatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Instantiates a new flat view.
     *
     * @param context the context
     */
    public FlatView(Context context) {
        super(context);
        initialize();
    }

    private float clampScale(float factor) {
        // Example: scale 2.5 with factor 1.5 would reach 3.75, so 3 / 2.5 = 1.2 is returned and
        // the scale stops at 3.
        float nextScale = scale * factor;
        //最大缩放为3倍，最小缩放为0.3倍
        if (nextScale >= 3) {
            factor = 3 / scale;
        } else if (nextScale <= 0.3f) {
            factor = 0.3f / scale;
        }
        return factor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil2.logDebug("scaletest", "---------------------");
        // Skipped until drawReady is set; later layers draw over earlier ones, with dimension
        // labels last.
        if (drawReady) {
            drawRooms(canvas); //draw all the rooms first
            FloorPlanDrawer.drawAllWalls(canvas, drawModel, regionIndex); //draw all the walls
            FloorPlanDrawer.drawStructures(canvas, drawModel.getLineSegments(), drawModel);
            drawOpenings(canvas);
            drawDimensions(canvas);
        }
    }

    private void drawRooms(Canvas canvas) {
        for (Room room : drawModel.getRooms()) {
            FloorPlanDrawer.drawRegionWithLabel(canvas, room, false, drawModel, 0f);
        }
    }

    private void drawDimensions(Canvas canvas) {
        ArrayList<TextLabel> dimensions = drawModel.getLabels();
        if (dimensions.size() > 0) {
            for (int i = 0; i < dimensions.size(); i++) {
                FloorPlanDrawer.drawCircleLabel(canvas, dimensions.get(i), true, false, i + 1, 0f);
            }
        }
    }

    private void drawOpenings(Canvas canvas) {
        ArrayList<Opening> openings = drawModel.getFixtures();
        if (openings != null && openings.size() > 0) {
            for (Opening opening : openings) {
                // Type codes pick the drawer; 1001 and 1003 share one, and codes not listed draw
                // nothing.
                if (opening.openingType == 1001) {
                    FloorPlanDrawer.drawOpeningView(canvas, opening, false, false, true);
                } else if (opening.openingType == 1002) {
                    FloorPlanDrawer.drawFlutterWindow(canvas, opening, false, false, true);
                } else if (opening.openingType == 1004) {
                    FloorPlanDrawer.drawFixtureSymbol(canvas, opening, true, false, false);
                } else if (opening.openingType == 1003) {
                    FloorPlanDrawer.drawOpeningView(canvas, opening, false, false, true);
                } else if (opening.openingType == 1005) {
                    FloorPlanDrawer.drawOpeningFrame(canvas, opening, false, false, true);
                }
            }
        }
    }

    /**
     * 将视图移动到模型中心，模型为空时移动到画布中心
     */
    private void centerOnModel() {
        if (drawModel != null) {
            // Empty model: the canvas center goes to the screen center. Otherwise the model center
            // goes 200 px above mid-screen; e.g. top 0, screenHeight 1920 and center.y 7000 give
            // dy = 960 − 200 − 7000 = −6240.
            if (drawModel.getWalls().size() == 0) {
                int[] centerPointOffset = getCenterPointOffset();
                offsetLeftAndRight(-centerPointOffset[0]);
                offsetTopAndBottom(-centerPointOffset[1]);
            } else {
                PointF center = drawModel.getCenter();
                float dx = Math.abs(getLeft()) + screenWidth / 2 - center.x;
                float dy = Math.abs(getTop()) + screenHeight / 2 - 200 - center.y;
                offsetLeftAndRight((int) dx);
                offsetTopAndBottom((int) dy);
            }
        }
    }

    void panBy(float x, float y) {
        // Negated offsets: y = −40 moves the view 40 px down. The new position is not stored.
        offsetLeftAndRight(-(int) x);
        offsetTopAndBottom(-(int) y);
    }

    void scaleAround(float factor, PointF center) {
        // The pivot is set first so the zoom centers on the pinch midpoint; scale accumulates,
        // while lastScale keeps only this step's factor.
        ViewHelper.setPivotX(this, center.x);
        ViewHelper.setPivotY(this, center.y);
        ViewHelper.setScaleX(this, scale * factor);
        ViewHelper.setScaleY(this, scale * factor);
        scale *= factor;
        lastScale = factor;
    }

    @Override
    public void onEvent(int id, Event event) {
        if (id == 26) {
            // handler is created in initialize, so this posts to the constructing thread's looper.
            handler.post(new DrawModelUpdater(this));
        }
    }

    /**
     * Refresh the view
     */
    public void refresh() {
        if (drawModel != null) {
            // No-op until drawModel is set; each call starts a new thread.
            new Thread(new FlatLoadTask(this)).start();
        }
    }

    /**
     * Initializes the view and registers UI touch controls.
     */
    private void initialize() {
        handler = new Handler();

        final WindowManager windowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        gestureDetector =
                new GestureDetector(this.getContext(), new FlatGestureListener(this));
        // The context must be SketchActivity or the cast throws; no loading starts here.
        drawModel = ((SketchActivity) getContext()).getDrawModel();
    }

    private void setZoomMatrix(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float pinchDistance = pointerDistance(event);

            LogUtil2.logDebug("detalDis", "---------" + (pinchDistance - lastDistance));
            lastDistance = pinchDistance;
            LogUtil2.logDebug("endDis", "---------------" + pinchDistance);

            // A spacing of 10 px or less is ignored; otherwise the factor is the ratio to the
            // previous spacing, e.g. going from 150 to 135 px gives 0.9.
            if (pinchDistance > 10f) {
                float factor = lastPinchDistance > 0f ? pinchDistance / lastPinchDistance : 1f;
                // After a growing step a shrinking factor becomes 1, and the reverse; that neutral
                // step resets lastScale to 1, so the change of direction takes effect on the next
                // event.
                if (lastScale > 1.0f) {
                    if (factor < 1.0f) {
                        factor = 1.0f;
                    }
                } else {
                    if (lastScale < 1.0f) {
                        if (factor > 1.0f) {
                            factor = 1.0f;
                        }
                    }
                }
                lastPinchDistance = pinchDistance;
                factor = this.clampScale(factor);
                // The first two pointers' midpoint at the first step stays the pivot until a
                // pointer lifts or the gesture ends.
                if (zoomCenter == null) {
                    float px = (event.getX(1) + event.getX(0)) / 2;
                    float py = (event.getY(1) + event.getY(0)) / 2;
                    zoomCenter = new PointF(px, py);
                }
                scaleAround(factor, zoomCenter);
            }
        }
    }

    private float pointerDistance(MotionEvent event) {
        LogUtil2.logDebug("centerPoint","x:"+event.getX(0)+"-----y:"+event.getY(0));
        // Requires at least two pointers.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus2.addListener(26, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus2.removeListener(26, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recenters whenever the view is laid out at left 0 or top 0.
        if (left == 0 || top == 0) {
            centerOnModel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //画布尺寸远大于屏幕
        if (screenHeight < 1920) {
            setMeasuredDimension(screenWidth + 11500, screenHeight + 13000);
        } else {
            setMeasuredDimension(screenWidth + 12000, screenHeight + 13000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Zooms once a second finger has gone down, or whenever two pointers move.
                if ((touchMode == 3) || (event.getPointerCount() == 2)) {
                    setZoomMatrix(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the baseline stops a jump when one finger lifts.
                zoomCenter = null;
                lastPinchDistance = 0f;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = -1;
                zoomCenter = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 3;
                lastPinchDistance = pointerDistance(event);

                break;
            case MotionEvent.ACTION_CANCEL:
                touchMode = -1;
                zoomCenter = null;
                lastPinchDistance = 0f;
                break;
        }

        // Every event also goes to the gesture detector, and its result is returned.
        return gestureDetector.onTouchEvent(event);

    }



    public int[] getCenterPointOffset() {
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        int[] centerPointOffsets = new int[2];
        // Example: a measured width of 12220 on a 720 screen gives 6110 − 360 = 5750, the shift
        // that brings the canvas center to the screen center.
        centerPointOffsets[0] = measuredWidth / 2 - screenWidth / 2;
        centerPointOffsets[1] = measuredHeight / 2 - screenHeight / 2;
        return centerPointOffsets;

    }
}
