/*
 * Shows a success screen with a swipeable pager of recommended foremen, a row of indicator dots,
 * and buttons that route back into TabActivity. Every onResume resets the cart count and calls
 * populateData, which fetches recommendations for the selected city. When that list is non-empty,
 * populateData installs a new ForemanAdapter and rebuilds the dots. Page changes only recolour the
 * existing dots through setPoint. The isNewUser extra set by showActivity decides whether the tips
 * block is shown.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChiefBox;
import com.jalnolio.c.entity.ChiefInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.view.CartView;
import com.jalnolio.c.view.fragment.ForemanRecommendFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OrderSuccessActivity extends BaseActivity{
	private static final String TAG = OrderSuccessActivity.class.getSimpleName();
	private NiftyProgressBar mProgressbar;
	private LinearLayout llPointer;
	private FrameLayout llContainer;
	private ViewPager viewpager;
	private Button btnLookOrder,btnContinue;
	private LinearLayout llTips;
	public static void showActivity(Context aty,boolean isNewUser){
		Intent it = new Intent(aty, OrderSuccessActivity.class);
		it.putExtra("isNewUser", isNewUser);
		aty.startActivity(it);
		
	}
	private CartView cvCart;
	private ImageView ivCartRedBall;
	/**
	 * Null until the first non-empty reply; it is assigned before the adapter that reads it, so
	 * page callbacks run only once it is set.
	 */
	private List<ChiefInfo> chiefInfos = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		initWidget();
		initData();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Shows the locally known count at once; populateData replaces it with the server's
		// cart_num when the reply arrives.
		cvCart.initCartNum(CartManager.getInstance().getCartNum());
		populateData();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Back leads to tab 0 of TabActivity instead of the previous screen.
	 */
	@Override
	public void onBackPressed() {
		TabActivity.showActivity(this, 0);
		finish();
	}
	
	@Override
	public void initWidget() {
		mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.progress_bar_loading_text));
		llContainer = (FrameLayout) findViewById(R.id.llContainer);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		btnLookOrder = (Button) findViewById(R.id.btnLookOrder);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		
		llTips = (LinearLayout)findViewById(R.id.llTips);
		llPointer = (LinearLayout) findViewById(R.id.llPointer);
		
		// Keeps up to five pages on each side of the current one alive.
		viewpager.setOffscreenPageLimit(5);
		// Converts a 10 dp gap between pages to pixels; for example, density 2.0 gives 20 px.
		int pageMargin = (int) (10 * this.getResources().getDisplayMetrics().density);
		viewpager.setPageMargin(pageMargin);
		cvCart = (CartView)findViewById(R.id.cvCart);
		ivCartRedBall = (ImageView)findViewById(R.id.ivCartRedBall);
	}

	@Override
	public void initData() {
		// Shown only on creation; populateData calls from later resumes reload without it.
		mProgressbar.show();
		
		boolean isNewUser = getIntent().getBooleanExtra("isNewUser", false);
		if(isNewUser){
			llTips.setVisibility(View.VISIBLE);
		}else{
			llTips.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void initListener() {
		// Touches anywhere in the container are passed to the pager, so swipes outside the pager's
		// own bounds still turn pages.
		llContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewpager.dispatchTouchEvent(event);
			}
		});
		
		btnLookOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
				// Stores a per-user flag, keyed with the account's userid, before opening tab 3.
				sp.edit().putBoolean("decoration_is_check_apply"+AccountManager.getInstance().getAccount().userid, true).commit();
				TabActivity.startAtyToClearSingle(OrderSuccessActivity.this, 3);
				finish();
			}
		});
		btnContinue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TabActivity.startAtyToClearSingle(OrderSuccessActivity.this, 1);
				finish();
			}
		});
		
		viewpager.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// The modulo keeps the index within the dot count; since the adapter's count
				// equals the list size, it leaves the page unchanged (page 2 of 4 stays 2).
				setPoint(page % chiefInfos.size());
			}
			
			@Override
			public void onPageScrolled(int page, float ratio, int pixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void populateData(){
		String token = CC.getDeviceToken();
		// An empty city code falls back to a fixed default code.
		String cityCode = LBSManager.getSelectedCity().cityCode;
		if(TextUtils.isEmpty(cityCode)){
			cityCode = "010";
		}
		
		API.me().getRecommendChief("",cityCode,token).go(new Callback<ChiefBox>() {

			@Override
			public void onFinish(ChiefBox chiefBox) {
				if (mProgressbar != null) {
					mProgressbar.cancel(); // 关闭进度条
				}
				
				if(chiefBox != null){
					cvCart.initCartNum(chiefBox.cart_num);
					List<ChiefInfo> list = chiefBox.chief_list;
					// A missing or empty list keeps whatever adapter and dots were already shown.
					if(list != null && list.size() > 0){
						chiefInfos = list;
						// A fresh adapter on each load replaces the pages from the previous one.
						viewpager.setAdapter(new ForemanAdapter(getSupportFragmentManager(),chiefInfos));
						setPointerView(chiefInfos.size(), 0);
					}
				}
			}

			@Override
			public void onError(int error, String errorMessage) {
				if (mProgressbar != null) {
					mProgressbar.dismiss();
				}
				if (!TextUtils.isEmpty(errorMessage)) {
					ToastUtil.showLongToast(OrderSuccessActivity.this, errorMessage);
				}
			}

			@Override
			public void onNetworkError(boolean noNetwork) {
				if (mProgressbar != null) {
					mProgressbar.dismiss();
				}
				ToastUtil.showError(noNetwork);
			}
		});
	}
	
	/**
	 * Rebuilds length dots with pointIndex highlighted; the margins are raw pixels, not dp.
	 */
	private void setPointerView(int length, int pointIndex) {
		llPointer.removeAllViews();
		for (int i = 0; i < length; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 6, 10, 6);
			if (i == pointIndex) {
				iv.setImageResource(R.drawable.ic_point_current);
			} else {
				iv.setImageResource(R.drawable.ic_point_other);
			}
			llPointer.addView(iv, layoutParams);
		}
	}

	/**
	 * Recolours the existing dots in place; an index at or past the child count leaves all of them
	 * unhighlighted.
	 */
	private void setPoint(int pointIndex) {
		if (llPointer.getChildCount() > 0) {
			for (int i = 0; i < llPointer.getChildCount(); i++) {
				ImageView iv = (ImageView) llPointer.getChildAt(i);
				if (i == pointIndex) {
					iv.setImageResource(R.drawable.ic_point_current);
				} else {
					iv.setImageResource(R.drawable.ic_point_other);
				}
			}
		}
	}


	/**
	 * Serves one ForemanRecommendFragment per list entry; as a state adapter it may destroy
	 * fragments outside the offscreen limit and recreate them from the list.
	 */
	class ForemanAdapter extends FragmentStatePagerAdapter{
		private List<ChiefInfo> infos;
		
		public ForemanAdapter(FragmentManager fm,List<ChiefInfo> chiefInfos) {
			super(fm);
			infos = chiefInfos;
		}

		@Override
		public Fragment getItem(int position) {

			if(infos == null){
				return null;
			}else{
				// The position is wrapped by the list size, so getItem also accepts positions past
				// the end.
				int current = position % infos.size();
				return ForemanRecommendFragment.newInstance(infos.get(current));
			}
		}

		@Override
		public int getCount() {
			// Zero without a list, otherwise the list size; the single-entry branch also yields 1,
			// which is that size.
			return (infos == null) ? 0 : (infos.size() == 1) ? 1 : infos.size();
		}
		
	}
	
}
