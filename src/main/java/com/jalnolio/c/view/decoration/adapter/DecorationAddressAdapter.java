/*
 * Shows decoration addresses as a single-choice list: mHashMap records which position is chosen,
 * setClick rewrites it and redraws, and getView turns it into a chosen or unchosen icon. Each row
 * also shows the address and its extra line, and the last row swaps its inner divider for an end
 * divider.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.DecorationAddress;
import com.jalnolio.common.view.NiftyListAdapter;

import java.util.HashMap;

//装修信息选择地址
public class DecorationAddressAdapter extends NiftyListAdapter<DecorationAddress> 
{
	/**
	 * Keys are row positions, not addresses, so each entry refers to whatever list is current when
	 * a row is drawn.
	 */
	HashMap<Integer, Boolean> mHashMap = new HashMap<Integer, Boolean>();
	
	public DecorationAddressAdapter(Activity context) 
	{
		super(context);
	}
	
	private onCheckBoxClick mClick;
	public void setOnClickChoose(onCheckBoxClick onCheckBoxClick) 
	{
		mClick = onCheckBoxClick;
	}
	
	/**
	 * Callback shape for a row's checkbox, given that row's position.
	 */
	public interface onCheckBoxClick
	{
		void onClick(int position);
	}
	
	/**
	 * Writes an entry for every index, so afterwards exactly one row is true when position is in
	 * range and all are false otherwise; e.g. three rows and setClick(1) give {0:false, 1:true,
	 * 2:false}.
	 */
	public void setClick(int position)
	{
		for (int i=0; i<getList().size(); i++) 
		{
			if (position == i)
			{
				mHashMap.put(i, true);
			}else
			{
				mHashMap.put(i, false);
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup group)
	{
		Hodler mHodler;
		
		if(view == null)
		{
			mHodler = new Hodler();
			view = getInflater().inflate(R.layout.item_decoration_address, null);
			
			mHodler.mCheckBox = (ImageView) view.findViewById(R.id.address_checkbox);
			mHodler.mTextViewCity = (TextView) view.findViewById(R.id.address_city);
			mHodler.mTextViewDetail = (TextView) view.findViewById(R.id.address_details);
			mHodler.mView = view.findViewById(R.id.address_diver);
			mHodler.mViewEnd = view.findViewById(R.id.address_end_diver);
			
			view.setTag(mHodler);
		}else 
		{
			mHodler = (Hodler) view.getTag();
		}
		
		// With no selection yet, every row shows the unchosen icon. A position missing from the
		// map is shown as unchosen.
		if (mHashMap.size() > 0)
		{
			if (Boolean.TRUE.equals(mHashMap.get(position)))
			{
				mHodler.mCheckBox.setImageResource(R.drawable.icon_address_choose);
			}else 
			{
				mHodler.mCheckBox.setImageResource(R.drawable.icon_address_no);
			}
		}else 
		{
			mHodler.mCheckBox.setImageResource(R.drawable.icon_address_no);
		}
		
		final DecorationAddress mDecorationAddress = getList().get(position);
		mHodler.mTextViewCity.setText(mDecorationAddress.decoration_address);
		mHodler.mTextViewDetail.setText(mDecorationAddress.decoration_address_attach);
		
		// Only the final row, index size-1, shows the end divider; every other row shows the inner
		// one.
		if (position == getList().size()-1) 
		{
			mHodler.mView.setVisibility(View.GONE);
			mHodler.mViewEnd.setVisibility(View.VISIBLE);
		}else 
		{
			mHodler.mView.setVisibility(View.VISIBLE);
			mHodler.mViewEnd.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private class Hodler
	{
		ImageView mCheckBox;
		TextView mTextViewCity;
		TextView mTextViewDetail;
		View mView;
		View mViewEnd;
	}
}
