/*
 * Opens the PCircleDialogFragmentBz list dialog from the mode chooser, giving it the current
 * activity and the chooser's data, and then closes the chooser.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;
import android.view.View;

class PCircleClickListenerAk implements View.OnClickListener {

    private CircleModeChooserDialog modeChooser;

    PCircleClickListenerAk(CircleModeChooserDialog modeChooser) {
        this.modeChooser = modeChooser;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens, and the chooser stays open, unless the data holds at least two entries
        // and an activity is available.
        if (modeChooser.getData() != null && modeChooser.getData().size() > 1) {
            Activity act = modeChooser.getCircleManager().getActivity();
            if (act != null) {
                PCircleDialogFragmentBz fragmentBz = new PCircleDialogFragmentBz();
                fragmentBz.init(act, modeChooser.getData());
                modeChooser.getCircleManager().showDialog(fragmentBz, PCircleDialogFragmentBz.class.getName());
                modeChooser.dismiss();
            }
        }
    }
}
