/*
 * Account settings screen showing the avatar, nickname, optional real name and a
 * set-or-change-password entry, with each row opening the matching editor. onCreate binds the
 * views, reads the stored account from AccountManager and wires the click handlers, in that order,
 * because data setup and listeners use the bound views. onResume rereads the account each time, so
 * values stored while this screen was hidden appear on return. A new avatar is picked through
 * CapturingPhotoV2Fragment, which calls back onMedia; there ImageUploaderV2 drives the upload, and
 * the resulting URL is shown and saved.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.imagepicker.view.CropImageView;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.ChangeAvatarResult;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.img.ImageUploaderV2;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CapturingPhotoV2Fragment;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class AccountManagementActivity extends BaseActivity implements CapturingPhotoV2Fragment.OnMediaListener {
    private static final String TAG = AccountManagementActivity.class.getSimpleName();
    private RelativeLayout rlModifyAvatar;
    private RelativeLayout rlModifyPwd;
    private ImageView mAvatarImg;
    private TextView tvModifyPwd;
    private ImageView mGoBackBtn;
    private UserInfo account;
    private View line;
    /**
     * Mode passed to ModifyPasswordActivity: 2 when the account has no password yet, 1 when it has
     * one, and 0 until setModifyPWDText recognises the value.
     */
    private int flag;
    /**
     * User code read in initData and sent with each avatar upload request.
     */
    private String uCode;
    private RelativeLayout rlMain;
    private TextView tvNickName;
    private LinearLayout rlModifyNickName;
    private TextView tvRealName;
    private RelativeLayout rlRealName;

    public static void start(Context context) {
        Intent starter = new Intent(context, AccountManagementActivity.class);

        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_account_management);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        rlModifyAvatar = (RelativeLayout) findViewById(R.id.rlModifyAvatar);
        rlModifyPwd = (RelativeLayout) findViewById(R.id.rlModifyPwd);
        rlRealName = (RelativeLayout) findViewById(R.id.rlRealName);
        rlModifyNickName = (LinearLayout) findViewById(R.id.rlModifyNickName);
        mAvatarImg = (ImageView) findViewById(R.id.ivAvatar);
        tvModifyPwd = (TextView) findViewById(R.id.tvModifyPwd);
        mGoBackBtn = (ImageView) findViewById(R.id.ivBack);
        line = findViewById(R.id.line);
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvRealName = (TextView) findViewById(R.id.tvRealName);
    }

    @Override
    public void initListener() {
        rlModifyAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adds the photo picker over the whole content area with a circular crop; results
                // come back through onMedia because this activity is passed as the listener.
                addFragment(android.R.id.content, new CapturingPhotoV2Fragment.Builder(CapturingPhotoV2Fragment.MODEL_HAVE_WINDOW)
                        .isCrop(true).style(CropImageView.Style.CIRCLE).build(AccountManagementActivity.this), true);
            }
        });
        rlModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordActivity.showActivity(AccountManagementActivity.this, flag);
            }
        });
        mGoBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlModifyNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyNickNameActivity.start(AccountManagementActivity.this);
            }
        });
    }

    @Override
    public void initData() {
        // initData dereferences account without a null check, so it expects a logged-in user;
        // onResume, by contrast, handles a missing account.
        account = AccountManager.getInstance().getAccount();
        uCode = AccountManager.getInstance().getUcode();
        setModifyPWDText(account);
        String name = account.name;
        // An empty or null real name hides both the real-name row and the separator view line, so
        // no stray divider remains.
        if (TextUtils.isEmpty(name)) {
            rlRealName.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            rlRealName.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            tvRealName.setText(name);
        }
    }

    /**
     * 根据接口返回的has_pwd字段为0，设置密码，为1，修改密码
     */
    private void setModifyPWDText(UserInfo account) {
        // Any other has_pwd value leaves flag and the label unchanged; on the first call, for
        // example, flag stays 0. A null has_pwd would throw here.
        if (account.has_pwd.equals("0")){
            flag = 2;
            tvModifyPwd.setText(getString(R.string.set_password_text));
        }
        else if (account.has_pwd.equals("1")){
            flag = 1;
            tvModifyPwd.setText(getString(R.string.modify_pwd_text));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(TAG);
        account = AccountManager.getInstance().getAccount();
        if (account != null) {
            // Reloaded on every resume, so an avatar or nickname stored in AccountManager while
            // another screen was on top shows once this screen returns.
            loadAvatar(account.picurl, mAvatarImg);
            tvNickName.setText(account.nickname);
            setModifyPWDText(account);
        } else {
            mAvatarImg.setImageResource(R.drawable.icon_head_default);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void loadAvatar(String url, ImageView image) {
        ImageLoader2.loadRemote(url, image);
    }

    @Override
    public void onMedia(List<ImageInfo> imageInfos) {
        // Hands the picked images to the uploader with no already-uploaded list; the listener
        // below shows the progress bar for the whole run and hides it on finish or error.
        ImageUploaderV2.with(AccountManagementActivity.this).pickedImages(imageInfos).uploadedImages(null)
                .listener(new ImageUploaderV2.ImageLoaderListenerV2() {
                    @Override
                    public void onStart() {
                        showBar();
                    }

                    @Override
                    public void onFinish(List<ImageInfo> hasUrlInfos) {
                        dismissBar();
                        // Takes only the first result, as a single avatar is picked; it is shown
                        // and, if non-empty, saved to AccountManager.
                        String avatar = hasUrlInfos.get(0).url;
                        ToastUtil.showLongToast(AccountManagementActivity.this, "修改成功");
                        loadAvatar(avatar, mAvatarImg);
                        if (!TextUtils.isEmpty(avatar))
                            AccountManager.getInstance().saveAccountPic(avatar);
                    }

                    @Override
                    public void onError(String message) {
                        dismissBar();
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onLoopRequest(final ImageInfo noUrlInfo, final ImageUploaderV2 uploader) {
                        // Called for an image that still lacks a URL. It uploads the local file
                        // with the user code, then either gives the returned avatar URL back to
                        // the uploader at that image's index, or interrupts the run with the
                        // server message or the timeout flag.
                        API.me().changeAvatar(uCode, new File(noUrlInfo.path))
                                .go(new Callback<ChangeAvatarResult>() {
                                    @Override
                                    public void onFinish(ChangeAvatarResult changeAvatarResult) {
                                        uploader.update(changeAvatarResult.avatar, noUrlInfo.index);
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        uploader.interrupt(message);
                                    }

                                    @Override
                                    public void onNetworkError(boolean timeout) {
                                        uploader.interrupt(timeout);
                                    }
                                });
                    }
                })
                .launch();
    }
}
