/*
 * Builds its layout in code as a vertical stack: a centred text showing the current name, a
 * horizontally scrolling row with one TextView per name, and a confirm bar labelled 确定 on a red
 * background. The constructor asks the subclass for a click listener for each name view and one
 * for the confirm bar, so those overrides run before the subclass constructor body.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A picker of the keyboard dialog: the current choice, a row of names to tap, and 确定. The
 * subclasses give the names and what a tap and 确定 do.
 */
public abstract class ToolPickerView extends LinearLayout {

    String selectedValue;
    TextView valueView;

    ToolPickerView(Context context, AttributeSet attrs, String[] names) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // An empty names array throws ArrayIndexOutOfBoundsException here; the first name is the
        // starting choice.
        selectedValue = names[0];
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setText(selectedValue);
        addView(valueView);
        LinearLayout row = new LinearLayout(context);
        for (String name : names) {
            TextView item = new TextView(context);
            item.setText(name);
            // Padding is in pixels, not dp.
            item.setPadding(20, 10, 20, 10);
            // Each name view gets its own listener, which receives that view.
            item.setOnClickListener(nameListener(item));
            row.addView(item);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        addView(scroll);
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(Color.WHITE);
        confirm.setBackgroundColor(Color.parseColor("#de0301"));
        confirm.setOnClickListener(confirmListener());
        addView(confirm);
    }

    abstract View.OnClickListener nameListener(TextView item);

    abstract View.OnClickListener confirmListener();

    /**
     * A null name is ignored and the previous choice is kept; otherwise the field and the shown
     * text are updated together.
     */
    public void setCurrentName(String name) {
        if (name != null) {
            selectedValue = name;
            valueView.setText(name);
        }
    }

    public String getCurrentName() {
        return selectedValue;
    }
}
