package com.lorreno.demo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An in-layout loading indicator: a spinner and a line of text, shown by setStart and hidden by
 * setStop.
 */
public class ProgressDialog extends LinearLayout {
    private final TextView msgTv;

    public ProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        msgTv = new TextView(context);
        addView(msgTv);
        setVisibility(GONE);
    }

    public void setStart(String msg) {
        msgTv.setText(msg);
        setVisibility(VISIBLE);
    }

    public void setStop() {
        setVisibility(GONE);
    }
}
