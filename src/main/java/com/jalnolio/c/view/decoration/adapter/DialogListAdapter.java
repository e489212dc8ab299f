/*
 * Shows each string item as one text row of a dialog list.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * Rows of a ListDialog: one line of text each.
 */
public class DialogListAdapter extends NiftyListAdapter<String> {

    public DialogListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled row is offered.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_dialog_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_dialog_list_tx)).setText(getItem(position));
        return convertView;
    }
}
