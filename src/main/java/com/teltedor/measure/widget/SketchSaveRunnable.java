/*
 * Serializes the touch listener's draw model to JSON, stores it under the "sketch_data" preference
 * and then saves history. Nothing is written when there is no model, and the running thread is
 * first raised to maximum priority.
 */
package com.teltedor.measure.widget;

import com.teltedor.measure.util.PreferenceHelper;

class SketchSaveRunnable implements Runnable {
    final DrawView drawView;

    SketchSaveRunnable(DrawView view) {
        this.drawView = view;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        if(this.drawView.touchListener.getmDrawModel() != null) {
            String sketchData = this.drawView.touchListener.getmDrawModel().toJson().toString();
            PreferenceHelper.getInstance().setString("sketch_data", sketchData);
            this.drawView.touchListener.saveHistoryData();
        }

    }
}
