/*
 * Supplies rows for an adapter view from the BluetoothMode list passed to the constructor, each
 * row showing a device's name, address and connection state. getDataList returns that same list
 * object.
 */
package com.teltedor.measure.view.bluetooth;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.bean.BluetoothMode;

import java.util.ArrayList;

/**
 * 蓝牙Adapter
 */
public class BLEAdapter extends BaseAdapter {
    private ArrayList<BluetoothMode> list;
    private Context context;

    public BLEAdapter(ArrayList<BluetoothMode> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public ArrayList<BluetoothMode> getDataList() {
        return list;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHold hold = null;
        // Only a freshly inflated row gets a new ViewHold stored in its tag; recycled rows reuse
        // theirs, and both paths read the holder back from the tag below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_listview, null);
            hold = new ViewHold();
            hold.name = view.findViewById(R.id.bluetooth_name);
            hold.address = view.findViewById(R.id.bluetooth_address);
            hold.state = view.findViewById(R.id.bluetooth_state);
            view.setTag(hold);
        }
        // The background is set on every call, white for even positions and light grey for odd,
        // because a recycled row may carry the other stripe.
        if (i % 2 == 0) {
            view.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            view.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        hold = (ViewHold) view.getTag();
        BluetoothMode mode = list.get(i);
        hold.name.setText(mode.getName());
        hold.address.setText(mode.getAddress());
        // State 2 shows as connected in blue; 1 shows as connecting and 3 as disconnecting in
        // grey; any other value shows as not connected, also in grey.
        if (mode.getState() == 2) {
            hold.state.setTextColor(Color.parseColor("#458cf1"));
            hold.state.setText("已连接");
        } else if (mode.getState() == 1) {
            hold.state.setTextColor(Color.parseColor("#666666"));
            hold.state.setText("连接中");
        } else if (mode.getState() == 3) {
            hold.state.setTextColor(Color.parseColor("#666666"));
            hold.state.setText("断开中");
        } else {
            hold.state.setTextColor(Color.parseColor("#666666"));
            hold.state.setText("未连接");
        }
        return view;
    }

    class ViewHold {
        TextView name;
        TextView address;
        TextView state;
    }
}
