/*
 * Shows a single foreman's profile as a one-row list. setData wraps the ForemanDetail in a new
 * one-element list, so after that call getView binds just that object at position 0. getView joins
 * the experience entries into lines and limits the works string to six names of up to eight
 * characters each. It also cuts the self-introduction to 100 characters.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.model.ForemanDetail;
import com.jalnolio.common.view.NiftyListAdapter;

import java.util.ArrayList;

public class ForemanDetailAdapter extends NiftyListAdapter<ForemanDetail>{
	
	public ForemanDetailAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * Replaces the adapter's list with a new list holding only this detail.
	 */
	public void setData(ForemanDetail info) {
		ArrayList<ForemanDetail> list = new ArrayList<ForemanDetail>();
		list.add(info);
		setList(list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.b_item_foreman_detail, null);
			holder.tvBirthCity = (TextView) convertView.findViewById(R.id.tvBirthCity);
			holder.tvBranchWork = (TextView) convertView.findViewById(R.id.tvBranchWork);
			holder.tvTeams = (TextView) convertView.findViewById(R.id.tvTeams);
			holder.tvAbility = (TextView) convertView.findViewById(R.id.tvAbility);
			holder.tvGoodStyle = (TextView) convertView.findViewById(R.id.tvGoodStyle);
			holder.tvExperience = (TextView) convertView.findViewById(R.id.tvExperience);
			holder.tvDecorated = (TextView) convertView.findViewById(R.id.tvDecorated);
			holder.tvIntroduceSelf = (TextView) convertView.findViewById(R.id.tvIntroduceSelf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ForemanDetail info = getList().get(position);
		holder.tvBirthCity.setText(info.nativePlace);
		holder.tvBranchWork.setText(info.profession);
		holder.tvTeams.setText(info.team + "人");
		holder.tvAbility.setText("可同时承接" + info.ability +  "个家庭工程");
		holder.tvGoodStyle.setText(info.style);
		
		// Joins the experience entries with newlines and then drops the final newline; for example
		// ["A","B"] builds "A\nB\n" and ends as "A\nB". A null or empty list leaves the text
		// empty.
		String exp = "";
		if (info.experience != null) {
			int count = info.experience.size();
			for (int i = 0; i < count; i++) {
				exp += info.experience.get(i) + "\n";
			}
			if (!TextUtils.isEmpty(exp)) {
				exp = exp.substring(0, exp.length() - 1);
			}
		}
		holder.tvExperience.setText(exp);
		
		String works = "";
		if (!TextUtils.isEmpty(info.works)) {
			String[] strs = info.works.split(",");
			for (int i = 0; i < strs.length; i++) {
				// Only the first six comma-separated works are shown. Each is cut to eight
				// characters and followed by four spaces.
				if (i == 6) {//只取前6个
					break;
				}
				String str = strs[i];
				if (str.length() > 8) {
					str = str.substring(0, 8);
				}
				works += str + "    ";
			}
			// Removes the four spaces after the last work, so "a,b" ends as "a    b".
			works = works.substring(0, works.length() - 4);
		}
		holder.tvDecorated.setText(works);
		// A text longer than 100 characters keeps its first 100 plus "...", and a shorter one is
		// shown whole.
		holder.tvIntroduceSelf.setText(info.content.length() > 100 ? (info.content.substring(0, 100) + "...") : info.content);
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvBirthCity;
		TextView tvBranchWork;
		TextView tvTeams;
		TextView tvAbility;
		TextView tvGoodStyle;
		TextView tvExperience;
		TextView tvDecorated;
		TextView tvIntroduceSelf;
	}

}
