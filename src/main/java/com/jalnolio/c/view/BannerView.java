/*
 * Shows a looping, auto-advancing image carousel of banners with a page indicator. A ViewPager
 * adapter reports an effectively endless page count and maps each position onto the banner list by
 * modulo. initBanner replaces the list, installs a fresh adapter, jumps to page 100 and starts a
 * MyTimer thread that posts a one-page advance to the main looper every five seconds. With one
 * banner or none, any timer is stopped and the indicator hidden. Taps record analytics events
 * chosen from the host fragment tag and the stored user type, then open the banner link.
 */
package com.jalnolio.c.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.model.HomepageInfo;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.CirclePageIndicatorV2;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BannerView extends LinearLayout {
	/**
	 * Filled only by initBanner; the adapter and click handlers read it at the time they run.
	 */
	ArrayList<HomepageInfo.Banner> banners = new ArrayList<HomepageInfo.Banner>();
	private ViewPager loopPager;
	private CirclePageIndicatorV2 indicator;
	private String mFromTag;

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated without a parent, so the XML root's layout attributes are not applied; the tree
		// is then added as a child of this layout.
		View myView = LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		loopPager = (ViewPager) myView.findViewById(R.id.loopPager);
		indicator = (CirclePageIndicatorV2) myView.findViewById(R.id.indicator);
		addView(myView);
	}

	public class LoopPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A huge page count lets the user keep swiping forward; instantiateItem wraps each
			// position back onto the real banners.
			return Integer.MAX_VALUE;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			ImageView view;
			// With no banners a blank ImageView is returned and is not added to the container.
			if (banners.size() < 1) {
				view = new ImageView(getContext());
			} else {
				// For example, with 3 banners position 100 gives index 1 and position 102 gives
				// index 0.
				int index = position % banners.size();
				HomepageInfo.Banner banner = banners.get(index);
				view = getImageView(banner, index);
				if (view.getParent() != container) {
					container.addView(view);
				}
			}
			return view;
		}
	}

	private ImageView getImageView(final HomepageInfo.Banner banner, final int index) {
		ImageView view = new ImageView(getContext());
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setTag(banner.picUrl);
		ImageLoader2.loadRemote(banner.picUrl, view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event id depends on which homepage fragment tag was passed to
				// initBanner; an empty or unknown tag logs nothing.
				if (!TextUtils.isEmpty(mFromTag)) {
					if (mFromTag.equals(HomepageNoOwnerFragment.TAG)) {
						MobclickAgent.onEvent(getContext(), "100260005");
					} else if (mFromTag.equals(HomepageMeasureUserFragment.TAG)) {
						MobclickAgent.onEvent(getContext(), "200260005");
					} else if (mFromTag.equals(HomepageHasOwnerFragment.TAG)) {
						MobclickAgent.onEvent(getContext(), "300260005");
					}
				}
				if (!TextUtils.isEmpty(banner.link)) {
					WebActivity.start(getContext(), "", banner.link);
				}
				// The user type comes from the "AccountInfo" preferences, defaulting to 0. General
				// and contract users log nothing, measure users log an event carrying the banner
				// index, and any other value is written to the error log.
				SharedPreferences shared = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
				int mState = shared.getInt("homepage_user_type", 0);
				if (mState == Homepage.INT_USER_STATE_GENERAL || mState == Homepage.INT_USER_STATE_CONTRACT) {

				} else if (mState == Homepage.INT_USER_STATE_MEASURE) {
					MobclickAgent.onEvent(getContext(), "300240005", String.valueOf(index));
				} else {
					LogUtil.e("BannerView", "the user type is not exist; state = " + mState);
				}
			}
		});
		return view;
	}

	public void initBanner(ArrayList<HomepageInfo.Banner> data, String tag) {
		banners.clear();
		banners.addAll(data);
		mFromTag = tag;
		// Only more than one banner gets paging, the indicator and auto-scrolling.
		if (banners.size() > 1) {
			LoopPagerAdapter loopAdapter = new LoopPagerAdapter();
			loopPager.setAdapter(loopAdapter);
			indicator.setViewPager(loopPager, banners.size());
			indicator.setVisibility(VISIBLE);
			indicator.requestLayout();
			// Starting at page 100 leaves room to swipe backwards; with 3 banners it shows banner
			// 1 (100 % 3).
			loopPager.setCurrentItem(100);
			// The old thread is flagged to stop before it is replaced, so two timers do not both
			// advance the pager.
			if (myTimer != null) {
				myTimer.stop = true;
			}
			myTimer = new MyTimer();
			myTimer.start();
		} else {
			stopFlip();
			indicator.setVisibility(GONE);
		}
	}

	/**
	 * The current auto-scroll thread; null until scrolling first starts, and replaced rather than
	 * restarted after a stop.
	 */
	MyTimer myTimer; // 自动滚动

	public void stopFlip() {
		if (myTimer != null) {
			myTimer.stop = true;
		}
	}

	public void startFlip() {
		// A list of zero or one banners never starts a timer.
		if (banners == null || banners.size() <= 1) {
			return;
		}
		if (myTimer != null) {
			myTimer.stop = true;
		}

		myTimer = new MyTimer();
		myTimer.start();
	}

	/**
	 * Delay in milliseconds between automatic page advances.
	 */
	private long scrollTimeOffset = 5000;

	/**
	 * Sleeps for scrollTimeOffset, then posts the page advance to the main thread, because the
	 * ViewPager may only be changed there. It ends once stop is set.
	 */
	class MyTimer extends Thread {
		boolean stop = false;
		Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void run() {
			while (!stop) {
				SystemClock.sleep(scrollTimeOffset);
				// Checked again after the sleep so that a stop requested during the wait skips the
				// final post.
				if (stop) {
					break;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked once more on the main thread because stop may be set after the
						// post was queued.
						if (!stop) {
							loopPager.setCurrentItem(loopPager.getCurrentItem() + 1);
						}
					}
				});
			}
		}
	}

}
