/*
 * Click handler that forwards every click to removeCircleUseHelper on the CircleTipWindow it was
 * built with.
 */
package com.prilania.cysdk.circle;

import android.view.View;

class RemoveCircleUseHelperClickListener implements View.OnClickListener {

    private CircleTipWindow circleTipWindow;

    RemoveCircleUseHelperClickListener(CircleTipWindow circleTipWindow) {
        this.circleTipWindow = circleTipWindow;
    }

    @Override
    public void onClick(View v) {
        circleTipWindow.removeCircleUseHelper();
    }
}
