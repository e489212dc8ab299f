/*
 * Binds a list of NodeDynamic entries to rows of a vertical progress timeline and routes taps on
 * each row back to the owner through a Handler. getView fills a cached ViewHolder and gives row 0
 * its own background, marker, line colour and an extra line segment. It then decides from
 * dynamic_type, dynamic_markid and dynamic_operate which of the comment area and the operate
 * button are shown. Both clickable views store the entry, and usually its position as a string, in
 * view tags. The shared listener reads these back and sends a Message whose what code depends on
 * the view and the entry's fields. The list is held by reference and is swapped or extended by the
 * three public methods, each of which triggers a redraw.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.NodeDynamic;
import com.jalnolio.common.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ConstructionProgressAdapter extends BaseAdapter{
	/**
	 * Held by reference. The constructor replaces this initial empty list with the caller's list,
	 * which may be null, so getCount and getItem check for null.
	 */
	private List<NodeDynamic> nodeDynamicList = new ArrayList<NodeDynamic>();
	private Context context;
	private Handler mHandler;
	LayoutInflater layoutInflater;
	private List<String> ulist;
	private ConstructionImgAdapter imgAdapter;
	private int column=3;
	/**
	 * Screen density, read once, that turns the dp sizes in getView into pixels.
	 */
	private float density;
	
	public ConstructionProgressAdapter(Context context,List<NodeDynamic> nodeDynamicList,Handler mHandler){
		this.context=context;
		layoutInflater=LayoutInflater.from(context);
		this.nodeDynamicList=nodeDynamicList;
		this.mHandler=mHandler;
		density=context.getResources().getDisplayMetrics().density;
	}
	
	@Override
	public int getCount() {
		return nodeDynamicList==null?0:nodeDynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeDynamicList==null?null:nodeDynamicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated and its views looked up only once. Recycled rows reuse the holder
		// stored in the tag, so each later step must reset every view it may have changed for
		// another position.
		if (convertView == null) {
			holder =new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.view_construction_progress_item, parent, false);
			holder.contentLy=(LinearLayout)convertView.findViewById(R.id.decoration_dynamic_content_ll);
			holder.firstTitle=(LinearLayout)convertView.findViewById(R.id.decoration_dynamic_title_ll);
			holder.gridView=(GridViewForScrollView)convertView.findViewById(R.id.gvPics);
			holder.nodeNameTx=(TextView)convertView.findViewById(R.id.decoration_dynamic_node_name_tx);
			holder.overLineV=convertView.findViewById(R.id.over_line_v);
			holder.commentLy=(LinearLayout)convertView.findViewById(R.id.construction_progress_item_comment_ll);
			holder.operateBtn=(Button)convertView.findViewById(R.id.construction_progress_item_opration_btn);
			holder.nodeLabel=(TextView)convertView.findViewById(R.id.decoration_dynamic_node_label_tx);
			holder.timeTx=(TextView)convertView.findViewById(R.id.decoration_dynamic_time_tx);
			holder.contentTx=(TextView)convertView.findViewById(R.id.decoration_dynamic_content_tx);
			holder.commentNumTx=(TextView)convertView.findViewById(R.id.construction_progress_item_commentNum_tx);
			holder.nodeRoundImg=(ImageView)convertView.findViewById(R.id.decoration_dynamic_node_round_img);
			holder.lightline=convertView.findViewById(R.id.decoration_dynamic_item_h_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			// Measuring the title with UNSPECIFIED specs gives its natural height before the row
			// has been laid out, and that height sizes the extra line. With density 2 and a 60px
			// title, the line is 8px wide and 30+34=64px tall, with a 38px left margin.
			int measureSpecWidth=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int measureSpecHeight=MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			holder.firstTitle.measure(measureSpecWidth,measureSpecHeight);
			final int height=holder.firstTitle.getMeasuredHeight();
			holder.overLineV.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams zLine_lps = new FrameLayout.LayoutParams((int)(4*density), height/2+(int)(17*density));
			zLine_lps.setMargins((int)(19*density), 0, 0, 0);
			holder.overLineV.setLayoutParams(zLine_lps);
		}else{
			// Hidden on every other row, since a recycled first row would otherwise keep its line.
			holder.overLineV.setVisibility(View.GONE);
		}
		if(position==0){
			holder.timeTx.setBackgroundResource(R.drawable.shape_node_oval_orange_bg);
			holder.nodeRoundImg.setImageResource(R.drawable.progress_light_hollow_point);
			holder.lightline.setBackgroundColor(Color.parseColor("#ff9000"));
		}else{
			holder.timeTx.setBackgroundResource(R.drawable.shape_node_oval_gray_bg);
			holder.nodeRoundImg.setImageResource(R.drawable.progress_gray_hollow2_point);
			holder.lightline.setBackgroundColor(Color.parseColor("#b4b4b4"));
		}
		NodeDynamic dynamic=nodeDynamicList.get(position);
		final List<String> pics=dynamic.dynamic_pic;
		holder.timeTx.setText(dynamic.dynamic_time);
		holder.nodeNameTx.setText(dynamic.dynamic_name);
		// Type 2 shows the button and hides the comment area. Clearing the comment listener stops
		// a recycled row from firing with an entry it showed before. The markid and operate checks
		// below can still change the button visibility set here.
		if(2==dynamic.dynamic_type){
			holder.nodeLabel.setBackgroundResource(R.drawable.no_acceptance_label);
			holder.nodeLabel.setTextColor(Color.parseColor("#ffffff"));
			holder.commentLy.setVisibility(View.GONE);
			holder.operateBtn.setVisibility(View.VISIBLE);
			holder.commentLy.setOnClickListener(null);
		}else{
			holder.nodeLabel.setBackgroundResource(R.drawable.yes_acceptance_label);
			holder.nodeLabel.setTextColor(Color.parseColor("#999999"));
			holder.commentLy.setVisibility(View.VISIBLE);
			holder.operateBtn.setVisibility(View.GONE);
			// The position is stored as a string, and the listener turns it back into an int with
			// Integer.parseInt.
			holder.commentLy.setTag(R.id.construction_dynamic_obj_comment_tag,dynamic);
			holder.commentLy.setTag(R.id.construction_dynamic_position_comment_tag,position+"");
			holder.commentLy.setOnClickListener(listener);
		}
		if(TextUtils.isEmpty(dynamic.dynamic_label)){//dynamic_label无内容的话,设置隐藏
			holder.nodeLabel.setVisibility(View.GONE);
		}else{
			holder.nodeLabel.setVisibility(View.VISIBLE);
			holder.nodeLabel.setText(dynamic.dynamic_label);
		}
		if(TextUtils.isEmpty(dynamic.dynamic_desc)){
			holder.contentTx.setVisibility(View.GONE);
		}else{
			holder.contentTx.setVisibility(View.VISIBLE);
			holder.contentTx.setText(dynamic.dynamic_desc);
		}
		// A null or empty comment count shows 0.
		if(TextUtils.isEmpty(dynamic.comment_count)){
			holder.commentNumTx.setText(0+"");
		}else{
			holder.commentNumTx.setText(dynamic.comment_count);
		}
		// A positive markid wins over dynamic_operate. This branch sets only the object tag,
		// because the listener's markid branch does not parse the position.
		if(dynamic.dynamic_markid>0){
			holder.operateBtn.setText("查看评价");
			holder.operateBtn.setTag(R.id.construction_dynamic_item_obj_tag, dynamic);
			holder.operateBtn.setVisibility(View.VISIBLE);
		}else{
			// Operate 0 hides the button, even for a type 2 entry that was made visible above.
			// Values other than 1 and 2 keep whatever text the recycled view had.
			if(dynamic.dynamic_operate==0){//dynamic_operate为0时按钮隐藏
				holder.operateBtn.setVisibility(View.GONE);
			}else{
				/*
				 * 如果有效值(1):验收,(2):去评价
				 */
				if(1==dynamic.dynamic_operate){
					holder.operateBtn.setText("验收");
				}else if(2==dynamic.dynamic_operate){
					holder.operateBtn.setText("去评价");
				}
				holder.operateBtn.setTag(R.id.construction_dynamic_item_position_tag, position+"");
				holder.operateBtn.setTag(R.id.construction_dynamic_item_obj_tag, dynamic);
				holder.operateBtn.setVisibility(View.VISIBLE);
			}
		}
		// A new ConstructionImgAdapter is built on every bind that has pictures, and the
		// imgAdapter field keeps only the latest one.
		if(pics != null && pics.size()>0){
			holder.gridView.setVisibility(View.VISIBLE);
			imgAdapter=new ConstructionImgAdapter(context, pics,dynamic.dynamic_large_pic);
			holder.gridView.setAdapter(imgAdapter);
		}else{
			holder.gridView.setVisibility(View.GONE);
		}
		// Set on every row even when the button is hidden; the listener only acts on clicks.
		holder.operateBtn.setOnClickListener(listener);
		return convertView;
	}
	
	/**
	 * One listener serves every row and tells the views apart by id. The button sends 114 with the
	 * entry when markid is above 0. Otherwise operate 1 sends 113 and any other value sends 111,
	 * both with the position in arg1. The comment area sends 112 with the position in arg1.
	 */
	private OnClickListener listener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.construction_progress_item_opration_btn:
				NodeDynamic mDynamic=(NodeDynamic)v.getTag(R.id.construction_dynamic_item_obj_tag);
				String position_str=(String)v.getTag(R.id.construction_dynamic_item_position_tag);
				if(mDynamic.dynamic_markid>0){
					mHandler.obtainMessage(114,mDynamic).sendToTarget();
				}else{
					if(1==mDynamic.dynamic_operate){//验收
						mHandler.obtainMessage(113, Integer.parseInt(position_str),0,mDynamic).sendToTarget();
					}else{
						mHandler.obtainMessage(111, Integer.parseInt(position_str),0,mDynamic).sendToTarget();
					}
				}
				break;
			case R.id.construction_progress_item_comment_ll:
				NodeDynamic dynamiComment=(NodeDynamic)v.getTag(R.id.construction_dynamic_obj_comment_tag);
				String dynamicPos=(String)v.getTag(R.id.construction_dynamic_position_comment_tag);
				mHandler.obtainMessage(112, Integer.parseInt(dynamicPos), 0,dynamiComment).sendToTarget();
				break;
			}
		}
	};
	
	/**
	 * A null argument is ignored and the current rows stay. Like clearToSetChange, this replaces
	 * the held reference, so later changes to the caller's list show on the next redraw.
	 */
	public void notifyDataSetChanged(List<NodeDynamic> dynamic_list){
		if(dynamic_list != null){
			nodeDynamicList=dynamic_list;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends into the held list object, which is the one last passed in, so the caller's list
	 * grows as well; a null argument is ignored.
	 */
	public void notifyDataAddChanged(List<NodeDynamic> dynamic_list){
		if(dynamic_list != null){
			nodeDynamicList.addAll(dynamic_list);
			
			this.notifyDataSetChanged();
		}
	}
	
	public void clearToSetChange(List<NodeDynamic> dynamic_list){
		if(dynamic_list != null){
			nodeDynamicList=dynamic_list;
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Holds the row's views, found once at inflation, so later binds skip findViewById.
	 */
	public static class ViewHolder {
		LinearLayout contentLy,firstTitle,commentLy;
		TextView nodeLabel,contentTx,commentNumTx,timeTx,nodeNameTx;
		View lightline,overLineV;
		TextView content;
		Button operateBtn;
		ImageView nodeRoundImg;
		GridViewForScrollView gridView;
	}
}
