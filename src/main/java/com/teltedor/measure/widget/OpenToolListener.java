/*
 * Callbacks from OpenToolView: onChange fires when a value is tapped, onConfirm on the confirm
 * click.
 */
package com.teltedor.measure.widget;

public interface OpenToolListener {
    void onChange(String content);

    void onConfirm(String content);
}
