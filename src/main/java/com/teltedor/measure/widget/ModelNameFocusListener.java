/*
 * Hides the soft keyboard through DensityUtil whenever the text field in ModelNameDialog loses
 * focus. It uses whatever activity the dialog is attached to at that moment.
 */
package com.teltedor.measure.widget;

import android.view.View;

import com.teltedor.measure.util.DensityUtil;

class ModelNameFocusListener implements View.OnFocusChangeListener {
    final  ModelNameDialog dialog;
    ModelNameFocusListener(ModelNameDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            DensityUtil.hideKeyboard(this.dialog.getActivity());
        }
    }
}
