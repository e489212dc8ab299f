/*
 * Turns a list of picture URLs into image cells, loading each URL with ImageLoader2.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;

/**
 * Grid of remote pictures (evaluation and dynamic photos).
 */
public class ImageViewAdapter extends NiftyListAdapter<String> {

    public ImageViewAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_image, parent, false);
        }
        // The image view is looked up on every bind, since no holder is kept.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        // Loading on every bind gives a recycled cell the new position's picture.
        ImageLoader2.load(getItem(position), imageView);
        return convertView;
    }
}
