/*
 * Handles keys for an edit window's dialog, returning true only when the back key is released
 * while the window's view is shown, which marks that event as consumed.
 */
package com.prilania.cysdk.circle;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.prilania.cysdk.utils.LogUtil;

class EditWindowBackKeyListener implements DialogInterface.OnKeyListener {

    private EditWindowAq editWindow;

    EditWindowBackKeyListener(EditWindowAq editWindow) {
        this.editWindow = editWindow;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        LogUtil.i("", "===============onKey== keyCode ==KeyEvent.KEYCODE_BACK = "
                + (keyCode == KeyEvent.KEYCODE_BACK) + " ---- event.getAction() == KeyEvent.ACTION_UP = "
                + (KeyEvent.ACTION_UP == event.getAction()));
        // Back key-down events and all other keys return false, so the dialog handles them as
        // usual.
        return keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction() && editWindow.getView().isShown();
    }
}
