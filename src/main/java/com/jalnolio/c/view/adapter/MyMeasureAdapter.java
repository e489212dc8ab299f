/*
 * Renders each ProjectInfo as a row with a measured/unmeasured status, foreman and designer names,
 * a formatted service date and a bubble shown when there is a new quotation. hasMeasured sets both
 * the status text and the colours of the status and the date. The chat button opens ChatActivity
 * with the foreman's details. The two call buttons open the dialer with the foreman's or the
 * designer's number, or show a toast when CameraUtil.isIntentAvailable reports ACTION_DIAL
 * unavailable. The quotation and design buttons do not act here: they send a message to the
 * Handler given by the owner, carrying the row position. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.ProjectInfo;
import com.jalnolio.c.view.activity.ChatActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.CameraUtil;
import com.jalnolio.hive.util.ToastUtil;

import java.util.ArrayList;

public class MyMeasureAdapter extends NiftyListAdapter<ProjectInfo> {
	private Context mContext;
	/**
	 * Supplied by the owner, it receives the quotation and design clicks. It must be non-null by
	 * the time either button is tapped.
	 */
	private Handler mHandler;

	public MyMeasureAdapter(Activity context, Handler handler) {
		super(context);
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_my_measure, null);
			holder = new ViewHolder();
			holder.status = (TextView) convertView.findViewById(R.id.tv_measured_status);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.tv_measure_item_title);
			holder.workerName = (TextView) convertView.findViewById(R.id.tv_name_1);
			holder.designerName = (TextView) convertView.findViewById(R.id.tv_name_2);
			holder.callWorker = (Button) convertView.findViewById(R.id.btn_call_1);
			holder.callDesigner = (Button) convertView.findViewById(R.id.btn_call_2);
			holder.serviceDate = (TextView) convertView.findViewById(R.id.tv_service_date);
			holder.viewQuotation = (TextView) convertView.findViewById(R.id.btn_view_quotation);
			holder.viewDesign = (TextView) convertView.findViewById(R.id.btn_view_design);
			holder.onlineMsg = (Button) convertView.findViewById(R.id.btn_online_message);
			holder.llBubble = (LinearLayout) convertView.findViewById(R.id.llUnUploadBubble);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ArrayList<ProjectInfo> list = getList();
		final ProjectInfo projectInfo = list.get(position);

		// For example, hasMeasured true gives the tv_has_measured text in light orange and,
		// further down, a black date. False gives tv_unmeasured in light green and a red date.
		holder.status.setText(projectInfo.hasMeasured ?mContext.getString(R.string.tv_has_measured): mContext.getString(R.string.tv_unmeasured));
		holder.status.setTextColor(projectInfo.hasMeasured ? mContext.getResources().getColor(R.color.bg__light_orange) : mContext.getResources().getColor(R.color.bg__light_green));
		holder.itemTitle.setText(projectInfo.title);
		holder.workerName.setText(projectInfo.foremanName);
		holder.designerName.setText(projectInfo.designerName);
		// workTime is passed as the format argument of the service_date string resource.
		holder.serviceDate.setText(mContext.getString(R.string.service_date, projectInfo.workTime));
		if (projectInfo.hasNewQuotation) { // 如果新的报价
			holder.llBubble.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the bubble's space, so the row layout does not
			// shift between items.
			holder.llBubble.setVisibility(View.INVISIBLE);
		}
		holder.serviceDate.setTextColor(projectInfo.hasMeasured ? mContext.getResources().getColor(R.color.black) : mContext.getResources().getColor(R.color.tv_service_date_red));
		
		// Made on every bind so that it holds this row's position and projectInfo. Recycled views
		// therefore act on the item they show now.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message;
				switch (v.getId()) {
				case R.id.btn_online_message:
					ChatActivity.showActivity(mContext, projectInfo.foremanID, projectInfo.foremanICON, projectInfo.foremanName, projectInfo.foremanTel);
					break;
				case R.id.btn_call_1:
					// ACTION_DIAL only opens the dialer with the number filled in and does not
					// place the call itself.
					if (CameraUtil.isIntentAvailable(mContext, Intent.ACTION_DIAL)) {
						Intent callWorkerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + projectInfo.foremanTel));
						callWorkerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(callWorkerIntent);
					} else {
						ToastUtil.showLongToast(mContext, "此设备不支持");
					}
					break;
				case R.id.btn_call_2:
					if (CameraUtil.isIntentAvailable(mContext, Intent.ACTION_DIAL)) {
						Intent callDesignerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + projectInfo.designerTel));
						callDesignerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(callDesignerIntent);
					} else {
						ToastUtil.showLongToast(mContext, "此设备不支持");
					}
					break;
				case R.id.btn_view_quotation:
					// obtainMessage takes a pooled Message already aimed at mHandler. arg1 carries
					// the row position so the handler can find the item, and what = 1 marks a
					// quotation click.
					message = mHandler.obtainMessage();
					message.what = 1;
					message.arg1 = position;
					mHandler.sendMessage(message);
					break;
				case R.id.btn_view_design:
					message = mHandler.obtainMessage();
					// what = 2 tells a design click apart from a quotation click for the same
					// position.
					message.what = 2;
					message.arg1 = position;
					mHandler.sendMessage(message);
					break;
				default:
					break;
				}

			}
		};

		// All five buttons share the one listener, which tells them apart by view id. Setting it
		// again replaces the listener left from the view's previous item.
		holder.onlineMsg.setOnClickListener(listener);
		holder.callWorker.setOnClickListener(listener);
		holder.callDesigner.setOnClickListener(listener);
		holder.viewQuotation.setOnClickListener(listener);
		holder.viewDesign.setOnClickListener(listener);

		return convertView;
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row skips findViewById.
	 */
	class ViewHolder {

		public TextView status;
		public TextView itemTitle;
		public TextView workerName;
		public TextView designerName;
		public Button callWorker;
		public Button callDesigner;
		public TextView serviceDate;
		public TextView viewQuotation;
		public TextView viewDesign;
		public Button onlineMsg;
		public LinearLayout llBubble;

	}

}
