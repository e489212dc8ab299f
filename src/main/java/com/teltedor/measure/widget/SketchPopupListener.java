/*
 * Receives the fixed index that SketchPopupMenu assigns to the tapped button.
 */
package com.teltedor.measure.widget;

public interface SketchPopupListener {
    void onWindowItemSelected(int index);
}
