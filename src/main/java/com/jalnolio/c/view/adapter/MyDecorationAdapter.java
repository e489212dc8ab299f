/*
 * Renders each ProjectSummary as a row showing the house name and the progress text, with three
 * tappable areas for measure, contract and interaction. The progress text sets the status badge
 * drawable and which areas are enabled. "咨询" disables all three. "测量" enables only measure. "施工",
 * "完工" or any other value enables all three, with a different badge for the last group. Each bind
 * attaches one listener that switches on the clicked view id and opens a screen, passing the row's
 * projectId for measure and contract. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.ProjectSummary;
import com.jalnolio.c.view.activity.MyContractActivity;
import com.jalnolio.c.view.activity.MyMeasureActivity;
import com.jalnolio.c.view.activity.ProjectDetailActivity;
import com.jalnolio.common.view.NiftyListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyDecorationAdapter extends NiftyListAdapter<ProjectSummary> {
	/**
	 * The Activity given to the constructor, used by the click listener to open the next screens.
	 */
	private Context mContext;

    public MyDecorationAdapter(Activity context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Only delegates to the superclass, so the list is handled exactly as in NiftyListAdapter.
     */
    @Override
    public void setList(List<ProjectSummary> items) {
        super.setList(items);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// This branch runs only for a new row: it inflates the layout and looks up child views
			// once, then caches them in the holder.
			convertView = getInflater().inflate(R.layout.item_my_decoration_details_type1, null);
			holder = new ViewHolder();
			holder.location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.measure = convertView.findViewById(R.id.rl_item_measure);
			holder.measure = convertView.findViewById(R.id.rl_item_measure);
			holder.ivContract = (ImageView) convertView.findViewById(R.id.iv_contract);
			holder.ivMeasure = (ImageView) convertView.findViewById(R.id.iv_measure);
			holder.ivInteration = (ImageView) convertView.findViewById(R.id.iv_interaction);
			holder.contractText = (TextView) convertView.findViewById(R.id.tv_my_contract);
			holder.measureText = (TextView) convertView.findViewById(R.id.tv_measure);
			holder.interationText = (TextView) convertView.findViewById(R.id.tv_interaction);
			holder.contract = convertView.findViewById(R.id.rl_item_contract);
			holder.interaction = convertView.findViewById(R.id.rl_item_interaction);
			// The tag lets a recycled row reach its holder without calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ArrayList<ProjectSummary> list = getList();
		// Assumes position is a valid index into the adapter's current list.
		final ProjectSummary projectSummary = list.get(position);
		// A new listener is made on every bind so that it holds this row's projectSummary. A
		// recycled view therefore opens the current item, not the item it showed before.
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_item_measure:
					MyMeasureActivity.showActivity(mContext, projectSummary.projectId);
					break;
				case R.id.rl_item_interaction:
					ProjectDetailActivity.start(mContext);
					break;
				case R.id.rl_item_contract:
				    MyContractActivity.showActivity(mContext, projectSummary.projectId);
					break;
				default:
					break;
				}

			}};

			// Setting the listener again replaces the one left from the view's previous item.
			holder.measure.setOnClickListener(listener);
			holder.interaction.setOnClickListener(listener);
			holder.contract.setOnClickListener(listener);

		holder.location.setText(projectSummary.houseName);
		holder.status.setText(projectSummary.progress);
		// The literal is on the left of equals, so a null progress does not throw. A null falls to
		// the final else branch, which gives an orange badge and enables all areas.
		if("咨询".equals(projectSummary.progress)){
			holder.status.setBackgroundResource(R.drawable.project_status_light_green_shape);
			// Every branch sets the enabled state of all nine views, because recycled rows keep
			// the previous item's state. For example, a "咨询" row reused for a "施工" item would
			// otherwise stay disabled.
			holder.measure.setEnabled(false);
			holder.measureText.setEnabled(false);
			holder.ivMeasure.setEnabled(false);
			holder.contract.setEnabled(false);
			holder.ivContract.setEnabled(false);
			holder.contractText.setEnabled(false);
			holder.interaction.setEnabled(false);
			holder.ivInteration.setEnabled(false);
			holder.interationText.setEnabled(false);
		}else if("测量".equals(projectSummary.progress)){
			holder.status.setBackgroundResource(R.drawable.project_status_light_green_shape);
			holder.measure.setEnabled(true);
			holder.measureText.setEnabled(true);
			holder.ivMeasure.setEnabled(true);
			holder.contract.setEnabled(false);
			holder.ivContract.setEnabled(false);
			holder.contractText.setEnabled(false);
			holder.interaction.setEnabled(false);
			holder.ivInteration.setEnabled(false);
			holder.interationText.setEnabled(false);
		}else if("施工".equals(projectSummary.progress) || "完工".equals(projectSummary.progress)){
			holder.status.setBackgroundResource(R.drawable.project_status_light_blue_shape);
			holder.measure.setEnabled(true);
			holder.measureText.setEnabled(true);
			holder.ivMeasure.setEnabled(true);
			holder.contract.setEnabled(true);
			holder.ivContract.setEnabled(true);
			holder.contractText.setEnabled(true);
			holder.interaction.setEnabled(true);
			holder.ivInteration.setEnabled(true);
			holder.interationText.setEnabled(true);
		}else{
			holder.status.setBackgroundResource(R.drawable.project_status_orange_shape);
			holder.measure.setEnabled(true);
			holder.measureText.setEnabled(true);
			holder.ivMeasure.setEnabled(true);
			holder.interaction.setEnabled(true);
			holder.ivInteration.setEnabled(true);
			holder.interationText.setEnabled(true);
			holder.contract.setEnabled(true);
			holder.ivContract.setEnabled(true);
			holder.contractText.setEnabled(true);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views for reuse. The three ImageView/TextView pairs go with the
	 * measure, contract and interaction areas.
	 */
	class ViewHolder {
		TextView location;
		TextView status;
		View measure;
		View contract;
		View interaction;

		ImageView ivInteration;
		ImageView ivContract;
		ImageView ivMeasure;

		TextView measureText;
		TextView contractText;
		TextView interationText;

	}

}
