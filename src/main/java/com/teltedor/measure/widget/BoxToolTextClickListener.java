/*
 * Copies the tapped TextView's text into the BoxToolView's selectedValue and shows it in
 * valueView. Unlike the open-tool and pillar-tool versions, it notifies no listener.
 */
package com.teltedor.measure.widget;

import android.view.View;
import android.widget.TextView;

class BoxToolTextClickListener implements View.OnClickListener{
    final BoxToolView owner;
    final TextView textView;

    BoxToolTextClickListener(BoxToolView boxToolView,TextView textView){
        this.owner=boxToolView;
        this.textView=textView;
    }

    @Override
    public void onClick(View v) {
        // Both steps use the same read, so the text shown always matches selectedValue.
        this.owner.selectedValue=textView.getText().toString();
        this.owner.valueView.setText(this.owner.selectedValue);
    }
}
