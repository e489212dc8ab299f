/*
 * A plain view used as a rectangular overlay, positioned inside a FrameLayout by its margins and
 * size.
 */
package com.prilania.cysdk.circle;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class MaskView extends View {

    public MaskView(Context context) {
        super(context);
    }

    /**
     * The view must already hold FrameLayout.LayoutParams or the cast fails; the rect's left and
     * top become margins and its width and height the size.
     */
    public void setMaskRect(Rect r) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = r.left;
        params.topMargin = r.top;
        params.width = r.width();
        params.height = r.height();
        setLayoutParams(params);
    }
}
