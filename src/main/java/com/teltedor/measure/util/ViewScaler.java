package com.teltedor.measure.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class ViewScaler
{

    public ViewScaler()
    {
    }

    public static void scaleTextView(TextView textview, float scale)
    {
        // Unit 0 is pixels, matching getTextSize, so 20px at scale=1.5 becomes 30px.
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * textview.getTextSize());
    }

    /**
     * Scales a view tree by scale in place, recursing into children. depth is passed down but not
     * otherwise read.
     */
    public static void scaleView(View view, float scale, int depth)
    {
        ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
        // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
        // meaning. The cast truncates: 25 at scale=1.5 gives 37.
        if(layoutparams.width > 0)
            layoutparams.width = (int)(layoutparams.width * scale);
        if(layoutparams.height > 0)
            layoutparams.height = (int)(layoutparams.height * scale);
        if(layoutparams instanceof android.view.ViewGroup.MarginLayoutParams)
        {
            android.view.ViewGroup.MarginLayoutParams marginlayoutparams = (android.view.ViewGroup.MarginLayoutParams)layoutparams;
            marginlayoutparams.leftMargin = (int)(marginlayoutparams.leftMargin * scale);
            marginlayoutparams.topMargin = (int)(marginlayoutparams.topMargin * scale);
            marginlayoutparams.rightMargin = (int)(marginlayoutparams.rightMargin * scale);
            marginlayoutparams.bottomMargin = (int)(marginlayoutparams.bottomMargin * scale);
        }
        // Reassigning the params makes the changed size and margins take effect.
        view.setLayoutParams(layoutparams);
        // EditText keeps its padding; every other view has it scaled.
        if(!(view instanceof EditText))
            view.setPadding((int)(view.getPaddingLeft() * scale), (int)(view.getPaddingTop() * scale), (int)(view.getPaddingRight() * scale), (int)(view.getPaddingBottom() * scale));
        if(view instanceof TextView)
            scaleTextView((TextView)view, scale);
        if(view instanceof ViewGroup)
        {
            ViewGroup viewgroup = (ViewGroup)view;
            int j = 0;
            while(j < viewgroup.getChildCount()) 
            {
                scaleView(viewgroup.getChildAt(j), scale, depth + 1);
                j++;
            }
        }
    }
}
