/*
 * Dialog that lists strings in a ListViewForScrollView, sized to its content. It is used as a
 * chain: newInstance, then fillData with the labels and withItemClick with a listener, then show.
 * Tapping a row dismisses the dialog first and then reports the row position to the listener.
 */
package com.jalnolio.c.view.decoration.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.decoration.adapter.DialogListAdapter;
import com.jalnolio.common.view.ListViewForScrollView;

import java.util.List;

public class ListDialog extends Dialog {

    private Window window = null;
    public View view;
    /**
     * Set only by the themed constructor, which is also the only path that inflates the layout and
     * runs initView; fillData depends on both.
     */
    private Activity context;
    private DialogListAdapter mListAdapter;
    private OnItemClickListener onItemClickListener;
    private ListViewForScrollView listViewForScrollView;

    public interface OnItemClickListener {
        void onItemClickListener(int i);
    }

    public ListDialog(Activity context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    public ListDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_list, null);
        setContentView(view);
        window = getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        initView();
    }

    public static ListDialog newInstance(Activity context) {
        return new ListDialog(context, R.style.dialog_untran);
    }

    private void initView() {
        listViewForScrollView = (ListViewForScrollView) view.findViewById(R.id.dailog_list_lv_sc);
        listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is already dismissing when the listener runs.
                ListDialog.this.dismiss();
                // The listener is read at click time, so withItemClick may be called before or
                // after fillData.
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    /**
     * Each call creates a new adapter, so an earlier list is replaced, not added to.
     */
    public ListDialog fillData(List<String> codes) {
        mListAdapter = new DialogListAdapter(context);
        listViewForScrollView.setAdapter(mListAdapter);
        mListAdapter.setList(codes);

        return this;
    }

    public ListDialog withItemClick(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }
}
