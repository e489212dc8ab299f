/*
 * Inflates area_item_layout into this LinearLayout and holds its five TextViews, which the getters
 * hand out so callers can set each text directly.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;

public class AreaItemView extends LinearLayout{

   private View rootView;
   private Context context;

   private TextView areaTitleView;
   private TextView areaView;
   private TextView wallAreaView;
   private TextView wallLengthView;
   private TextView wallTopLengthView;

    /**
     * This is the only constructor, and it takes no AttributeSet, so this view is built in code
     * and cannot be inflated from XML.
     */
    public AreaItemView(Context context) {
        super(context);
        initViews(context);
    }



    private void initViews(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated layout as children of this view, and the
        // result is this view itself, so each findViewById below searches that subtree.
        rootView = LayoutInflater.from(context).
                inflate(R.layout.area_item_layout, this);
        areaTitleView = (TextView) rootView.findViewById(R.id.tv_area_title);
        areaView = (TextView) rootView.findViewById(R.id.area_tv);
        wallAreaView = (TextView) rootView.findViewById(R.id.wall_area_tv);
        wallLengthView = (TextView) rootView.findViewById(R.id.wall_length_tv);
        wallTopLengthView = (TextView) rootView.findViewById(R.id.wall_toplength_tv);

    }

    /**
     * Each getter returns the live view and not a copy of its text, so a caller's setText shows on
     * screen at once.
     */
    public TextView getmAreaTitle() {
        return areaTitleView;
    }

    public TextView getmAreaView() {
        return areaView;
    }

    public TextView getmWallAreaView() {
        return wallAreaView;
    }

    public TextView getmWallLengthView() {
        return wallLengthView;
    }

    public TextView getmWallTopLengthView() {
        return wallTopLengthView;
    }

}
