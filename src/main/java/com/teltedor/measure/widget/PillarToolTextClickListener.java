/*
 * Makes a tapped TextView's text the PillarToolView's selected value, shows it in valueView and
 * then reports it to onChange if a listener is set.
 */
package com.teltedor.measure.widget;

import android.view.View;
import android.widget.TextView;

class PillarToolTextClickListener implements View.OnClickListener{
    final PillarToolView owner;
    final TextView textView;

    PillarToolTextClickListener(PillarToolView owner,TextView textView){
        this.owner=owner;
        this.textView=textView;
    }
    @Override
    public void onClick(View v) {
        // selectedValue is set first, so both the view and the listener see the new text, and a
        // later confirm sends the same value.
        this.owner.selectedValue=textView.getText().toString();
        this.owner.valueView.setText(this.owner.selectedValue);
        if(this.owner.listener!=null){
            this.owner.listener.onChange(this.owner.selectedValue);
        }
    }
}
