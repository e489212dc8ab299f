/*
 * Adapts star foremen on the home page into RecyclerView rows, holding the caller's list by
 * reference; addData replaces its contents in place. Each row shows avatar and name, a badge whose
 * URL UniverseManager derives from user_identity, and a summary of last month's deals. Tapping a
 * row opens ForemanDetailActivity for that chief and logs an analytics event carrying the row
 * position.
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
import com.jalnolio.c.entity.ChiefInfo;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.CircleImageView;
import com.talmevan.ImageLoader;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomepageStarForemanAdapter extends RecyclerView.Adapter<HomepageStarForemanAdapter.MyViewHolder> {

	/**
	 * Tracks the list count from construction and addData; used as the modulus when picking the
	 * bound item.
	 */
	int size = 0;
	Activity context;
	List<ChiefInfo> starForemanList;
	
	public HomepageStarForemanAdapter(Activity context, List<ChiefInfo> starForemanList) {
		this.context = context;
		this.starForemanList = starForemanList;
		// A null list fails here on size(); the list is kept, not copied.
		size = starForemanList.size();
	}
	
	public void addData(List<ChiefInfo> list) {
		this.starForemanList.clear();
		this.starForemanList.addAll(list);
		size = starForemanList.size();
		notifyDataSetChanged();
	}
	
	@Override
	public HomepageStarForemanAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(
				LayoutInflater.from(context).inflate(R.layout.item_star_foreman_homepage, parent, false));
		return holder;
	}

	@Override 
	public void onBindViewHolder(final HomepageStarForemanAdapter.MyViewHolder holder, final int position) {
		// Returns early for a null or empty list; getItemCount reports zero rows in that case
		// anyway.
		if (starForemanList == null || starForemanList.size() == 0) {
			return;
		}
		// Index is position modulo size. With four foremen, position 2 gives index 2, while
		// position 6 would give 2 too.
		final ChiefInfo c = starForemanList.get(position % size);
		ImageLoader.load(c.pic_url).loading(R.drawable.default_head_round).in(holder.ivAvatar);

		holder.tvName.setText(c.name);

		// An empty or null icon URL hides the badge. Visibility is reset on every bind because
		// holders are recycled.
		String iconUrl = UniverseManager.getInstance().getChiefIcon(c.user_identity);
		if (TextUtils.isEmpty(iconUrl)) {
			holder.ivChiefIcon.setVisibility(View.GONE);
		} else {
			holder.ivChiefIcon.setVisibility(View.VISIBLE);
			ImageLoader2.load(iconUrl, holder.ivChiefIcon);
		}

		// Null, empty or "0" shows "近一月无成交" (no deals in the past month). A value such as "3"
		// shows "近一月成交3单", three deals.
		if (TextUtils.isEmpty(c.contract_last_month) || "0".equals(c.contract_last_month)) {
			holder.tvIntroduce.setText("近一月无成交");
		} else {
			holder.tvIntroduce.setText("近一月成交" + c.contract_last_month + "单");
		}

		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForemanDetailActivity.start(context,c.chief_id, 0);
				MobclickAgent.onEvent(context,"100260016", String.valueOf(position));
			}
		});
	}
	@Override 
	public int getItemCount() {
		// Null or empty list yields zero rows.
		if(starForemanList != null && !starForemanList.isEmpty()) {
			return starForemanList.size();
		}
		return 0;
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder {

		View root;
		TextView tvName;
		CircleImageView ivAvatar;
		ImageView ivChiefIcon;
		TextView tvIntroduce;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			root = itemView;
			ivAvatar = (CircleImageView) itemView.findViewById(R.id.ivStarForemanAvatar);
			tvName = (TextView) itemView.findViewById(R.id.tvStarForemanName);
			ivChiefIcon = (ImageView) itemView.findViewById(R.id.ivChiefIcon);
			tvIntroduce = (TextView) itemView.findViewById(R.id.tvStarForemanIntroduce);
		}
	}
}
