/*
 * Makes a tapped TextView's text the OpenToolView's selected value, shows it in valueView and then
 * reports it to onChange if a listener is set.
 */
package com.teltedor.measure.widget;

import android.view.View;
import android.widget.TextView;

class OpenToolTextClickListener implements View.OnClickListener {
    final OpenToolView owner;
    final TextView textView;

    OpenToolTextClickListener(OpenToolView openToolView, TextView textView) {
        owner = openToolView;
        this.textView = textView;
    }

    public void onClick(View v) {
        // selectedValue is updated before the listener runs, so a later confirm sends the same
        // text that onChange received.
        owner.selectedValue = textView.getText().toString();
        owner.valueView.setText(owner.selectedValue);
        if (owner.listener != null) {
            owner.listener.onChange(owner.selectedValue);
        }
    }
}
