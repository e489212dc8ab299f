/*
 * Lets the user either set a first password or change an existing one, chosen by the integer extra
 * "flag" that showActivity puts in the launching Intent. onCreate builds the views, attaches the
 * listeners and then reads the flag in initData, which hides the old-password row when the flag is
 * 2. The save button checks the trimmed inputs and calls setPwd or changePwd. Each of these shows
 * a progress dialog, sends the encoded passwords together with the uCode read in initData, and
 * finishes the screen on success. Two eye toggles switch each field between plain and masked text.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 *
 */
public class ModifyPasswordActivity extends BaseActivity {
    
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();
    
    /**
     * Old password input; it is only read when flag is 1, and its row is hidden when flag is 2.
     */
    private EditText mOldPassword;
    
    private EditText mNewPassword;
    
    private Button mSaveBtn;
    
    /**
     * Read from the Intent in initData, with 1 as the default when the extra is absent; on save,
     * any value other than 1 takes the set-password path.
     */
    private int flag;// 2:没有设置过密码;1:修改密码
    
    /**
     * Dialog shown for the length of a save request; every callback branch of both save paths
     * dismisses it.
     */
    private NiftyProgressBar mProgressbar;
    
    /**
     * Starts true to match the pressed-eye icon set in initWidget; each tap on llEye flips it.
     */
    private boolean isShowFirst = true;// False:掩码,True:放开
    
    private boolean isShowSecond = true;// False:掩码,True:放开
    
    private ImageView ivEye;
    
    private ImageView ivEyeAgain;
    
    private LinearLayout llEye;
    
    private LinearLayout llEyeAgain;
    
    private ImageView ivBack;
    
    private TextView tvTitle;
    
    /**
     * Filled in initData from CC.getUCode() and passed to both save requests; it stays null until
     * initData runs.
     */
    private String uCode = null;
    
    private LinearLayout llOldPwd;
    
    private View line;
    
    /**
     * Pass 1 to open in change mode or 2 to open in set mode without the old-password row.
     */
    public static void showActivity(Context aty, int flag) {
        Intent it = new Intent(aty, ModifyPasswordActivity.class);
        it.putExtra("flag", flag);
        aty.startActivity(it);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initWidget();
        initListener();
        // initData runs after the listeners are attached, but before any click can be handled, so
        // flag and uCode are ready when save is pressed.
        initData();
    }
    
    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        mOldPassword = (EditText) findViewById(R.id.first_password_edit);
        line = findViewById(R.id.line);
        ivEyeAgain = (ImageView) findViewById(R.id.ivEyeAgain);
        ivEye = (ImageView) findViewById(R.id.ivEye);
        llEye = (LinearLayout) findViewById(R.id.llEye);
        llEyeAgain = (LinearLayout) findViewById(R.id.llEyeAgain);
        // Both eye icons start pressed, matching isShowFirst and isShowSecond, which both start
        // true.
        ivEye.setImageResource(R.drawable.ic_eye_press);
        ivEyeAgain.setImageResource(R.drawable.ic_eye_press);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llOldPwd = (LinearLayout) findViewById(R.id.llOldPwd);
        mNewPassword = (EditText) findViewById(R.id.second_password_edit);
        mSaveBtn = (Button) findViewById(R.id.btn_save_password);
        // Created once and reused by both save paths.
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage("密码保存中...");

    }
    
    @Override
    public void initListener() {
        
        llEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, then apply the new state: true shows plain text with the pressed
                // icon, false masks the text with the normal icon.
                isShowFirst = !isShowFirst;
                

                if (isShowFirst) {
                    ivEye.setImageResource(R.drawable.ic_eye_press);
                    mOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivEye.setImageResource(R.drawable.ic_eye_normal);
                    mOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the display mode changes, the cursor is put back at the end of any
                // existing text.
                if (!TextUtils.isEmpty(mOldPassword.getText())) {
                    mOldPassword.setSelection(mOldPassword.getText().length());
                }

            }
        });
        
        llEyeAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as for the old-password field, applied here to the new-password
                // field.
                isShowSecond = !isShowSecond;

                if (isShowSecond) {
                    ivEyeAgain.setImageResource(R.drawable.ic_eye_press);
                    mNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivEyeAgain.setImageResource(R.drawable.ic_eye_normal);
                    mNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(mNewPassword.getText())) {
                    mNewPassword.setSelection(mNewPassword.getText().length());
                }
            }
        });
        
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so a field holding only spaces counts as empty.
                String oldPwd = mOldPassword.getText().toString().trim();
                String newPwd = mNewPassword.getText().toString().trim();
                
                // The old password is required only when flag is 1. For example, with flag 2, an
                // empty old field and a new field of "abc", this check fails, the new-password
                // check passes, and setPwd("abc") is called.
                if (TextUtils.isEmpty(oldPwd) && flag == 1) {
                    ToastUtil.showLongToast(ModifyPasswordActivity.this, R.string.pc_modify_password_input_old);
                } else if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.showLongToast(ModifyPasswordActivity.this, R.string.pc_modify_password_input_new);
                } else {
                    if (flag == 1) {// 修改密码
                        changePwd(oldPwd, newPwd);
                    } else {
                        setPwd(newPwd);
                    }
                }
            }
        });
    }
    
    /**
     * 设置密码
     */
    private void setPwd(final String newPwd) {
        mProgressbar.show();
        // Only the new password is sent, in the form returned by AccountManager.encodePassword.
        API.me().setPWD(uCode, AccountManager.encodePassword(newPwd)).go(
            new Callback<String>() {
                @Override
                public void onFinish(String result) {
                    mProgressbar.dismiss();
                    // Records locally that the account now has a password; only this set path
                    // calls it.
                    AccountManager.getInstance().setAccountHasPWD();
                    // The toast uses the application context because the activity finishes on the
                    // next line.
                    ToastUtil.showLongToast(App.getContext(), R.string.pc_password_save_success_prompt);
                    
                    finish();
                }
                
                @Override
                public void onError(int code, String message) {
                    mProgressbar.dismiss();

                    // A server error shows a toast only when it carries a message, and the screen
                    // stays open so the user can try again.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showLongToast(ModifyPasswordActivity.this, message);
                    }
                }
                
                @Override
                public void onNetworkError(boolean timeout) {
                    if (null != mProgressbar) {
                        mProgressbar.dismiss();
                    }
                    // showError is told whether the failure was a timeout.
                    ToastUtil.showError(timeout);
                }
            }
                                                         );
    }
    
    /**
     * 修改密码
     */
    private void changePwd(String oldPwd, String newPwd) {
        mProgressbar.show();
        // Both the old and the new password are passed through AccountManager.encodePassword
        // before sending.
        API.me().changePWD(uCode,oldPwd == null ? null : AccountManager.encodePassword(oldPwd) , AccountManager.encodePassword(newPwd)).go(
                new Callback<String>() {
            @Override
            public void onFinish(String result) {
                mProgressbar.dismiss();
                ToastUtil.showLongToast(App.getContext(), R.string.pc_password_save_success_prompt);
                
                // Unlike setPwd, success here does not update the account's has-password state.
                finish();
            }
            
            @Override
            public void onError(int code, String message) {
                mProgressbar.dismiss();

                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(ModifyPasswordActivity.this, message);
                }
            }
            
            @Override
            public void onNetworkError(boolean timeout) {
                if (null != mProgressbar) {
                    mProgressbar.dismiss();
                }
                ToastUtil.showError(timeout);
            }
        }
        );
    }
    
    @Override
    public void initData() {
        // Defaults to 1, so a launch without the extra opens in change mode.
        flag = getIntent().getIntExtra("flag", 1);
        // Set mode hides the old-password row and its divider line, and switches the title.
        if (flag == 2) {
            llOldPwd.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.pc_set_password_text));
        }
        uCode = CC.getUCode();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so the analytics library records the time spent on this
        // page under TAG.
        MobclickAgent.onPageStart(TAG);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
