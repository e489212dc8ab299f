package com.teltedor.measure.view.draw;

import android.widget.Toast;

import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.widget.ConfirmCallback;

class SketchTouchListener$19 implements ConfirmCallback {

    final SketchTouchListener outer;
    final WallModel val$wallModel;

    SketchTouchListener$19(SketchTouchListener drawView, WallModel wallModel) {
        this.outer = drawView;
        this.val$wallModel = wallModel;
    }

    @Override
    public void onOK() {
        // Arc walls go through createRoomFromWall, which stores an undo step only on success and
        // shows a toast on failure.
        if (val$wallModel.isArcwall == 1) {
            boolean b = outer.mDrawModel.createRoomFromWall(val$wallModel);
            if (b) {
                outer.storeOldStep(outer.mDrawModel);
            } else {
                Toast.makeText(outer.mContext, "弧形墙删除异常", Toast.LENGTH_SHORT).show();
            }
            outer.drawView.setDeleteArcWall(null);
            outer.drawView.invalidate();
        } else {
            // Straight walls always store an undo step and recompute close points. An empty wall
            // list resets the view.
            outer.removeWall(val$wallModel);
            outer.storeOldStep(outer.mDrawModel);
            outer.calClosePoints();
            outer.drawView.setDeleteWall(null);
            outer.drawView.setStartPoint(null);
            if (outer.mDrawModel.getWalls().size() == 0) {
                outer.drawView.resetView();
            }
            outer.drawView.invalidate();
        }
    }

    /**
     * Cancel clears both the wall and the arc-wall delete selections, whichever one was set.
     */
    @Override
    public void onCancel() {
        outer.drawView.setDeleteWall(null);
        outer.drawView.setDeleteArcWall(null);
        outer.drawView.invalidate();
    }
}
