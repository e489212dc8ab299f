package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.widget.SaveCallback;

import java.util.ArrayList;

class SketchTouchListener$13 implements SaveCallback {

    final SketchTouchListener outer;

    final ArrayList val$closePoints;

    SketchTouchListener$13(SketchTouchListener drawView, ArrayList arrayList) {
        this.outer = drawView;
        this.val$closePoints = arrayList;
    }

    /**
     * Closes the shape from the captured points using the entered keyboard values. Cancel does
     * nothing.
     */
    @Override
    public void onSaveData(KeyBoardModel keyboardModel) {
        outer.performCloseRect(val$closePoints, keyboardModel);
    }

    @Override
    public void onCancel() {
    }

}
