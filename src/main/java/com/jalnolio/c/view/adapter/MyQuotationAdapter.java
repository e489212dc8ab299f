package com.jalnolio.c.view.adapter;

import android.app.Activity;

import com.jalnolio.c.model.ProjectInfo;

/**
 * Quotation rows: a project's quotation title and its foreman, in the design-drawing rows.
 */
public class MyQuotationAdapter extends MyDesignPaperAdapter {

	public MyQuotationAdapter(Activity context) {
		super(context);
	}

	@Override
	protected String title(ProjectInfo info) {
		return info.quotationTitle;
	}

	@Override
	protected String detail(ProjectInfo info) {
		return info.foremanName;
	}
}
