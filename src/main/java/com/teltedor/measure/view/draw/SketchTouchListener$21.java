package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.util.PreferenceHelper;

class SketchTouchListener$21 implements Runnable {

    final SketchTouchListener outer;
    final FloorPlan val$drawModel;

    SketchTouchListener$21(SketchTouchListener drawView, FloorPlan drawModel) {

        this.outer = drawView;
        this.val$drawModel = drawModel;
    }

    /**
     * Saves the given model as sketch JSON, and a null model leaves the stored data as it is.
     * Unlike the other save, history and stack are kept.
     */
    @Override
    public void run() {
        if(val$drawModel != null){
            PreferenceHelper.getInstance().setString("sketch_data", val$drawModel.toJson4().toString());
        }


    }
}
