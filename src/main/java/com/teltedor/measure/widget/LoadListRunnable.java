/*
 * Keeps a list and hands it to KeyboardDialogFragment.showDigits when run, so whoever posts this
 * runnable controls when the digits show.
 */
package com.teltedor.measure.widget;

import java.util.ArrayList;

class LoadListRunnable implements Runnable {
    final KeyboardDialogFragment form;
    final ArrayList items;

    LoadListRunnable(KeyboardDialogFragment form, ArrayList list) {
        this.form = form;
        items = list;
    }

    public void run() {
        form.showDigits(items);
    }
}
