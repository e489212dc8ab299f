package com.teltedor.measure.view.draw;

import com.a.a.a_2;
import com.teltedor.measure.ui.helper.SimpleAnimatorListener;

/**
 * Once the animation ends, the view's final left and top are passed to updateOffset, so drawing
 * follows where the view ended up.
 */
class SketchTouchListener$6 extends SimpleAnimatorListener {
    final SketchTouchListener outer;

    SketchTouchListener$6(SketchTouchListener sketchTouchListener) {
        this.outer = sketchTouchListener;
    }

    @Override
    public void onAnimationEnd(a_2 animation) {
        this.outer.drawView.updateOffset(this.outer.drawView.getLeft(), this.outer.drawView.getTop());
    }
}
