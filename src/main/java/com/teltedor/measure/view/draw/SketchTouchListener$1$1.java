package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.FloorPlan;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures the generic type ArrayList<FloorPlan> so Gson can deserialize the stored history list.
 */
class SketchTouchListener$1$1 extends TypeToken<ArrayList<FloorPlan>> {
    final /* synthetic */ SketchTouchListener$1 this$1;

    SketchTouchListener$1$1(SketchTouchListener$1 sketchTouchListener$1) {
        this.this$1 = sketchTouchListener$1;
    }
}
