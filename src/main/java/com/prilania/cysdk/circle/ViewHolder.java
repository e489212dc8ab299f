/*
 * Holds the description and screenshot views of one list row, plus a PCircleAdapter given at
 * construction.
 */
package com.prilania.cysdk.circle;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 布局复用
 */
class ViewHolder {
    private PCircleAdapter adapter;
    TextView descView;
    ImageView shotView;

    ViewHolder(PCircleAdapter adapter) {
        this.adapter = adapter;
    }
}
