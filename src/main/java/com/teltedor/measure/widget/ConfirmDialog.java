/*
 * Shows a two-button confirmation dialog and reports the outcome once to a ConfirmCallback. The
 * factory methods store the message and the optional labels in the fragment arguments, and
 * onCreate copies them into fields. onCreateDialog builds an AlertDialog whose buttons use
 * ConfirmOkListener and ConfirmCancelListener. Those listeners set dismissedByButton, so onDestroy
 * sends onCancel only when the dialog closes without a button, for example by the back key.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    private String message = null;
    private String positiveLabel;
    private String negativeLabel;
    private String titleLabel;

    /**
     * Only setCallback assigns it, since it is not part of the arguments. The listeners read it at
     * click time, so a callback set after show still gets the result.
     */
    ConfirmCallback callback;
    /**
     * The button listeners set it only when a callback exists, before they dismiss. onDestroy
     * reads it to skip a second report.
     */
    boolean dismissedByButton = false;

    static public ConfirmDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A null or empty label or title falls back to the built-in default text in onCreateDialog.
     */
    static public ConfirmDialog newInstanceWithLabels(String message, String title, String positiveLabel, String negativeLabel) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("positiveLabel", positiveLabel);
        args.putString("negativeLabel", negativeLabel);
        args.putString("titleLabel", title);

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without a factory method. The fields then
        // stay null and every default applies.
        if (getArguments() != null) {
            message = getArguments().getString("message");
            positiveLabel = getArguments().getString("positiveLabel");
            negativeLabel = getArguments().getString("negativeLabel");
            titleLabel = getArguments().getString("titleLabel");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);


        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setPositiveButton(TextUtils.isEmpty(positiveLabel) ? "确认" : positiveLabel, new ConfirmOkListener(this))
                .setNegativeButton(TextUtils.isEmpty(negativeLabel) ? "取消" : negativeLabel, new ConfirmCancelListener(this))
                .setTitle(TextUtils.isEmpty(titleLabel) ? "确认" : titleLabel)
                .setMessage(message == null ? "" : message);

        Dialog result = dialog.create();
        // Taps outside the dialog do not close it. The back key still can, and that path ends in
        // onCancel from onDestroy.
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    @Override
    public void onClick(View view) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callback != null && !dismissedByButton) {
            callback.onCancel();
        }
    }
}
