/*
 * Inflates item_fitment_qa rows and caches the question and reply-count views in a ViewHolder
 * stored on each row's tag. A new row is inflated only when no recycled view is offered, and a
 * recycled one hands back its cached holder.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;

import java.util.Objects;

public class FitmentQAAdapter extends NiftyListAdapter<Objects> {
	
	public FitmentQAAdapter(Activity context) {
        super(context);
    }
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_fitment_qa, null);
			holder.tvQuestion = (TextView)convertView.findViewById(R.id.tvQuestion);
			holder.tvReplayCount = (TextView)convertView.findViewById(R.id.tvReplayCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		return convertView;
	}
	
	/**
	 * Built once per inflated row so that later binds skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tvQuestion;
		TextView tvReplayCount;
	}

}
