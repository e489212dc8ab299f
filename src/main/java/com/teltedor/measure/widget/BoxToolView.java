package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picker of the floor item placed as a box: the current choice, a row of names to tap, and 确定.
 */
public class BoxToolView extends LinearLayout {

    static final String[] NAMES = {"地漏", "马桶", "地插", "风道"};

    String selectedValue = NAMES[0];
    TextView valueView;
    SelectionCallback selectionCallback;

    public BoxToolView(Context context) {
        this(context, null);
    }

    public BoxToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setText(selectedValue);
        addView(valueView);
        LinearLayout row = new LinearLayout(context);
        for (String name : NAMES) {
            TextView item = new TextView(context);
            item.setText(name);
            item.setPadding(20, 10, 20, 10);
            item.setOnClickListener(new BoxToolTextClickListener(this, item));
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
        confirm.setOnClickListener(new BoxToolClickListener(this));
        addView(confirm);
    }

    public void setCurrentName(String name) {
        if (name != null) {
            selectedValue = name;
            valueView.setText(name);
        }
    }

    public String getCurrentName() {
        return selectedValue;
    }

    public void setOnConfirmListener(SelectionCallback listener) {
        this.selectionCallback = listener;
    }
}
