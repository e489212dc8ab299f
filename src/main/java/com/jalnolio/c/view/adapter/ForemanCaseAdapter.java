/*
 * Lists a foreman's cases, with a cover image, the site, the evaluation count, the title, a
 * summary line, the price and the number of photos on each row. Rows are recycled through a tagged
 * ViewHolder, and clear empties the data and refreshes the list.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseInfo;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

public class ForemanCaseAdapter extends NiftyListAdapter<CaseInfo> {

	public ForemanCaseAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {

		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = getInflater().inflate(R.layout.activity_case_itim,
					null);
			holder.ivImage = (ImageView) contentView.findViewById(R.id.ivImage);
			holder.tvAddress = (TextView) contentView
					.findViewById(R.id.tvAddress);
			holder.tvComment = (TextView) contentView
					.findViewById(R.id.tvComment);
			holder.tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
			holder.tvAreaTypeStyle = (TextView) contentView
					.findViewById(R.id.tvAreaTypeStyle);
			holder.tvPriceNumber = (TextView) contentView
					.findViewById(R.id.tvPriceNumber);
			holder.tvPicNumber = (TextView) contentView
					.findViewById(R.id.tvPicNumber);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		CaseInfo p = getItem(position);
		// The cover image loads from pic_url through the shared image loader straight into the
		// recycled view.
		ImageLoader.load(p.pic_url, holder.ivImage);
		holder.tvAddress.setText(p.site);
		holder.tvComment.setText(p.evaluate_count);
		holder.tvTitle.setText(p.title);
		// Joins area, house type and style with single spaces into one summary line.
		holder.tvAreaTypeStyle.setText(p.area + " " + p.house_type + " "
				+ p.style);
		holder.tvPriceNumber.setText(p.price);
		// Puts the photo count in full-width brackets with the 图 suffix. For example, image_count
		// 12 shows as "（12图）".
		holder.tvPicNumber.setText("（" + p.image_count + "图）");
		return contentView;
	}

	static class ViewHolder {
		ImageView ivImage;
		TextView tvAddress;
		TextView tvComment;
		TextView tvTitle;
		TextView tvAreaTypeStyle;
		TextView tvPriceNumber;
		TextView tvPicNumber;
	}


	/**
	 * Empties the backing list and redraws, so the list shows no rows until new data is set.
	 */
	public void clear() {
		getList().clear();
		notifyDataSetChanged();
	}
}
