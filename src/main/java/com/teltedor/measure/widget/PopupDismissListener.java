/*
 * Whenever the PhotoTypePopup is dismissed, sets the activity window alpha back to 1, undoing the
 * 0.5 dim set by showAtBottom.
 */
package com.teltedor.measure.widget;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener{
    final PhotoTypePopup owner;

    PopupDismissListener(PhotoTypePopup p){
        this.owner=p;
    }
    @Override
    public void onDismiss() {
        this.owner.setWindowAlpha(1.0f);
    }
}
