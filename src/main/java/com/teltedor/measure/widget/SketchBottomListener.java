/*
 * DeleteCallback for SketchBottomView. A confirmed delete posts event code 1 through EventBus2,
 * and a cancel does nothing.
 */
package com.teltedor.measure.widget;

import com.teltedor.measure.util.EventBus2;

class SketchBottomListener implements DeleteCallback {
    final SketchBottomView view;


    SketchBottomListener(SketchBottomView view) {
        this.view = view;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDelete() {
        EventBus2.sendEvent(1);
    }
}
