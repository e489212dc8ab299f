/*
 * Shows ReferRecord items from the NiftyListAdapter list as timeline rows with a date, a comment
 * count, a description and an optional grid of pictures. Each row's comment area carries its
 * record in a tag. One shared listener posts that record to the Handler as message 100.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.RecordImage;
import com.jalnolio.c.entity.ReferRecord;
import com.jalnolio.c.view.adapter.SiteImgAdapter;
import com.jalnolio.common.view.GridViewForScrollView;
import com.jalnolio.common.view.NiftyListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConsultingRecordsAdapter extends NiftyListAdapter {
	private int column=3;
	private Context context;
	private Handler mHandler;
    private SiteImgAdapter siteImgAdapter;

	public ConsultingRecordsAdapter(Activity context,Handler mHandler) {
		super(context);
		this.context=context;
		this.mHandler=mHandler;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent){
		final ViewHolder holder;
		// The label and grid start hidden at inflation. The label is hidden again on every bind
		// and the grid's visibility is set per record, so recycled rows stay correct.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =getInflater().inflate(R.layout.view_site_detail_dynamic_child_item, parent, false);
			holder.llComment=(LinearLayout)convertView.findViewById(R.id.llComment);
			holder.tvDate=(TextView)convertView.findViewById(R.id.tvDate);
			holder.tvLabel=(TextView)convertView.findViewById(R.id.tvLabel);
			holder.tvLabel.setVisibility(View.GONE);
			holder.tvDescribe=(TextView)convertView.findViewById(R.id.tvDescribe);
			holder.gvPic=(GridViewForScrollView)convertView.findViewById(R.id.gvPic);
			holder.gvPic.setVisibility(View.GONE);
			holder.ivPointProgress=(ImageView)convertView.findViewById(R.id.ivPointProgress);
			holder.tvCommentNum=(TextView)convertView.findViewById(R.id.tvCommentNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list must hold ReferRecord objects, or this cast fails.
		ReferRecord res=(ReferRecord)(getList().get(position));
		holder.tvDate.setText(res.add_time);
		holder.tvCommentNum.setText(res.comment_num);
		
		holder.ivPointProgress.setImageResource(R.drawable.progress_light_solid_point);
		
		holder.tvLabel.setVisibility(View.GONE);
		holder.tvDescribe.setText(res.content);
		List<String> urlList;
		// A null or empty image list hides the grid. Otherwise a new SiteImgAdapter is built from
		// the normal URLs each time the row is bound.
		if (res.img_list != null && res.img_list.size() > 0) {
			holder.gvPic.setVisibility(View.VISIBLE);
			urlList = getUrlList(res.img_list);
			siteImgAdapter = new SiteImgAdapter(context, urlList,false);
			holder.gvPic.setAdapter(siteImgAdapter);
		} else {
			holder.gvPic.setVisibility(View.GONE);
		}
		
		holder.llComment.setVisibility(View.VISIBLE);
		holder.llComment.setOnClickListener(listener);
		// The tag is the record itself, which the listener sends as the message object.
		holder.llComment.setTag(res);
		
		return convertView;
	}
	
	private OnClickListener listener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llComment:
				mHandler.obtainMessage(100,v.getTag()).sendToTarget();
				break;
			}
		}
	};
	
	/**
	 * Takes the normal URL of each image in order, so three images give three strings and an empty
	 * list gives an empty list.
	 */
	private List<String> getUrlList(List<RecordImage> cPictures){
		List<String> list=new ArrayList<String>();
		for (int j = 0; j < cPictures.size(); j++) {
			list.add(cPictures.get(j).normal);
		}
		return list;
	}
	public static class ViewHolder {
		
		//圆点图片
		ImageView ivPointProgress;
		
		//日期
		TextView tvDate;
		//类型
		TextView tvLabel;
		//标题描述
		TextView tvDescribe;
		//图片列表
		GridViewForScrollView gvPic;
		
		//底部评论
		TextView tvCommentNum;
		LinearLayout llComment;
	}
}
