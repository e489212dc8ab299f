/*
 * Shows the signed-in account's avatar and lets the user replace it, open the password screen, or
 * log out. onCreate binds the views and wires the click listeners, and onResume reloads the avatar
 * from the account each time the screen returns. Tapping the avatar row adds a
 * CapturingPhotoFragment over the window, and the fragment hands the picked image back through
 * onCapturingPhoto. That callback uploads the file. On success it copies the file into the file
 * cache, shows it, saves the returned URL on the account and deletes the source file.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.model.Account;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoFragment;
import com.jalnolio.common.view.CapturingPhotoFragment.OnCapturingPhotoListener;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.RoundedImageView;
import com.jalnolio.hive.util.FileUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;

import java.io.File;

/**
 * 账号管理页面
 *
 */
public class AccountManagementActivity extends BaseActivity implements OnCapturingPhotoListener{

	private RelativeLayout mModifyAvatar;
	private RelativeLayout mModifyPassword;
	private RoundedImageView mAvatarImg;
	/**
	 * Avatar URL read from the account on the latest onResume.
	 */
	private String mAvatarUrl;
	private ImageView mGoBackBtn;
	private Button mExitBtn;
	
	public static void showActivity(Context aty) {
		Intent it = new Intent(aty, AccountManagementActivity.class);
		aty.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_account_management);
		initWidget();
		initListener();
	}

	@Override
	public void initWidget() {
		mModifyAvatar = (RelativeLayout) findViewById(R.id.rl_modify_avator);
		mModifyPassword = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
		mAvatarImg = (RoundedImageView) findViewById(R.id.iv_avatar);
		mGoBackBtn = (ImageView) findViewById(R.id.ivBack);
		mExitBtn = (Button) findViewById(R.id.btn_exit);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		mModifyAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment is added to android.R.id.content, so it covers the whole window
				// above this layout.
				addFragment(android.R.id.content, CapturingPhotoFragment.newInstance(-1, -5), true);
			}
		});
		
		mModifyPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModifyPasswordActivity.showActivity(AccountManagementActivity.this);
			}
		});
		
		mGoBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mExitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout only runs from the dialog's OK button, so cancelling the dialog leaves
				// the account signed in.
				NiftyDialog.newInstance(AccountManagementActivity.this)
				.withMessage(getString(R.string.confirm_exit_current_account))
				.withBtnOKText(getString(R.string.exit_btn))
				.withBtnCancleText(getString(R.string.cancle_btn))
				.withBtnOkClick(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AccountManager.getInstance().logout();
						TabActivity.showActivity(AccountManagementActivity.this);
					}
				}).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is read in onResume rather than onCreate, so an avatar changed while another screen
		// was open shows as soon as the user comes back.
		mAvatarUrl = AccountManager.getInstance().getAccount().picurl;
		loadAvatar(mAvatarUrl, mAvatarImg);
	}

	private void loadAvatar(String url, ImageView image){
		ImageLoader2.loadRemote(url, image);
	}
	
	@Override
	public void onCapturingPhoto(final String path) {
		// The file at path is only deleted in onFinish, so a failed upload leaves the photo on
		// disk.
		AccountManager.getInstance().updateAvatar(new File(path), new SimpleListener<String>() {
			@Override
			public void onFinish(String url) {
				ToastUtil.showLongToast(AccountManagementActivity.this, "修改成功");
				// The cached copy is named by what FileUtil derives from the returned server URL,
				// joined to the cache directory with the platform separator.
				String newPath = FileUtil.getFileCache() + File.separator + FileUtil.getFileNameFromUrl(url);
				// The copy must run before the delete below, or the only local file of the new
				// avatar would be gone.
				FileUtil.copyFile(path, newPath);
				ImageLoader2.loadLocal(path, mAvatarImg);
				// The new URL is stored on the account so the next onResume loads the uploaded
				// avatar rather than the old one.
				AccountManager.getInstance().saveAccountPic(url);
				FileUtil.deleteFile(path);
			}

			@Override
			public void onError(String message) {
				// The error text comes from the manager as given, and the avatar on screen stays
				// unchanged.
				ToastUtil.showLongToast(AccountManagementActivity.this, message);
			}
		});
	}
}
