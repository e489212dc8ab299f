/*
 * Login screen that checks the entered account name, password and a four-character captcha, then
 * calls AccountManager.login; on success it saves the name, opens TabActivity and closes itself.
 * The captcha image is fetched from a server URL carrying the device IMEI and downloaded to a
 * cache file named by the URL's MD5. The download callback decodes that file and passes the Bitmap
 * through mHandler, which shows it and deletes the file. onCreate runs initWidget, initListener,
 * then initData, so the listeners exist before the first captcha load and before the saved account
 * name is filled in.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.model.Account;
import com.jalnolio.common.view.AutoResizeLayout;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.FileUtil;
import com.jalnolio.hive.util.MD5Util;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.HttpUtil;
import com.talmevan.ImageLoader2;

import java.io.File;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

	private AutoResizeLayout mLayoutMain;//最外层layout

	private TextView mRegist;
	private AutoCompleteTextView mUserName;
	private EditText mPassword;
	private EditText mCaptcha;
	private Button mLogin;
	private ImageView mCaptchaImg; //验证图片
	private ScrollView mLoginLayout;
	private String mCaptchaUrl;
	private Bitmap mCapthchaBitmap;
	private File mCapthchaFile;
	private String lastAccountName;

	private NiftyProgressBar mProgressbar;
	/**
	 * Tab to open in TabActivity after login, read from the "tabIndex" extra; it is -1 when the
	 * caller used the one-argument showActivity, and login then opens TabActivity without a tab.
	 */
	private int tabIndex;

	public static void showActivity(Context aty) {
		Intent it = new Intent(aty, LoginActivity.class);
		aty.startActivity(it);
	}

	/**
	 * The tab index travels as an extra so initData can keep it for the TabActivity call after a
	 * successful login.
	 */
	public static void showActivity(Context aty, int tabIndex) {
		Intent it = new Intent(aty, LoginActivity.class);
		it.putExtra("tabIndex", tabIndex);
		aty.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initWidget();
		initListener();
		initData();
	}

	@Override
	public void initWidget() {
		mRegist = (TextView) findViewById(R.id.tv_title_register);
		mUserName = (AutoCompleteTextView) findViewById(R.id.tv_account_name);
		mPassword = (EditText) findViewById(R.id.et_account_pwd);
		mCaptcha = (EditText) findViewById(R.id.edit_captcha);
		mLogin = (Button) findViewById(R.id.btn_login);
		mCaptchaImg = (ImageView) findViewById(R.id.img_captcha);
		mLoginLayout = (ScrollView) findViewById(R.id.login);
		mLayoutMain = (AutoResizeLayout) findViewById(R.id.layout_out);
		mProgressbar = NiftyProgressBar.newInstance(this).withMessage(
				"正在登录...");
	}

	@Override
	public void initListener() {
		findViewById(R.id.tv_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When AndroidUtil.checkClick reports true, the click is dropped and
				// RegisterActivity is not opened.
				if(AndroidUtil.checkClick(v)){
					return;
				}
				RegisterActivity.showActivity(LoginActivity.this);
			}
		});
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// userName is final because the login callback saves it with setMobile; all three
				// inputs are trimmed, so a field holding only spaces counts as empty.
				final String userName = mUserName.getText().toString().trim();
				String password = mPassword.getText().toString().trim();
				String captcha = mCaptcha.getText().toString().trim();
				// The checks run in order and stop at the first failure with a toast: empty name,
				// empty password, empty captcha, a captcha that is not exactly four characters
				// (for example "ab1" or "ab123"), then no network; the progress bar is shown and
				// the request sent only when every check passes.
				if (TextUtils.isEmpty(userName)) {
					ToastUtil.showLongToast(LoginActivity.this,
							R.string.input_user_name);
					return;
				}
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showLongToast(LoginActivity.this,
							R.string.input_password);
					return;
				}
				if (TextUtils.isEmpty(captcha)) {
					ToastUtil.showLongToast(LoginActivity.this,
							R.string.input_captcha);
					return;
				}
				if (captcha.length() != 4) {
					ToastUtil.showLongToast(LoginActivity.this,
							R.string.captcha_incorrect);
					return;
				}
				if (!HttpUtil.isNetworkConnected(getApplicationContext())) {
					ToastUtil.showLongToast(LoginActivity.this,
							R.string.check_network_error);
					return;
				}

				// Both callbacks dismiss the progress bar, so it stays up only while the login
				// request is outstanding.
				mProgressbar.show();
				AccountManager.getInstance().login(userName, password, captcha, new SimpleListener<Account>(){

					@Override
					public void onFinish(Account t) {
						mProgressbar.dismiss();
						// Saving the entered name lets initData fill it in the next time this
						// screen opens.
						AccountManager.getInstance().setMobile(userName);
						// -1 is the default initData uses when no tab was passed.
						if(tabIndex != -1){
							TabActivity.showActivity(LoginActivity.this,tabIndex);
						}else{
							TabActivity.showActivity(LoginActivity.this);
						}
						finish();
					}

					@Override
					public void onError(String message) {
						mProgressbar.dismiss();
						// A null or empty server message falls back to the login_failure_message
						// string, so a failure always shows some text.
						String s = message;
						if(TextUtils.isEmpty(s)) {
							s = getResources().getString(R.string.login_failure_message);
						}

						ToastUtil.showLongToast(LoginActivity.this, s);
					}
				});
			}
		});

		mCaptchaImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the image downloads the captcha again from the same URL and shows the
				// new image.
				loadCaptchaImg(mCaptchaUrl, mCaptchaImg);
			}
		});
	}

	@Override
	public void initData() {
		tabIndex = getIntent().getIntExtra("tabIndex", -1);
		// The URL sends the device IMEI as session_id and is stored in mCaptchaUrl, because both
		// this first load and the image click download from that field.
		mCaptchaUrl = "http://api.sample.example/Api/User/captcha.html?session_id=" + AndroidUtil.getIMEI(App.getContext());
		loadCaptchaImg(mCaptchaUrl, mCaptchaImg);
		lastAccountName = AccountManager.getInstance().getMobile();
		// When a previous account name was saved, it is filled in and focus moves to the password
		// field.
		if(!TextUtils.isEmpty(lastAccountName)) {
			mUserName.setText(lastAccountName);
			mPassword.requestFocus();
		}
		mLayoutMain.setAlterCallback(new AutoResizeLayout.SoftAlterCallback() {
			
			@Override
			public void softAltered(Boolean issoftAltered) {
			}
		});
	}

	private void loadCaptchaImg(String url, ImageView image) {
		// The file name is the MD5 of the URL, so every load on this screen writes to the same
		// cache file; it is kept in a field because the handler deletes it after the image is
		// shown.
		mCapthchaFile = new File(ImageLoader2.getCacheFolder(this) + File.separator + MD5Util.toMD5(url));
		HttpUtil.download(mCaptchaUrl, mCapthchaFile, new com.talmevan.net.Callback.DownloadCallback(){

			@Override
			public void onSuccess() {
				// The file is decoded inside the download callback, and only the resulting Bitmap
				// is posted to mHandler, which updates the ImageView.
				Bitmap bitmap = BitmapFactory.decodeFile(mCapthchaFile.getAbsolutePath());
				Message msg = mHandler.obtainMessage();
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure() {
				ToastUtil.showLongToast(LoginActivity.this, "获取验证码图片失败，请检查网络");
			}
		});
	}

	/**
	 * This Handler is built with no Looper argument, so it is bound to the thread that constructs
	 * the activity, normally the main thread, and handleMessage runs there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg != null) {
				mCapthchaBitmap = (Bitmap) msg.obj;
				mCaptchaImg.setImageBitmap(mCapthchaBitmap);
				// The decoded bitmap is already in memory, so the cache file is deleted once the
				// image is shown; onDestroy later recycles the bitmap.
				FileUtil.deleteFile(mCapthchaFile.getAbsolutePath());
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory of the last captcha bitmap; the isRecycled check
		// prevents a second recycle.
		if(mCapthchaBitmap != null && ! mCapthchaBitmap.isRecycled()) {
			mCapthchaBitmap.recycle();
		}
	}

	/**
	 * Cached scroll target in pixels; 0 means it has not been computed yet.
	 */
	int positionY = 0;

	/**
	 * getLocationOnScreen fills the array with the button's screen x and y, and only y is
	 * returned.
	 */
	private int getabsoulateY() {
		int[] position = new int[2];
		mLogin.getLocationOnScreen(position);
		return position[1];
	}

	/**
	 * 将登录区域滚动到登录按钮附近
	 */
	private final Runnable mScrollToBottom = new Runnable() {
		@Override
		public void run() {
			// The target is worked out once as the login button's screen y minus 120 pixels, so a
			// button at y 900 scrolls the ScrollView to 780; later runs reuse that value.
			if(positionY == 0) {
				positionY = getabsoulateY() - 120;
			}
			mLoginLayout.scrollTo(0, positionY);
		}
	};
}
