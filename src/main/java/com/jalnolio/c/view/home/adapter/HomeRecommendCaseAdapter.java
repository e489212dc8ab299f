/*
 * Adapts recommended cases on the home page into RecyclerView rows. The caller's list is kept by
 * reference, and addData replaces its contents in place and then refreshes all rows. Each row
 * shows an image, a title and one line joining house type, area and style, and the divider is
 * hidden on the last row. Tapping the image logs an analytics event, then opens case details, or a
 * web page when the case carries a link.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseInfo;
import com.jalnolio.c.view.activity.CaseDetailsActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.talmevan.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeRecommendCaseAdapter extends RecyclerView.Adapter<HomeRecommendCaseAdapter.MyViewHolder> {

	/**
	 * Mirrors the list count at construction and after addData; onBindViewHolder uses it as the
	 * modulus for the item index.
	 */
	int size = 0;
	Activity context;
	List<CaseInfo> cases;
	
	public HomeRecommendCaseAdapter(Activity context, List<CaseInfo> starForemanList) {
		this.context = context;
		// The list is stored, not copied, so addData's clear and addAll also change the caller's
		// list. A null list fails on the size() call just below.
		cases = starForemanList;
		size = starForemanList.size();
	}
	
	public void addData(List<CaseInfo> list) {
		this.cases.clear();
		this.cases.addAll(list);
		size = cases.size();
		notifyDataSetChanged();
	}


	@Override
	public HomeRecommendCaseAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(
				LayoutInflater.from(context).inflate(R.layout.item_recommend_case_home, parent, false));
		return holder;
	}


	@Override 
	public void onBindViewHolder(final HomeRecommendCaseAdapter.MyViewHolder holder, final int position) {
		// Guards binding against an empty or null list, for which getItemCount already reports
		// zero rows.
		if (cases == null || cases.size() == 0) {
			return;
		}
		// Index is position modulo size. With five cases, position 3 gives index 3 and position 7
		// would give 2. Since getItemCount returns the list size, positions normally stay below
		// size.
		final CaseInfo c = cases.get(position % size);
		ImageLoader.load(c.pic_url).loading(R.drawable.default_head_round).in(holder.ivRemStatus);

		holder.tvRemAreaName.setText(c.title);

		holder.tvRemDistance.setText(c.house_type + " " + c.area + " " + c.style);
		// Reset on every bind because holders are recycled; only the final row loses its divider.
		if (position == getItemCount() -1) {
			holder.viewDivider.setVisibility(View.GONE);
		} else {
			holder.viewDivider.setVisibility(View.VISIBLE);
		}

		holder.ivRemStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "100260018");
				// A null or empty link opens CaseDetailsActivity with case_id and id. Otherwise
				// WebActivity opens the link under the title "广告" (advertisement).
				if (TextUtils.isEmpty(c.link)) {
					CaseDetailsActivity.start(context,c.case_id, c.id);
				} else {
					WebActivity.start(context, "广告", c.link);
				}

			}
		});
	}
	@Override 
	public int getItemCount() {
		// Null or empty list yields zero rows.
		if(cases != null && !cases.isEmpty()) {
			return cases.size();
		}
		return 0;
	}
	
	/**
	 * Looks up its views once when created, so binds only set content.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		View root;

		View viewDivider;
		ImageView ivRemStatus;
		TextView tvRemAreaName;
		TextView tvRemDistance;



		public MyViewHolder(View itemView) {
			super(itemView);
			root = itemView;
			ivRemStatus = (ImageView) itemView.findViewById(R.id.ivRemStatus);
			tvRemAreaName = (TextView) itemView.findViewById(R.id.tvRemAreaName);
			tvRemDistance = (TextView) itemView.findViewById(R.id.tvRemDistance);

			viewDivider = itemView.findViewById(R.id.viewDivider);
		}
	}
	
}
