/*
 * Turns gestures on the facade view into view changes. A one-finger scroll pans the view, and a
 * tap that hits a region opens the side view with either a room's walls or a single wall. The
 * listener keeps no state of its own; it reads and writes the facade view's touchMode, scale and
 * side-view fields directly.
 */
package com.teltedor.measure.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.LogUtil2;

import java.util.HashMap;

class FacadeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FacadeView facadeView;

    FacadeGestureListener(FacadeView view) {
        this.facadeView = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return super.onDoubleTap(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true reports the down event as handled, and GestureDetector passes that result
        // back from its onTouchEvent.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent move, float velocityX, float velocityY) {
        return super.onFling(down, move, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        // Scrolls are ignored while touchMode is 3, or when either event has two or more pointers.
        if (this.facadeView.touchMode != 3 && down.getPointerCount() < 2 && move.getPointerCount() < 2) {
            this.facadeView.touchMode = 2;
            // The offset is measured from the original down event rather than taken from the
            // per-step distanceX/distanceY, then multiplied by scale; for example, down x 100,
            // move x 60 and scale 2 give a horizontal pan of 80.
            float disX = down.getX() - move.getX();
            float disY = down.getY() - move.getY();
            LogUtil2.logDebug("transalte", "disX:"+distanceX+"; disY:"+distanceY+"-------offx:"+disX+";offy:"+disY);
            // A zero or negative scale is reset to 1, so the pan is never zeroed or reversed.
            if (this.facadeView.scale <= 0.0F) {
                this.facadeView.scale = 1.0F;
            }
            this.facadeView.panBy(disX*this.facadeView.scale, disY*this.facadeView.scale);

        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        HashMap hit = this.facadeView.findRegionAt(new PointF(event.getX(), event.getY()));
        if (hit != null && this.facadeView.sideView != null) {
            this.facadeView.fadeInSideView(this.facadeView.sideView);
            this.facadeView.sideView.setVisibility(View.VISIBLE);
            this.facadeView.imageView.setVisibility(View.VISIBLE);

            // 点中房间时显示房间内的墙体,否则显示点中的单面墙
            try {
                // A "room" key wins over "wall". If neither key is present, the side view is still
                // shown with its old content, and a failed cast or out-of-range index is swallowed
                // the same way.
                int index;
                if (hit.containsKey("room")) {
                    index = ((Integer)hit.get("room")).intValue();
                    this.facadeView.sideView.setWallsInRoom(this.facadeView.wallsWithRoom.get(index));
                    this.facadeView.sideView.invalidate();
                } else if (hit.containsKey("wall")) {
                    index = ((Integer)hit.get("wall")).intValue();
                    this.facadeView.sideView.setSingalWall(this.facadeView.addedWalls.get(index));
                    this.facadeView.sideView.invalidate();
                }
            } catch (Exception ignored) {
            }
        }

        return true;
    }
}
