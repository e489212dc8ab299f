package com.jalnolio.c.qa.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;

/**
 * 标签问答列表里一个问题的图片缩略图网格
 */
public class LabelQaListImgGvAdapter extends NiftyListAdapter<String> {

	public LabelQaListImgGvAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_label_qa_list_img, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_label_qa_list_img);
		ImageLoader2.load(getItem(position), iv);
		return convertView;
	}
}
