/*
 * Passes a tap on the popup's cancel item to the PhotoTypePopup listener when one is set, then
 * closes the popup window whether or not it is.
 */
package com.teltedor.measure.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener{

    final PhotoTypePopup owner;

    CancelClickListener(PhotoTypePopup p){
        this.owner=p;
    }
    @Override
    public void onClick(View v) {
        if (this.owner.listener != null) {
            this.owner.listener.onCancelItemClick();
        }
        this.owner.popupWindow.dismiss();
    }
}
