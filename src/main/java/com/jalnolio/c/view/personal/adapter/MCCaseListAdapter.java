/*
 * Binds CollectionCase entries to rows that show a cover image, title, community name, CaseSum
 * text, a picture count, price, and a combined area, house type and style line. Each row reuses a
 * ViewHolder kept in the view's tag. The CartView and red-ball image passed to the constructor are
 * only stored.
 */
package com.jalnolio.c.view.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CollectionCase;
import com.jalnolio.c.view.CartView;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

public class MCCaseListAdapter extends NiftyListAdapter<CollectionCase> {
	CartView cvCart;
	ImageView ivCartRedball;

	public MCCaseListAdapter(Activity context, CartView cvCart, ImageView ivCartRedball) {
		super(context);
		this.cvCart = cvCart;
		this.ivCartRedball = ivCartRedball;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.activity_case_itim, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionCase collectionCase = getList().get(position);

		if (collectionCase != null) {
			// The checks below show nothing for a null item, so the row keeps whatever a recycled
			// view last displayed.
			String url = collectionCase.pic_url;
			// An empty URL skips the load and clears the image view.
			if (!TextUtils.isEmpty(url)) {
				ImageLoader.load(url, holder.ivImage);
			} else {
				holder.ivImage.setImageDrawable(null);
			}
			holder.tvAddress.setText(collectionCase.community_name);
			holder.tvComment.setText(collectionCase.CaseSum);
			holder.tvTitle.setText(collectionCase.name);
			// An empty image_count is shown as "0", so the text reads "（0图）".
			holder.tvPicNumber.setText("（" + (TextUtils.isEmpty(collectionCase.image_count) ? "0" : collectionCase.image_count)+"图）");
			// Joins the non-empty values of area, house_type and style in that order, separated by
			// five spaces. For example, area "90" with style "modern" and no house_type gives "90
			// modern". styleText stays null until the first non-empty value.
			String styleText=null;
			if(!TextUtils.isEmpty(collectionCase.area)){
				styleText=collectionCase.area;
			} 
			
			if(!TextUtils.isEmpty(collectionCase.house_type)){
				styleText=styleText==null?collectionCase.house_type:styleText+"     "+collectionCase.house_type;
			}
			
			if(!TextUtils.isEmpty(collectionCase.style)){
				styleText=styleText==null?collectionCase.style:styleText+"     "+ collectionCase.style;
			}
			// If all three values are empty, tvStyle is cleared.
			if(!TextUtils.isEmpty(styleText)){
				holder.tvStyle.setText(styleText);
			} else {
				holder.tvStyle.setText("");
			}
			
			// An empty price is shown as "0".
			holder.tvNumber.setText(TextUtils
					.isEmpty(collectionCase.price) ? "0" : collectionCase.price);
		}
		return convertView;
	}

	/**
	 * Looks up every child view once, when the row is inflated, so rebinding does no findViewById
	 * calls.
	 */
	class ViewHolder {
		View root;
		ImageView ivImage;
		TextView tvAddress;
		TextView tvComment;
		TextView tvTitle;
		TextView tvStyle;
		TextView tvNumber;
		TextView tvPicNumber;

		public ViewHolder(View root) {
			this.root = root;
			this.ivImage = (ImageView) root.findViewById(R.id.ivImage);
			this.tvAddress = (TextView) root.findViewById(R.id.tvAddress);
			this.tvComment = (TextView) root.findViewById(R.id.tvComment);
			this.tvTitle = (TextView) root.findViewById(R.id.tvTitle);
			this.tvStyle= (TextView) root.findViewById(R.id.tvAreaTypeStyle);
			this.tvNumber = (TextView) root.findViewById(R.id.tvPriceNumber);
			this.tvPicNumber= (TextView) root.findViewById(R.id.tvPicNumber);
		}
	}
}
