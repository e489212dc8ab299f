/*
 * Shows the small construction pictures in a grid. A tap opens ShowReportActivity on the
 * large-picture list at the matching place.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.ShowReportActivity;
import com.talmevan.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of a construction dynamic: the small pictures, and a tap opens the large ones full
 * screen (the small ones when there are no large ones).
 */
public class ConstructionImgAdapter extends BaseAdapter {

    private Context context;
    private List<String> pics;
    private ArrayList<String> largePics;

    public ConstructionImgAdapter(Context context, List<String> pics, List<String> largePics) {
        this.context = context;
        this.pics = pics;
        // A null or empty large list falls back to a copy of the small list, so a tap still opens
        // something.
        this.largePics = new ArrayList<>(largePics != null && largePics.size() > 0 ? largePics : pics);
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public String getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        }
        ImageLoader2.load(getItem(position), (ImageView) convertView.findViewById(R.id.imageView));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is clamped because the large list may be shorter. With 4 small and
                // 2 large pictures, tapping position 3 opens index 1.
                ShowReportActivity.start(context, Math.min(position, largePics.size() - 1), largePics, "");
            }
        });
        return convertView;
    }
}
