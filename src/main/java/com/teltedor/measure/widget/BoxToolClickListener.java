package com.teltedor.measure.widget;

import android.view.View;

class BoxToolClickListener implements View.OnClickListener {
    final BoxToolView toolView;

    BoxToolClickListener(BoxToolView toolView) {
        this.toolView = toolView;
    }

    @Override
    public void onClick(View v) {
        if (toolView.selectionCallback != null) {
            // Reads selectedValue at click time, so the latest selection is sent; without a
            // callback nothing happens.
            toolView.selectionCallback.onItemSelected(toolView.selectedValue);
        }
    }
}
