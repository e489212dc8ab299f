/*
 * Untitled dialog showing a progress layout with a changeable message. It is built with outside
 * touches disabled and is meant to be chained, as in
 * newInstance(context).withMessage(text).show().
 */
package com.jalnolio.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.jalnolio.c.R;

/**
 * A small modal waiting dialog with a message.
 */
public class NiftyProgressBar extends Dialog {

    private TextView tvMessage;

    public NiftyProgressBar(Context context) {
        super(context);
        // Has to come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_nifty_progress);
        tvMessage = (TextView) findViewById(R.id.nifty_progress_message);
        // Only outside touches are blocked; the dialog's cancelable setting is left as it is.
        setCanceledOnTouchOutside(false);
    }

    public static NiftyProgressBar newInstance(Context context) {
        return new NiftyProgressBar(context);
    }

    public NiftyProgressBar withMessage(CharSequence message) {
        tvMessage.setText(message);
        return this;
    }
}
