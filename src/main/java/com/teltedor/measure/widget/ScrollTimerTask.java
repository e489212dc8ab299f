/*
 * Each run posts an empty message to the handler, so the work runs on the handler's thread and not
 * on the Timer thread.
 */
package com.teltedor.measure.widget;

import android.os.Handler;

import java.util.TimerTask;

class ScrollTimerTask extends TimerTask {
    Handler handler;
    final PickerView picker;

    public ScrollTimerTask(PickerView pickerView, Handler handler) {
        picker = pickerView;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendMessage(handler.obtainMessage());
    }
}
