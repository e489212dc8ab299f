package com.teltedor.measure.widget;

class FormInputListener implements SelectionCallback {
    final KeyboardDialogFragment form;

    FormInputListener(KeyboardDialogFragment form) {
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
