/*
 * Renders a case's space items as a mixed list of three row kinds, chosen by each SpaceItem's type
 * field: a remote image, a space name with description and icon, or an empty row. setData stores
 * the items together with the case detail, and an image tap looks up the tapped URL in that
 * detail's image list to open ImageActivity at its index. When an image finishes loading, work
 * posted through a Handler sizes the view to the screen width, keeping the bitmap's aspect ratio,
 * and shows it scaled to fill.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseListParticulars;
import com.jalnolio.c.entity.SpaceItem;
import com.jalnolio.c.view.activity.ImageActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

import java.util.ArrayList;
import java.util.HashMap;

public class SpaceDetailsAdapter extends NiftyListAdapter<SpaceItem> {
	/**
	 * Maps a space name to its icon; a name with no entry leaves the icon untouched.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * A Handler created with no arguments binds to the constructing thread's looper, so every
	 * posted Runnable runs on that thread.
	 */
	private Handler handler = new Handler();
	public SpaceDetailsAdapter(Activity context) {
		super(context);
		map.put("客厅",R.drawable.icon_keting_yellow);
		map.put("餐厅",R.drawable.icon_canting_yellow);
		map.put("卧室",R.drawable.icon_woshi_yellow);
		map.put("厨房",R.drawable.icon_chufang_yellow);
		map.put("卫生间",R.drawable.icon_weishengjian_yellow);
		map.put("书房",R.drawable.icon_shufang_yellow);
		map.put("儿童房",R.drawable.icon_ertongfang_yellow);
		map.put("阳台",R.drawable.icon_yangtai_yellow);
		map.put("玄关",R.drawable.icon_xuanguan_yellow);
		map.put("衣帽间",R.drawable.icon_yimaojian_yellow);		
	}
	/**
	 * These values must match SpaceItem.type and stay within 0..2, since getViewTypeCount reports
	 * 3 and the list requires view types below that count.
	 */
	public static final int IMAGE = 0;
	public static final int TEXT = 1;
	public static final int OTHER = 2;
	/**
	 * Must be called before an image row is tapped, because the click handler reads caseDetail.
	 */
	public void setData(ArrayList<SpaceItem> data, CaseListParticulars caseDetail) {
		setList(data);
		this.caseDetail = caseDetail;
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		SpaceItem item = getList().get(position);
		return item.type;
	}
	private CaseListParticulars caseDetail;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderImage iholder = null;
		ViewHolderText tholder = null;
		ViewHolderOther oholder = null;
		int type = getItemViewType(position);

		// Only the holder for the current type is set; the other two stay null and are never read
		// in that call.
		if (convertView == null) {
			switch (type) {
			case IMAGE:
				iholder= new ViewHolderImage();
				convertView = this.getInflater().inflate(
						R.layout.item_space_item_image, null);
				iholder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				convertView.setTag(iholder);
				break;
			case TEXT:
				tholder = new ViewHolderText();
				convertView = this.getInflater().inflate(
						R.layout.item_space_item_text, null);
				tholder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				tholder.ivLine = convertView.findViewById(R.id.ivLine);
				tholder.tvSpace = (TextView) convertView.findViewById(R.id.tvSpace);
				tholder.tvDescription = (TextView) convertView
						.findViewById(R.id.tvDescription);
				convertView.setTag(tholder);
				break;
			case OTHER:
				oholder = new ViewHolderOther();
				convertView = this.getInflater().inflate(
						R.layout.item_space_item_other, null);
				convertView.setTag(oholder);
				break;
			default:
				break;
			}
		} else {
			// The list only passes back a convertView of the same type, so each cast matches the
			// holder stored at inflation.
			switch (type) {
			case IMAGE:
				iholder = (ViewHolderImage) convertView.getTag();
				break;
			case TEXT:
				tholder = (ViewHolderText) convertView.getTag();
				break;
			case OTHER:
				oholder = (ViewHolderOther) convertView.getTag();
				break;
			default:
				break;
			}
		}
		final SpaceItem item = getList().get(position);
		switch (type) {
		case IMAGE:
			// CENTER_INSIDE applies while the loading image shows; both posted runs switch to
			// FIT_XY once the bitmap arrives.
			iholder.ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageLoader2.loadRemote(
					item.url,
					iholder.ivPic, new CacheWorker.Builder(iholder.ivPic.getWidth(),
							iholder.ivPic.getHeight())
							.setLoadingImage(R.drawable.case_default),
							new BaseLoadListener() {
								@Override
								public void onFinish(final ImageView imageView,
										final BitmapDrawable mainDrawable, CacheWorker.Builder cacheParams,
										int insameClass) {
									// setImage queues the resize first, so the second post runs
									// after it on the same handler and sets the drawable again.
									setImage(imageView, mainDrawable);									
									handler.post(new Runnable(){

										@Override
										public void run() {
											if(imageView!=null){
												imageView.setScaleType(ImageView.ScaleType.FIT_XY);
												imageView.setImageDrawable(mainDrawable);
											}
										}
										
									});
								
								}
	
								@Override
								public void onError() {
	
									super.onError();
								}
							});
			
			iholder.ivPic.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					// indexOf gives -1 when the item's URL is absent from the case images.
					int position = caseDetail.getImages().indexOf(item.url);
					ImageActivity.showActivity(getContext(), position, caseDetail.getImages());
				}
				
			});
			break;
		case TEXT:
			tholder.tvSpace.setText(item.space);
			tholder.tvDescription.setText(item.description);
			Integer resId = map.get(item.space);
			if(resId!=null && resId != 0){
				tholder.ivIcon.setImageResource(resId);
			}
			break;
		case OTHER:
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	private void setImage(final ImageView imageView, final BitmapDrawable mainDrawable){
		handler.post(new Runnable(){

			@Override
			public void run() {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				int w = mainDrawable.getMinimumWidth();
				int h = mainDrawable.getMinimumHeight();
				int screenW = getContext().getResources().getDisplayMetrics().widthPixels;
				// Height keeps the bitmap's aspect ratio at full screen width, multiplying before
				// the integer division. Example: an 800x600 drawable on a 1080px-wide screen gives
				// 600*1080/800 = 810.
				int height = h*screenW/w;
				android.widget.LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						screenW, height);
				imageView.setLayoutParams(p);
				imageView.setImageDrawable(mainDrawable);
			}
			
		});
	}

	/**
	 * The OTHER row binds nothing, so its holder carries no views.
	 */
	static class ViewHolderOther {
	}

	static class ViewHolderImage {
		ImageView ivPic;
	}

	/**
	 * ivLine is looked up at inflation but not touched when binding.
	 */
	static class ViewHolderText {
		ImageView ivIcon;
		TextView tvSpace;
		TextView tvDescription;
		View ivLine;
	}
}
