/*
 * Shows each map item as a row: its "name" entry in the name view and its "value" entry in the
 * content view.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;

import java.util.Map;

/**
 * Contract rows: the "name" and "value" of each entry MyContractParser gives.
 */
public class MyContractAdapter extends NiftyListAdapter<Map<String, String>> {

	public MyContractAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_my_decoration, null);
		}
		// The item map must carry the "name" and "value" keys read below.
		Map<String, String> item = getList().get(position);
		((TextView) convertView.findViewById(R.id.my_decoration_name)).setText(item.get("name"));
		((TextView) convertView.findViewById(R.id.my_decoration_conntent)).setText(item.get("value"));
		return convertView;
	}
}
