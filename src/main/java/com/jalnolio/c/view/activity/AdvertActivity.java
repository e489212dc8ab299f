package com.jalnolio.c.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AdvertManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.model.AdvertUnit;
import com.jalnolio.common.view.BaseActivity;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

public class AdvertActivity extends BaseActivity {

	private static final String TAG = AdvertActivity.class.getSimpleName();
	AdvertUnit				advert;

	View advertLayout;
	ValueAnimator animator;
	String advertLink;
	View skip;
	int time;

	ImageView				imgAdvert;
	TextView skipTime;

	public static void start(Context context) {

		Intent starter = new Intent(context, AdvertActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Looks up the advert for the selected city's code under a fixed key; both its link and
		// its image parameter must be non-empty for the screen to show.
		advert = AdvertManager.getInstance().getAdvert(LBSManager.getSelectedCity().cityCode,
				"chiefloading_qianggongzhang_static");
		if (advert == null || TextUtils.isEmpty(advert.link) || TextUtils.isEmpty(advert.param)) {
			// Finishes before setContentView, so no widgets, data or listeners are set up on this
			// path.
			finish();
		} else {
			setContentView(R.layout.activity_advert);
			initWidget();
			initData();
			initListener();
		}
	}

	@Override
	public void initWidget() {
		advertLayout = findViewById(R.id.advert_layout);
		skip = findViewById(R.id.skip_layout);
		skipTime = (TextView) findViewById(R.id.skip_time);
		imgAdvert = (ImageView) findViewById(R.id.img_advert);
	}

	@Override
	public void initData() {
		advertLink = advert.link;
		// The advert's param is loaded as a remote image into the advert view.
		ImageLoader2.loadRemote(advert.param, imgAdvert);
		showAdvertisement();
	}

	@Override
	public void initListener() {
		advertLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the advert opens its link in WebActivity and closes this
				// screen.
				WebActivity.start(AdvertActivity.this, "", advertLink);
				finish();
			}
		});
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling stops further countdown ticks before the screen closes.
				animator.cancel();
				finish();
			}
		});
	}

	private void showAdvertisement() {

		// Countdown length in seconds, falling back to 5 when the advert config gives no value.
		time = AdvertManager.getInstance().getIntegerFromAdvertJSON("chiefloading_playtime", 5);

		animator = ValueAnimator.ofInt(0, 1);
		animator.setDuration(1000);
		// Each one-second cycle is a tick; time + 1 repeats give time + 2 cycles, so with 5 the
		// screen stays about 7 seconds.
		animator.setRepeatCount(time + 1);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				skipTime.setText(time + "s");
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				// Post-decrement shows the old value, so with 5 the label reads 5s, 5s, 4s, 3s,
				// 2s, 1s, 0s before the end.
				skipTime.setText((time--) + "s");
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs when the countdown finishes, closing the screen without user action.
				AdvertActivity.this.finish();
			}
		});
		animator.start();
	}

	/**
	 * The empty body blocks the back key, so only skip, an advert tap or the countdown can close
	 * this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing for analytics uses the class name, started here and ended in onPause.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
