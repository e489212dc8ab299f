package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.UrlEvent;
import com.teltedor.measure.widget.KeyboardDialogFragment;
import com.teltedor.measure.widget.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keyboard callback for a quick room. It keeps the dialog so it can be dismissed only when the
 * room is accepted or dropped.
 */
class SketchTouchListener$7 implements SaveCallback {
    final KeyboardDialogFragment keyBoardFragment;
    final SketchTouchListener outer;

    SketchTouchListener$7(SketchTouchListener sketchTouchListener, KeyboardDialogFragment keyboardDialogFragment) {
        this.outer = sketchTouchListener;
        this.keyBoardFragment = keyboardDialogFragment;
    }

    @Override
    public void onCancel() {
        this.outer.restDrawQuickRoom();
        this.outer.drawView.invalidate();
    }

    @Override
    public void onSaveData(KeyBoardModel keyBoard) {
        // A missing temp room resets and shows a toast but leaves the dialog open.
        if (this.outer.drawView.getTempQuickRoom() == null) {
            this.outer.restDrawQuickRoom();
            this.outer.showToast("绘制房间异常,请重新绘制");
        } else {
            Room room = this.outer.setQuickRoom(keyBoard, this.outer.drawView.getTempQuickRoom());
            HashMap<String, Object> map = this.outer.mDrawModel.checkQuickRoom(room, this.outer.drawView.getYouhuaState());
            String flag = (String) map.get("flag");
            if ("1".equals(flag)) {
                this.keyBoardFragment.dismiss();
                // This adds the temp room itself, not the room returned by setQuickRoom.
                // storeOldStep runs last, after updateRooms.
                this.outer.mDrawModel.addQuickRoom(this.outer.drawView.getTempQuickRoom(), false);
                this.outer.mDrawModel.updateRooms();
                this.outer.restDrawQuickRoom();
                this.outer.drawView.invalidate();
                this.outer.storeOldStep(this.outer.mDrawModel);
            } else if ("0".equals(flag)) {
                this.outer.restDrawQuickRoom();
                this.outer.drawView.invalidate();
                this.keyBoardFragment.dismiss();
            } else if ("2".equals(flag)) {
                this.outer.drawView.setErrorHighlight(true);
                this.outer.drawView.invalidate();
                EventBus2.dispatchEvent(51, new UrlEvent(String.format("房间墙长度(或边距)测量误差较大,与%s存在冲突,重新测量?", new Object[]{(String) map.get("conflitRooms")})));
            } else if ("3".equals(flag)) {
                ArrayList errorWall = (ArrayList) map.get("errorWall");
                this.outer.drawView.setQuickErrorWalls(errorWall);
                this.outer.drawView.setErrorHighlight(true);
                this.outer.drawView.invalidate();
                EventBus2.sendEvent(49);
            }
        }
    }
}
