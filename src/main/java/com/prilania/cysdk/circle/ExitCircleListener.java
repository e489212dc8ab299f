/*
 * Click handler that closes the mode chooser, clears the circle manager's data and then exits the
 * app, with the data cleared before the exit call.
 */
package com.prilania.cysdk.circle;

import android.view.View;

class ExitCircleListener implements View.OnClickListener {

    private CircleModeChooserDialog circleModeChooser ;

    ExitCircleListener(CircleModeChooserDialog chooser){
        circleModeChooser = chooser ;
    }

    @Override
    public void onClick(View v) {
        circleModeChooser.dismiss();
        circleModeChooser.getCircleManager().clearData();
        circleModeChooser.getCircleManager().exitApp();
    }

}
