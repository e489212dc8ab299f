/*
 * Turns gestures on the sketch into drawing actions and keeps all state in the shared
 * SketchTouchListener, so mode values set here stay in its fields between gestures. Taps send bus
 * events and test hint rectangles. A double tap highlights the wall under the finger and shows its
 * measurements. A long press on an idle sketch sets mode 2. Scrolling branches on mMode and on
 * where the drag began: mode 4 previews the pending item picked by tempOpeningType, a drag from
 * near the start point stretches the current wall with snapping and alignment guides, and any
 * other drag moves the edited text label or pans the sketch.
 */
package com.teltedor.measure.view.draw;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.widget.ToastHelper;

class MyGestureDectorListener extends GestureDetector.SimpleOnGestureListener {

    final SketchTouchListener touchListener;

    MyGestureDectorListener(SketchTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        EventBus2.sendEvent(48);
        PointF point = touchListener.getNewEvent(e);
        // A tap clears a mode 4 left in mOldMode. Event 8 is sent once and the field is reset to
        // -1, so the next tap does not send it again.
        // Any other tap on a close hint closes the walls, and one on a dimension hint of the last
        // wall asks for the next wall's length.
        if (touchListener.mOldMode == 4) {
            EventBus2.sendEvent(8);
            touchListener.mOldMode = -1;
        } else if (!touchListener.checkClickCloseRect(point) && touchListener.drawView.getStartPoint() != null) {
            touchListener.checkClickPromptRect(point, e);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the down event. If the caller returns the detector's result from
        // its touch handler, false would stop the rest of the gesture from arriving, and no tap,
        // scroll or long press would be detected.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        PointF pointF = touchListener.getNewEvent(e);
        // Looks for a wall within 28 of the tapped point among all walls. An isArcwall of 1 picks
        // the arc-wall highlight, and any other value picks the straight-wall one.
        WallModel wall = touchListener.mDrawModel.findWallWithinDistance(pointF, 28.0F, touchListener.mDrawModel.getWalls(), true);
        if (wall != null) {
            if (wall.isArcwall == 1) {
                touchListener.drawView.setDeleteArcWall(wall);
            } else {
                touchListener.drawView.setDeleteWall(wall);
            }
            touchListener.drawView.invalidate();
            // The int casts cut distance, length and height to whole millimetres, so 2437.8 shows
            // as 2437.
            String disString = String.format("墙长：%d mm", (int) wall.distance);
            String lonString = String.format("墙厚：%d mm", (int) wall.length);
            String highString = String.format("墙高：%d mm", (int) wall.height);
            ToastHelper toastHelper = new ToastHelper(touchListener.drawView.getContext(), (ViewGroup) touchListener.drawView.getParent());
            toastHelper.show(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    touchListener.drawView.setDeleteArcWall(null);
                    touchListener.drawView.setDeleteWall(null);
                    touchListener.drawView.invalidate();
                }
            }, disString, lonString, highString);
            return true;
        } else {
            return super.onDoubleTap(e);
        }
    }


    /**
     * 长按事件监听
     */
    @Override
    public void onLongPress(MotionEvent e) {
        touchListener.getNewEvent(e);

        if (touchListener.mMode == 4) {
        }
        // Only an idle sketch (mode -1) switches to mode 2 on a long press, and other modes are
        // left as they are.
        if (touchListener.mMode == -1) {
            touchListener.mMode = 2;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A gesture with two or more pointers is consumed without any change, so a second finger
        // never pans or draws here.
        if ((e1.getPointerCount() >= 2) || (e2.getPointerCount() >= 2)) {
            return true;
        }
        // newstart is the current finger position from e2, and newep2 is the gesture's down
        // position from e1.
        PointF newstart = touchListener.getNewEvent(e2);
        PointF newep2 = touchListener.getNewEvent(e1);
        if (touchListener.mMode == 4) {
            touchListener.drawView.clearCache();

            // Types 2001 to 2003 share the box preview, 3001 previews text, 3002 an arc wall and
            // 4001 a room. Every other value falls through to the opening preview, and each
            // preview gets the current event.
            if (touchListener.tempOpeningType == 2003 || touchListener.tempOpeningType == 2001 || touchListener.tempOpeningType == 2002) {
                touchListener.onDrawBoxPre(e2);
            } else if (touchListener.tempOpeningType == 3001) {
                touchListener.onDrawTextPre(e2);
            } else if (touchListener.tempOpeningType == 3002) {
                touchListener.onDrawArcWallPre(e2);
            } else if (touchListener.tempOpeningType == 4001) {
                touchListener.onDrawRoomPre(e2);
            } else {
                touchListener.onDrawOpeningPre(e2);
            }
        } else if ((touchListener.drawView.getStartPoint() != null && touchListener.mDrawModel.isWithinRadius(new PointF(touchListener.drawView.getStartPoint().posX, touchListener.drawView.getStartPoint().posY), newep2, 20)) && touchListener.mMode != 3) {
            touchListener.mMode = 1;

            touchListener.drawView.clearCache();
            //锁定闭合
            PointF point = touchListener.mDrawModel.snapToAxis(new PointF(touchListener.drawView.getStartPoint().posX, touchListener.drawView.getStartPoint().posY), newstart);
            // A snapped point becomes both close point and end point, the end point as a separate
            // copy. Without a snap the end follows the finger and any old close point is removed.
            if (point != null) {
                touchListener.drawView.setClosePoint(point);
                touchListener.drawView.setEndPoint(new PointF(point.x, point.y));
            } else {
                touchListener.drawView.setEndPoint(newstart);
                touchListener.drawView.setClosePoint(null);
            }
            touchListener.drawView.setIsTouched(true);

            //锁定平行垂直
            float[] ansvert = null;
            ansvert = touchListener.mDrawModel.findAlignmentGuides(newstart);
            if (ansvert != null) {
                touchListener.drawView.setAsymPLine(ansvert);
            } else {
                touchListener.drawView.setAsymPLine(null);
            }

            //辅助线
            if (touchListener.mLineType == 1) {
                touchListener.setDiagnoalLine(e2);
            }

            touchListener.drawView.invalidate();

        } else if (touchListener.mMode != 3) {
            if (touchListener.drawView.getEditTextModel() != null) {
                if (touchListener.mMode == 5) {
                    touchListener.mDrawModel.moveNearerEnd(newstart, touchListener.drawView.getEditTextModel());
                    touchListener.drawView.invalidate();
                    return true;
                } else {
                    TextLabel label = touchListener.mDrawModel.findTextModel(newep2);
                    if (label != null && label.name.equals(touchListener.drawView.getEditTextModel().name)) {
                        touchListener.mMode = 5;
                        touchListener.mDrawModel.moveNearerEnd(newstart, label);
                        touchListener.drawView.invalidate();
                        return true;
                    }
                }
            }
            touchListener.mMode = 2;

            float b = touchListener.drawView.getBottom();
            float b2 = touchListener.drawView.getTop() + touchListener.drawView.getHeight();

            RelativeLayout rl = (RelativeLayout) touchListener.drawView.getParent();
            // The parent must be a RelativeLayout with at least three children, and the top of the
            // child at index 2 limits upward pans.
            View view = rl.getChildAt(2);

            float bb = view.getTop();
            LogUtil2.logDebug("rawY", b + "----view top" + view.getTop() + "-----" + e2.getRawY() + "----dis2" + b2);

            // Offsets are the down position minus the current one, so moving the finger up or left
            // gives positive values.
            float disx = e1.getX() - e2.getX();
            float disy = e1.getY() - e2.getY();
            // With a bottom of 1800 and a child top of 1500 the gap is 300, below 400, so an
            // upward drag is ignored. With a top of 1300 the gap is 500 and the drag pans.
            if (disy > 0) {
                // near the bottom edge, upward drags do not move the sketch
                if (b - bb >= 400) {
                    touchListener.tEndPoint = newstart;
                    // Offsets are scaled before translate, so a 10-pixel drag at scale 1.5 moves
                    // 15.
                    touchListener.translate(disx * touchListener.mCurrentScale, disy * touchListener.mCurrentScale);
                }
            } else {
                touchListener.tEndPoint = newstart;
                // A scale of zero or below is reset to 1 first, so the drag moves the sketch
                // rather than translating by zero.
                if (touchListener.mCurrentScale <= 0) {
                    touchListener.mCurrentScale = 1;
                }
                touchListener.translate(disx * touchListener.mCurrentScale, disy * touchListener.mCurrentScale);
            }
        }
        return true;
    }
}
