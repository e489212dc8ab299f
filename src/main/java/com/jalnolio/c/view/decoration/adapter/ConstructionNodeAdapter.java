/*
 * Shows construction-node filters in a RecyclerView and keeps track of one selected row. Each
 * bound item view carries its DynamicFilter and its position, as a string, in view tags. The
 * adapter is itself the click listener. A click reads those tags, stores the position as the
 * selection and redraws all rows so only the selected one is orange. It then reports the choice to
 * the registered listener and logs an analytics event with the filter name.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.DynamicFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ConstructionNodeAdapter extends RecyclerView.Adapter<ConstructionNodeAdapter.ViewHolder> implements View.OnClickListener {
	/**
	 * Null until the first click, so no row is highlighted at first.
	 */
	public  String currentSelected;//position of the selected node, as a string
	Context context;
	private LayoutInflater mInflater;
	private List<DynamicFilter> mDatas;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView nodeTx;
		
		public ViewHolder(View itemView){
			super(itemView);
		}
	}

	public ConstructionNodeAdapter(Context context, List<DynamicFilter> datas) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getItemCount and onBindViewHolder never see
		// null.
		if(datas == null){
			mDatas = new ArrayList<DynamicFilter>();
		} else{
			mDatas = datas;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Without a registered listener a click does nothing, not even change the selection.
		if (mOnItemClickListener != null) {
			currentSelected = (String) v.getTag(R.id.construction_node_tag_position);
			// Rebinding every row is what moves the highlight from the old row to the new one.
			notifyDataSetChanged();
			DynamicFilter filter = (DynamicFilter) v.getTag(R.id.construction_node_tag_object);
			mOnItemClickListener.onItemClick(v, filter, currentSelected);
			MobclickAgent.onEvent(context, "122220012", filter.dynamic_name);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.view_construction_node_filter_item,
				parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		// Each created view sends its clicks to this adapter, which reads the row's data from tags
		// set in onBindViewHolder.
		view.setOnClickListener(this);
		viewHolder.nodeTx = (TextView) view.findViewById(R.id.decoration_construction_node_filter_tx);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder,
			final int position) {
		final DynamicFilter dynamicFilter = mDatas.get(position);
		// The position is compared as text, e.g. a stored "3" highlights only the row bound at
		// position 3.
		if (TextUtils.equals(currentSelected, position + "")) {
			viewHolder.nodeTx.setTextColor(Color.parseColor("#ff9000"));
		} else {
			viewHolder.nodeTx.setTextColor(Color.parseColor("#666666"));
		}
		viewHolder.nodeTx.setText(dynamicFilter.dynamic_name);
		viewHolder.itemView.setTag(R.id.construction_node_tag_object, dynamicFilter);
		// The tags are set again on every bind, so a recycled view reports its current item rather
		// than the one it was created for.
		viewHolder.itemView.setTag(R.id.construction_node_tag_position, position + "");
	}

	@Override
	public int getItemCount() {
		return mDatas.size()==0?0:mDatas.size();
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}
	

	/**
	 * Receives the clicked view, its DynamicFilter as an Object, and the position string that is
	 * now selected.
	 */
	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, Object dynamicFilter,String selectedNode);
	}
}
