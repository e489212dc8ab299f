package com.teltedor.measure.widget;

/**
 * Runnable form of DrawView.postRefresh for APIs that take a Runnable.
 */
class DrawViewRefreshTask implements Runnable {
    final DrawView view;

    DrawViewRefreshTask(DrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.postRefresh();
    }
}
