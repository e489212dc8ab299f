package com.teltedor.measure.widget;

import android.view.View;

class ModelNameCancelListener implements View.OnClickListener {
    final ModelNameDialog dialog;

    ModelNameCancelListener(ModelNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ModelNameCallback cb = dialog.callback;
        if (cb != null) {
            // The callback hears onCancel before the dialog is dismissed.
            cb.onCancel();
        }
        // Set before dismiss so onDestroy does not send onCancel a second time.
        dialog.committed = true;
        dialog.dismiss();
    }
}
