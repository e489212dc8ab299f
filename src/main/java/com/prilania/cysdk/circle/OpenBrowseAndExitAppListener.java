/*
 * Dialog button handler that starts a view intent from the stored activity and then schedules
 * ExitAppRunnable on the UI handler to exit the app.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.prilania.cysdk.appInfo.UIHandler;

class OpenBrowseAndExitAppListener implements DialogInterface.OnClickListener {

    /**
     * Public because ExitAppRunnable reads circleManager back from this listener when it runs.
     */
    public CircleManager circleManager ;
    public Activity mAct ;

    OpenBrowseAndExitAppListener(CircleManager circleMan , Activity act){
        circleManager = circleMan ;
        mAct = act ;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity must still be valid here, since startActivity is called on it directly.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
        mAct.startActivity(intent);
        // The one-second delay lets the browser activity start before the app exits.
        UIHandler.postRunDelayed(
                new ExitAppRunnable(this), 1000L);
    }
}
