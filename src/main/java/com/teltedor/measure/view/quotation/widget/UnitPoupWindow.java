/*
 * Wraps a PopupWindow that lists the strings of a supplied ArrayAdapter. A tapped row's position
 * and text go to OnItemSelectedListener, and the popup then closes. The window is built once in
 * the constructor. setItemSelectedListener must be called before rows react, and showAsDropDown
 * places the popup under an anchor view.
 */
package com.teltedor.measure.view.quotation.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teltedor.measure.R;

public class UnitPoupWindow {
    private Context mContext;
    private ListView mListView;
    ArrayAdapter<String> mAdapter;
    PopupWindow mPopupWindow;
    OnItemSelectedListener mListener;

    public UnitPoupWindow(Context context, ArrayAdapter<String> adapter, final int width) {
        mContext = context;
        mAdapter = adapter;
        initPopouWindow(width);

    }

    private void initPopouWindow(int width) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_unit_popupwindow, null);
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setContentView(view);
        // Both dimensions follow the content.
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        mListView = (ListView) view.findViewById(R.id.unit_popup_listview);
        // With a null adapter the list stays empty.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap neither reports the row nor closes the popup.
                if (mListener != null) {
                    mListener.onItemSelected(position, mAdapter.getItem(position));
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * yoff is cast to int, dropping the fraction, so 12.7 gives 12.
     */
    public void showAsDropDown(View anchor, int xoff, float yoff) {
        mPopupWindow.showAsDropDown(anchor, xoff, (int) yoff);
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int position, String item);
    }
}
