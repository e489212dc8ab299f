/*
 * Binds each ZxxclistEntity of a foreman to a row with a picture, title, summary and publish time.
 * Views are inflated once and cached in a ViewHolder tag for recycled rows.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.model.ForemanDetail;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.CacheWorker;

public class ForemanLocaleAdapter extends NiftyListAdapter<ForemanDetail.ZxxclistEntity>{
	
	public ForemanLocaleAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.b_item_foreman_locale, null);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ForemanDetail.ZxxclistEntity info = getList().get(position);
		// The requested size is the ImageView's current width and height. These are zero on a
		// freshly inflated row that has not been laid out yet, and case_loading is shown while the
		// picture loads.
		ImageLoader2.loadRemote(info.picUrl, holder.ivPic, 
				new CacheWorker.Builder(holder.ivPic.getWidth(), holder.ivPic.getHeight()).
				setLoadingImage(R.drawable.case_loading));
		holder.tvTitle.setText(info.title);
		holder.tvMsg.setText(info.summary);
		// Prefixes the add time with the "发布：" label.
		holder.tvTime.setText("发布：" + info.addTime);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView ivPic;
        TextView  tvTitle;
        TextView  tvMsg;
        TextView  tvTime;
	}

}
