/*
 * Shows decoration strategy entries, each with an image, a title and optional labels for video
 * duration, category and click count. Recycled rows keep a ViewHolder in their tag. Every optional
 * label is set to VISIBLE or GONE on each bind, so a row reused from another item never keeps that
 * item's visibility.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.HomepageDecorate;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

public class FitmentStrategyAdapter extends NiftyListAdapter<HomepageDecorate> {

	public FitmentStrategyAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_fitment_strategy, null);
			holder.frameLayout = (FrameLayout)convertView.findViewById(R.id.frameLayout);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			holder.tvVideo = (TextView)convertView.findViewById(R.id.tvVideo);
			holder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
			holder.tvLightspot = (TextView)convertView.findViewById(R.id.tvLightspot);
			holder.tvVisitCount = (TextView)convertView.findViewById(R.id.tvVisitCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		HomepageDecorate item = getItem(position);
		ImageLoader.load(item.pic_url).loading(R.drawable.bg_default_image).in(holder.imageView);
		// is_video is a string flag; TextUtils.equals accepts null, so a missing flag counts as
		// not a video and hides the duration.
		if (TextUtils.equals(item.is_video, "1")) {
			holder.tvVideo.setText(item.duration);
			holder.tvVideo.setVisibility(View.VISIBLE);
		} else {
			holder.tvVideo.setVisibility(View.GONE);
		}
		holder.tvDescription.setText(item.title);
		// Category label appears only for a non-null, non-empty category_name, and its text is
		// written only in that case.
		if (TextUtils.isEmpty(item.category_name)) {
			holder.tvLightspot.setVisibility(View.GONE);
		} else {
			holder.tvLightspot.setVisibility(View.VISIBLE);
			holder.tvLightspot.setText(item.category_name);
		}
		// click_count is tested only for emptiness, so "0" is still shown; a null or "" count
		// hides the counter.
		if (TextUtils.isEmpty(item.click_count)) {
			holder.tvVisitCount.setVisibility(View.GONE);
		} else {
			holder.tvVisitCount.setVisibility(View.VISIBLE);
			holder.tvVisitCount.setText(item.click_count);
		}
		return convertView;
	}
	
	static class ViewHolder {
		FrameLayout frameLayout;
		ImageView imageView;
		TextView tvVideo;
		TextView tvDescription;
		TextView tvLightspot;
		TextView tvVisitCount;
	}
}
