/*
 * Handles a click in the mode chooser by opening an edit window for the current page. It takes the
 * current activity from the circle manager and builds that activity's name with DeviceHelper. It
 * then looks up the stored page event for the app package and that name and shows it in an
 * EditWindowAq through the circle manager. The chooser is dismissed whether or not an activity was
 * found.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;
import android.view.View;

import com.prilania.cysdk.beans.CircleAreaInfo;
import com.prilania.cysdk.beans.TagStore;
import com.prilania.cysdk.collection.DeviceHelper;

class CirclePageClickListener implements View.OnClickListener {

    private CircleModeChooserDialog modeChooser;

    CirclePageClickListener(CircleModeChooserDialog modeChooser) {
        this.modeChooser = modeChooser;
    }

    @Override
    public void onClick(View v) {
        EditWindowAq circleEditWindow = new EditWindowAq();
        Activity activity = modeChooser.getCircleManager().getActivity();
        if (activity != null) {
            DeviceHelper deviceHelper = DeviceHelper.getInstance();
            String pageActivity = deviceHelper.getActivityNameWithPs(activity);
            CircleAreaInfo pageEvent = TagStore.getInstance().getPageEvent(deviceHelper.getPackageName(), pageActivity, null);
            // Only a page event with an id is replaced by its clone; one without an id is passed
            // to the window exactly as returned.
            if (pageEvent.id != null) {
                pageEvent = pageEvent.clone();
            }
            circleEditWindow.init(pageEvent, activity, null);
            modeChooser.getCircleManager().showDialog(circleEditWindow, EditWindowAq.class.getName());
        }
        modeChooser.dismiss();
    }
}
