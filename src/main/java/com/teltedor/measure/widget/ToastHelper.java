/*
 * Shows one or more lines of white text in a popup centered over an anchor view, like a toast.
 * Each call to show inflates a fresh layout and adds one 14sp TextView per message, with 8dp
 * bottom padding. It then opens a new PopupWindow. Passing no messages shows the empty layout.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.util.ScreenUtil;

public class ToastHelper {

    private final Context context;
    private ViewGroup anchorView;

    public ToastHelper(Context context, ViewGroup anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show(PopupWindow.OnDismissListener listener, String... message) {


        // The root of this layout must be a LinearLayout, or the cast throws.
        LinearLayout layout  = (LinearLayout) View.inflate(context,R.layout.layout_toast_view,null);

        final PopupWindow window = new PopupWindow(layout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        // Touches outside the window can dismiss it, and the given listener then runs.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());


        for (String str: message) {

            TextView tvToast = new TextView(context);
            tvToast.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            tvToast.setTextColor(context.getResources().getColor(R.color.white));
            tvToast.setPadding(0,0,0, (int)ScreenUtil.dpToPx(8.0F,context));
            tvToast.setText(str);
            layout.addView(tvToast);
        }


        window.setOnDismissListener(listener);
        window.showAtLocation(anchorView, Gravity.CENTER,0,0);


    }
}
