/*
 * Handles the negative button of DeleteConfirmDialog. It reports onCancel when a callback is set,
 * then dismisses the dialog. The markHandled wrapper has already recorded the press before this
 * runs.
 */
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
            // onCancel fires here only; onDestroy does not repeat it.
            dialog.callback.onCancel();
        }
        dialog.dismiss();
    }
}
