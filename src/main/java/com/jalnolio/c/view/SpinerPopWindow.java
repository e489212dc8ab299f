/*
 * A popup list of choices built on ArrayAdapter, which shows each item's toString. The item whose
 * text equals the value given to setSelected is drawn in the highlight colour.
 */
package com.jalnolio.c.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnolio.c.R;

import java.util.List;

/**
 * A drop-down list of choices (each shown by its toString); the selected one is highlighted.
 */
public class SpinerPopWindow<T> extends PopupWindow {

	private String selected;
	private final ArrayAdapter<T> adapter;

	public SpinerPopWindow(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
		super(context);
		ListView listView = new ListView(context);
		// The item_spiner layout's root must be a TextView: both ArrayAdapter and the cast below
		// depend on it.
		adapter = new ArrayAdapter<T>(context, R.layout.item_spiner, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// The item is matched by its text. A null selection matches nothing, so no item is
				// highlighted.
				boolean isSelected = String.valueOf(getItem(position)).equals(selected);
				tv.setTextColor(getContext().getResources().getColor(isSelected ? R.color.lib_color_5 : R.color.lib_color_1));
				return tv;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(clickListener);
		listView.setBackgroundColor(context.getResources().getColor(R.color.white));
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set because PopupWindow on older Android needs one for outside
		// touches to dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void setSelected(String selected) {
		this.selected = selected;
		// Redraws the rows so the highlight moves to the new choice.
		adapter.notifyDataSetChanged();
	}
}
