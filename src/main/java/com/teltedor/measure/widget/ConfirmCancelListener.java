/*
 * Handles the negative button of ConfirmDialog. With a callback set, it reports onCancel and marks
 * dismissedByButton so that onDestroy stays silent, then it dismisses the dialog either way.
 */
package com.teltedor.measure.widget;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final ConfirmDialog dialog;

    ConfirmCancelListener(ConfirmDialog dialogFragment) {
        this.dialog = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.callback != null) {
            dialog.callback.onCancel();
            dialog.dismissedByButton = true;
        }
        dialog.dismiss();
    }
}
