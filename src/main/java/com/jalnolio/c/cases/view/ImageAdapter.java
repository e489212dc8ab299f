/*
 * Lists remote images, one per row, each stretched to the full screen width with its height scaled
 * to keep the picture's aspect ratio. getView starts a remote load for the row's URL. The load
 * callback hands the result to setImage, which posts the sizing and display to the handler.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

public class ImageAdapter extends NiftyListAdapter<String> {
	/**
	 * Bound to the thread that constructs the adapter; setImage posts to it so the view changes
	 * run on that thread.
	 */
	private Handler handler;

	public ImageAdapter(Activity context) {
		super(context);
		handler = new Handler();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_space_item_text, null);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String info = getList().get(position);
		ImageLoader2.loadRemote(info, holder.ivPic, new BaseLoadListener() {
			
			@Override
			public void onFinish(ImageView imageView, BitmapDrawable bdDrawable, CacheWorker.Builder cacheParams, int isCached) {
				setImage(imageView, bdDrawable);
			}
		});
		return convertView;
	}

	private void setImage(final ImageView imageView, final BitmapDrawable drawable) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				int picWidth = drawable.getMinimumWidth();
				int picHeight = drawable.getMinimumHeight();
				int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
				// Scales the height by the same factor as the width; for example a 400 x 300
				// picture on a 1080-pixel screen gets 300 * 1080 / 400 = 810 pixels.
				int heightpx = picHeight * screenWidth / picWidth;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, heightpx);
				imageView.setLayoutParams(lp);
				imageView.setImageDrawable(drawable);
			}
		});

	}

	static class ViewHolder {
		ImageView ivPic;
	}

}
