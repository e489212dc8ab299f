/*
 * Fills a two-line row with a project's title and detail text. The row's strings come from the
 * title and detail hooks, so a subclass can show other fields in the same layout.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.ProjectInfo;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * Design-drawing rows: a project's drawing title and its designer.
 */
public class MyDesignPaperAdapter extends NiftyListAdapter<ProjectInfo> {

	public MyDesignPaperAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_my_decoration, null);
		}
		ProjectInfo info = getList().get(position);
		((TextView) convertView.findViewById(R.id.my_decoration_name)).setText(title(info));
		((TextView) convertView.findViewById(R.id.my_decoration_conntent)).setText(detail(info));
		return convertView;
	}

	/**
	 * MyQuotationAdapter overrides this hook and the next one to show the quotation title and
	 * foreman instead.
	 */
	protected String title(ProjectInfo info) {
		return info.imgTitle;
	}

	protected String detail(ProjectInfo info) {
		return info.designerName;
	}
}
