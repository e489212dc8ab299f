/*
 * Handles a tap on one room label. With a callback set, it dismisses RoomNameDialog and passes the
 * label's fixed name to changeName. Without a callback, the tap does nothing and the dialog stays
 * open.
 */
package com.teltedor.measure.widget;

import android.view.View;

// 点击监听器，至少会持有目标 Dialog 的引用
class RoomNameClickListener implements View.OnClickListener {
    final RoomNameDialog dialog;
    final String roomName;

    RoomNameClickListener(RoomNameDialog dialog, String roomName) {
        this.dialog = dialog;
        this.roomName = roomName;
    }

    @Override
    public void onClick(View v) {
        RoomNameCallback cb = dialog.callback;
        if (cb != null) {
            dialog.dismiss();
            cb.changeName(roomName);
        }
    }
}
