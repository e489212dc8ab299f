/*
 * Dialog that shows the view_check_drawings layout at 80% of the screen width and closes when
 * touched outside. Only the themed constructor inflates content; callers reach the inflated views
 * through the public view field. newInstance builds the dialog with the dialog_untran style and
 * keeps it in a static field.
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

public class CheckDrawingsDialog extends Dialog {
	public CheckDrawingsDialog(Context context) {
		super(context);
		// This constructor sets no content view.
		setCanceledOnTouchOutside(true);
	}

	private Window window = null;
	public View view;
	/**
	 * Holds the most recent dialog made by newInstance; each call overwrites it.
	 */
	private static CheckDrawingsDialog instance;


	public CheckDrawingsDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.view_check_drawings, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);
		window = getWindow();
		// Reads the display size so the width can be set as a share of the screen.
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// For a 1080 px wide screen the dialog is (int)(1080 * 0.8) = 864 px wide, and its height
		// follows its content.
		window.setLayout((int) (width * 0.8), LayoutParams.WRAP_CONTENT);
	}

	public static CheckDrawingsDialog newInstance(Context activity) {
		instance = new CheckDrawingsDialog(activity,R.style.dialog_untran);
		return instance;
	}
}
