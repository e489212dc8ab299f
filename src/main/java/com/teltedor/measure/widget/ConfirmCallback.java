/*
 * Receives the outcome of ConfirmDialog: onOK for the positive button, otherwise onCancel.
 */
package com.teltedor.measure.widget;

public interface ConfirmCallback {

    void onOK();

    void onCancel();
}
