/*
 * Fills one list row per completed case of a foreman with a picture, the description, a line
 * joining area, house type and style, the cost and the completion date. Views are cached in a
 * ViewHolder tag on first inflation and reused when a row is recycled. Tapping the row's layout
 * opens CaseDetailsActivity for that entry's case id.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.model.ForemanDetail;
import com.jalnolio.c.view.activity.CaseDetailsActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

public class ForemanCompleteAdapter extends NiftyListAdapter<ForemanDetail.CaselistEntity>{
	
	public ForemanCompleteAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.b_item_foreman_complete, null);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
			holder.tvCost = (TextView) convertView.findViewById(R.id.tvCost);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below can capture it. A new listener is set on every bind,
		// so a recycled row opens the case it currently shows, not the one it showed before.
		final ForemanDetail.CaselistEntity info = getList().get(position);
	    // Shows case_loading until the remote picture arrives.
	    ImageLoader.load(info.picUrl).loading(R.drawable.case_loading).in(holder.ivPic);
		holder.tvTitle.setText(info.description);
		holder.tvMsg.setText(info.area + "m²  " + info.houseType + "   " + info.style);
		// Appending an empty string turns the cost value into text.
		holder.tvCost.setText(info.cost + "");
		holder.tvTime.setText("竣工：" + info.endDate);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CaseDetailsActivity.start(getContext(), info.caseId+"", null);
				
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		ImageView ivPic;
        TextView tvTitle;
        TextView tvMsg;
        TextView tvCost;
        TextView tvTime;
        LinearLayout layout;
	}

}
