package com.teltedor.measure.widget;

class BoxTypeListener implements SelectionCallback {
    final KeyboardDialogFragment form;

    BoxTypeListener(KeyboardDialogFragment form) {
        this.form = form;
    }

    /**
     * Choosing an item finishes the form at once. name is set before buildResult reads it.
     */
    public void onItemSelected(String item) {
        form.name = item;
        form.buildResult(form.firstValues, form.secondValues, form.thirdValues, form.fourthValues, form.fifthValues);
        form.validateAndDismiss();
    }
}
