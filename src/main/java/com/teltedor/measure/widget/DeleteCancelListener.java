package com.teltedor.measure.widget;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialog dialog;

    DeleteCancelListener(DeleteConfirmDialog dialogFragment) {
        this.dialog = dialogFragment;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.callback != null) {
            // onCancel fires here, and again from onDestroy once the dialog is gone.
            dialog.callback.onCancel();
        }
        dialog.dismiss();
    }
}
