package com.prilania.cysdk.circle;

import android.view.View;

class PCircleClickListenerBg implements View.OnClickListener {

    private EditWindowAq editWindow;

    PCircleClickListenerBg(EditWindowAq editWindow) {
        this.editWindow = editWindow;
    }

    @Override
    public void onClick(View v) {
        editWindow.saveTarget();
    }
}
