/*
 * Full-screen pager of remote pictures with a page counter and an optional title. Callers start it
 * through showActivity, which puts the URL list, the start position and an optional CaseDetail in
 * the intent. onCreate finds the views, then initData reads those extras, installs
 * SamplePagerAdapter and jumps to the start page, and last of all initListener hooks up the back
 * button and page changes. Each page is a PhotoView filled asynchronously, with load results
 * posted to the handler. The page title comes from getSpaceTitle, which matches the page URL
 * against the case's design and space images.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.model.CaseDetail;
import com.jalnolio.c.cases.model.SpaceInfo;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.HackyViewPager;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageActivity extends BaseActivity {

	private HackyViewPager mViewPager;
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvNum;
	private TextView tvCount;

	private ArrayList<String> urls;
	private int position;
	private Handler handler;
	private CaseDetail caseDetail;

	/**
	 * Stores the list as an extra that initData reads back with getStringArrayListExtra; a null
	 * caseDetail leaves every page without a title.
	 */
	public static void showActivity(Context aty, CaseDetail caseDetail, int position, ArrayList<String> urls) {
		Intent it = new Intent(aty, ImageActivity.class);
		it.putExtra("urls", urls);
		it.putExtra("caseDetail", caseDetail);
		it.putExtra("position", position);
		aty.startActivity(it);
	}

	/**
	 * Pictures with no case: the pages have no title.
	 */
	public static void showActivity(Context aty, int position, List<String> urls) {
		// Copies the list into an ArrayList so it fits the other overload. A null list stays null,
		// and initData then uses an empty list.
		showActivity(aty, null, position, urls == null ? null : new ArrayList<String>(urls));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);
		initWidget();
		// initData must run after initWidget, because it uses mViewPager and the text views found
		// there.
		initData();
		initListener();
	}

	@Override
	public void initWidget() {
		mViewPager = (HackyViewPager) findViewById(R.id.viewer);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvCount = (TextView) findViewById(R.id.tvCount);
	}

	@Override
	public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selected) {
				// The counter is 1-based, so page index 2 of 5 reads "3" and "/5".
				tvNum.setText((selected + 1) + "");
				tvCount.setText("/" + urls.size());
				tvTitle.setText(getSpaceTitle(selected));
			}

			@Override
			public void onPageScrolled(int scrolledPosition, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void initData() {
		handler = new Handler();
		urls = getIntent().getStringArrayListExtra("urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		position = getIntent().getIntExtra("position", 0);
		caseDetail = (CaseDetail) getIntent().getSerializableExtra("caseDetail");
		mViewPager.setAdapter(new SamplePagerAdapter());
		// The page-change listener is not registered yet at this point, so the counter and title
		// for the start page are set directly below.
		mViewPager.setCurrentItem(position);
		tvNum.setText((position + 1) + "");
		tvCount.setText("/" + urls.size());

		tvTitle.setText(getSpaceTitle(position));
	}

	/**
	 * Returns "" when there is no case or no match. A design-image match gives the case name, but
	 * the space loop runs afterwards and overrides it. Because break leaves only the inner loop,
	 * the last space that lists the URL wins. When a case is set, pos must be a valid index into
	 * urls.
	 */
	public String getSpaceTitle(int pos) {
		String title = "";
		if (caseDetail == null) {
			return title;
		}
		String urlStr = urls.get(pos);
		if (caseDetail.design_images != null) {// 效果图加上标题
			for (String img : caseDetail.design_images) {
				if (urlStr.equals(img)) {
					title = caseDetail.name;
					break;
				}
			}
		}
		if (caseDetail.spaceInfo != null) {// 空间加上标题
			for (SpaceInfo spaceInfo : caseDetail.spaceInfo) {
				if (null == spaceInfo || spaceInfo.images == null) {
					continue;
				}
				for (String img : spaceInfo.images) {
					if (urlStr.equals(img)) {
						title = spaceInfo.space;
						break;
					}
				}
			}
		}
		return title;
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return null == urls ? 0 : urls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page is a new view, and destroyItem removes it again, so isViewFromObject can
			// use the view itself as the page key.
			final PhotoView iv = new PhotoView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// The view has not been laid out yet, so the width and height passed here are zero.
			// load_pic is shown with CENTER_INSIDE until the result arrives.
			ImageLoader2.loadRemote(urls.get(position), iv,
					new CacheWorker.Builder(iv.getWidth(), iv.getHeight()).setLoadingImage(R.drawable.load_pic),
					new BaseLoadListener() {
						@Override
						public void onFinish(ImageView imageView, final BitmapDrawable bDrawable,
								CacheWorker.Builder cacheParams, int isCached) {

							// Posting runs the view changes on the handler's thread, the one
							// initData ran on. A loaded picture switches to FIT_CENTER, while an
							// error shows load_error with CENTER_INSIDE.
							handler.post(new Runnable() {

								@Override
								public void run() {
									iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
									iv.setImageDrawable(bDrawable);
								}
							});

						}

						@Override
						public void onError() {
							handler.post(new Runnable() {

								@Override
								public void run() {
									iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									iv.setImageResource(R.drawable.load_error);
								}
							});

						}
					});

			// Now just add PhotoView to ViewPager and return it
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
