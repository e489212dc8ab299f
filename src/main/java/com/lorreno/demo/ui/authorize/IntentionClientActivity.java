/*
 * Detail screen for one intention client, showing only the phone number and a cancel button. It
 * reads the user bean from its extra, binds the phone, and hands the same bean to the cancel
 * dialog when the button is tapped.
 */
package com.lorreno.demo.ui.authorize;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.ui.authorize.adpter.dialog.CancelAuthorizeDialog;

public class IntentionClientActivity extends BaseActivity {
    private String tel;
    private TextView cancelIntentionTv;
    private AuthorizeUserBean.UserInfoBean bean;

    /**
     * Uses the extra key "AuthorizeUserBean.UserInfoBean", which differs from the key
     * CooperativeOwnerActivity uses. Each launcher must stay paired with its own initView.
     */
    public static void startIntentionClientActivity(Context context, AuthorizeUserBean.UserInfoBean bean) {
        Intent intent = new Intent(context, IntentionClientActivity.class);
        intent.putExtra("AuthorizeUserBean.UserInfoBean", bean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intention_client_detail;
    }

    @Override
    protected void initView() {
        bean = (AuthorizeUserBean.UserInfoBean) getIntent().getSerializableExtra("AuthorizeUserBean.UserInfoBean");
        if (bean != null){
            // tel must be read before findIds, since findIds writes it into the text view; with no
            // bean it stays null.
            tel = bean.phone;
        }
        initTitle();
        findIds();
        initListener();

    }

    private void findIds() {
        TextView telTv = (TextView) findViewById(R.id.tel_tv);
        cancelIntentionTv = (TextView) findViewById(R.id.cancel_intention_tv);
        telTv.setText(tel);
    }

    private void initListener(){
        cancelIntentionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same cancel dialog as the owner screen, here driven by the intention
                // client's bean.
                CancelAuthorizeDialog.getInstance(bean).onShow(context);
            }
        });
    }
    private void initTitle() {
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, R.string.authorize_watch);
    }
}
