/*
 * Lists question labels in a RecyclerView, with an extra first row that shows a fixed hot-label
 * title ahead of the labels. Adapter position 0 is that title and position n shows label n-1, so
 * the count is always one more than the list size, even for an empty list.
 */
package com.jalnolio.c.qa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.model.QALabelEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.hive.util.App;

import java.util.List;

public class QALabelAdapter extends
		RecyclerView.Adapter<QALabelAdapter.QALabelViewHolder> {

	class QALabelViewHolder extends RecyclerView.ViewHolder {
		TextView tv;
		/**
		 * Top margin from the inflated layout, saved so label rows can restore it after a
		 * title-row bind has overridden it on the same holder.
		 */
		int defaultTopMargin;

		public QALabelViewHolder(View view) {
			super(view);
			tv = (TextView) view.findViewById(R.id.qa_label_tv);
			defaultTopMargin = ((LinearLayout.LayoutParams) tv.getLayoutParams()).topMargin;
		}
	}

	private List<QALabelEntity> qaLabelList;

	/**
	 * Only swaps the reference; rows refresh only once the adapter is notified.
	 */
	public void setQaLabelList(List<QALabelEntity> qaLabelList) {
		this.qaLabelList = qaLabelList;
	}

	public QALabelAdapter(List<QALabelEntity> qaLabelList) {
		this.qaLabelList = qaLabelList;
	}

	@Override
	public QALabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		QALabelViewHolder holder = new QALabelViewHolder(
				LayoutInflater.from(App.getContext()).inflate(
						R.layout.item_qa_label, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(final QALabelViewHolder holder,
			final int position) {
		// Each branch sets background, margin and text because holders move between the title row
		// and label rows. Example: position 3 shows the label at index 2.
		if (position != 0) {
			holder.tv.setBackgroundResource(R.drawable.shape_qa_home_3);
			((LinearLayout.LayoutParams) holder.tv.getLayoutParams()).topMargin = holder.defaultTopMargin;
			holder.tv.setText(qaLabelList.get(position - 1).getValue());
		} else {
			// The title row gets a transparent background and a top margin of -5dp converted to
			// pixels.
			holder.tv.setText(App.getContext().getString(R.string.hot_label));
			holder.tv.setBackgroundColor(App.getContext().getResources()
					.getColor(android.R.color.transparent));
			((LinearLayout.LayoutParams) holder.tv.getLayoutParams()).topMargin = (int) Util
					.dp2Px(App.getContext(), -5F);
		}

		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives the layout position, which counts the title row, so
					// label rows arrive one above their list index.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
					return false;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// The added one is the title row at position 0.
		return qaLabelList.size() + 1;
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
