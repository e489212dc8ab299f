/*
 * Click handler that continues circle selection: it closes the mode chooser dialog it was built
 * with, then has that dialog's circle manager refresh the circle window.
 */
package com.prilania.cysdk.circle;

import android.view.View;

class ContinueCircleClickListener implements View.OnClickListener {

    private CircleModeChooserDialog circleModeChooser;

    ContinueCircleClickListener(CircleModeChooserDialog circleModeChooser) {
        this.circleModeChooser = circleModeChooser;
    }

    @Override
    public void onClick(View v) {
        // The chooser is dismissed before the circle window is refreshed.
        circleModeChooser.dismiss();
        circleModeChooser.getCircleManager().refreshCircleWindow();
    }
}
