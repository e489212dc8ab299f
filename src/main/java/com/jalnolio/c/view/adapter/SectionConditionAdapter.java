/*
 * Shows filter tags as a list with one highlighted at index select, which starts at 0. Tapping a
 * tag moves the highlight, redraws the list and records an analytics event with the tag's title.
 * resetSelect returns the highlight to 0, and getSelect reads the chosen item.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseListFilterItem;
import com.jalnolio.common.view.NiftyListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SectionConditionAdapter extends NiftyListAdapter<CaseListFilterItem> {


	private int select = 0;
	public SectionConditionAdapter(Activity context) {
		super(context);
	}
	
	public void setData(List<CaseListFilterItem> list){
		setList(list);
	}
	
	/**
	 * 重置选中
	 */
	public void resetSelect(){
		select = 0;
		this.notifyDataSetChanged();
	}
	
	public CaseListFilterItem getSelect(){
		// Position 0 counts as no selection here, so this returns null for it and the item at
		// select otherwise.
		return select > 0 ? getList().get(select) : null;
	}

	static class ViewHolder {
		TextView tvTextView;

	}
	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_section_condition, null);
			holder.tvTextView = (TextView) convertView.findViewById(R.id.TvTextView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final CaseListFilterItem o = getItem(position);
		holder.tvTextView.setTag(o);
		holder.tvTextView.setText(o.title);
		
		// Both branches set the background and colour, so a recycled row loses a previous
		// highlight.
		if (position == select) {
			holder.tvTextView.setBackgroundResource(R.drawable.shape_tag_filter_selected_bg);
			holder.tvTextView.setTextColor(getContext().getResources().getColor(R.color.lib_color_5));
		} else {
			holder.tvTextView.setBackgroundResource(R.drawable.shape_tag_filter_normal_bg);
			holder.tvTextView.setTextColor(getContext().getResources().getColor(R.color.tag_text_color));
		}
		
		holder.tvTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The whole list is redrawn so the previously highlighted tag returns to the
				// normal style.
				select = position;
				notifyDataSetChanged();
				MobclickAgent.onEvent(getContext(), "118220002", o.title);
			}
		});
		return convertView;
	}
}
