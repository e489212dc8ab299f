/*
 * Asks the user to confirm a deletion and reports the choice once to a DeleteCallback. newInstance
 * puts the message in the arguments, and onCreate reads it back. onCreateDialog builds an
 * AlertDialog with a fixed title and fixed button texts, and wraps each button listener in
 * markHandled. The wrapper sets buttonHandled before the real listener runs, so onDestroy adds
 * onCancel only when the dialog closes without a button.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DeleteConfirmDialog extends DialogFragment implements View.OnClickListener {

    private String message = null;

    /**
     * True once either button has been tapped, whether or not a callback is set.
     */
    private boolean buttonHandled = false;

    DeleteCallback callback;

    static public DeleteConfirmDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);

        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("message");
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
        // Both listeners are wrapped, so buttonHandled is already true when onDelete or onCancel
        // runs and when dismiss starts the teardown.
        dialog.setPositiveButton("确认", markHandled(new DeleteConfirmListener(this)))
                .setNegativeButton("取消", markHandled(new DeleteCancelListener(this)))
                .setTitle("确认")
                .setMessage(message == null ? "" : message);

        Dialog result = dialog.create();
        // Outside taps are ignored. The back key still closes the dialog, and onDestroy then
        // reports onCancel.
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    /**
     * Returns a listener that records the button press, then forwards the same dialog and button
     * id to the given listener.
     */
    private DialogInterface.OnClickListener markHandled(final DialogInterface.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                buttonHandled = true;
                listener.onClick(dialogInterface, which);
            }
        };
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
        // onCancel runs on destroy only when neither button has already reported an outcome.
        if (callback != null && !buttonHandled) {
            callback.onCancel();
        }
    }
}
