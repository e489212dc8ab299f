/*
 * Dialog, despite its name, that lists DynamicNode entries through NodePopupAdapter in the
 * popup_node_comment layout, sized to its content. The caller's item listener is attached to the
 * list directly, so a row tap does not dismiss the dialog unless that listener does.
 */
package com.jalnolio.c.view.decoration.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.DynamicNode;
import com.jalnolio.c.view.decoration.adapter.NodePopupAdapter;

import java.util.List;

public class NodePopupWindow extends Dialog {
    /**
     * This constructor sets no content view and no list.
     */
    public NodePopupWindow(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    private Window window = null;
    private View mView;
    private ListView mListView;
    private NodePopupAdapter mAdapter;

    public NodePopupWindow(Context context, int theme, AdapterView.OnItemClickListener onItemClickListener, List<DynamicNode> dynamic_label) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_node_comment, null);
        setContentView(mView);

        mListView = (ListView) mView.findViewById(R.id.popup_node_list);
        mAdapter = new NodePopupAdapter(context, dynamic_label);
        mListView.setAdapter(mAdapter);
        // The listener receives the ListView, the row position and the id from the adapter.
        mListView.setOnItemClickListener(onItemClickListener);

        window = getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
