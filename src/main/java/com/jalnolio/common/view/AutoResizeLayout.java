package com.jalnolio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its callback when the soft keyboard opens (the layout shrinks by more
 * than a quarter) or closes.
 */
public class AutoResizeLayout extends LinearLayout {

    private SoftAlterCallback callback;

    public AutoResizeLayout(Context context) {
        super(context);
    }

    public AutoResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlterCallback(SoftAlterCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callback != null && oldh != 0 && Math.abs(h - oldh) > oldh / 4) {
            callback.softAltered(h < oldh);
        }
    }

    public interface SoftAlterCallback {
        void softAltered(Boolean issoftAltered);
    }
}
