/*
 * Calls dismiss on the menu's PopupWindow when that same window reports that it was dismissed.
 */
package com.teltedor.measure.widget;

import android.widget.PopupWindow;

class SketchPopupDismissListener implements PopupWindow.OnDismissListener {
    final SketchPopupMenu menu;

    SketchPopupDismissListener(SketchPopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onDismiss() {
        this.menu.popupWindow.dismiss();
    }
}
