/*
 * Callback for a choice made from a list, which receives the chosen index and its text.
 */
package com.teltedor.measure.widget;

public interface OnSelectListener {

    void onSelect(int index, String content);
}
