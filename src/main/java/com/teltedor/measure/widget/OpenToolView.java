/*
 * Offers twelve wall fixture names, the first being the initial choice. Tap and confirm handling
 * are delegated to OpenToolTextClickListener and OpenToolClickListener, both created with this
 * view.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Picker of the wall fixture placed as an opening of type 1004.
 */
public class OpenToolView extends ToolPickerView {

    OpenToolListener listener;

    public OpenToolView(Context context) {
        this(context, null);
    }

    public OpenToolView(Context context, AttributeSet attrs) {
        // The base constructor creates the listeners from these names before this constructor
        // returns. listener stays null until setOnConfirmListener is called.
        super(context, attrs, new String[]{"水表", "燃气表", "上水口", "开关", "强插", "弱插", "门禁", "强电箱", "弱电箱", "空调口", "暖气片", "壁挂炉"});
    }

    @Override
    View.OnClickListener nameListener(TextView item) {
        return new OpenToolTextClickListener(this, item);
    }

    @Override
    View.OnClickListener confirmListener() {
        return new OpenToolClickListener(this);
    }

    public void setOnConfirmListener(OpenToolListener listener) {
        this.listener = listener;
    }
}
