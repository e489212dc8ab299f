/*
 * Passes a tap on the popup's album item to its PhotoTypePopup listener, if one is set, and then
 * dismisses the popup window in either case.
 */
package com.teltedor.measure.widget;

import android.view.View;

class AlbumClickListener implements View.OnClickListener{

    final PhotoTypePopup owner;

    AlbumClickListener(PhotoTypePopup p){
        this.owner=p;
    }
    @Override
    public void onClick(View v) {
        if (this.owner.listener != null) {
            this.owner.listener.onAlbumItemClick();
        }
        this.owner.popupWindow.dismiss();
    }
}
