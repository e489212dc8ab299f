/*
 * Binds each decorating-project entry of a foreman to one list row showing address, house layout,
 * area, budget and start date. A row is inflated once and its views are cached in a ViewHolder
 * tag, so recycled rows skip the lookups. The order button on every row opens CommentOrderActivity
 * with the whole ForemanDetail given through setForemanDetail, so that setter has to be called
 * before a tap for the activity to receive a non-null value.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.model.ForemanDetail;
import com.jalnolio.common.view.NiftyListAdapter;

public class ForemanBuildingAdapter extends NiftyListAdapter<ForemanDetail.DecoratinglistEntity>{
	/**
	 * Shared by every row: the order click passes this object, not the row's own entry.
	 */
	public ForemanDetail foremanDetail;
	
	public ForemanBuildingAdapter(Activity context) {
		super(context);
	}

	public void setForemanDetail(ForemanDetail foremanDetail) {
		this.foremanDetail = foremanDetail;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.b_item_foreman_building, null);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvHouseType = (TextView) convertView.findViewById(R.id.tvHouseType);
			holder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
			holder.tvBudget = (TextView) convertView.findViewById(R.id.tvBudget);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvOrder = (TextView) convertView.findViewById(R.id.tvOrder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ForemanDetail.DecoratinglistEntity info = getList().get(position);
		holder.tvAddress.setText(info.address);
		Log.e("x", "info.address   ==  " + info.address);
		// Builds the layout label from three counts; for example room 3, hall 2 and toilet 1 give
		// "3室2厅1卫".
		holder.tvHouseType.setText(info.room + "室" + info.hall + "厅" + info.toilet + "卫");
		holder.tvArea.setText(info.area + "m²");
		holder.tvBudget.setText(info.totalAmount + "元");
		holder.tvTime.setText(info.startDate);
		holder.tvOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CommentOrderActivity.showActivity(getContext(),foremanDetail);
				
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvAddress;
		TextView tvHouseType;
		TextView tvArea;
		TextView tvBudget;
		TextView tvTime;
		TextView tvOrder;
	}

}
