package com.teltedor.measure.widget;

public interface SelectionCallback {
    /**
     * Receives BoxToolView.selectedValue as it is when clicked.
     */
    void onItemSelected(String name);
}
