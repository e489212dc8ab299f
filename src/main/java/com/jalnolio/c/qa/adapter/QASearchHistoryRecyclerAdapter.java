/*
 * Lists saved search keywords in a RecyclerView and drives the hosting search screen: tapping a
 * keyword runs that search again, and tapping the clear icon deletes the keyword. The context must
 * be a QASearchActivity, since both tap handlers cast it to that type.
 */
package com.jalnolio.c.qa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.activity.QASearchActivity;

import java.util.ArrayList;
import java.util.List;

public class QASearchHistoryRecyclerAdapter extends
		RecyclerView.Adapter<QASearchHistoryRecyclerAdapter.HistoryViewHolder> {

	class HistoryViewHolder extends RecyclerView.ViewHolder {
		TextView tvContent;
		View action;

		public HistoryViewHolder(View itemView) {
			super(itemView);
			tvContent = (TextView) itemView.findViewById(R.id.tv_content);
			action = itemView.findViewById(R.id.iv_clean);

		}

	}

	private LayoutInflater inflater;

	/**
	 * setlist replaces this with the caller's list rather than copying it, so removals below also
	 * change that list.
	 */
	private List<String> mHistories = new ArrayList<String>();

	private Context context;

	public QASearchHistoryRecyclerAdapter(Context context, LayoutInflater inflater) {
		this.inflater = inflater;
		this.context=context;
	}

	@Override
	public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return new HistoryViewHolder(inflater.inflate(
				R.layout.item_search_keyword, parent, false));
	}

	@Override
	public void onBindViewHolder(HistoryViewHolder holder, final int position) {
		// The keyword is captured at bind time, so each listener acts on the text this row showed.
		final String  keyword = mHistories.get(position);
	    holder.tvContent.setText(keyword);

		// Resets paging before searching, then shows the bar and puts the keyword into the search
		// field.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QASearchActivity)context).resetPage();
				((QASearchActivity)context).searchResult(keyword);
				((QASearchActivity)context).showBar();
				((QASearchActivity)context).setSearchContent(keyword);
			}
		});

		holder.action.setVisibility(View.VISIBLE);
		// Deletes the keyword from the activity's store, removes its first equal entry from the
		// local list and redraws all rows, and only then has the activity update the history view.
		holder.action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((QASearchActivity)context).delHistory(keyword);
				mHistories.remove(keyword);
				notifyDataSetChanged();
				((QASearchActivity)context).showHistoryView();
			}
		});

	}

	@Override
	public int getItemCount() {

		return mHistories.size();
	}



	/**
	 * Replaces the held list reference and redraws every row.
	 */
	public void setlist(List<String>  list) {
		this.mHistories = list;
		this.notifyDataSetChanged();
	}

}
