/*
 * Handles the positive button of ConfirmDialog. With a callback set, it reports onOK and marks
 * dismissedByButton so onDestroy sends no onCancel, then it always dismisses.
 */
package com.teltedor.measure.widget;

import android.content.DialogInterface;

class ConfirmOkListener implements DialogInterface.OnClickListener {
    final ConfirmDialog dialog;

    ConfirmOkListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.callback != null) {
            dialog.callback.onOK();
            dialog.dismissedByButton = true;
        }
        dialog.dismiss();
    }
}
