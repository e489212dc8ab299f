package com.teltedor.measure.view.draw;

import java.util.ArrayList;

/**
 * With saveFirstHistroy, creates any missing history lists, stores the current model as the first
 * entry and sets hasDataFlag. Otherwise it defers to initHistroyAndStackData.
 */
class SketchTouchListener$9 implements Runnable {
    final boolean saveFirstHistroy;
    final SketchTouchListener outer;

    SketchTouchListener$9(SketchTouchListener sketchTouchListener, boolean saveFirstHistroy) {
        this.outer = sketchTouchListener;
        this.saveFirstHistroy = saveFirstHistroy;
    }

    @Override
    public void run() {
        if (this.saveFirstHistroy) {
            if (this.outer.mHistoryDrawList == null) {
                this.outer.mHistoryDrawList = new ArrayList<>();
            }
            if (this.outer.mStackDrawList == null) {
                this.outer.mStackDrawList = new ArrayList<>();
            }
            this.outer.storeInit(this.outer.mDrawModel);
            this.outer.hasDataFlag = true;
            return;
        }
        this.outer.initHistroyAndStackData();
    }
}
