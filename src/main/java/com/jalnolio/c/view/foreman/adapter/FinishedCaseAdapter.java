/*
 * Fills a list of CaseInfo rows from item_finished_case and can end the list with one spacer row.
 * A null entry in the list marks the spacer. getItemViewType maps real items to type 0 and null to
 * type 1, and getView picks the layout from that type. addFiller stores the Filler whose height
 * sizes the spacer, appends the null entry and refreshes the list.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseInfo;
import com.jalnolio.c.entity.Filler;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

public class FinishedCaseAdapter extends NiftyListAdapter<CaseInfo> {
	/**
	 * Set by addFiller; while it is null, the spacer keeps the height given in item_filler.
	 */
	private Filler filler;

	public FinishedCaseAdapter(Activity context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		CaseInfo obj = getItem(position);
		// A null item is the spacer appended by addFiller; every other entry is a case row.
		return obj != null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			ViewHolder holder;
			// Views are recycled per view type, so a reused convertView in this branch carries the
			// ViewHolder tagged below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(
						R.layout.item_finished_case, null);

				holder.flImage = (FrameLayout) convertView
						.findViewById(R.id.flImage);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.tvDistance = (TextView) convertView
						.findViewById(R.id.tvDistance);
				holder.tvCommentCount = (TextView) convertView
						.findViewById(R.id.tvCommentCount);
				holder.tvCommunityName = (TextView) convertView
						.findViewById(R.id.tvCommunityName);
				holder.tvHouseType = (TextView) convertView
						.findViewById(R.id.tvHuXing);
				holder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CaseInfo c = getItem(position);

			ImageLoader.load(c.pic_url).loading(R.drawable.bg_default_image)
					.in(holder.imageView);

			// The distance label shows only when nearby is exactly the string "true"; any other
			// value, null included, hides it.
			if ("true".equals(c.nearby))
				holder.tvDistance.setVisibility(View.VISIBLE);
			else
				holder.tvDistance.setVisibility(View.GONE);

			// The count arrives as text and is parsed here. For example, 0 hides the badge, 150
			// shows "99+", and 7 shows the original text "7".
			int count = Integer.valueOf(c.evaluate_count);

			if (count == 0) {
				holder.tvCommentCount.setVisibility(View.GONE);
			} else if (count > 99) {
				holder.tvCommentCount.setVisibility(View.VISIBLE);
				holder.tvCommentCount.setText("99+");
			} else {
				holder.tvCommentCount.setVisibility(View.VISIBLE);
				holder.tvCommentCount.setText(c.evaluate_count);
			}

			holder.tvCommunityName.setText("小区：" + c.site);
			holder.tvHouseType.setText("户型：" + c.house_type);
			holder.tvArea.setText("面积：" + c.area);

		} else {
			// The spacer is inflated anew on every call instead of being recycled.
			convertView = getInflater().inflate(R.layout.item_filler, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tvFiller);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
			if (filler != null) {
				params.height = filler.height;
			}
			tv.setLayoutParams(params);
		}

		return convertView;
	}

	private static class ViewHolder {
		FrameLayout flImage;
		ImageView imageView;
		TextView tvDistance;
		TextView tvCommentCount;
		TextView tvCommunityName;
		TextView tvHouseType;
		TextView tvArea;

	}

	public void addFiller(Filler filler) {
		this.filler = filler;
		// Only the last entry is checked, so a repeated call does not append a second trailing
		// null. The list must hold at least one entry, or the index would be -1.
		if (getList().get(getCount() - 1) != null) {
			getList().add(null);
		}
		notifyDataSetChanged();
	}

}
