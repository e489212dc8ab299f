/*
 * Detail screen for one cooperative owner, opened through startCooperativeOwnerActivity with a
 * serializable user bean. initView reads the bean, binds the views, fills in name, phone and
 * address, then wires the cancel button. The cancel button opens a dialog that receives the same
 * bean, including the device id the list screen wrote into it.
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
import com.lorreno.demo.widget.CommonTitle;

public class CooperativeOwnerActivity extends BaseActivity {
    private AuthorizeUserBean.UserInfoBean bean;
    private TextView nameTv,telTv,addressTv,cancelAuthorizeTv;
    private CommonTitle mCommonTitle;

    /**
     * The bean travels as a Serializable extra under the key "AuthorizeUserBean". initView must
     * read that exact key, so changing it on one side alone yields a null bean.
     */
    public static void startCooperativeOwnerActivity(Context context, AuthorizeUserBean.UserInfoBean bean) {
        Intent intent = new Intent(context, CooperativeOwnerActivity.class);
        intent.putExtra("AuthorizeUserBean", bean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cooperative_owner_detail;
    }

    @Override
    protected void initView() {
        bean = (AuthorizeUserBean.UserInfoBean) getIntent().getSerializableExtra("AuthorizeUserBean");
        findIds();
        initTitle();
        initData();
        initListener();
    }

    /**
     * In the shared layout, the right-hand title text is shown and the row arrow is hidden,
     * because this screen is a static detail view.
     */
    private void findIds() {
        mCommonTitle = (CommonTitle) findViewById(R.id.title);
        TextView rightTv = (TextView) findViewById(R.id.tv);
        rightTv.setVisibility(View.VISIBLE);
        nameTv = (TextView) findViewById(R.id.name_tv);
        telTv = (TextView) findViewById(R.id.tel_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
        TextView arrowTv = (TextView) findViewById(R.id.item_arrow_tv);
        arrowTv.setVisibility(View.GONE);
        cancelAuthorizeTv = (TextView) findViewById(R.id.cancel_authorize_tv);

    }

    private void initData(){
        // Started without the extra, the bean is null and the fields keep their layout defaults.
        if (bean != null ){
            telTv.setText(bean.phone);
            nameTv.setText(bean.name);
            addressTv.setText(bean.address);
        }
    }

    private void initListener(){
        cancelAuthorizeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets this screen's bean; if the extra was missing, it receives null.
                CancelAuthorizeDialog.getInstance(bean).onShow(context);
            }
        });
    }

    private void initTitle() {
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, R.string.authorize_watch);
    }
}
