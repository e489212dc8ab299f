/*
 * Hosts the app's five bottom tabs and decides which fragment fills the homepage, second and
 * decoration tabs from a stored user type, the login state and later server updates. onCreate
 * reads the user type and guide flag from shared preferences, then initWidget sets up the tab host
 * and initData adds the tabs and installs a callback that logs analytics on each tab switch and
 * sends users without an account to login for the last tab. onResume may fetch the user state, and
 * its result swaps the second tab through replaceSecondTab. A static counter shared by all
 * instances clears App's running flag when the last one is destroyed.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.entity.UserState;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.ShareManager;
import com.jalnolio.c.qa.view.QAHomeFragment;
import com.jalnolio.c.view.TabHostV2;
import com.jalnolio.c.view.decoration.fragment.MyDecorationHasOrderFragment;
import com.jalnolio.c.view.decoration.fragment.MyDecorationNoOrderFragment;
import com.jalnolio.c.view.design.HouseDesignFragment;
import com.jalnolio.c.view.foreman.fragment.ForemanListFragment;
import com.jalnolio.c.view.fragment.DecorationNewsFragment;
import com.jalnolio.c.view.home.fragment.HomepageHasOwnerFragment;
import com.jalnolio.c.view.home.fragment.HomepageMeasureUserFragment;
import com.jalnolio.c.view.home.fragment.HomepageNoOwnerFragment;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.c.view.personal.fragment.PersonalCenterFragment;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.App;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TabActivity extends FragmentActivity {
	private static final String TAG = TabActivity.class.getSimpleName();

	/**
	 * Number of instances created and not yet destroyed; onCreate increments it and onDestroy
	 * decrements it.
	 */
	private static int sLiveCount;

	private TabHostV2 tabHost;

	/**
	 * The specs are kept after addTabs so the replace methods can swap the fragment behind an
	 * existing tab.
	 */
	private TabHost.TabSpec tabSpec0;
	private TabHost.TabSpec tabSpec1;
	private TabHost.TabSpec tabSpec2;
	private TabHost.TabSpec tabSpec3;
	private TabHost.TabSpec tabSpec4;
	private ImageView ivHomepageGuide;
	/**
	 * Kept with tvTabText1 so the second tab's label and icon can be changed after creation, as
	 * replaceSecondTab does.
	 */
	private View tabView1;
	private TextView tvTabText1;

	public boolean mHasOrder = true;

	private boolean mIsOwner = false;

	/**
	 * 首页的状态
	 */
	private int mHomepageUserType;

	/**
	 * 是否显示首页引导
	 */
	private boolean mIsShowGuide;

	/**
	 * -1 means no tab was requested, so the current tab stays as it is.
	 */
	private int index = -1;

	/**
	 * SINGLE_TOP with CLEAR_TOP clears the activities above an existing TabActivity and delivers
	 * this intent to onNewIntent instead of creating a new instance.
	 */
	public static void showActivity(Context aty, int index) {
		Intent it = new Intent(aty, TabActivity.class);
		it.putExtra("index", index);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aty.startActivity(it);
	}

	public static void showActivity(Context aty) {
		Intent it = new Intent(aty, TabActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aty.startActivity(it);
	}

	/**
	 * 此方法清理前面的activity，并启动TabActivity
	 */
	public static void startAtyToClear(Context aty, int index) {
		Intent it = new Intent(aty, TabActivity.class);
		it.putExtra("index", index);
		// Without SINGLE_TOP, under the standard launch mode CLEAR_TOP finishes the existing
		// instance and creates a new one, so onCreate runs and the tabs are rebuilt from the
		// stored preferences.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aty.startActivity(it);
	}

	/**
	 * 此方法清理前面的activity，并启动TabActivity
	 */
	public static void startAtyToClearSingle(Context aty, int index) {
		Intent it = new Intent(aty, TabActivity.class);
		it.putExtra("index", index);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aty.startActivity(it);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 跳转Tab的请求
		setIntent(intent);
		index = getIntent().getIntExtra("index", -1);
		if (index > -1) {
			tabHost.setCurrentTab(index);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Counted before any other work so the matching decrement in onDestroy balances it.
		sLiveCount++;
		App.setIsAppRun(true);
		// Both values must be read before initWidget and initData, which use mIsShowGuide and
		// mHomepageUserType; the guide defaults to shown when the key was never written.
		SharedPreferences sp = App.getContext().getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		mHomepageUserType = sp.getInt("homepage_user_type", 0);
		SharedPreferences homepageSp = App.getContext().getSharedPreferences("HomepageInfo", Context.MODE_PRIVATE);
		mIsShowGuide = homepageSp.getBoolean("is_homepage_guide", true);

		setContentView(R.layout.activity_tab);
		initWidget();
		initData();
	}

	public void initWidget() {
		tabHost = (TabHostV2) findViewById(android.R.id.tabhost);
		// The tab host must be set up here before initData adds any tab; R.id.flContent is the
		// container the tab fragments go into.
		tabHost.setup(this, getSupportFragmentManager(), R.id.flContent);
		tabHost.getTabWidget().setDividerDrawable(R.color.white);

		// 首页选显卡引导
		ivHomepageGuide = (ImageView) findViewById(R.id.ivHomepageGuide);
		if (mIsShowGuide) {
			ivHomepageGuide.setVisibility(View.VISIBLE);
		} else {
			ivHomepageGuide.setVisibility(View.GONE);
		}
		ivHomepageGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persisting false means the next onCreate reads it and keeps the guide hidden,
				// while this launch hides it at once.
				App.getContext().getSharedPreferences("HomepageInfo", MODE_PRIVATE).edit().putBoolean("is_homepage_guide", false).apply();
				ivHomepageGuide.setVisibility(View.GONE);
			}
		});

	}

	public void initData() {
		addTabs();
		// The requested tab is selected before setAllow is called, so this first selection happens
		// before the callback is registered.
		index = getIntent().getIntExtra("index", -1);
		if (index > -1) {
			tabHost.setCurrentTab(index);
		}
		tabHost.setAllow(new TabHostV2.Allow() {
			@Override
			public boolean allow(int tabId) {
				switch (tabId) {
					case 0:
						if (mHomepageUserType == Homepage.INT_USER_STATE_GENERAL) {
							if (AccountManager.hasLogin()) {
								MobclickAgent.onEvent(TabActivity.this, "000260001", "普通");
							} else {
								MobclickAgent.onEvent(TabActivity.this, "000260001", "未登录");
							}
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
							MobclickAgent.onEvent(TabActivity.this, "000260001", "合同");
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
							MobclickAgent.onEvent(TabActivity.this, "000260001", "测量");
						} else {
							LogUtil.e(TAG, "homepage user type : " + mHomepageUserType);
						}
						break;
					case 1:
						if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
							MobclickAgent.onEvent(TabActivity.this, "000260007", "");
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
							MobclickAgent.onEvent(TabActivity.this, "000260006", "");
						} else {
							MobclickAgent.onEvent(TabActivity.this, "000260002", "");
						}
						break;
					case 2:
						if (mHomepageUserType == Homepage.INT_USER_STATE_GENERAL) {
							if (AccountManager.hasLogin()) {
								MobclickAgent.onEvent(TabActivity.this, "000260003", "普通");
							} else {
								MobclickAgent.onEvent(TabActivity.this, "000260003", "未登录");
							}
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
							MobclickAgent.onEvent(TabActivity.this, "000260003", "合同");
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
							MobclickAgent.onEvent(TabActivity.this, "000260003", "测量");
						} else {
							LogUtil.e(TAG, "homepage user type : " + mHomepageUserType);
						}
						break;
					case 3:
						if (mHomepageUserType == Homepage.INT_USER_STATE_GENERAL) {
							if (AccountManager.hasLogin()) {
								MobclickAgent.onEvent(TabActivity.this, "000260004", "普通");
							} else {
								MobclickAgent.onEvent(TabActivity.this, "000260004", "未登录");
							}
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
							MobclickAgent.onEvent(TabActivity.this, "000260004", "合同");
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
							MobclickAgent.onEvent(TabActivity.this, "000260004", "测量");
						} else {
							LogUtil.e(TAG, "homepage user type : " + mHomepageUserType);
						}
						MobclickAgent.onEvent(TabActivity.this, "000260004", "");
						break;
					case 4:
						if (mHomepageUserType == Homepage.INT_USER_STATE_GENERAL) {
							if (AccountManager.hasLogin()) {
								MobclickAgent.onEvent(TabActivity.this, "000260005", "普通");
							} else {
								MobclickAgent.onEvent(TabActivity.this, "000260005", "未登录");
							}
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
							MobclickAgent.onEvent(TabActivity.this, "000260005", "合同");
						} else if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
							MobclickAgent.onEvent(TabActivity.this, "000260005", "测量");
						} else {
							LogUtil.e(TAG, "homepage user type : " + mHomepageUserType);
						}
						break;
				}

				// 个人中心需要先登录
				if (tabId == 4 && AccountManager.getInstance().getAccount() == null) {
					LoginActivity.start(TabActivity.this, tabId, "");
					return false;
				}
				return true;
			}
		});
	}

	public TabHostV2 getTabHost() {
		return tabHost;
	}

	/** The tab bar's height, 0 before it is laid out. */
	public int getTabHostHeight() {
		return tabHost.getTabWidget().getHeight();
	}

	/** A tab fragment that rebuilds its view on refresh. */
	public interface RefreshFragmentListener {
		void refresh();
	}

	private final ArrayList<RefreshFragmentListener> refreshListeners = new ArrayList<>();

	public void addListener(RefreshFragmentListener listener) {
		refreshListeners.add(listener);
	}

	public void goFragment(int index) {
		// 0 to 4 matches the five tabs added in addTabs; other values are ignored.
		if (index >= 0 && index <= 4) {
			tabHost.setCurrentTab(index);
		}
	}

	/**
	 * The spec tags "tab0" to "tab4" are the names that onActivityResult and onBackPressed pass to
	 * findFragmentByTag.
	 */
	private void addTabs() {
		tabSpec0 = tabHost.newTabSpec("tab0").setIndicator(getLayoutInflater().inflate(R.layout.view_tab0, null));

		tabView1 = getLayoutInflater().inflate(R.layout.view_tab1, null);
		tvTabText1 = (TextView) tabView1.findViewById(R.id.tabText);
		tabSpec1 = tabHost.newTabSpec("tab1").setIndicator(tabView1);

		tabSpec2 = tabHost.newTabSpec("tab2").setIndicator(getLayoutInflater().inflate(R.layout.view_tab2, null));

		// 我的装修
		tabSpec3 = tabHost.newTabSpec("tab3").setIndicator(getLayoutInflater().inflate(R.layout.view_tab3, null));

		// 个人中心
		tabSpec4 = tabHost.newTabSpec("tab4").setIndicator(getLayoutInflater().inflate(R.layout.view_tab4, null));

		// With an unrecognized user type only the error is logged and nothing is added for
		// tabSpec0.
		if (mHomepageUserType == Homepage.INT_USER_STATE_GENERAL) {
			tabHost.addTab(tabSpec0, HomepageNoOwnerFragment.class, null);
		} else if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
			tabHost.addTab(tabSpec0, HomepageHasOwnerFragment.class, null);
		} else if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
			tabHost.addTab(tabSpec0, HomepageMeasureUserFragment.class, null);
		} else {
			LogUtil.e(TAG, "homepage user type : " + mHomepageUserType);
		}

		// Unlike tab 0, the general type and any unrecognized type both end in the last branch,
		// which shows the foreman list.
		if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
			tvTabText1.setText("装修必读");
			tvTabText1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_tab2_3), null, null);
			tabHost.addTab(tabSpec1, DecorationNewsFragment.class, null);
		} else if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
			tvTabText1.setText("家居设计");
			tvTabText1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_tab2_1), null, null);
			tabHost.addTab(tabSpec1, HouseDesignFragment.class, null);
		} else {
			tvTabText1.setText("抢工长");
			tvTabText1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_tab2), null, null);
			tabHost.addTab(tabSpec1, ForemanListFragment.class, null);
		}
		tabHost.addTab(tabSpec2, QAHomeFragment.class, null);

		// The decoration tab starts from login state alone; replaceDecoration later switches it by
		// order state.
		if (AccountManager.hasLogin()) {
			tabHost.addTab(tabSpec3, MyDecorationHasOrderFragment.class, null);
		} else {
			tabHost.addTab(tabSpec3, MyDecorationNoOrderFragment.class, null);
		}
		tabHost.addTab(tabSpec4, PersonalCenterFragment.class, null);
	}

	/**
	 * Each replaceTab takes effect through the single commitReplace at the end.
	 */
	public void replaceHomepage(int state) {
		// The stored type is updated even when the state is unrecognized, so the tab-switch
		// analytics use it from now on; in that case no tab is replaced before commitReplace.
		mHomepageUserType = state;
		if (mHomepageUserType == Homepage.INT_USER_STATE_GENERAL) {
			tabHost.replaceTab(tabSpec0, HomepageNoOwnerFragment.class);
		} else if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
			tabHost.replaceTab(tabSpec0, HomepageHasOwnerFragment.class);
		} else if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
			tabHost.replaceTab(tabSpec0, HomepageMeasureUserFragment.class);
		} else {
			LogUtil.e(TAG, "homepage user type : " + mHomepageUserType);
		}
		tabHost.commitReplace();
	}

	/**
	 * Repeats the tab 1 choice from addTabs, updating the indicator text and icon together with
	 * the fragment so they stay consistent. It also overwrites mHomepageUserType, which the
	 * tab-switch callback reads, but tab 0 keeps its fragment.
	 */
	public void replaceSecondTab(int state) {
		mHomepageUserType = state;
		if (mHomepageUserType == Homepage.INT_USER_STATE_MEASURE || mHomepageUserType == Homepage.INT_USER_STATE_SIGN_PAY) {
			tvTabText1.setText("家居设计");
			tvTabText1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_tab2_1), null, null);
			tabHost.replaceTab(tabSpec1, HouseDesignFragment.class);
		} else if (mHomepageUserType == Homepage.INT_USER_STATE_CONTRACT) {
			tvTabText1.setText("装修必读");
			tvTabText1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_tab2_3), null, null);
			tabHost.replaceTab(tabSpec1, DecorationNewsFragment.class);
		} else {
			tvTabText1.setText("抢工长");
			tvTabText1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_tab2), null, null);
			tabHost.replaceTab(tabSpec1, ForemanListFragment.class);
		}
		tabHost.commitReplace();
	}


	/**
	 * Records the order state in the public mHasOrder before swapping the fragment behind tab 3.
	 */
	public void replaceDecoration(boolean hasOrder) {
		mHasOrder = hasOrder;
		if (hasOrder) {
			tabHost.replaceTab(tabSpec3, MyDecorationHasOrderFragment.class);
		} else {
			tabHost.replaceTab(tabSpec3, MyDecorationNoOrderFragment.class);
		}
		tabHost.commitReplace();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ShareManager receives every result; only request code 2000 is also forwarded, to the tab
		// 0 fragment when one exists.
		ShareManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2000) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment f = fm.findFragmentByTag("tab0");
			if (f != null) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the filter view is visible, back is handed to the fragment tagged "tab1" as a
		// ForemanListFragment so it can close the filter.
		if (findViewById(R.id.filterView).isShown()) {
			ForemanListFragment fm1 = (ForemanListFragment) getSupportFragmentManager().findFragmentByTag("tab1");
			fm1.onBack();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {// 获取回退栈的数目
			super.onBackPressed();
		} else {
			// At the bottom of the back stack back asks for confirmation, and only the OK button
			// finishes the activity.
			NiftyDialog.newInstance(this).withMessage(getString(R.string.confirm_exit_prompt)).withBtnOKText(getString(R.string.confirm)).withBtnCancelText(getString(R.string.cancel_btn)).withBtnOkClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).show();
			// Runs as soon as the dialog is shown, whether the user then confirms or cancels.
			CC.clearRefreshDurationRecords();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the last live instance clears App's running flag, so recreating the activity while
		// another instance exists keeps it set.
		if (--sLiveCount == 0) {
			App.setIsAppRun(false);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause are reported here to pair with the start and resume calls in
		// onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// The user state is fetched only when CC.allowRefreshNoTime returns true for this class.
		if (CC.allowRefreshNoTime(TabActivity.class)) {
			getUserState();
		}
	}

	/**
	 * Requests the state for the current ucode; on success the server's index_state is passed to
	 * replaceSecondTab, a null state or null user leaves the tabs unchanged, and errors and
	 * network failures are only logged.
	 */
	private void getUserState() {
		String mUCode = AccountManager.getInstance().getUcode();
		API.me().getState(mUCode).go(new Callback<UserState>() {
			@Override
			public void onFinish(UserState userState) {
				if (userState == null || userState.user == null) {
					return;
				}

				replaceSecondTab(userState.user.index_state);
			}

			@Override
			public void onError(int code, String message) {
				LogUtil.e(message);
			}

			@Override
			public void onNetworkError(boolean timeout) {
				LogUtil.e(timeout + "");
			}
		});
	}
}
