/*
 * Dialog that shows the view_dialog_contact_chief layout, sized to its content and closed by an
 * outside touch. newInstance applies the dialog_untran style and records the dialog in a static
 * field. The inflated layout is exposed through view so callers can wire its controls.
 */
package com.jalnolio.c.view.decoration.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.jalnolio.c.R;

public class ContactChiefDialog extends Dialog {
	public ContactChiefDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	private Window window = null;
	public View view;
	/**
	 * Overwritten by every newInstance call.
	 */
	private static ContactChiefDialog instance;


	public ContactChiefDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.view_dialog_contact_chief, null);
		setContentView(view);
		window = getWindow();
		// Wrap-content width and height, so the layout's own size decides how large the dialog is.
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public static ContactChiefDialog newInstance(Context activity) {
		instance = new ContactChiefDialog(activity,R.style.dialog_untran);
		return instance;
	}
}
