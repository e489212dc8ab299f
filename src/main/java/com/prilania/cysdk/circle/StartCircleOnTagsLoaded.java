/*
 * Once tags finish loading, starts the app circle and then dismisses the progress dialog if it is
 * still showing. An IllegalArgumentException from either step is swallowed; if startAppCircle
 * throws one, the dialog stays open.
 */
package com.prilania.cysdk.circle;

import android.app.ProgressDialog;

class StartCircleOnTagsLoaded implements TagsLoadedListener {

    private ProgressDialog dialog = null;
    private CircleManager circleManager ;
    StartCircleOnTagsLoaded(CircleManager manager , ProgressDialog progressDialog){
        circleManager = manager ;
        dialog = progressDialog ;
    }

    @Override
    public void finishLoading() {
        try {
            circleManager.startAppCircle();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }
    }
}
