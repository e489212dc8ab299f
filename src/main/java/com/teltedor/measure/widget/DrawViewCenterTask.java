/*
 * Centers the drawing in DrawView. When the touch listener's draw model already has corners, it
 * clears startPoint; otherwise it computes center points. It then shows the view if it is gone,
 * runs doCenterDraw, records the view's left and top as offsets, and sets history and stack to
 * true exactly when corners exist.
 */
package com.teltedor.measure.widget;

import android.view.View;

class DrawViewCenterTask implements Runnable {
    final DrawView view;

    DrawViewCenterTask(DrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.touchListener.getmDrawModel() != null && view.touchListener.getmDrawModel().getCorners().size() > 0) {
            view.startPoint = null;
        } else {
            view.getCenterPoints();
        }
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
        view.touchListener.doCenterDraw();
        view.offsetX = view.getLeft();
        view.offsetY = view.getTop();

        if (view.touchListener.getmDrawModel() != null && view.touchListener.getmDrawModel().getCorners().size() > 0) {
            view.touchListener.setHistoryAndStack(true);
        } else {
            view.touchListener.setHistoryAndStack(false);
        }
    }
}
