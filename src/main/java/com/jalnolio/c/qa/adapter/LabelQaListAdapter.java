/*
 * Binds question-and-answer entries to list rows. Each row shows the question text, the first
 * answer, answer and view counts, up to three tappable labels and a picture grid. getView reuses
 * rows through a ViewHolder kept in the row's tag and hides each text or label whose value is
 * empty. It posts label taps to the Handler given at construction, so whoever owns that Handler
 * decides what a tap does.
 */
package com.jalnolio.c.qa.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.qa.model.QuestionAnswerEntity;
import com.jalnolio.common.view.GridViewForScrollView;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * 问答列表带标签的adapter
 * 
 */
public class LabelQaListAdapter extends NiftyListAdapter<QuestionAnswerEntity> {

	/**
	 * Replaced by a new grid adapter on every row bind that shows pictures, so it only refers to
	 * the grid of the row bound most recently.
	 */
	private LabelQaListImgGvAdapter imgAdapter;

	/**
	 * Upper bound for showing the picture grid; an entry with more picture URLs than this shows no
	 * grid at all.
	 */
	private static final int QA_ITEM_MAX_IMAGE = 3;
	private Activity context;
	private Handler mHandler;

	public LabelQaListAdapter(Activity act, Handler mHandler) {
		super(act);
		this.context = act;
		this.mHandler = mHandler;
	}

	public class ViewHolder {
		LinearLayout itemLayout;
		GridViewForScrollView gvPics;
		TextView questionTx;
		TextView answerTx;
		TextView answerNumTx;
		TextView browseNumTx;
		TextView firstLabel;
		TextView secondLabel;
		TextView thirdLabel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once and cached in the tag; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_label_qa_list,
					parent, false);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_label_qa_list_ll);
			holder.gvPics = (GridViewForScrollView) convertView
					.findViewById(R.id.item_label_qa_list_img_gv);
			holder.questionTx = (TextView) convertView
					.findViewById(R.id.item_label_qa_list_question_area);
			holder.answerTx = (TextView) convertView
					.findViewById(R.id.item_label_qa_list_answer_area);
			holder.answerNumTx = (TextView) convertView
					.findViewById(R.id.item_label_qa_list_answer_num_tx);
			holder.browseNumTx = (TextView) convertView
					.findViewById(R.id.item_label_qa_list_browse_num_tx);
			holder.firstLabel = (TextView) convertView
					.findViewById(R.id.item_label_qa_list_tag_first_tx);
			holder.secondLabel = (TextView) convertView
					.findViewById(R.id.item_label_qa_list_second_tx);
			holder.thirdLabel = (TextView) convertView
					.findViewById(R.id.item_label_qa_list_third_tx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final QuestionAnswerEntity qAnswer = getList()
				.get(position);
		// Every branch sets visibility explicitly because a recycled row may still carry the state
		// of the entry it showed before.
		if (!TextUtils.isEmpty(qAnswer.description)) {
			holder.questionTx.setVisibility(View.VISIBLE);
			holder.questionTx.setText(qAnswer.description);
		} else {
			holder.questionTx.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(qAnswer.content_answer_one)) {
			holder.answerTx.setVisibility(View.VISIBLE);
			holder.answerTx.setText(qAnswer.content_answer_one);
		} else {
			holder.answerTx.setVisibility(View.GONE);
		}
		holder.answerNumTx
				.setText(String.format(context.getResources().getString(
						R.string.number_of_answers), ""
						+ qAnswer.content_answer_num));

		holder.browseNumTx.setText(String.format(context.getResources()
				.getString(R.string.number_of_views), "" + qAnswer.views));

		// Only the first three labels are read; a null label list, or one shorter than three,
		// leaves the remaining slots null, which the checks below treat as empty and hide.
		String firstLabel = null, secondLabel = null, thirdLabel = null;
		if (qAnswer.label != null) {
			if (qAnswer.label.size() >= 1) {
				firstLabel = qAnswer.label.get(0).getValue();
			}
			if (qAnswer.label.size() >= 2) {
				secondLabel = qAnswer.label.get(1).getValue();
			}
			if (qAnswer.label.size() >= 3) {
				thirdLabel = qAnswer.label.get(2).getValue();
			}
		}

		if (!TextUtils.isEmpty(firstLabel)) {
			holder.firstLabel.setVisibility(View.VISIBLE);
			holder.firstLabel.setText(firstLabel);
			holder.firstLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends message code 100 with the whole label entity, not just its text, to
					// the owner's Handler; the label list is read when the label is tapped, not
					// when the row is bound.
					mHandler.obtainMessage(100, qAnswer.label.get(0)).sendToTarget();
				}
			});
		} else {
			holder.firstLabel.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(secondLabel)) {
			holder.secondLabel.setVisibility(View.VISIBLE);
			holder.secondLabel.setText(secondLabel);
			holder.secondLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandler.obtainMessage(100, qAnswer.label.get(1)).sendToTarget();
				}
			});

		} else {
			holder.secondLabel.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(thirdLabel)) {
			holder.thirdLabel.setVisibility(View.VISIBLE);
			holder.thirdLabel.setText(thirdLabel);

			holder.thirdLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandler.obtainMessage(100, qAnswer.label.get(2)).sendToTarget();
				}
			});
		} else {
			holder.thirdLabel.setVisibility(View.GONE);
		}

		// Example: two picture URLs give a visible grid, while zero or four URLs hide it.
		if (showsPictures(qAnswer)) {
			holder.gvPics.setVisibility(View.VISIBLE);
			imgAdapter = new LabelQaListImgGvAdapter(context);
			holder.gvPics.setAdapter(imgAdapter);
			imgAdapter.setList(qAnswer.pic_url);
		} else {
			holder.gvPics.setVisibility(View.GONE);
		}

		// Done after every bind, in both branches, so the grid takes no touches and shows no
		// pressed state inside the row.
		holder.gvPics.setClickable(false);
		holder.gvPics.setPressed(false);
		holder.gvPics.setEnabled(false);
		return convertView;
	}

	/**
	 * Returns true only for a non-null entry whose picture list holds between one and
	 * QA_ITEM_MAX_IMAGE URLs.
	 */
	private boolean showsPictures(QuestionAnswerEntity qa) {
		boolean needSet = false;
		if (qa != null && qa.pic_url != null
				&& qa.pic_url.size() != 0
				&& qa.pic_url.size() <= QA_ITEM_MAX_IMAGE) {
			needSet = true;
		}
		return needSet;
	}

}
