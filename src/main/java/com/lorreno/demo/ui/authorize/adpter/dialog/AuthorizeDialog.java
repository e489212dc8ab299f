/*
 * Shows one user's name, phone and address from the AuthorizeUserBean given to newInstance, and
 * requests authorization to view when the user confirms. The bean travels in the fragment
 * arguments. initData copies its info fields into the dialog, and initIds then puts them on
 * screen. Confirm sends the phone and id through AuthorizeHttpManage.requestAuth. On a "1" reply
 * it opens AuthorizeWatchList with the id, closes the dialog and finishes the host. Cancel and a
 * successful reply both go through dismissDialog, which also notifies the optional
 * DismissCallback.
 */
package com.lorreno.demo.ui.authorize.adpter.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.main.BaseDialogFragment;
import com.lorreno.demo.ui.authorize.AuthorizeWatchList;
import com.lorreno.demo.ui.authorize.model.AuthorizeHttpManage;
import com.lorreno.demo.ui.authorize.model.IAuthorizeHttpCallBack;

/**
 * 业主授权查看
 */
public class AuthorizeDialog extends BaseDialogFragment implements View.OnClickListener
{
    private String name, tel, address, userId;
    private TextView cancelTv, commitTv;

    private DismissCallback dismissCallback;
    /**
     * Time of the last confirm tap in milliseconds, used to drop taps that come within 1500 ms of
     * the one before.
     */
    private long clickTime = 0;

    public static AuthorizeDialog newInstance(AuthorizeUserBean response)
    {
        Bundle args = new Bundle();
        args.putSerializable("AuthorizeUserBean", response);
        AuthorizeDialog fragment = new AuthorizeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_authorize_proprietor;
    }

    @Override
    protected void initView(View view)
    {
        // initData fills the fields that initIds writes into the text views; in the other order
        // the views would get null text.
        initData();
        initIds(view);
    }

    private void initIds(View view)
    {
        TextView nameTv = view.findViewById(R.id.name_tv);
        nameTv.setText(name);
        TextView telTv = view.findViewById(R.id.tel_tv);
        telTv.setText(tel);
        TextView addressTv = view.findViewById(R.id.address_tv);
        addressTv.setText(address);
        cancelTv = view.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(this);
        commitTv = view.findViewById(R.id.commit_tv);
        commitTv.setOnClickListener(this);
    }

    private void initData()
    {
        AuthorizeUserBean authorizeUserBean = (AuthorizeUserBean) getArguments().getSerializable("AuthorizeUserBean");
        // With no bean or no info, all four fields stay null, the views show empty text and
        // confirm sends a null phone and id.
        if(null != authorizeUserBean)
        {
            if(null != authorizeUserBean.info)
            {
                name = authorizeUserBean.info.name;
                tel = authorizeUserBean.info.phone;
                address = authorizeUserBean.info.address;
                userId = authorizeUserBean.info.id;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v == cancelTv)
        {
            dismissDialog();
        }
        else if(v == commitTv)
        {
            // Every tap, even one that is dropped, moves clickTime forward, so taps must pause 1.5
            // s before one is sent again. For example, taps at 0, 1000 and 2000 ms send only the
            // first.
            if(System.currentTimeMillis() - clickTime < 1500){
                clickTime = System.currentTimeMillis();
                return;
            }
            clickTime = System.currentTimeMillis();
            requestAuth(tel, userId);
        }
    }

    //关闭弹窗
    private void dismissDialog()
    {
        // The callback runs after dismiss, so the host hears of the close once the dialog is
        // already leaving.
        dismiss();
        if(null != dismissCallback)
        {
            dismissCallback.closeAction();
        }
    }

    //授权查看
    private void requestAuth(String phone, String id)
    {
        AuthorizeHttpManage.requestAuth(context, phone, id, new IAuthorizeHttpCallBack<String>() {
            @Override
            public void onSuccessCallback(String resp) {
                // Only the exact reply "1" counts as success. Any other reply keeps the dialog
                // open and shows a failure message.
                // The reply may come after cancel has detached the dialog, so the host kept in
                // context is used rather than getActivity().
                if ("1".equals(resp)) {
                    showLog(context.getString(R.string.add_success));

                    Intent intent = new Intent(context, AuthorizeWatchList.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);

                    // The new page is started before the dialog is dismissed and the host
                    // finished.
                    dismissDialog();
                    context.finish();
                } else {
                    showLog(context.getString(R.string.add_faild));
                }
            }

            @Override
            public void onFailureCallback(String message) {
                // On the failure callback only the message is shown, and the dialog stays open so
                // the user can confirm again.
                showLog(message);
            }
        });
    }

    public void setDismissCallback(DismissCallback dismissCallback)
    {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Lets the host react when this dialog closes through cancel or a successful reply.
     */
    public interface DismissCallback
    {
        void closeAction();
    }
}
