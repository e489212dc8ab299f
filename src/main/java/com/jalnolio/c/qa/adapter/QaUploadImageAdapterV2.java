/*
 * Shows a row of upload images followed by an optional trailing add tile, where a null entry at
 * the end of the list marks that tile. setData copies the caller's images and appends the null
 * only while the count is below MAX_COUNT. Binding renders the tile or loads the image. Tapping
 * the tile opens a photo-capture fragment limited to the remaining slots, and tapping an image
 * opens a preview. The delete button posts the image to the supplied Handler. The context must be
 * a BaseActivity, because the tile's click handler casts it.
 */
package com.jalnolio.c.qa.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.ShowReportActivity;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.talmevan.ImageLoader;

import java.util.ArrayList;

public class QaUploadImageAdapterV2 extends RecyclerView.Adapter<QaUploadImageAdapterV2.MyViewHolder> {

    /**
     * Used both for inflating rows and, cast to BaseActivity, for adding the capture fragment.
     */
    private Activity context;
    private ArrayList<ImageInfo> urls = new ArrayList<>();
    private Handler mHanlder;
    private int MAX_COUNT;

    /**
     * The list passed here is kept as given, without the null add-tile entry; only setData appends
     * it.
     */
    public QaUploadImageAdapterV2(Activity context, ArrayList<ImageInfo> urls, Handler mHandler) {
        this.context = context;
        if (urls != null) {
            this.urls = urls;
        }
        this.mHanlder = mHandler;
    }

    /**
     * Example: MAX_COUNT 9 with 3 images gives 4 rows, the last one null. With 9 images no null is
     * appended, so no add tile appears. A null or empty list gives a single add tile.
     */
    public void setData(ArrayList<ImageInfo> urls, int MAX_COUNT) {
        this.MAX_COUNT = MAX_COUNT;
        if (null != urls && urls.size() > 0) {
            // Copies into a new list, so appending the placeholder leaves the caller's list
            // untouched.
            ArrayList<ImageInfo> temp = new ArrayList<>();
            temp.addAll(urls);
            if (temp.size() < MAX_COUNT) {
                temp.add(null);
            }
            this.urls = temp;
        } else {
            ArrayList<ImageInfo> temp = new ArrayList<>();
            temp.add(null);
            this.urls = temp;
        }

        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_upload_image_v2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ImageInfo url = urls.get(position);

        // The add tile is recognised only when the last entry is null.
        if (position == urls.size() - 1 && url == null) {
            // Cancels any pending load on a recycled holder so an earlier image request cannot
            // replace the add icon.
            ImageLoader.cancel(holder.ivImage);
            holder.ivImage.setImageResource(R.drawable.upload_pic_v2);
            holder.ivDelete.setVisibility(View.INVISIBLE);
        } else {
            ImageLoader.load(url.url).loading(R.drawable.banner_loading).in(holder.ivImage);
            holder.ivDelete.setVisibility(View.VISIBLE);
        }

        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection limit is MAX_COUNT minus the real image count (size minus the
                // placeholder). For example, 9 − (4 − 1) = 6.
                if (position == urls.size() - 1 && url == null) {
                    ((BaseActivity) context).addFragment(android.R.id.content, new CapturingPhotoV2Fragment.Builder(-5)
                            .selectLimit(MAX_COUNT - (urls.size() - 1)).build(context), true);
                } else {
                    // The clone is a new list holding the same elements, so removing the
                    // placeholder does not change the adapter's list.
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageInfo> tempUrls = (ArrayList<ImageInfo>) urls.clone();
                    // remove(null) drops only the first null. Because the placeholder sits last,
                    // the earlier images keep their indices, and position still matches the
                    // preview list.
                    tempUrls.remove(null);
                    ShowReportActivity.startV2(context, position, tempUrls,"");
                }
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured at bind time, so it is bounds-checked before reading
                // the list.
                if (position < urls.size()) {
                    // Sends message 100 with the tapped ImageInfo as its object. The adapter's own
                    // list is not changed here.
                    if (mHanlder != null) {
                        mHanlder.obtainMessage(100, urls.get(position)).sendToTarget();
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    /**
     * 定义每个Item的UI
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootView;
        ImageView ivImage, ivDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView.findViewById(R.id.upload_img_v2_parent);
            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
            ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
        }
    }

}
