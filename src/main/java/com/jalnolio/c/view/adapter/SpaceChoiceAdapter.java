/*
 * Shows a list of label strings, each row with its text and, when the label is one of the keys
 * fixed in the constructor, the matching icon.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;

import java.util.HashMap;

public class SpaceChoiceAdapter extends NiftyListAdapter<String> {
	/**
	 * Maps an exact label text to a drawable id; a lookup only hits when the row text matches a
	 * key character for character.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	public SpaceChoiceAdapter(Activity context) {
		super(context);
	
		map.put("案例简介",R.drawable.icon_anlijianjie);
		map.put("客厅",R.drawable.icon_keting);
		map.put("餐厅",R.drawable.icon_canting);
		map.put("卧室",R.drawable.icon_woshi);
		map.put("厨房",R.drawable.icon_chufang);
		map.put("卫生间",R.drawable.icon_weishengjian);
		map.put("书房",R.drawable.icon_shufang);
		map.put("儿童房",R.drawable.icon_ertongfang);
		map.put("阳台",R.drawable.icon_yangtai);
		map.put("玄关",R.drawable.icon_xuanguan);
		map.put("衣帽间",R.drawable.icon_yimaojian);
		map.put("回访信息",R.drawable.icon_huifangxinxi);
	}

	/**
	 * Reuses the tagged holder when a convertView is passed in, and inflates and tags a new row
	 * otherwise.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_space_choice,
					null);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String text = getList().get(position);
		viewHolder.tvName.setText(text);
		// Only labels found in the map with a non-zero id call setImageResource; any other label
		// skips it.
		Integer resId = map.get(text);
		if(resId!=null && resId != 0)
			viewHolder.ivPic.setImageResource(resId);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivPic;
		TextView tvName;
	}

}
