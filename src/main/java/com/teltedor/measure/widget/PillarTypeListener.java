package com.teltedor.measure.widget;

import android.view.View;

class PillarTypeListener implements PillarToolListener {
    final KeyboardDialogFragment form;

    PillarTypeListener(KeyboardDialogFragment form) {
        this.form = form;
    }

    /**
     * name is set before buildResult reads it. Then the form is validated and closed.
     */
    public void onConfirm(String content) {
        form.name = content;
        form.buildResult(form.firstValues, form.secondValues, form.thirdValues, form.fourthValues, form.fifthValues);
        form.validateAndDismiss();
    }

    public void onChange(String content) {
        form.name = content;
        // Only these two exact names switch to a single diameter field, with tabFour set to GONE.
        // Every other name restores length and width.
        if ("圆柱".equals(form.name) || "裸管道".equals(form.name)) {
            form.tabFour.setVisibility(View.GONE);
            form.tabFive.setText("直径");
            return;
        }
        form.tabFour.setVisibility(View.VISIBLE);
        form.tabFour.setText("长");
        form.tabFive.setText("宽");
    }
}
