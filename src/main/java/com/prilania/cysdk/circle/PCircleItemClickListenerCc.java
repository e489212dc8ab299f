/*
 * Item click listener for a list shown by PCircleDialogFragmentBz, holding the fragment it was
 * created with.
 */
package com.prilania.cysdk.circle;

import android.view.View;
import android.widget.AdapterView;

class PCircleItemClickListenerCc implements AdapterView.OnItemClickListener {

    public PCircleDialogFragmentBz fragment;

    PCircleItemClickListenerCc(PCircleDialogFragmentBz fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
