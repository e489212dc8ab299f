package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.ProjectInfo;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * Quotation rows: a project's quotation title and its foreman.
 */
public class MyQuotationAdapter extends NiftyListAdapter<ProjectInfo> {

	public MyQuotationAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_my_decoration, null);
		}
		ProjectInfo info = getList().get(position);
		((TextView) convertView.findViewById(R.id.my_decoration_name)).setText(info.quotationTitle);
		((TextView) convertView.findViewById(R.id.my_decoration_conntent)).setText(info.foremanName);
		return convertView;
	}
}
