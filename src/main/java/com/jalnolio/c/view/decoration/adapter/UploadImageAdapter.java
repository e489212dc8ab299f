/*
 * Backs a RecyclerView of picked images that ends in a camera cell while fewer than MAX_COUNT
 * images are shown. setData keeps the real images in mShow and builds mShowList, the list of
 * cells, where a trailing null stands for the camera. Binding tells the camera cell apart by that
 * null. Tapping it opens the photo capture fragment limited to the free slots, and tapping an
 * image opens the viewer on mShow. The delete icon only passes its item to OnRemoveUrlListener;
 * the adapter itself changes its lists only through setData.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.ShowReportActivity;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.talmevan.ImageLoader;

import java.util.ArrayList;

public class UploadImageAdapter extends RecyclerView.Adapter<UploadImageAdapter.ViewHolder> {

  private int count = 0;

  /**
   * The real images; their count sets the camera's selection limit and they are the list handed to
   * the viewer.
   */
  private ArrayList<ImageInfo> mShow = new ArrayList<>();

  /**
   * The cells actually bound; it may end in a null camera cell that mShow lacks.
   */
  private ArrayList<ImageInfo> mShowList = new ArrayList<>();

  private OnRemoveUrlListener listener;

  private Activity mContext;

  private int MAX_COUNT;

  /**
   * The given list becomes the cells as is, and mShow stays empty until setData, so the camera
   * limit starts at MAX_COUNT.
   */
  public UploadImageAdapter(ArrayList<ImageInfo> showList, Activity context, int MAX_COUNT) {
    this.MAX_COUNT = MAX_COUNT;
    mShowList = showList;
    mContext = context;
  }

  public void setOnRemoveUrlListener(OnRemoveUrlListener listener) {
    this.listener = listener;
  }

  /**
   * mShow holds the real images and mShowList the cells. Example: 3 images give 4 cells, the last
   * being the camera. MAX_COUNT images give MAX_COUNT cells and no camera. A null or empty list
   * gives one camera cell.
   */
  public void setData(ArrayList<ImageInfo> list) {
    mShow = list != null ? list : new ArrayList<ImageInfo>();
    if (list != null && list.size() > 0) {
      // A copy is made so that appending the null camera cell does not change the caller's list.
      ArrayList<ImageInfo> urls = new ArrayList<>(list);
      if (urls.size() < MAX_COUNT) {
        urls.add(null);
      }
      mShowList = urls;
    } else {
      ArrayList<ImageInfo> urls = new ArrayList<>();
      urls.add(null);
      mShowList = urls;
    }
    notifyDataSetChanged();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_image, null);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    final ImageInfo url = mShowList.get(position);
    // A cell is the camera only when it is last and null; any other cell is dereferenced as an
    // image.
    if (position == mShowList.size() - 1 && url == null) {
      // Stops any image request still tied to this recycled view before the camera icon is set.
      ImageLoader.cancel(holder.ivImage);
      holder.ivImage.setImageResource(R.drawable.chat_camera_normal_comment);
      holder.ivDelete.setVisibility(View.GONE);
    } else {
      ImageLoader.load(url.url)
              .loading(R.drawable.banner_loading)
              .in(holder.ivImage);
      holder.ivDelete.setVisibility(View.VISIBLE);
    }
    // The click handlers capture position and url as they were at bind time.
    holder.ivImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (position == mShowList.size() - 1 && url == null) {

          ((BaseActivity)mContext).addFragment(android.R.id.content, new CapturingPhotoV2Fragment.Builder
                  (CapturingPhotoV2Fragment.MODEL_HAVE_WINDOW).selectLimit(MAX_COUNT - mShow.size()).build(mContext), true);

            } else {

                if (mShow != null && mShow.size() > 0) {
                    // position indexes mShow directly, because image cells come before the camera
                    // cell in the same order.
                    ShowReportActivity.startV2(mContext, position, mShow, "");
                }
        }
      }
    });

    holder.ivDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The bound position is checked against the current cell list before the item is read.
        if (position < mShowList.size()) {
          if (listener != null) {
            listener.onFinish(mShowList.get(position));
          }
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return mShowList.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    ImageView ivImage;

    ImageView ivDelete;

    public ViewHolder(View v) {
      super(v);
      ivImage = (ImageView) v.findViewById(R.id.ivImage);
      ivDelete = (ImageView) v.findViewById(R.id.ivDelete);
    }
  }

  public interface OnRemoveUrlListener {
    /**
     * Receives the tapped cell's ImageInfo; the adapter does not remove it itself.
     */
    void onFinish(ImageInfo url);
  }
}
