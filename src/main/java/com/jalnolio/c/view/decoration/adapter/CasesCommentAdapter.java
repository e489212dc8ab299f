/*
 * Shows comments as rows of owner name, time and content. The divider switches so the last row
 * uses a long separator and every other row a short one.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.DynamicComment;
import com.jalnolio.common.view.NiftyListAdapter;

public class CasesCommentAdapter extends NiftyListAdapter<DynamicComment> {
	public CasesCommentAdapter(Activity context) {
		super(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler mHodler;
		if (convertView == null) {
			mHodler = new Hodler();
			convertView = getInflater().inflate(R.layout.item_comment, null);
			mHodler.mTextViewName = (TextView) convertView.findViewById(R.id.item_comment_name);
			mHodler.mTextViewTime = (TextView) convertView.findViewById(R.id.item_comment_time);
			mHodler.mTextViewContent = (TextView) convertView.findViewById(R.id.item_comment_content);
			mHodler.mViewLong = (View) convertView.findViewById(R.id.item_comment_long_view);
			mHodler.mViewShort = (View) convertView.findViewById(R.id.item_comment_short_view);
			// The holder is kept in the row's tag, so recycled rows reuse the looked-up child
			// views.
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		// Every text field is rebound on each call, so a recycled row shows only this entry's
		// data.
		DynamicComment data = (DynamicComment) getList().get(position);
		mHodler.mTextViewName.setText(data.owner_name);
		mHodler.mTextViewTime.setText(data.comment_time);
		mHodler.mTextViewContent.setText(data.comment_content);
		// Both dividers are set on every bind because rows are recycled. With 3 comments, position
		// 2 shows the long view and positions 0 and 1 show the short one.
		if(position == getList().size()-1){
			mHodler.mViewLong.setVisibility(View.VISIBLE);
			mHodler.mViewShort.setVisibility(View.GONE);
		}else{
			mHodler.mViewShort.setVisibility(View.VISIBLE);
			mHodler.mViewLong.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Hodler {
		TextView mTextViewName;
		TextView mTextViewTime;
		TextView mTextViewContent;
		View mViewLong;
		View mViewShort;
	}
}
