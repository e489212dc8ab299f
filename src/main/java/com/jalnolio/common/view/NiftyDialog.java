/*
 * Builder-style confirm dialog whose with… methods fill in title, message, custom content and
 * buttons, then return the dialog so calls can be chained before show(). The button handlers read
 * the stored listeners at click time, so listeners can be set before or after show. Both buttons
 * call their listener and then dismiss. The separate cancel listener is fired only by the Dialog's
 * own cancel path, such as the back key or an outside touch.
 */
package com.jalnolio.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalnolio.c.R;

/**
 * The app's confirm dialog: title, message or a custom view, and an OK and a cancel button.
 * A button runs its listener, then closes the dialog.
 */
public class NiftyDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvMessage;
    private ViewGroup customContainer;
    private Button btnOk;
    private Button btnCancel;
    private View.OnClickListener okClick;
    private View.OnClickListener cancelClick;
    private OnCancelListener cancelListener;

    public interface OnCancelListener {
        void onCancel();
    }

    public NiftyDialog(Context context) {
        super(context);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_nifty_dialog);
        tvTitle = (TextView) findViewById(R.id.nifty_title);
        tvMessage = (TextView) findViewById(R.id.nifty_message);
        customContainer = (ViewGroup) findViewById(R.id.nifty_custom);
        btnOk = (Button) findViewById(R.id.nifty_ok);
        btnCancel = (Button) findViewById(R.id.nifty_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.onClick(v);
                }
                // Dismissing after the caller's listener lets that listener still read views in
                // the dialog. dismiss does not go through the Dialog cancel path, so
                // cancelListener is not called here.
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClick != null) {
                    cancelClick.onClick(v);
                }
                dismiss();
            }
        });
        // Runs on platform cancels (back key, or an outside touch once withCancelTouchOutside is
        // used). It does not run for either button, because those only dismiss.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public static NiftyDialog newInstance(Context context) {
        return new NiftyDialog(context);
    }

    public NiftyDialog withTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialog withTitleGone() {
        tvTitle.setVisibility(View.GONE);
        return this;
    }

    public NiftyDialog withMessage(CharSequence message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Hides the title and shows the message, for message-only dialogs.
     */
    public NiftyDialog withMessageNoTitle(CharSequence message) {
        withTitleGone();
        return withMessage(message);
    }

    public NiftyDialog withMessageGone() {
        tvMessage.setVisibility(View.GONE);
        return this;
    }

    /**
     * Clears any earlier custom view first, so calling this twice replaces the content instead of
     * stacking it. The layout is inflated straight into the container.
     */
    public NiftyDialog withCustomView(int layoutId, Context context) {
        customContainer.removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, customContainer, true);
        customContainer.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialog withBtnOKText(CharSequence text) {
        btnOk.setText(text);
        return this;
    }

    public NiftyDialog withBtnOkClick(View.OnClickListener listener) {
        okClick = listener;
        return this;
    }

    public NiftyDialog withBtnCancelText(CharSequence text) {
        btnCancel.setText(text);
        return this;
    }

    /**
     * Same as withBtnCancelText under a second spelling. Both names go through the same code path.
     */
    public NiftyDialog withBtnCancleText(CharSequence text) {
        return withBtnCancelText(text);
    }

    public NiftyDialog withBtnCancelClick(View.OnClickListener listener) {
        cancelClick = listener;
        return this;
    }

    public NiftyDialog withCancelGone() {
        btnCancel.setVisibility(View.GONE);
        return this;
    }

    /**
     * Lets a tap outside the dialog cancel it, which then runs the cancel listener.
     */
    public NiftyDialog withCancelTouchOutside() {
        setCanceledOnTouchOutside(true);
        return this;
    }

    public NiftyDialog withCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }
}
