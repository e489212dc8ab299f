/*
 * Lists ContractLine entries, each showing its desc and time. The first row gets a hollow point
 * image and every other row a gray solid point. The list is held as passed in and is never changed
 * here.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ContractLine;

import java.util.List;

public class ContractNoPayAdpter extends BaseAdapter {
	private Context mContext;
	private List<ContractLine> contractLines;

	public ContractNoPayAdpter(Context mContext,List<ContractLine> contractLines) {
		this.mContext = mContext;
		this.contractLines=contractLines;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never called on it.
		return contractLines==null?0:contractLines.size();
	}

	@Override
	public Object getItem(int position) {
		return contractLines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler mHodler = null;
		if (convertView == null) {
			mHodler = new Hodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_foreman_schedule, null);
			mHodler.mImageView = (ImageView) convertView.findViewById(R.id.item_foreman_schedule_image);
			mHodler.nameTx=(TextView)convertView.findViewById(R.id.item_foreman_schedule_name);
			mHodler.timeTx=(TextView)convertView.findViewById(R.id.item_foreman_schedule_time);
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		ContractLine contractLine=contractLines.get(position);
		// Set on every bind, because a recycled view may have shown row 0 before.
		if(position==0){
			mHodler.mImageView.setImageResource(R.drawable.progress_light_hollow_point);
		}else{
			mHodler.mImageView.setImageResource(R.drawable.progress_gray_solid_point);
		}
		mHodler.nameTx.setText(contractLine.desc);
		mHodler.timeTx.setText(contractLine.time);
		return convertView;
	}

	private class Hodler {
		ImageView mImageView;
		TextView nameTx,timeTx;
	}
}
