package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;

import com.jalnolio.c.entity.NodeAdapterEntry;

import java.util.List;

/**
 * Evaluation labels of a node or of the completion, shown and selected as TagBaseAdapter shows the measuring labels.
 */
public class NodeTagAdapter extends TagBaseAdapter {

    public NodeTagAdapter(Context context, List<NodeAdapterEntry> list) {
        super(context, list);
    }

    @Override
    protected String labelOf(int position) {
        return ((NodeAdapterEntry) getItem(position)).Tag_name;
    }
}
