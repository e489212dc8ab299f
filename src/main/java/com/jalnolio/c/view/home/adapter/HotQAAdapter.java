/*
 * Lists hot questions, each with an image, question text and an answer count formatted from a
 * string resource. Questions longer than 25 characters are shortened to 25 plus "..." before
 * display. mFromTag records which home fragment built the adapter, and image taps log an analytics
 * event chosen from that tag.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.HotQuiz;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class HotQAAdapter extends NiftyListAdapter<HotQuiz> {

	/**
	 * Compared with the TAG constants of three home-page fragments; a tag matching none of them
	 * logs nothing.
	 */
	private String mFromTag;
	public HotQAAdapter(Activity context, String from) {
		super(context);
		mFromTag = from;
	}
	
	@Override
	public int getCount() {
		// Delegates unchanged to the row count of NiftyListAdapter.
		return super.getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_hot_qa, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			holder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
			holder.tvVisitCount = (TextView)convertView.findViewById(R.id.tvVisitCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		HotQuiz item = getItem(position);
		ImageLoader.load(item.pic_url).loading(R.drawable.bg_default_image).in(holder.imageView);

		String temp;
		// The shortened text is written back into the item, so quiz_content must be non-null. A
		// 30-character question becomes 28 characters: 25 plus "...". A later bind cuts it to the
		// same 25 plus "...", so the text stays stable.
		if (item.quiz_content.length() > 25) {
			item.quiz_content = item.quiz_content.substring(0, 25) + "...";
		}
		holder.tvDescription.setText(item.quiz_content);
		// Fills the hot_topic_answer_count resource with answer_count converted to a string.
		temp = getContext().getString(R.string.hot_topic_answer_count, String.valueOf(item.answer_count));

		holder.tvVisitCount.setText(temp);

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the no-owner and has-owner tags log events; the measure-user tag matches
				// but records nothing.
				if (HomepageNoOwnerFragment.TAG.equals(mFromTag)) {
					MobclickAgent.onEvent(getContext(), "100260014");
				} else if (HomepageMeasureUserFragment.TAG.equals(mFromTag)) {
				} else if (HomepageHasOwnerFragment.TAG.equals(mFromTag)) {
					MobclickAgent.onEvent(getContext(), "300260019");
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView tvDescription;
		TextView tvVisitCount;
	}


}
