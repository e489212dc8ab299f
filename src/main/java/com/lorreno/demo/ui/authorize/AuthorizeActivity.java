/*
 * Screen where a phone number is looked up for authorization: a valid number is sent to
 * AuthorizeHttpManage, and the userType in the reply decides which dialog takes over while the
 * input block is hidden. Each dialog's dismiss callback finishes this activity. Other taps close
 * the screen or hand the device id to the owner selection screen. Every exit goes through the
 * overridden finish, so none has a transition animation.
 */
package com.lorreno.demo.ui.authorize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.ui.authorize.adpter.dialog.AuthorizeDialog;
import com.lorreno.demo.ui.authorize.adpter.dialog.IntentionClientAuthorizeDialog;
import com.lorreno.demo.ui.authorize.adpter.dialog.NoticeDialog;
import com.lorreno.demo.ui.authorize.model.AuthorizeHttpManage;
import com.lorreno.demo.ui.authorize.model.IAuthorizeHttpCallBack;
import com.lorreno.demo.utils.SharePrefUtil;

public class AuthorizeActivity extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout rootRl;
    private TextView closeTv;
    private TextView selectToProprietorTv;
    private EditText phoneEt;
    private FragmentActivity context;
    /**
     * 防止快速点击
     */
    private long clickTime = 0;
    private LinearLayout addLl;
    private TextView addTv;
    /**
     * Read from the id extra in initView; it is null if the extra is missing.
     */
    private String deviceId;
    private final String TAG = AuthorizeActivity.class.getSimpleName();

    /**
     * The id extra is the device id. It is stamped on the lookup result and forwarded to the owner
     * selection screen.
     */
    public static void startAuthorizeActivity(Context context, String id) {
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        context = this;
        initView();
    }

    private void initView() {
        deviceId = getIntent().getStringExtra("id");
        finIds();
    }

    private void finIds() {
        rootRl = (RelativeLayout) findViewById(R.id.root_rl);
        rootRl.setOnClickListener(this);

        closeTv = (TextView) findViewById(R.id.close_tv);
        closeTv.setOnClickListener(this);

        addLl = (LinearLayout) findViewById(R.id.add_ll);
        addTv = (TextView) findViewById(R.id.auth_add_tv);
        addTv.setOnClickListener(this
        );

        selectToProprietorTv = (TextView) findViewById(R.id.select_to_proprietor_tv);
        selectToProprietorTv.setOnClickListener(this);

        phoneEt = (EditText) findViewById(R.id.phone_et);
        // The cursor is moved to the start of the phone field, and the logs record its selection
        // before and after.
        Log.d(TAG, "phoneEt.getSelectionStart():" + phoneEt.getSelectionStart());
        Log.d(TAG, "phoneEt.getSelectionEnd():" + phoneEt.getSelectionEnd());

        phoneEt.setSelection(0);
        Log.d(TAG
                , "phoneEt.getSelectionStart()2:" + phoneEt.getSelectionStart());
        Log.d(TAG
                , "phoneEt.getSelectionEnd()2:" + phoneEt.getSelectionEnd());

        TextView noteTv = (TextView) findViewById(R.id.note_tv);
        // Both counts come from preferences and are -1 when never stored. Every occurrence of x
        // and of y in the string resource is replaced, so counts 3 and 30 turn x into 3 and y into
        // 30.
        int authCon = (int) SharePrefUtil.getParam("authCounts", -1, context);
        int minutes = (int) SharePrefUtil.getParam("watchMinutes", -1, context);
        noteTv.setText((getString(R.string.authorize_note_x_y).replace("x", authCon+"")).replace("y", minutes+""));
    }

    @Override
    public void onClick(View v) {
        if (v == closeTv) {
            finish();

        } else if (v == addTv) {

            // A tap within 1500 ms of the previous one is dropped but still restarts the window.
            // After a valid tap at 0 ms, taps at 1000 and 2000 ms are ignored and one at 3600 ms
            // goes through. clickTime starts at 0, so the first tap always passes.
            if (System.currentTimeMillis() - clickTime < 1500) {
                //防止快速点击
                clickTime = System.currentTimeMillis();
            } else {
                clickTime = System.currentTimeMillis();

                String phoneNum = phoneEt.getText().toString();
                // Only the length of 11 and the leading 1 are checked. The text is not trimmed, so
                // surrounding spaces make it fail.
                if (phoneNum.startsWith("1") && phoneNum.length() == 11) {
                    getUidMsg(phoneNum);
                } else {
                    Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                }
            }


        } else if (v == selectToProprietorTv) {

            // The device id is passed on and this screen closes, so going back from the owner
            // screen does not return here.
            Intent intent = new Intent(AuthorizeActivity.this, SelectCoopertiveOwnerActivity.class);
            intent.putExtra("id", deviceId);
            startActivity(intent);
            this.finish();

        } else if (v == rootRl) {
            // Taps on the root layout that no child handles close the screen.
            this.finish();
        }
    }

    private void hideFirstView() {
        addLl.setVisibility(View.GONE);
    }

    /**
     * Passing 0 for both animations removes the exit transition for every path that finishes this
     * screen.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void getUidMsg(String phoneNum) {
        AuthorizeHttpManage.requestUserMsg(context, phoneNum,
                new IAuthorizeHttpCallBack<AuthorizeUserBean>() {

                    @Override
                    public void onSuccessCallback(AuthorizeUserBean object) {
                        // A null reply does nothing, leaving the input visible for another try.
                        if (null != object) {
                            object.info.id = deviceId;
                            // Any type other than 1, 2 or 3 only shows a toast, and the input
                            // block stays visible.
                            if (object.userType == 1) {
                                AuthorizeDialog dialog = AuthorizeDialog.newInstance(object);
                                dialog.setDismissCallback(new AuthorizeDialog.DismissCallback() {
                                    @Override
                                    public void closeAction() {
                                        AuthorizeActivity.this.finish();
                                    }
                                });
                                dialog.onShow(context);
                                // The input block is hidden once the dialog is shown, so there is
                                // nothing to return to and the dismiss callback finishes the
                                // activity.
                                hideFirstView();
                            } else if (object.userType == 2) {
                                IntentionClientAuthorizeDialog dialog = IntentionClientAuthorizeDialog.getInstance(object);
                                dialog.setDismissCallback(new IntentionClientAuthorizeDialog.DismissCallback() {
                                    @Override
                                    public void closeAction() {
                                        AuthorizeActivity.this.finish();
                                    }
                                });
                                dialog.onShow(context);
                                hideFirstView();
                            } else if (object.userType == 3) {
                                NoticeDialog dialog = NoticeDialog.getInstance((object.info).message1);
                                dialog.setDismissCallback(new NoticeDialog.DismissCallback() {
                                    @Override
                                    public void closeAction() {
                                        AuthorizeActivity.this.finish();
                                    }
                                });
                                dialog.onShow(context);
                                hideFirstView();
                            } else {
                                Toast.makeText(context, "当前用户身份暂不允许此操作", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailureCallback(String errorMsg) {
                        // Failures are logged and toasted; the input stays visible, and the click
                        // window still applies to the next tap.
                        showLog(errorMsg);
                    }

                });
    }

    private void showLog(String msg) {
        Log.e(TAG, msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
