/*
 * Turns touches on the measuring image view into mode changes, selections and view updates.
 * onTouch clears the magnifier state on down and cancel and finishes a line on up. It then always
 * passes the event to a GestureDetector, whose TouchGestureListener reads and changes mode and
 * calls back into this class. mode and selectedPoint are shared with that listener: hitTest sets
 * selectedPoint as a side effect, and resetMode returns to mode 1.
 */
package com.teltedor.measure.widget.imgview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.ImgMeasureModel;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.DensityUtil;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.IntBoolEvent;
import com.teltedor.measure.util.geometry.GeometryUtil;

public class MeasureTouchHandler extends BaseTouchHandler {
    private float touchDownX;//按下x坐标
    private float touchDownY;//按下y坐标

    private int selectorSize = 100;
    Bitmap bitmap = null;
    /**
     * TouchGestureListener also uses 2 while a new line is being drawn and 3 while a text sign is
     * being placed.
     */
    int mode = 1;//1: 无模式, 4: 拖动线, 5: 拖动文字
    private int selectedPoint = -1;//-1: 无, 1: 起点, 2: 终点
    private GestureDetector gestureDetector;
    private final int screenWidth;

    private int textBoxWidth;
    private int textBoxHeight;

    public MeasureTouchHandler(ImageView view) {
        super(view);
        selectorSize = DensityUtil.dpToPx(view.getContext(), 80f);

        gestureDetector = new GestureDetector(view.getContext(), new TouchGestureListener(this));
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        textBoxWidth = DensityUtil.dpToPx(view.getContext(), 100f);
        textBoxHeight = DensityUtil.dpToPx(view.getContext(), 28f);
    }


    Object findSelector(PointF focusPt) {

        ImgMeasureModel selectorData = getView().getDataModel();
        if (selectorData != null) {
            return selectorData.getSelectorModel(focusPt);
        }

        return null;
    }


    /**
     * Reports through event 43 whether the finger is above a limit equal to the view's height
     * minus 84 dp. For a view 2000 px tall at density 3, that limit is 2000 - 252 = 1748 px. Only
     * e2 is read, so callers may pass null for e1.
     */
    final void updateDragState(MotionEvent e1, MotionEvent e2, int mode) {//更新拖动状态

        int bottomIndex = getView().getBottom();//底部距离屏幕原点距离
        int topIndex = getView().getTop();//顶部距离屏幕原点距离
        int measureContrlHeight = DensityUtil.dpToPx(MeasureApi.mContext, 84f);
        int limit = bottomIndex - measureContrlHeight - topIndex;//y的极限位置

        if (e2.getY() <= limit) {
            EventBus2.dispatchEvent(43, new IntBoolEvent(mode, true));
        } else {
            EventBus2.dispatchEvent(43, new IntBoolEvent(mode, false));
        }
    }

    /**
     * An end-point hit keeps the selectedPoint that hitTest set. Otherwise selectedPoint is
     * cleared and the result comes from whether the data model's line contains the point.
     */
    boolean checkDragLine(MotionEvent event) {//检查拖动线

        ImgMeasureModel dataModel = getView().getDataModel();
        ImgMeasureModel.LineModel lineModel = getView().getDragLineModel();
        boolean isHitEndPt = hitTest(lineModel, new PointF(event.getX(), event.getY()));
        if (!isHitEndPt) {//线中
            selectedPoint = -1;
            return dataModel.isLineContansPoint(lineModel, new PointF(event.getX(), event.getY()));
        } else {
            return true;
        }
    }

    /**
     * A text sign is hit within 40 px of its centre, or inside a box on the side where its callout
     * is drawn, using the same screen-edge rule as the drawing code. A line is hit only within 40
     * px of an end, and the start is tested first, so on a short line the start wins.
     */
    private boolean hitTest(Object selectorModel, PointF focusPt) {
        if (selectorModel != null && focusPt != null) {
            if (selectorModel instanceof ImgMeasureModel.TextSignModel) {
                ImgMeasureModel.TextSignModel m = (ImgMeasureModel.TextSignModel) selectorModel;
                if (GeometryUtil.distance(m.centerPoint, focusPt) < 40f) {
                    return true;
                } else {

                    boolean isRight = screenWidth < m.centerPoint.x + textBoxWidth + 25 ? false : true;

                    RectF rect = isRight ? new RectF(m.centerPoint.x,
                            m.centerPoint.y - textBoxHeight / 2,
                            m.centerPoint.x + textBoxWidth,
                            m.centerPoint.y + textBoxHeight / 2)
                            : new RectF(m.centerPoint.x - textBoxWidth,
                            m.centerPoint.y - textBoxHeight / 2,
                            m.centerPoint.x,
                            m.centerPoint.y + textBoxHeight / 2);
                    if (rect.contains(focusPt.x, focusPt.y)) {
                        return true;
                    }
                }
            } else if (selectorModel instanceof ImgMeasureModel.LineModel) {
                ImgMeasureModel.LineModel lineModel = (ImgMeasureModel.LineModel) selectorModel;
                if (GeometryUtil.distance(lineModel.startPoint, focusPt) < 40f) {
                    selectedPoint = 1;
                    return true;
                } else if (GeometryUtil.distance(lineModel.endPoint, focusPt) < 40f) {
                    selectedPoint = 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Leaves every drag or edit state, repaints and sends event 36.
     */
    void resetMode() {
        this.mode = 1;
        getView().clearLineSelection();
        getView().clearTextSelection();
        getView().invalidate();
        EventBus2.sendEvent(36);
    }

    /**
     * Only mode 2 finishes a line when the finger lifts; the magnifier state is cleared in every
     * mode.
     */
    public void finishTouch() {
        if (mode == 2) {
            getView().finishLine();
        }
        clearSelection();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean hitDragText(MotionEvent event) {
        return hitTest(getView().getDragTextModel(), new PointF(event.getX(), event.getY()));
    }

    /**
     * Uses postInvalidate, which, unlike invalidate, may be called from any thread.
     */
    public void clearSelection() {
        getView().setBitmap(null);
        getView().setFocusPoint(null);
        getView().postInvalidate();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index, so secondary-pointer events fall through the switch and
        // reach only the detector.
        switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN:
                // Runs before the detector sees the event, so onDown starts with the magnifier
                // state already cleared and the down position stored.
                clearSelection();
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                finishTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearSelection();
                break;

        }
        return gestureDetector.onTouchEvent(event);
    }


}
