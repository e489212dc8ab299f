/*
 * Passes a tap on the popup's camera item to the PhotoTypePopup listener when one is set, then
 * dismisses the popup window either way.
 */
package com.teltedor.measure.widget;

import android.view.View;

class CameraClickListener implements View.OnClickListener{
    final PhotoTypePopup owner;

    CameraClickListener(PhotoTypePopup p){
        this.owner=p;
    }
    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onTakePicItemClick();
        }
        owner.popupWindow.dismiss();
    }
}
