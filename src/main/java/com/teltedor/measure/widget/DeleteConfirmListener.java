/*
 * Handles the positive button of DeleteConfirmDialog. It reports onDelete when a callback is set,
 * then dismisses. It runs inside the markHandled wrapper, which records the press first.
 */
package com.teltedor.measure.widget;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialog dialog;

    DeleteConfirmListener(DeleteConfirmDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.callback != null) {
            // onDelete fires before dismiss; onDestroy then adds no onCancel.
            dialog.callback.onDelete();
        }
        dialog.dismiss();
    }
}
