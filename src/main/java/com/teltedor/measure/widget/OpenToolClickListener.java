/*
 * Confirm click for an OpenToolView: it sends the current selectedValue to onConfirm, and does
 * nothing if no listener is set.
 */
package com.teltedor.measure.widget;

import android.view.View;

class OpenToolClickListener implements View.OnClickListener {
    final OpenToolView owner;

    OpenToolClickListener(OpenToolView view) {
        owner = view;
    }

    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onConfirm(owner.selectedValue);
        }
    }
}
