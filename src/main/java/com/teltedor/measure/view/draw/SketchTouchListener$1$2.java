package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.FloorPlan;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures ArrayList<FloorPlan> as a runtime type so Gson can rebuild the stored stack list from
 * JSON.
 */
class SketchTouchListener$1$2 extends TypeToken<ArrayList<FloorPlan>> {
    final /* synthetic */ SketchTouchListener$1 this$1;

    SketchTouchListener$1$2(SketchTouchListener$1 sketchTouchListener$1) {
        this.this$1 = sketchTouchListener$1;
    }
}
