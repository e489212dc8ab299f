/*
 * Handles gesture callbacks for MeasureTouchHandler, reading and changing its mode. A down that
 * misses the dragged line or text leaves the drag mode and returns false, which onTouch passes
 * back. A one-finger scroll in mode 2 stretches the new line. A tap either places a text sign,
 * selects the line or sign under the finger, or clears the selection.
 */
package com.teltedor.measure.widget.imgview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltedor.measure.bean.ImgMeasureModel;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.DurationEvent;
import com.teltedor.measure.util.EventBus2;

/**
 * 手势侦听器
 */
class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MeasureTouchHandler owner;

    TouchGestureListener(MeasureTouchHandler owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (owner.mode == 4) {//拖动线模式
            boolean ok = owner.checkDragLine(e);
            if (!ok) {
                owner.resetMode();
                return false;
            }
        } else if (owner.mode == 5) {//拖动文字模式
            boolean ok = owner.hitDragText(e);
            if (!ok) {
                owner.resetMode();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Pinches and other multi-finger moves return false here and never draw a line.
        if (e1.getPointerCount() >= 2 || e2.getPointerCount() >= 2) {
            return false;
        }
        // While a line is drawn (mode 2) it runs from where the finger went down to where it is.
        if (owner.mode == 2) {
            owner.getView().setMeasureLine(new PointF(e1.getX(), e1.getY()), new PointF(e2.getX(), e2.getY()));
            owner.getView().invalidate();
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // In the text mode (3) a tap places a new text sign where it lands.
        if (owner.mode == 3) {
            owner.getView().setDragTextModel(new PointF(event.getX(), event.getY()));
        }
        // Selection works both when idle and while a line is being dragged, so tapping another
        // object switches to it directly.
        if (owner.mode == 1 || owner.mode == 4) {
            Object selectModel = owner.findSelector(new PointF(event.getX(), event.getY()));
            if (selectModel != null) {////点击对象在模型中
                if (selectModel instanceof ImgMeasureModel.LineModel) {
                    ImgMeasureModel.LineModel lineModel = (ImgMeasureModel.LineModel) selectModel;
                    // Selecting a line enters mode 4, sends its length as event 34 and reports the
                    // drag state for mode 2. It passes null for the first event because
                    // updateDragState reads only the tap event.
                    owner.mode = 4;

                    owner.getView().setDragLineModel(lineModel);
                    owner.getView().invalidate();
                    DurationEvent durationEvent = new DurationEvent();
                    durationEvent.duration = lineModel.lineContent;
                    EventBus2.dispatchEvent(34, durationEvent);
                    owner.updateDragState(null, event, 2);
                } else if (selectModel instanceof ImgMeasureModel.TextSignModel) {
                    ImgMeasureModel.TextSignModel textSignModel = (ImgMeasureModel.TextSignModel) selectModel;
                    // Selecting a text sign enters mode 5; hitDragText then checks later downs
                    // against this sign.
                    owner.mode = 5;
                    owner.getView().setDragTextModel(textSignModel);
                }
            } else {
                // A tap on empty image leaves any selection and returns to mode 1.
                owner.resetMode();
            }
        }
        return true;
    }

}
