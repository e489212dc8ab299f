package com.teltedor.measure.widget;

public interface SelectionCallback {
    /**
     * Receives BoxToolView.selectedName as it is when clicked.
     */
    void onItemSelected(String name);
}
