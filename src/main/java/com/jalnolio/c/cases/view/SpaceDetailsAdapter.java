/*
 * Shows a list of space items, each drawn with one of three row layouts picked by the item's type:
 * a remote picture, a room name with a description and an icon, or a fixed placeholder row. Rows
 * are recycled through per-type view holders kept in each row view's tag. Picture rows load
 * through ImageLoader2, and the finished bitmap is posted to the adapter's handler, which sizes
 * the view to the full screen width. Tapping a picture opens ImageActivity at that picture's
 * position in the case detail's image list, so setData must supply the case detail before any
 * picture row is clicked.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.ImageActivity;
import com.jalnolio.c.cases.model.CaseDetail;
import com.jalnolio.c.cases.model.SpaceItem;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpaceDetailsAdapter extends NiftyListAdapter<SpaceItem> {

	public SpaceDetailsAdapter(Activity context) {
		super(context);
	}

	/**
	 * Only read by the picture click handler, which calls getImages on it, so it must be non-null
	 * by the time a picture row is tapped.
	 */
	private CaseDetail caseDetail;
	public void setData(ArrayList<SpaceItem> list, CaseDetail caseDetail) {
		setList(list);
		this.caseDetail = caseDetail;
	}
	
	/**
	 * These values must match SpaceItem.type and stay within 0..2, because ListView requires
	 * getItemViewType to return less than getViewTypeCount.
	 */
	public static final int IMAGE = 0;
	public static final int TEXT = 1;
	public static final int OTHER = 2;

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's own type drives both which layout is inflated and which recycled views
		// ListView passes back for this position.
		return getList().get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderImage holderImage = null;
		ViewHolderText holderText = null;
		ViewHolderOther holderOther = null;
		int type = getItemViewType(position);
		// A fresh row is inflated for its type and its holder stored as the tag. ListView only
		// hands back a convertView built for the same view type, so the casts in the else branch
		// get the matching holder class.
		if (convertView == null) {
			switch (type) {
			case IMAGE:
				holderImage = new ViewHolderImage();
				convertView = getInflater().inflate(R.layout.item_space_item_image, null);
				holderImage.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				convertView.setTag(holderImage);
				break;
			case TEXT:
				holderText = new ViewHolderText();
				convertView = getInflater().inflate(R.layout.item_space_item_text, null);
				holderText.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
				holderText.ivLine = convertView.findViewById(R.id.ivLine);
				holderText.tvSpace = (TextView) convertView.findViewById(R.id.tvSpace);
				holderText.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
				convertView.setTag(holderText);
				break;
			case OTHER:
				holderOther = new ViewHolderOther();
				// The placeholder row has nothing to bind, so its holder has no fields and the
				// bind switch below has no case for it.
				convertView = getInflater().inflate(R.layout.item_space_item_other, null);
				convertView.setTag(holderOther);
				break;
			}
		} else {

			switch (type) {

			case IMAGE:
				holderImage = (ViewHolderImage) convertView.getTag();
				break;
			case TEXT:
				holderText = (ViewHolderText) convertView.getTag();
				break;
			case OTHER:
				holderOther = (ViewHolderOther) convertView.getTag();
				break;
			}
		}
		final SpaceItem item = getList().get(position);


		switch (type) {
		case IMAGE:
			// CENTER_INSIDE keeps the loading placeholder unstretched, and the finished callback
			// switches to FIT_XY once the real bitmap arrives.
			holderImage.ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The requested size is the view's current width and height, which are 0 on a row that
			// has not been laid out yet.
			ImageLoader2.loadRemote(item.url, holderImage.ivPic, new CacheWorker.Builder(holderImage.ivPic.getWidth(), holderImage.ivPic.getHeight()).setLoadingImage(R.drawable.case_default), new BaseLoadListener() {
				
				@Override
				public void onFinish(final ImageView imageView, final BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {
					// setImage posts a runnable that resizes and fills the view, and the runnable
					// posted next runs after it on the same handler, setting the scale type and
					// drawable again.
					setImage(imageView,drawable);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(imageView!=null){
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								imageView.setImageDrawable(drawable);
							}
						}
					});
				}
				@Override
				public void onError() {
					super.onError();
				}
			});
			holderImage.ivPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// indexOf gives -1 when this URL is not among the case's images.
					int index = caseDetail.getImages().indexOf(item.url);
					ImageActivity.showActivity(getContext(), caseDetail , index , caseDetail.getImages());
				}
			});
			break;
		case TEXT:
			holderText.tvSpace.setText(item.space);
			holderText.tvDescription.setText(item.description);
			// names and res are parallel lists, so the room name picks the icon at the same index.
			// A room name not in names shows no icon.
			int iconIndex = names.indexOf(item.space);
			if (iconIndex >= 0) {
				holderText.ivIcon.setImageResource(res.get(iconIndex));
			} else {
				holderText.ivIcon.setImageDrawable(null);
			}
			break;
		}
		return convertView;
	}

	/**
	 * A Handler built with no Looper binds to the looper of the thread that constructs the
	 * adapter, so posted runnables run on that thread.
	 */
	private Handler handler = new Handler();
	
	private void setImage(final ImageView imageView, final BitmapDrawable drawable) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// The view takes the screen width, and its height is scaled to keep the bitmap's
				// aspect ratio, using integer division. For example, an 800x600 bitmap on a
				// 1080-pixel-wide screen gives 600*1080/800 = 810, and a 1000x333 bitmap gives
				// 359640/1000 = 359 after truncation.
				int imageW = drawable.getMinimumWidth();
				int imageH = drawable.getMinimumHeight();

				int screenW =  getContext().getResources().getDisplayMetrics().widthPixels;
				
				int height = imageH*screenW / imageW;
				LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(screenW, height);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageDrawable(drawable);
			}
		});
	}


	static class ViewHolderImage {
		ImageView ivPic;
	}

	static class ViewHolderText {
		ImageView ivIcon;
		View ivLine;
		TextView tvSpace;
		TextView tvDescription;
	}

	static class ViewHolderOther {

	}

	/**
	 * Order matters: the entry at each index here pairs with the drawable at the same index in
	 * res, so both lists must stay the same length and be edited together.
	 */
	private static List<String> names = Arrays.asList(
			"客厅",
			"餐厅",
			"卧室",
			"厨房",
			"卫生间",
			"书房",
			"儿童房",
			"阳台",
			"玄关",
			"衣帽间"
			);
	private static List<Integer> res = Arrays.asList(
			R.drawable.icon_keting_yellow,
			R.drawable.icon_canting_yellow,
			R.drawable.icon_woshi_yellow,
			R.drawable.icon_chufang_yellow,
			R.drawable.icon_weishengjian_yellow,
			R.drawable.icon_shufang_yellow,
			R.drawable.icon_ertongfang_yellow,
			R.drawable.icon_yangtai_yellow,
			R.drawable.icon_xuanguan_yellow,
			R.drawable.icon_yimaojian_yellow
			);
}
