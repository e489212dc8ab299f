package com.teltedor.measure.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Each message moves the PickerView's velocity 2 closer to zero and redraws the picker. Once the
 * speed drops below 2, it stops the scroll timer and finishes the scroll.
 */
class PickerScrollHandler extends Handler {
    final PickerView picker;

    PickerScrollHandler(PickerView view) {
        picker = view;
    }

    public void handleMessage(Message msg) {
        // Starting at 5, the velocity goes to 3 and then 1. At 1 it is under 2, so it is set to 0.
        if (Math.abs(picker.velocity) < 2.0f) {
            picker.velocity = 0.0f;
            // The null check makes finishScroll run only once, even if messages still queued
            // arrive after the timer is cancelled.
            if (picker.scrollTimer != null) {
                picker.scrollTimer.cancel();
                picker.scrollTimer = null;
                picker.finishScroll();
            }
        } else {
            // velocity / |velocity| is the sign, so -7 becomes -5.
            picker.velocity -= (picker.velocity / Math.abs(picker.velocity)) * 2.0f;
        }

        picker.invalidate();
    }
}
