/*
 * Supplies four floor item names and the tap and confirm listener objects, both created with this
 * view. The callback given to setOnConfirmListener is kept in a package field.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Picker of the floor item placed as a box.
 */
public class BoxToolView extends ToolPickerView {

    SelectionCallback selectionCallback;

    public BoxToolView(Context context) {
        this(context, null);
    }

    public BoxToolView(Context context, AttributeSet attrs) {
        // The base constructor calls nameListener and confirmListener while building its views,
        // before this constructor finishes. The first name is the initial choice.
        super(context, attrs, new String[]{"地漏", "马桶", "地插", "风道"});
    }

    @Override
    View.OnClickListener nameListener(TextView item) {
        return new BoxToolTextClickListener(this, item);
    }

    @Override
    View.OnClickListener confirmListener() {
        return new BoxToolClickListener(this);
    }

    public void setOnConfirmListener(SelectionCallback listener) {
        this.selectionCallback = listener;
    }
}
