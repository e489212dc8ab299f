/*
 * Shows recommended questions in a RecyclerView, optionally preceded by a header view supplied by
 * the caller. When a header is set it takes adapter position 0 with type TYPE_HEADER, and every
 * other position maps to list index position minus one; without a header, positions map directly.
 * Each question row shows the question and its first answer, formatted answer and view counts, a
 * row of fixed-size images, and a row of label chips built at bind time. Tapping a chip opens the
 * labelled question list for that label.
 */
package com.jalnolio.c.qa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.activity.LabelQaListActivity;
import com.jalnolio.c.qa.model.QALabelEntity;
import com.jalnolio.c.qa.model.QARecommendEntity;
import com.jalnolio.c.util.Util;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader2;

import java.util.List;

public class QARecommendAdapter extends
		RecyclerView.Adapter<QARecommendAdapter.QARecommendViewHolder> {
	private List<QARecommendEntity> qaRecommendList;
	/**
	 * Used to start the label question list screen when a chip is tapped.
	 */
	private Context mContext;
	/**
	 * Values returned by getItemViewType to tell the header row apart from question rows.
	 */
	public static final int TYPE_HEADER = 0;  //说明是带有Header的
	public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
	public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的

	/**
	 * Swaps the list reference without notifying the adapter.
	 */
	public void setQaRecommendList(List<QARecommendEntity> qaRecommendList) {
		this.qaRecommendList = qaRecommendList;
	}

	public QARecommendAdapter(List<QARecommendEntity> qaRecommendList,
			Context context) {
		this.qaRecommendList = qaRecommendList;
		this.mContext = context;
	}

	@Override
	public QARecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		QARecommendViewHolder holder;
		// The header holder wraps the caller's view as it is; any other type inflates a question
		// row.
		if(mHeaderView != null && viewType == TYPE_HEADER) {
			holder = new QARecommendViewHolder(mHeaderView);
		}else {
			holder = new QARecommendViewHolder(
					LayoutInflater.from(App.getContext()).inflate(
							R.layout.item_qa_recommend, parent, false));
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final QARecommendViewHolder holder,
			final int p) {
		// Header rows have none of the question views bound, so binding stops here.
		if(getItemViewType(p) == TYPE_HEADER) return;
		// the header occupies adapter position 0 when present
		final int position = mHeaderView == null ? p : p-1;

		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			// The listener receives the layout position, which includes the header row when one is
			// set, so in that case it is one above the list index.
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
					return false;
				}
			});
		}

		QARecommendEntity recommendEntity = qaRecommendList.get(position);
		holder.description.setText(recommendEntity.getDescription());
		// The description is always set, while the answer view is hidden when the first answer is
		// empty.
		if(TextUtils.isEmpty(recommendEntity.getContent_answer_one())) {
			holder.answer.setVisibility(View.GONE);
		}else {
			holder.answer.setText(recommendEntity.getContent_answer_one());
			holder.answer.setVisibility(View.VISIBLE);
		}
		String numberOfAnswers = App.getContext().getResources()
				.getString(R.string.number_of_answers);
		numberOfAnswers = String.format(numberOfAnswers, ""
				+ recommendEntity.getContent_answer_num());
		holder.numberOfAnswers.setText(numberOfAnswers);

		String numberOfViews = App.getContext().getResources()
				.getString(R.string.number_of_views);
		numberOfViews = String.format(numberOfViews, ""
				+ recommendEntity.getViews());
		holder.numberOfViews.setText(numberOfViews);

		List<String> imgs=	recommendEntity.getPic_url();
		// Clears image views left from an earlier bind of this recycled holder before adding new
		// ones, so images do not pile up.
		holder.qaImgs.removeAllViews();
		if (imgs != null && imgs.size() > 0) {
			holder.qaImgs.setVisibility(View.VISIBLE);
			// Each image is a 106dp square converted to pixels, and every image after the first
			// gets a 7dp left margin, so three images span 3×106 + 2×7 = 332dp.
			for (int i = 0; i < imgs.size(); i++) {
				ImageView iv = new ImageView(App.getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						(int) Util.dp2Px(App.getContext(), 106F),
						(int) Util.dp2Px(App.getContext(), 106F));
				if (i > 0) {
					lp.setMargins((int) Util.dp2Px(App.getContext(), 7F), 0, 0,
							0);
				}
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.qaImgs.addView(iv);
				ImageLoader2.load(imgs.get(i), iv);
			}

		} else {
			holder.qaImgs.setVisibility(View.GONE);
		}

		final List<QALabelEntity> labels=recommendEntity.getLabel();
		// Chips from an earlier bind are removed first for the same reason as the images; a null
		// label list leaves the row empty.
		holder.labels.removeAllViews();
		if (labels != null) {
			// Each chip gets a 7dp left margin and 7dp horizontal padding, 11sp text and centered
			// gravity.
			for (int i = 0; i < labels.size(); i++) {
				TextView tv = new TextView(App.getContext());
				tv.setBackgroundResource(R.drawable.shape_qa_list_tag);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setGravity(Gravity.CENTER);
				lp.setMargins((int) Util.dp2Px(App.getContext(), 7F), 0, 0, 0);
				tv.setPadding((int) Util.dp2Px(App.getContext(), 7F), 0,
						(int) Util.dp2Px(App.getContext(), 7F), 0);
				tv.setLayoutParams(lp);
				tv.setText(labels.get(i).getValue());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11F);
				tv.setTextColor(App.getContext().getResources()
						.getColor(R.color.color_a89984));
				holder.labels.addView(tv);
				// Copied into a final local so the click listener reads the index of its own chip.
				final int index = i;
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the label list captured at bind time and opens the label question
						// list with that label's tag id and value.
						LabelQaListActivity.showActivity(mContext,labels.get(index).getTag_id(),labels.get(index).getValue());
					}
				});
			}
		}

	}

	@Override
	public int getItemCount() {
		// Adds one row for the header when it is set; an empty list with a header gives a single
		// row.
		if(mHeaderView == null){
			return qaRecommendList.size() ;
		}

		return qaRecommendList.size()+1 ;
	}
	class QARecommendViewHolder extends RecyclerView.ViewHolder {
		TextView description;
		TextView answer;
		LinearLayout qaImgs;
		LinearLayout bottomLine;
		TextView numberOfAnswers;
		TextView numberOfViews;
		LinearLayout labels;

		public QARecommendViewHolder(View view) {
			super(view);

			// The header view is already built by the caller, so its holder skips the lookups and
			// leaves the view fields null; onBindViewHolder returns before touching them.
			if(itemView == mHeaderView){
				return;
			}
			description = (TextView) view
					.findViewById(R.id.qa_recommend_description);
			answer = (TextView) view.findViewById(R.id.qa_recommend_answer);
			qaImgs = (LinearLayout) view.findViewById(R.id.qa_img);
			bottomLine = (LinearLayout) view.findViewById(R.id.bottom_line);
			numberOfAnswers = (TextView) view
					.findViewById(R.id.number_of_answers);
			numberOfViews = (TextView) view.findViewById(R.id.number_of_views);
			labels = (LinearLayout) view.findViewById(R.id.labels);
		}
	}

	private View mHeaderView;

	public View getmHeaderView() {
		return mHeaderView;
	}

	/**
	 * Tells the RecyclerView that a row appeared at position 0, which shifts the existing rows
	 * down by one.
	 */
	public void setmHeaderView(View mHeaderView) {
		this.mHeaderView = mHeaderView;
		notifyItemInserted(0);
	}


	//通过判断item的类型，来区分Header和普通item的ViewHolder
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header, and only while a header view is set.
		if(mHeaderView == null){
				return TYPE_NORMAL;
		}
		if (position == 0){
			//第一个item应该加载Header
			return TYPE_HEADER;
		}
		return TYPE_NORMAL;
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
