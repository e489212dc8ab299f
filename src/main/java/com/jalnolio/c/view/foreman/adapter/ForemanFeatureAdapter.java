/*
 * Lays out a list of Characteristic items as rows of three, each slot showing a title and a
 * picture from view_chief_detail_feature. getCount turns the item count into a row count, and
 * getView maps a row back to flat indices row*3 to row*3+2. Slots past the end of the list are
 * hidden. The list can be swapped through notifyDataSetChanged(List), after which rows are
 * recounted.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.Characteristic;
import com.talmevan.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ForemanFeatureAdapter extends BaseAdapter {

	/**
	 * Starts empty, so a null list passed to the constructor or to notifyDataSetChanged still
	 * yields zero rows.
	 */
	private List<Characteristic> characteristics = new ArrayList<Characteristic>();
	private Context context;

	public ForemanFeatureAdapter(Context context,
			List<Characteristic> characteristics) {
		if (characteristics != null)
			this.characteristics = characteristics;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows of three: 7 characteristics give (7+2)/3 = 3 rows, 6 give 2, and
		// 0 give 0.
		return (characteristics.size() + 2) / 3;
	}

	@Override
	public Object getItem(int position) {

		// Indexes the flat characteristic list directly, not a row.
		return characteristics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_chief_detail_feature, null);
			holder.leftLy = (LinearLayout) convertView
					.findViewById(R.id.chief_feature_left_ll);
			holder.centerLy = (LinearLayout) convertView
					.findViewById(R.id.chief_feature_center_ll);
			holder.rightLy = (LinearLayout) convertView
					.findViewById(R.id.chief_feature_right_ll);
			holder.leftImg = (ImageView) convertView
					.findViewById(R.id.chief_feature_left_feature_img);
			holder.centerImg = (ImageView) convertView
					.findViewById(R.id.chief_feature_center_feature_img);
			holder.rightImg = (ImageView) convertView
					.findViewById(R.id.chief_feature_right_feature_img);
			holder.leftNameTx = (TextView) convertView
					.findViewById(R.id.chief_feature_left_feature_name_tx);
			holder.centerNameTx = (TextView) convertView
					.findViewById(R.id.chief_feature_center_feature_name_tx);
			holder.rightNameTx = (TextView) convertView
					.findViewById(R.id.chief_feature_right_feature_name_tx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		// each row shows three characteristics
		position = position * 3;
		// The left slot is always filled, because every counted row starts at an index below the
		// list size. With 7 items, row 2 starts at index 6: the left slot shows item 6, while
		// indices 7 and 8 are past the end, so center and right are hidden.
		Characteristic left = characteristics.get(position);
		holder.leftNameTx.setText(left.title);
		// The default image is set before each load, so a recycled row starts from the placeholder
		// and not from the previous row's picture.
		holder.leftImg.setImageResource(R.drawable.bg_default_image);
		ImageLoader2.load(left.pic_url, holder.leftImg);

		position++;
		if (position >= characteristics.size()) {
			// INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
			holder.centerLy.setVisibility(View.INVISIBLE);
		} else {
			holder.centerLy.setVisibility(View.VISIBLE);
			Characteristic center = characteristics.get(position);
			holder.centerNameTx.setText(center.title);
			holder.centerImg.setImageResource(R.drawable.bg_default_image);
			ImageLoader2.load(center.pic_url, holder.centerImg);
		}

		position++;
		if (position >= characteristics.size()) {
			holder.rightLy.setVisibility(View.INVISIBLE);
		} else {
			holder.rightLy.setVisibility(View.VISIBLE);
			Characteristic right = characteristics.get(position);
			holder.rightNameTx.setText(right.title);
			holder.rightImg.setImageResource(R.drawable.bg_default_image);
			ImageLoader2.load(right.pic_url, holder.rightImg);
		}

		return convertView;
	}

	/**
	 * A null list keeps the current one. Otherwise the given list is held as passed, and rows are
	 * recounted on the refresh.
	 */
	public void notifyDataSetChanged(List<Characteristic> characteristic) {
		if (characteristic != null) {
			this.characteristics = characteristic;
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the three slot containers, images and titles of one row, and is stored as the row
	 * view's tag.
	 */
	public static class ViewHodler {
		LinearLayout leftLy;
		LinearLayout centerLy;
		LinearLayout rightLy;
		ImageView leftImg;
		ImageView centerImg;
		ImageView rightImg;
		TextView leftNameTx;
		TextView centerNameTx;
		TextView rightNameTx;
	}
}
