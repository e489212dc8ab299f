package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picker of the wall fixture placed as an opening of type 1004: the current choice, a row of names to tap, and 确定.
 */
public class OpenToolView extends LinearLayout {

    static final String[] NAMES = {"水表", "燃气表", "上水口", "开关", "强插", "弱插", "门禁", "强电箱", "弱电箱", "空调口", "暖气片", "壁挂炉"};

    String selectedValue = NAMES[0];
    TextView valueView;
    OpenToolListener listener;

    public OpenToolView(Context context) {
        this(context, null);
    }

    public OpenToolView(Context context, AttributeSet attrs) {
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
            item.setOnClickListener(new OpenToolTextClickListener(this, item));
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
        confirm.setOnClickListener(new OpenToolClickListener(this));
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

    public void setOnConfirmListener(OpenToolListener listener) {
        this.listener = listener;
    }
}
