/*
 * A click listener that calls dismiss on the EditWindowAq it was given at construction and does
 * nothing else.
 */
package com.prilania.cysdk.circle;

import android.view.View;

/**
 * Description: 编辑框取消按钮监听器
 */

class CancelEditWindow implements View.OnClickListener {

    private EditWindowAq editWindow;

    CancelEditWindow(EditWindowAq editWindow) {
        this.editWindow = editWindow;
    }

    @Override
    public void onClick(View view) {
        editWindow.dismiss();
    }
}
