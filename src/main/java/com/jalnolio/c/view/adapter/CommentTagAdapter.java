/*
 * Turns each evaluation label into a tag view for a TagLayout, showing the label's name followed
 * by its count in brackets.
 */
package com.jalnolio.c.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.EvaluateLabel;
import com.jalnolio.c.view.TagAdapter;
import com.jalnolio.c.view.TagLayout;
import com.jalnolio.c.view.UnfixedRuleLayout;

import java.util.List;

public class CommentTagAdapter extends TagAdapter<EvaluateLabel> {

	private Context mContext;
	private TagLayout tagLayout;

	@Override
	public View getView(UnfixedRuleLayout parent, int position,
			EvaluateLabel evaluateLabelCount) {
		// Inflates against tagLayout without attaching to it, so the tag gets layout params suited
		// to that parent and the TagLayout itself adds it.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.tag_textview, tagLayout, false);
		TextView textView = (TextView) view.findViewById(R.id.tagTextView);
		EvaluateLabel elc = getItem(position);
		// For example, a label named Tidy with a count of 3 shows as "Tidy(3)". The item is read
		// again from the adapter by position.
		textView.setText(elc.name + "(" + elc.count + ")");
		return textView;
	}

	public CommentTagAdapter(List<EvaluateLabel> datas, Context context,
			TagLayout tagLayout) {
		super(datas);
		mContext = context;
		this.tagLayout = tagLayout;
	}

}
