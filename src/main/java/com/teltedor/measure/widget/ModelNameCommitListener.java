/*
 * Handles the commit button of ModelNameDialog. It passes the field's current text, possibly
 * empty, to onCommit when a callback is set, marks committed, then dismisses.
 */
package com.teltedor.measure.widget;

import android.view.View;

class ModelNameCommitListener implements View.OnClickListener {
    final ModelNameDialog dialog;

    ModelNameCommitListener(ModelNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ModelNameCallback cb = dialog.callback;
        if (cb != null) {
            cb.onCommit(dialog.nameEditText.getText().toString());
        }
        dialog.committed = true;
        dialog.dismiss();
    }
}
