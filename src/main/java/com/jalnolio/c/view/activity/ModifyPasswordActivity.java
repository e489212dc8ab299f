/*
 * Password change screen: the save button checks the old and new passwords, calls
 * AccountManager.modify while a progress bar is shown, and closes the screen on success. onCreate
 * wires only the widgets and listeners, and initData does nothing.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.ToastUtil;

public class ModifyPasswordActivity extends BaseActivity {

	public static void showActivity(Context aty) {
		Intent it = new Intent(aty, ModifyPasswordActivity.class);
		aty.startActivity(it);
	}

	private ImageView ivBack;
	private EditText mOldPassword;
	private EditText mNewPassword;
	private Button mSaveBtn;
	private NiftyProgressBar mProgressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		initWidget();
		initListener();
	}
	@Override
	public void initWidget() {
		ivBack=(ImageView)findViewById(R.id.ivBack);
		mOldPassword = (EditText) findViewById(R.id.first_password_edit);
		mNewPassword = (EditText) findViewById(R.id.second_password_edit);
		mSaveBtn = (Button) findViewById(R.id.btn_save_password);

		mProgressbar = NiftyProgressBar.newInstance(this).withMessage(
				"密码保存中...");
	}

	@Override
	public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed before the checks, so leading and trailing spaces are
				// not counted or sent.
				final String oldPwd = mOldPassword.getText().toString().trim();
				final String newPwd = mNewPassword.getText().toString().trim();
				if (TextUtils.isEmpty(oldPwd)) {
					ToastUtil.showLongToast(ModifyPasswordActivity.this,
							R.string.modify_password_input_old);
					return;
				}

				if (TextUtils.isEmpty(newPwd)) {
					ToastUtil.showLongToast(ModifyPasswordActivity.this,
							R.string.modify_password_input_new);
					return;
				}

				// After trimming, the new password must be 6 to 18 characters inclusive: 5
				// characters is rejected, 6 and 18 pass, and 19 is rejected. The old password has
				// no length check.
				if (newPwd.length() < 6 || newPwd.length() > 18) {
					ToastUtil.showLongToast(ModifyPasswordActivity.this, R.string.modify_password_input_618);
					return;
				}

				mProgressbar.show();
				// The Integer result is not read; any call to onFinish counts as success and
				// closes the screen.
				AccountManager.getInstance().modify(oldPwd, newPwd, new SimpleListener<Integer>() {

					@Override
					public void onFinish(Integer t) {
						mProgressbar.dismiss();
						finish();
					}

					@Override
					public void onError(String message) {
						mProgressbar.dismiss();
						// On failure the progress bar is dismissed and the screen stays open for a
						// retry; when the message is empty, no toast is shown.
						if(! TextUtils.isEmpty(message)) {
							ToastUtil.showLongToast(ModifyPasswordActivity.this, message);
						}
					}
				});
			}
		});
	}

	@Override
	public void initData() {

	}

}
