/*
 * Click handler that sends every tap on its view to the edit window's saveTarget method.
 */
package com.prilania.cysdk.circle;

import android.view.View;

class SaveTargetClickListener implements View.OnClickListener {

    private EditWindowAq editWindow;

    SaveTargetClickListener(EditWindowAq editWindow) {
        this.editWindow = editWindow;
    }

    @Override
    public void onClick(View v) {
        editWindow.saveTarget();
    }
}
