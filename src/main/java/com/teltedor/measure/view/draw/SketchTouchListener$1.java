package com.teltedor.measure.view.draw;

import android.text.TextUtils;

import com.teltedor.measure.util.PreferenceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Restores the undo history list, the stack list and hasDataFlag from preferences into the
 * listener.
 */
class SketchTouchListener$1 implements Runnable {

    final SketchTouchListener outer;

    SketchTouchListener$1(final SketchTouchListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        String histroy = PreferenceHelper.getInstance().getString("histroy");
        String stack = PreferenceHelper.getInstance().getString("stack");
        boolean b = PreferenceHelper.getInstance().getBoolean("hasDataFlag", false);
        outer.hasDataFlag = b;
        // An empty or missing stored string gives a new empty list instead of being parsed.
        if (!TextUtils.isEmpty(histroy)) {
            final Gson gson = new Gson();
            outer.mHistoryDrawList = gson.fromJson(histroy, new SketchTouchListener$1$1(this).getType());
        } else {
            outer.mHistoryDrawList = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(stack)) {
            final Gson gson = new Gson();
            outer.mStackDrawList = gson.fromJson(stack, new SketchTouchListener$1$2(this).getType());
        } else {
            outer.mStackDrawList = new ArrayList<>();
        }
    }
}
