/*
 * Shows question categories in a RecyclerView, each row with the category name and an image loaded
 * by URL, and reports taps and long presses to an optional listener. The list given to the
 * constructor is kept and refilled in place by setQaCategoryList, which then redraws every row.
 */
package com.jalnolio.c.qa.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.model.QACategoryEntity;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader2;

import java.util.List;

public class QACategoryAdapter extends
		RecyclerView.Adapter<QACategoryAdapter.QACategoryViewHolder> {
	private List<QACategoryEntity> qaCategoryList;

	/**
	 * Clears the held list and copies in every element of the argument, so the held list object
	 * stays the same while its contents change.
	 */
	public void setQaCategoryList(List<QACategoryEntity> qaCategoryList) {
		this.qaCategoryList.clear();
		this.qaCategoryList.addAll(qaCategoryList);
		notifyDataSetChanged();
	}

	public QACategoryAdapter(List<QACategoryEntity> qaCategoryList) {
		this.qaCategoryList = qaCategoryList;
	}

	@Override
	public QACategoryViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		QACategoryViewHolder holder = new QACategoryViewHolder(
				LayoutInflater.from(App.getContext()).inflate(
						R.layout.item_qa_category, parent, false));

		return holder;
	}

	@Override
	public void onBindViewHolder(final QACategoryViewHolder holder,
			final int position) {
		QACategoryEntity qaCategoryEntity = qaCategoryList.get(position);

		holder.tv.setText(qaCategoryEntity.getCategories_name());
		ImageLoader2.load(qaCategoryEntity.getPic_url(), holder.iv);
		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			// The position is read from the holder at tap time rather than taken from the bind
			// argument, so it reflects the row's current layout position.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
					// Returning false marks the long press as not consumed.
					return false;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return qaCategoryList.size();
	}

	class QACategoryViewHolder extends RecyclerView.ViewHolder {
		TextView tv;
		ImageView iv;

		public QACategoryViewHolder(View view) {
			super(view);
			tv = (TextView) view.findViewById(R.id.qa_category_tv);
			iv = (ImageView) view.findViewById(R.id.qa_category_img);
		}
	}

	private OnItemClickLitener mOnItemClickLitener;

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	/**
	 * Rows bound while this listener is null get no click handlers, so it needs to be set before
	 * rows are bound.
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
