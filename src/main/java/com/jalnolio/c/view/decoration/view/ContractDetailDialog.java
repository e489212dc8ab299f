/*
 * Dialog that shows the view_contract_detail_dialog layout at 80% of the screen width and closes
 * on an outside touch. It has no factory method, so callers use the themed constructor to get
 * inflated content and reach it through view.
 */
package com.jalnolio.c.view.decoration.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.jalnolio.c.R;

public class ContractDetailDialog extends Dialog{
	/**
	 * This constructor sets no content view.
	 */
	public ContractDetailDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	private Window window = null;
	public View view;


	public ContractDetailDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.view_contract_detail_dialog, null);
		setContentView(view);
		window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// For a 720 px wide screen the width is (int)(720 * 0.8) = 576 px, and the height wraps
		// the content.
		window.setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
	}
}
