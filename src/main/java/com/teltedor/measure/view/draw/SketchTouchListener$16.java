package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.widget.RoomNameCallback;

class SketchTouchListener$16 implements RoomNameCallback {

    final SketchTouchListener outer;
    final Room val$room;

    SketchTouchListener$16(SketchTouchListener drawView, Room room) {
        this.outer = drawView;
        this.val$room = room;
    }

    /**
     * The room's name and the entered text go to checkSameName. Its result becomes funcName, then
     * an undo step is stored.
     */
    @Override
    public void changeName(String str) {
        final String name = outer.checkSameName(val$room.name, str);
        val$room.funcName = name;
        outer.storeOldStep(outer.mDrawModel);
        outer.drawView.invalidate();
    }

    @Override
    public void cancel() {
    }

}
