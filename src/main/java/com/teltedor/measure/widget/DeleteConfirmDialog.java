package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Delete confirmation; the positive button reports onDelete, the negative one onCancel.
 */
public class DeleteConfirmDialog extends DialogFragment implements View.OnClickListener {

    private String message = null;

    DeleteCallback callback;

    /**
     * Only the message is configurable; title and button texts are fixed.
     */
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
        dialog.setPositiveButton("确认", new DeleteConfirmListener(this))
                .setNegativeButton("取消", new DeleteCancelListener(this))
                .setTitle("确认")
                .setMessage(message == null ? "" : message);

        Dialog result = dialog.create();
        // Outside taps cannot close it; the buttons or the back key must.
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
        // No button flag here: onCancel runs on every destroy, also after onDelete or the cancel
        // button.
        if (callback != null) {
            callback.onCancel();
        }
    }
}
