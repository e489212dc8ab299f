/*
 * Offers four pillar and pipe names, with tap and confirm handling delegated to
 * PillarToolTextClickListener and PillarToolClickListener, both created with this view. The
 * PillarToolListener given to setOnPillarClickListener is kept in a package field.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Picker of the pillar or pipe placed as a box.
 */
public class PillarToolView extends ToolPickerView {

    PillarToolListener listener;

    public PillarToolView(Context context) {
        this(context, null);
    }

    public PillarToolView(Context context, AttributeSet attrs) {
        // The base constructor already calls nameListener and confirmListener with these names.
        // listener stays null until setOnPillarClickListener is called.
        super(context, attrs, new String[]{"方柱", "圆柱", "包管道", "裸管道"});
    }

    @Override
    View.OnClickListener nameListener(TextView item) {
        return new PillarToolTextClickListener(this, item);
    }

    @Override
    View.OnClickListener confirmListener() {
        return new PillarToolClickListener(this);
    }

    public void setOnPillarClickListener(PillarToolListener listener) {
        this.listener = listener;
    }
}
