/*
 * Builds a full-screen tip overlay with a horizontally centered arrow image and an 18sp near-white
 * hint text. The arrow ends just above the screen's vertical middle, where the circle appears when
 * it is centered, and the text sits higher still.
 */
package com.prilania.cysdk.circle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.appInfo.PackageHelper;

public class CircleUseHelperFrameLayout extends PartFrameLayout {


    public CircleUseHelperFrameLayout(Context ctx) {
        super(ctx);
        initChildViews();
    }

    private void initChildViews() {
        ImageView imageView = new ImageView(getContext());
        Drawable drawable = PackageHelper.getMipmapResVal("cydata_tip_arrow");
        imageView.setImageDrawable(drawable);
        FrameLayout.LayoutParams iv_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        iv_param.gravity = Gravity.CENTER_HORIZONTAL;
        // dp_48 is set in CircleTipWindow.init, so this layout must be built after a circle
        // window exists. The arrow ends dp_48 above the vertical center; for example, height 1920,
        // dp_48 144 and arrow 60 give 756.
        iv_param.topMargin = CircleViewHelper.getWindowHeight() / 2 - CircleTipWindow.dp_48 - drawable.getIntrinsicHeight();
        addView(imageView, iv_param);
        TextView textView = new TextView(getContext());
        textView.setText(PackageHelper.getStringResVal("cydata_circle_tip_mask"));
        textView.setTextColor(0xfff4f4f4);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        FrameLayout.LayoutParams tv_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tv_param.gravity = Gravity.CENTER_HORIZONTAL;
        // The text's top is half of dp_48 plus 18sp above the arrow's top; for example, 756 - 72 -
        // 54 = 630 at density 3.
        tv_param.topMargin = iv_param.topMargin - CircleTipWindow.dp_48 / 2 - AppHelper.sp2px(getContext(), 18);
        addView(textView, tv_param);
    }

}
