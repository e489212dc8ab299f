/*
 * Shows a grid of fixed room names and reports the tapped one to a RoomNameCallback.
 * onCreateDialog inflates the layout and calls bindViews. bindViews looks up 28 labels, pairs each
 * with the roomNames entry at the same position, sets its text and attaches a
 * RoomNameClickListener that holds that name. A tap dismisses the dialog and passes the name to
 * changeName. onDestroy calls cancel on every destroy, so the callback receives cancel also when a
 * name was picked.
 */
package com.teltedor.measure.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltedor.measure.R;

public class RoomNameDialog extends DialogFragment {

    private View rootView;
    private TextView roomLabel01;
    private TextView roomLabel02;
    private TextView roomLabel03;
    private TextView roomLabel04;
    private TextView roomLabel05;
    private TextView roomLabel06;
    private TextView roomLabel07;
    private TextView roomLabel08;
    private TextView roomLabel09;
    private TextView roomLabel10;
    private TextView roomLabel11;
    private TextView roomLabel12;
    private TextView roomLabel13;
    private TextView roomLabel14;
    private TextView roomLabel15;
    private TextView roomLabel16;
    private TextView roomLabel17;
    private TextView roomLabel18;
    private TextView roomLabel19;
    private TextView roomLabel20;
    private TextView roomLabel21;
    private TextView roomLabel22;
    private TextView roomLabel23;
    private TextView roomLabel24;
    private TextView roomLabel25;
    private TextView roomLabel26;
    private TextView roomLabel27;
    private TextView roomLabel28;

    /**
     * Each RoomNameClickListener reads it at tap time. With no callback set, taps do nothing and
     * onDestroy sends nothing.
     */
    RoomNameCallback callback;

    /**
     * Public, static and mutable. Position matters: entry i is shown on the label with id tv(i+1),
     * so entry 0 goes on tv01 and entry 27 on tv28. The array must not hold more than 28 entries,
     * because bindViews indexes the label array by position.
     */
    static public String[] roomNames = {
            "门厅", "客厅", "餐厅", "客餐厅", "走廊", "主卧", "次卧", "客卧", "书房", "儿童房", "老人房", "阳台", "露台",
            "主卫", "次卫", "客卫", "厨房", "中厨", "西厨", "玄关", "储物间", "保姆间", "衣帽间", "影音室", "多功能室", "入室花园",
            "步入室衣柜", "其它"
    };

    private void bindViews() {
        roomLabel01 = (TextView) rootView.findViewById(R.id.tv01);
        roomLabel02 = (TextView) rootView.findViewById(R.id.tv02);
        roomLabel03 = (TextView) rootView.findViewById(R.id.tv03);
        roomLabel04 = (TextView) rootView.findViewById(R.id.tv04);
        roomLabel05 = (TextView) rootView.findViewById(R.id.tv05);
        roomLabel06 = (TextView) rootView.findViewById(R.id.tv06);
        roomLabel07 = (TextView) rootView.findViewById(R.id.tv07);
        roomLabel08 = (TextView) rootView.findViewById(R.id.tv08);
        roomLabel09 = (TextView) rootView.findViewById(R.id.tv09);
        roomLabel10 = (TextView) rootView.findViewById(R.id.tv10);
        roomLabel11 = (TextView) rootView.findViewById(R.id.tv11);
        roomLabel12 = (TextView) rootView.findViewById(R.id.tv12);
        roomLabel13 = (TextView) rootView.findViewById(R.id.tv13);
        roomLabel14 = (TextView) rootView.findViewById(R.id.tv14);
        roomLabel15 = (TextView) rootView.findViewById(R.id.tv15);
        roomLabel16 = (TextView) rootView.findViewById(R.id.tv16);
        roomLabel17 = (TextView) rootView.findViewById(R.id.tv17);
        roomLabel18 = (TextView) rootView.findViewById(R.id.tv18);
        roomLabel19 = (TextView) rootView.findViewById(R.id.tv19);
        roomLabel20 = (TextView) rootView.findViewById(R.id.tv20);
        roomLabel21 = (TextView) rootView.findViewById(R.id.tv21);
        roomLabel22 = (TextView) rootView.findViewById(R.id.tv22);
        roomLabel23 = (TextView) rootView.findViewById(R.id.tv23);
        roomLabel24 = (TextView) rootView.findViewById(R.id.tv24);
        roomLabel25 = (TextView) rootView.findViewById(R.id.tv25);
        roomLabel26 = (TextView) rootView.findViewById(R.id.tv26);
        roomLabel27 = (TextView) rootView.findViewById(R.id.tv27);
        roomLabel28 = (TextView) rootView.findViewById(R.id.tv28);

        // Gathers the fields into an array so the loop can index them in the same order as
        // roomNames.
        TextView[] roomLabels = {
                roomLabel01, roomLabel02, roomLabel03, roomLabel04, roomLabel05, roomLabel06, roomLabel07,
                roomLabel08, roomLabel09, roomLabel10, roomLabel11, roomLabel12, roomLabel13, roomLabel14,
                roomLabel15, roomLabel16, roomLabel17, roomLabel18, roomLabel19, roomLabel20, roomLabel21,
                roomLabel22, roomLabel23, roomLabel24, roomLabel25, roomLabel26, roomLabel27, roomLabel28
        };
        // With fewer names than labels, the remaining labels keep their inflated text and get no
        // listener. With more names, the array access throws.
        for (int i = 0; i < roomNames.length; i++) {
            String name = roomNames[i];
            TextView v = roomLabels[i];
            v.setText(name);

            // Each listener keeps the String taken here, so a later change to roomNames does not
            // change what an existing label reports.
            v.setOnClickListener(new RoomNameClickListener(this, name));
        }
    }

    public void setCallback(RoomNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Activity hostActivity = getActivity();
        LayoutInflater inflater = hostActivity.getLayoutInflater();
        // Inflated with no parent, then handed to the AlertDialog as its whole content.
        // getActivity must be non-null here.
        rootView = inflater.inflate(R.layout.fragment_keyboard_room, null);
        bindViews();

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setView(rootView);

        return builder.create();
    }

    @Override
    public void onDestroy() {
        if (callback != null) {
            // Runs before super.onDestroy, on every destroy, whether or not a name was picked.
            callback.cancel();
        }
        super.onDestroy();
    }

}
