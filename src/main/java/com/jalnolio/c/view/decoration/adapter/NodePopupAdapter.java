/*
 * Shows each DynamicNode's dynamic_name as a one-line row.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.DynamicNode;

import java.util.List;

/**
 * Rows of the node popup of ReleaseDynamicActivity: the node names.
 */
public class NodePopupAdapter extends BaseAdapter {

    private Context mContext;
    private List<DynamicNode> mList;

    public NodePopupAdapter(Context context, List<DynamicNode> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list never asks for a row from it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same one-line row layout as DialogListAdapter is inflated, attached to the parent's
        // layout params.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_dialog_list_tx)).setText(mList.get(position).dynamic_name);
        return convertView;
    }
}
