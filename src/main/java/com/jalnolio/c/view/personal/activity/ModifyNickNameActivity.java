package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.RenameResult;
import com.jalnolio.c.entity.UserInfo;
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
 * 修改昵称的界面
 */
public class ModifyNickNameActivity extends BaseActivity {
    /**
     * 日志标签
     */
    private static final String TAG = ModifyNickNameActivity.class.getSimpleName();
    /**
     * 保存按钮
     */
    private Button btnSave;
    /**
     * 昵称输入框
     */
    private EditText etNickName;
    /**
     * 返回按钮
     */
    private ImageView ivBack;
    /**
     * 用户信息
     */
    private UserInfo userInfo = null;
    /**
     * 用户编号
     */
    private String uCode = null;

    /**
     * 进度条
     */
    private NiftyProgressBar mProgressbar;

    /**
     * 功能描述：启动此界面
     *
     * @param context
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ModifyNickNameActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        etNickName = (EditText) findViewById(R.id.etNickName);
        btnSave = (Button) findViewById(R.id.btnSave);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = etNickName.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.pc_input_nick_name);
                } else {
                    mProgressbar = NiftyProgressBar.newInstance(ModifyNickNameActivity.this)
                            .withMessage(getString(R.string.sending_text));
                    mProgressbar.show();
                    // uCode is set only when initData found an account with a non-empty nickname.
                    // Otherwise it is sent as null.
                    API.me().rename(newName, uCode).go(new Callback<RenameResult>() {
                        @Override
                        public void onFinish(RenameResult renameResult) {
                            if (mProgressbar != null && !isFinishing()) {
                                mProgressbar.dismiss();
                                mProgressbar.cancel();
                            }
                            // The name saved locally is the one the server returns, not the typed
                            // text.
                            AccountManager.getInstance().saveNickName(renameResult.username);
                            ToastUtil.showLongToast(App.getContext(), R.string.modify_result_success);

                            // Finishes only on success. On error the screen stays open so the name
                            // can be edited again.
                            finish();
                        }

                        @Override
                        public void onError(int code, String message) {
                            if (mProgressbar != null && !isFinishing()) {
                                mProgressbar.dismiss();
                                mProgressbar.cancel();
                            }
                            if(!TextUtils.isEmpty(message)) {
                                ToastUtil.showLongToast(App.getContext(), message);
                            }
                        }

                        @Override
                        public void onNetworkError(boolean isTimeOut) {
                            if (mProgressbar != null) {
                                mProgressbar.dismiss();
                            }
                            ToastUtil.showError(isTimeOut);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {
        // setFilters replaces every filter already on the field, including any length limit set in
        // the layout.
        InputFilter[] filterArray = {new LowInputFilter()};
        etNickName.setFilters(filterArray);
        userInfo = AccountManager.getInstance().getAccount();
        uCode = CC.getUCode();
        // Without an account or a stored nickname, the field starts empty.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.nickname)) {
            etNickName.setText(userInfo.nickname);
            // Puts the cursor after the prefilled name.
            etNickName.setSelection(etNickName.getText().toString().length());
        }
    }

    /*专门为昵称定义的过滤器，将大写字母转为小写*/
    public static class LowInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returns null when the inserted range has no uppercase letter, which keeps the input
            // unchanged. Otherwise the whole range is lowercased, so pasting "AbC" is entered as
            // "abc".
            for (int i = start; i < end; i++) {
                if (Character.isUpperCase(source.charAt(i))) {
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String s = new String(v).toLowerCase();

                    // Spans from the source are copied onto the new text so that styling such as
                    // the IME composing marks is not lost.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(s);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return s;
                    }
                }
            }
            return null; // keep original

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
