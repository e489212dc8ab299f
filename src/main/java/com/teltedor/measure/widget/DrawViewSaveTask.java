package com.teltedor.measure.widget;

/**
 * Runnable form of DrawView.saveInBackground for APIs that take a Runnable.
 */
class DrawViewSaveTask implements Runnable {
    final DrawView view;

    DrawViewSaveTask(DrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.saveInBackground();
    }
}
