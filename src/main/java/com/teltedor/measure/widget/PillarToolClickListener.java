/*
 * Confirm click for a PillarToolView: it passes the current selectedValue to onConfirm, or does
 * nothing when no listener is set.
 */
package com.teltedor.measure.widget;

import android.view.View;

class PillarToolClickListener implements View.OnClickListener{
    final PillarToolView owner;

    PillarToolClickListener(PillarToolView owner){
        this.owner=owner;
    }
    @Override
    public void onClick(View v) {
        if(owner.listener!=null){
            this.owner.listener.onConfirm(owner.selectedValue);
        }
    }
}
