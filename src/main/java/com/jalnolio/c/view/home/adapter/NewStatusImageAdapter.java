/*
 * Supplies a RecyclerView with one image row per entry in mList. The entries are never read, and
 * every row shows the same drawable, so only the list's size matters.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;

import java.util.ArrayList;

public class NewStatusImageAdapter extends RecyclerView.Adapter<NewStatusImageAdapter.CustomViewHolder> {
    private Context mContext;
    /**
     * Kept by reference, and getItemCount reads its size on each call.
     */
    private ArrayList<Object> mList;

    public NewStatusImageAdapter(Activity context,
                                 ArrayList<Object> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The row is inflated with the parent but not attached, so the parent's layout params
        // apply while RecyclerView adds the view itself.
        CustomViewHolder holder = new CustomViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_image, viewGroup, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // The same drawable is set whatever position i is.
        customViewHolder.imageView.setImageResource(R.drawable.personal_center_bg);
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
