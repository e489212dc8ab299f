package com.prilania.cysdk.circle;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the circle overlay windows; view-tree walks skip roots of this type.
 */
public class PartFrameLayout extends FrameLayout {

    public PartFrameLayout(Context context) {
        super(context);
    }
}
