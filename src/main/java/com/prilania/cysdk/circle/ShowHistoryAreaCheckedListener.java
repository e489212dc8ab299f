/*
 * Passes each change in the check box state straight to the CircleManager singleton; the chooser
 * dialog given to it is stored but not read.
 */
package com.prilania.cysdk.circle;

import android.widget.CompoundButton;

class ShowHistoryAreaCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private CircleModeChooserDialog chooser ;

    ShowHistoryAreaCheckedListener(CircleModeChooserDialog modeChooser){
        chooser = modeChooser ;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        CircleManager.getInstance().setCheckedState(isChecked) ;
    }
}
