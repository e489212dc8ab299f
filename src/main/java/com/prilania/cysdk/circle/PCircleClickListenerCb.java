/*
 * Click handler that closes the PCircleDialogFragmentBz it was built with by calling dismiss on
 * it.
 */
package com.prilania.cysdk.circle;

import android.view.View;

class PCircleClickListenerCb implements View.OnClickListener {

    private PCircleDialogFragmentBz fragment;

    PCircleClickListenerCb(PCircleDialogFragmentBz fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
