/*
 * Receives the typed text on commit, or onCancel when the dialog closes otherwise.
 */
package com.teltedor.measure.widget;

public interface ModelNameCallback {

    void onCommit(String text);

    void onCancel();
}
