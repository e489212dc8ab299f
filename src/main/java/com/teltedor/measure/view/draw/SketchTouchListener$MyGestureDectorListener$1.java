package com.teltedor.measure.view.draw;

import android.widget.PopupWindow;

/**
 * When the popup is dismissed, clears both the arc and straight delete-wall highlights and
 * redraws, so no wall stays marked.
 */
class SketchTouchListener$MyGestureDectorListener$1 implements PopupWindow.OnDismissListener {
    final SketchTouchListener$MyGestureDectorListener gestureListener;

    SketchTouchListener$MyGestureDectorListener$1(SketchTouchListener$MyGestureDectorListener myGestureDectorListener) {
        this.gestureListener = myGestureDectorListener;
    }

    @Override
    public void onDismiss() {
        this.gestureListener.outer.drawView.setDeleteArcWall(null);
        this.gestureListener.outer.drawView.setDeleteWall(null);
        this.gestureListener.outer.drawView.invalidate();
    }
}
