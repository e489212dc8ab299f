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

    public static void scaleTextView(TextView textview, float f)
    {
        // Unit 0 is pixels, matching getTextSize, so 20px at f=1.5 becomes 30px.
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, f * textview.getTextSize());
    }

    /**
     * Scales a view tree by f in place, recursing into children. i is the depth; it is passed down
     * but not otherwise read.
     */
    public static void scaleView(View view, float f, int i)
    {
        ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
        // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
        // meaning. The cast truncates: 25 at f=1.5 gives 37.
        if(layoutparams.width > 0)
            layoutparams.width = (int)(layoutparams.width * f);
        if(layoutparams.height > 0)
            layoutparams.height = (int)(layoutparams.height * f);
        if(layoutparams instanceof android.view.ViewGroup.MarginLayoutParams)
        {
            android.view.ViewGroup.MarginLayoutParams marginlayoutparams = (android.view.ViewGroup.MarginLayoutParams)layoutparams;
            marginlayoutparams.leftMargin = (int)(marginlayoutparams.leftMargin * f);
            marginlayoutparams.topMargin = (int)(marginlayoutparams.topMargin * f);
            marginlayoutparams.rightMargin = (int)(marginlayoutparams.rightMargin * f);
            marginlayoutparams.bottomMargin = (int)(marginlayoutparams.bottomMargin * f);
        }
        // Reassigning the params makes the changed size and margins take effect.
        view.setLayoutParams(layoutparams);
        // EditText keeps its padding; every other view has it scaled.
        if(!(view instanceof EditText))
            view.setPadding((int)(view.getPaddingLeft() * f), (int)(view.getPaddingTop() * f), (int)(view.getPaddingRight() * f), (int)(view.getPaddingBottom() * f));
        if(view instanceof TextView)
            scaleTextView((TextView)view, f);
        if(view instanceof ViewGroup)
        {
            ViewGroup viewgroup = (ViewGroup)view;
            int j = 0;
            while(j < viewgroup.getChildCount()) 
            {
                scaleView(viewgroup.getChildAt(j), f, i + 1);
                j++;
            }
        }
    }
}
