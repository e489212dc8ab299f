package com.teltedor.measure.widget;

import android.view.View;

class ToolTypeListener implements OpenToolListener {
    final KeyboardDialogFragment form;

    ToolTypeListener(KeyboardDialogFragment form) {
        this.form = form;
    }

    /**
     * name is set first because buildResult reads it.
     */
    public void onConfirm(String content) {
        form.name = content;
        form.buildResult(form.firstValues, form.secondValues, form.thirdValues, form.fourthValues, form.fifthValues);
        form.validateAndDismiss();
    }

    public void onChange(String content) {
        form.name = content;
        // This is a substring test, so any name contained in this list counts as a match, not just
        // the whole entries.
        String s = "水表、燃气表、上水口、开关、强插、弱插、门禁";
        if (!s.contains(form.name)) {
            // Non-listed names show five fields, labelled margin, length and width. Listed names
            // keep only a margin field.
            form.tabThree.setVisibility(View.VISIBLE);
            form.tabFour.setVisibility(View.VISIBLE);
            form.tabThree.setText("边距");
            form.tabFour.setText("长");
            form.tabFive.setText("宽");
            return;
        }

        form.tabThree.setVisibility(View.GONE);
        form.tabFour.setVisibility(View.GONE);
        form.tabFive.setText("边距");
    }
}
