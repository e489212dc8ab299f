/*
 * Callbacks from PillarToolView: onChange fires for a tapped value, onConfirm for the confirm
 * click.
 */
package com.teltedor.measure.widget;

public interface PillarToolListener {
    void onConfirm(String content);
    void onChange(String content);
}
