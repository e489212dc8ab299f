/*
 * Lists replies to a comment, with the sender and receiver line, the date, the text and a reply
 * button on each row. A single click listener, given to the constructor, is shared by every row's
 * reply button.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ReplyInfo;
import com.jalnolio.common.view.NiftyListAdapter;

public class CommentReplyAdapter extends NiftyListAdapter<ReplyInfo> {
	private View.OnClickListener clickListener;

	public CommentReplyAdapter(Activity context, View.OnClickListener clickListener) {
		super(context);
		this.clickListener = clickListener;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {

		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = getInflater().inflate(
					R.layout.item_list_comment_reply, null);
			holder.tvFromUserToUser = (TextView) contentView
					.findViewById(R.id.tvFromUserToUser);
			holder.tvDate = (TextView) contentView.findViewById(R.id.tvDate);
			holder.tvContent = (TextView) contentView
					.findViewById(R.id.tvContent);
			holder.ivReply = (ImageView) contentView.findViewById(R.id.ivReply);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		ReplyInfo re = getItem(position);
		// Fills the names into the string resource and parses the result as HTML, so any markup in
		// the resource styles the line.
		Spanned span = Html.fromHtml(getContext().getString(
				R.string.cmt_from_user_to_user, re.from_name, re.to_name));
		holder.tvFromUserToUser.setText(span);
		holder.tvDate.setText(re.create_time);
		holder.tvContent.setText(re.content);
		// The row's reply id is stored as the button's tag so the shared listener can tell which
		// reply was tapped.
		holder.ivReply.setTag(re.id);
		holder.ivReply.setOnClickListener(clickListener);

		return contentView;
	}

	static class ViewHolder {

		TextView tvFromUserToUser;
		TextView tvDate;
		TextView tvContent;
		ImageView ivReply;
	}

}
