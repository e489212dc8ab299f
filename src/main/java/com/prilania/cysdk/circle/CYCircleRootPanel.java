/*
 * A FrameLayout subclass with no behavior of its own; each constructor passes its arguments
 * straight to FrameLayout, so it can be built in code or inflated from XML.
 */
package com.prilania.cysdk.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CYCircleRootPanel extends FrameLayout {

    public CYCircleRootPanel(Context context) {
        super(context);
    }

    public CYCircleRootPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CYCircleRootPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
