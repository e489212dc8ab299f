package com.teltedor.measure.view.draw;

import android.widget.Toast;

import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.widget.ConfirmCallback;

class SketchTouchListener$10 implements ConfirmCallback {

    final SketchTouchListener outer;
    final Room val$room;

    SketchTouchListener$10(SketchTouchListener drawView, Room room) {

        this.outer = drawView;
        this.val$room = room;
    }

    /**
     * On success the room's name is added back to labels, an undo step is stored and the view is
     * redrawn. On failure only a toast is shown.
     */
    @Override
    public void onOK() {
        boolean b = outer.mDrawModel.removeRoom(val$room);
        if (b) {
            Toast.makeText(outer.mContext, val$room.funcName + "删除成功", Toast.LENGTH_SHORT).show();
            outer.mDrawModel.labels.add(val$room.name);
            outer.storeOldStep(outer.mDrawModel);
            // If the last corner is gone, the view is reset before it is refreshed.
            if (outer.mDrawModel.getCorners().size() == 0) {
                outer.drawView.resetView();
            }
            outer.drawView.refreshView();
            outer.drawView.setStartPoint(null);
            outer.drawView.invalidate();
        } else {
            Toast.makeText(outer.mContext, val$room.funcName + "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
    }

}
