/*
 * Settings screen for the signed-in user: it shows the installed version, checks the server for a
 * newer build, clears image caches, opens the about page, logs out or requests account removal,
 * and hides a two-button switch between test and production servers. onCreate sets it up in a
 * fixed order: initWidget finds the views and fills the version label, initListener attaches click
 * handlers to those views, and initData creates the image loader and paints the hidden buttons.
 * The handlers and checkSecret rely on fields set by the earlier steps. Upgrade data fetched by
 * the version-check handler is stored in fields that handleUpgrade later reads.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.AccountRemoveEntity;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.manager.SystemInfoManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.common.Config;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.CameraUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class SystemSettingActivity extends BaseActivity {

	private static final String TAG = SystemSettingActivity.class.getSimpleName();
	/**
	 * Target sequence for checkSecret; it is compared only once exactly eight presses have been
	 * collected.
	 */
	private static final String BOOM = "ABABAABB";
	public static void start(Context context) {
		Intent starter = new Intent(context, SystemSettingActivity.class);
		context.startActivity(starter);
	}

	/** Opens the dialer on tel, or on 4000000000 when tel is empty. */
	public static void call(String tel) {
		// The first attempt puts the number in both the constructor and setData. Any exception
		// falls through to a second attempt that sets it only through setData, and a failure there
		// is swallowed with no message. FLAG_ACTIVITY_NEW_TASK is needed because the application
		// context, not an Activity, starts the dialer.
		try {
			Intent intent = null;
			if (CameraUtil.isIntentAvailable(App.getContext(), Intent.ACTION_DIAL)) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (TextUtils.isEmpty(tel) ? "4000000000" : tel)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse("tel:" + (TextUtils.isEmpty(tel) ? "4000000000" : tel)));
				App.getContext().startActivity(intent);
			} else
				ToastUtil.showLongToast(App.getContext(), "此设备不支持");
		} catch (Exception e) {
			try {
				Intent intent = null;
				if (CameraUtil.isIntentAvailable(App.getContext(), Intent.ACTION_DIAL)) {
					intent = new Intent(Intent.ACTION_DIAL);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse("tel:" + (TextUtils.isEmpty(tel) ? "4000000000" : tel)));
					App.getContext().startActivity(intent);
				} else
					ToastUtil.showLongToast(App.getContext(), "此设备不支持");
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		// Order matters: initListener and initData use the views that initWidget looks up, so
		// swapping these calls would hit null fields.
		initWidget();
		initListener();
		initData();
	}

	private ImageView mGoback;
	private RelativeLayout mCheckVersion, mClearImageCache, mContactUs;
	private TextView mContactUsNum;
	private Button mExitBtn;
	private TextView mCancelBtn;
	private Button btnA, btnB;

	@Override
	public void initWidget() {
		mGoback = (ImageView) findViewById(R.id.ivBack);
		mCheckVersion = (RelativeLayout) findViewById(R.id.rl_check_version);
		mClearImageCache = (RelativeLayout) findViewById(R.id.rl_clear_image_cache);
		mContactUs = (RelativeLayout) findViewById(R.id.rl_contact_us);
		mContactUsNum = (TextView) findViewById(R.id.tv_contact_us);
		mExitBtn = (Button) findViewById(R.id.btn_exit);
		mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
		btnA = (Button) findViewById(R.id.btnA);
		btnB= (Button) findViewById(R.id.btnB);

		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, version stays empty and the label reads just "v".
		String version = "";
		if (null != packInfo) {
			version = packInfo.versionName;
		}
		TextView textView = (TextView) findViewById(R.id.textView9);
		textView.setText("v"+version);
	}
	
	@Override
	public void initListener() {
		btnA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkSecret("A");
			}
		});
		btnB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkSecret("B");
			}
		});

		mGoback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCheckVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isChecking blocks repeat taps while a request is in flight. Every callback path
				// resets it and closes the progress bar; without that the row would stay
				// unresponsive.
				if (!isChecking) {
					mProgressBar = NiftyProgressBar.newInstance(SystemSettingActivity.this).withMessage("正在检查版本更新");
					mProgressBar.show();
					isChecking = true;
					SystemInfoManager.getInstance().requestSystemInfo(0, new SimpleListener<Bundle>() {
						@Override
						public void onFinish(Bundle bundle) {
							// A bundle without current_ver yields 0, which takes the no-update
							// branch. Example: server 12 against installed 11 stores the URL,
							// title and text and opens handleUpgrade; 11 against 11 shows the
							// no-new-version toast.
							productVersionCode = bundle.getInt("current_ver");
							if (productVersionCode > App.getVersionCode()) {
								apkUrl = bundle.getString("download_url");
								title = bundle.getString("title");
								descriptions = bundle.getString("descriptions");

								isChecking = false;
								mProgressBar.cancel();
								mProgressBar.dismiss();
								handleUpgrade();
							} else {
								isChecking = false;
								mProgressBar.cancel();
								mProgressBar.dismiss();
								ToastUtil.showLongToast(SystemSettingActivity.this, getString(R.string.pc_no_new_version_prompt));
							}
						}
						@Override
						public void onError(String message) {
							mProgressBar.cancel();
							mProgressBar.dismiss();
							isChecking = false;
							ToastUtil.showLongToast(SystemSettingActivity.this, message);
						}
					});
				}

			}
		});

		mClearImageCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageLoader.cleanMemoryCache();
				int result = ImageLoader2.cleanDiskCache();
				// The success text appears only when cleanDiskCache reports more than zero. An
				// already empty disk cache gets the nothing-to-clean prompt even though the memory
				// cache was cleared.
				ToastUtil.showLongToast(getApplicationContext(), result > 0 ? getString(R.string.pc_clean_image_cache_success_prompt) : getString(R.string.pc_no_image_cache_clean_prompt));
			}
		});

		mExitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NiftyDialog.newInstance(SystemSettingActivity.this).withMessage("确定要退出当前帐号吗？").withBtnOKText("退出").withBtnCancelText("取消").withBtnOkClick(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logout runs off the UI thread in ExitAsyncTask; navigation happens in
						// its onPostExecute.
						new ExitAsyncTask().execute();
					}
				}).show();
			}

		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NiftyDialog.newInstance(SystemSettingActivity.this).withTitleGone().withMessageGone().withCustomView(R.layout.dialog_custom_cancel_account_view, SystemSettingActivity.this).withBtnOkClick(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeAccount();
					}
				}).show();
			}
		});

		mContactUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String aboutUs = Config.WEB_SERVER_IP + "StaticPages/aboutUs";
				// The test-server flag, toggled by checkSecret, swaps the about page for a fixed
				// test address.
				if(Config.test_server){
					aboutUs = "http://testmobile.example/StaticPages/aboutUs";
				}
				WebActivity.start(SystemSettingActivity.this, "关于我们", aboutUs);
			}
		});
	}

	private void removeAccount() {
		// No user id means nothing to remove, so the method returns before showing any progress
		// bar or sending a request. Each of the three callbacks dismisses the bar shown here.
		if(TextUtils.isEmpty(AccountManager.getInstance().getAccount().userid)) {
			return;
		}
		showBar();
		API.me().cancelaccount(CC.getUCode()).go(new Callback<AccountRemoveEntity>() {
			@Override
			public void onFinish(AccountRemoveEntity accountRemoveEntity) {
				dismissBar();
				show(accountRemoveEntity);
			}
			@Override
			public void onError(int code, String message) {
				dismissBar();
				ToastUtil.show(message);
			}
			@Override
			public void onNetworkError(boolean timeout) {
				dismissBar();
				ToastUtil.showError(timeout);
			}
		});
	}

	private void show(AccountRemoveEntity accountRemoveEntity){
		// Codes 1 and 0 both show the server message in a single-button dialog; any other code
		// shows nothing.
		if(accountRemoveEntity.code==1){
			NiftyDialog.newInstance(this).withMessageNoTitle(accountRemoveEntity.message).withCancelGone().show();
		}else if(accountRemoveEntity.code==0){
			NiftyDialog.newInstance(this).withMessageNoTitle(accountRemoveEntity.message).withCancelGone().show();
		}
	}
	/**
	 * Reads apkUrl, title and descriptions set by the version-check handler, so it must run after
	 * they are filled. The OK button hands the URL to whatever app handles ACTION_VIEW. A bad URL
	 * or a missing handler is caught and logged, as is a failure to show the dialog.
	 */
	protected void handleUpgrade() {
		NiftyDialog niftyDialog = NiftyDialog.newInstance(this).withTitle(title).withBtnOKText("更新").withBtnOkClick(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri downloadUri = Uri.parse(apkUrl);
					Intent i = new Intent(Intent.ACTION_VIEW, downloadUri);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).withBtnCancelText("取消").withMessage(descriptions);
		try {
			niftyDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Handler mHandler = new Handler();
	private NiftyProgressBar mProgressBar;
	private boolean isChecking;
	private String apkUrl;
	private int productVersionCode = 0;
	private String title;
	private String descriptions;

	public void showWaitDialog() {
		mProgressBar = NiftyProgressBar.newInstance(this).withMessage("正在更新...");
		mProgressBar.show();
	}

	private ImageLoader2 imageLoader;
	private String tel;

	@Override
	public void initData() {
		imageLoader = ImageLoader2.init(getApplicationContext());
		// An empty string adds no press; the call only paints btnA and btnB to match the current
		// server flag.
		checkSecret("");
	}

	private String secret = "";
	// Collects A/B presses; a matching 8-press sequence toggles the test server
	private void checkSecret(String s){
		// The buffer clears only on reaching eight characters, so after a wrong press the user
		// must finish all eight before starting over. Example: A,B,A,B,A,A,B,B equals BOOM and
		// toggles the flag, while A,A,A,A,A,A,A,A shows the error toast. The new flag is written
		// to Config and passed to AccountManager.
		secret+=s;
		if(secret.length()==8){
			if(secret.equals(BOOM)){
				Config.test_server = !Config.test_server;
				AccountManager.getInstance().setTestServer(Config.test_server);
				if (Config.test_server) {
					ToastUtil.show("已切换到《测试》服务器");
				}else{
					ToastUtil.show("已切换到《正式》服务器");
				}
			}else{
				ToastUtil.show("连招输入错误");
			}
			secret="";
		}
		// Runs on every press, not only at eight. In test mode the buttons are visible and
		// labelled; in production they get the blank background and no text.
		if (Config.test_server) {
			btnA.setBackgroundResource(R.drawable.shape_boom_black);
			btnB.setBackgroundResource(R.drawable.shape_boom_black);
			btnA.setText("A");
			btnB.setText("B");
		}else{
			btnA.setBackgroundResource(R.drawable.shape_boom_non);
			btnB.setBackgroundResource(R.drawable.shape_boom_non);
			btnA.setText("");
			btnB.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause so the analytics page time covers only the span this
		// screen is in the foreground.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * doInBackground logs out on a worker thread. onPostExecute then runs on the UI thread to open
	 * TabActivity at tab 0 and clear the collection user id.
	 */
	private class ExitAsyncTask extends AsyncTask<Void, Integer, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			AccountManager.getInstance().logout();
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			TabActivity.startAtyToClear(SystemSettingActivity.this, 0);
			CYIO.setUid("");
		}
	}
}
