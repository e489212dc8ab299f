/*
 * Draws a foreman's schedule as a vertical progress line. Each row's dot, name colour and whether
 * its time is shown depend on its own lit value and on the next row's, so getView reads the
 * neighbouring item from the list, not only the current one.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ScheduleNode;
import com.jalnolio.common.view.NiftyListAdapter;

public class ForemanScheduleAdapter extends NiftyListAdapter<ScheduleNode>
{
	
	public ForemanScheduleAdapter(Activity context) 
	{
		super(context);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup group)
	{
		Hodler mHodler;
		
		if(view == null)
		{
			mHodler = new Hodler();
			view = getInflater().inflate(R.layout.item_foreman_schedule, null);
			
			mHodler.mImageView = (ImageView) view.findViewById(R.id.item_foreman_schedule_image);
			mHodler.mTextViewName = (TextView) view.findViewById(R.id.item_foreman_schedule_name);
			mHodler.mTextViewTime = (TextView) view.findViewById(R.id.item_foreman_schedule_time);
			
			view.setTag(mHodler);
		}else 
		{
			mHodler = (Hodler) view.getTag();
		}
		// Rows before the last look ahead: if the next node's lit is non-zero, this row gets a
		// gray hollow point, black name and its time. Otherwise it is drawn like the last row: lit
		// 1 gives a light hollow point with time, anything else a gray solid point, gray name and
		// blank time. E.g. lit values [1, 1, 0, 0] draw gray hollow, light hollow, gray solid,
		// gray solid.
		if (position+1 != getList().size())
		{
			if (getList().get(position+1).lit == 0)
			{
				if (1 == getList().get(position).lit)
				{
					mHodler.mTextViewName.setText(getList().get(position).name);
					mHodler.mTextViewTime.setText(getList().get(position).time);
					mHodler.mTextViewName.setTextColor(getContext().getResources().getColor(R.color.black));
					mHodler.mImageView.setImageResource(R.drawable.progress_light_hollow_point);
				}else 
				{
					mHodler.mTextViewName.setText(getList().get(position).name);
					// The time is cleared explicitly because a recycled row may still show a
					// previous node's time.
					mHodler.mTextViewTime.setText("");
					mHodler.mTextViewName.setTextColor(getContext().getResources().getColor(R.color.lib_color_3));
					mHodler.mImageView.setImageResource(R.drawable.progress_gray_solid_point);
				}
			}else 
			{
				mHodler.mTextViewName.setText(getList().get(position).name);
				mHodler.mTextViewTime.setText(getList().get(position).time);
				mHodler.mTextViewName.setTextColor(getContext().getResources().getColor(R.color.black));
				mHodler.mImageView.setImageResource(R.drawable.progress_gray_hollow_point);
			}
		}else 
		{
			if (1 == getList().get(position).lit)
			{
				mHodler.mTextViewName.setText(getList().get(position).name);
				mHodler.mTextViewTime.setText(getList().get(position).time);
				mHodler.mTextViewName.setTextColor(getContext().getResources().getColor(R.color.black));
				mHodler.mImageView.setImageResource(R.drawable.progress_light_hollow_point);
			}else 
			{
				mHodler.mTextViewName.setText(getList().get(position).name);
				mHodler.mTextViewTime.setText("");
				mHodler.mTextViewName.setTextColor(getContext().getResources().getColor(R.color.lib_color_3));
				mHodler.mImageView.setImageResource(R.drawable.progress_gray_solid_point);
			}
		}
		
		return view;
	}
	
	private class Hodler
	{
		ImageView mImageView;
		TextView mTextViewName;
		TextView mTextViewTime;
	}
}
