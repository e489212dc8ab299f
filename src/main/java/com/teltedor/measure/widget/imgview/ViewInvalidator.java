/*
 * Wraps a MeasureImageView in a Runnable whose run only calls invalidate, so a redraw can be
 * passed anywhere a Runnable is accepted.
 */
package com.teltedor.measure.widget.imgview;

class ViewInvalidator implements Runnable {

    final MeasureImageView view;

    ViewInvalidator(MeasureImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
