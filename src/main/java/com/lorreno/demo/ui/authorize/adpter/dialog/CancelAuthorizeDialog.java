/*
 * Asks the user to confirm cancelling an existing authorization for the UserInfoBean given to
 * getInstance. The bean is carried in the fragment arguments and read back in initView. Confirm
 * sends its authId, id and uid through AuthorizeHttpManage.requestCancelAuthorize. A "1" reply
 * closes the dialog and finishes the host page. Any other reply closes only the dialog, with a
 * failure message. A failure callback only shows its message.
 */
package com.lorreno.demo.ui.authorize.adpter.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.main.BaseDialogFragment;
import com.lorreno.demo.ui.authorize.model.AuthorizeHttpManage;
import com.lorreno.demo.ui.authorize.model.IAuthorizeHttpCallBack;

/**
 * 取消授权
 */
public class CancelAuthorizeDialog extends BaseDialogFragment implements View.OnClickListener
{
    private TextView cancelTv, commitTv;
    private long clickTime = 0;
    private AuthorizeUserBean.UserInfoBean bean;

    public static CancelAuthorizeDialog getInstance(AuthorizeUserBean.UserInfoBean response)
    {
        CancelAuthorizeDialog dialog = new CancelAuthorizeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AuthorizeUserBean.UserInfoBean", response);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_cancel_authorize;
    }

    @Override
    protected void initView(View inflate)
    {
        findIds(inflate);
        // Taps are only handled after initView returns, so onClick sees bean already read even
        // though the listeners were attached first.
        bean = (AuthorizeUserBean.UserInfoBean) getArguments().getSerializable("AuthorizeUserBean.UserInfoBean");
    }

    private void findIds(View inflate)
    {
        cancelTv = inflate.findViewById(R.id.cancel_tv);
        commitTv = inflate.findViewById(R.id.commit_tv);
        cancelTv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if(v == cancelTv)
        {
            dismiss();
        }
        else if(v == commitTv)
        {
            // Same 1500 ms guard as the authorize dialogs: each tap resets clickTime, so a quick
            // series of taps sends the request only once.
            if(System.currentTimeMillis() - clickTime < 1500){
                clickTime = System.currentTimeMillis();
                return;
            }
            clickTime = System.currentTimeMillis();
            // Without a bean, the tap still updates clickTime but nothing is sent.
            if(null != bean) {
                // authId and uid are turned into strings by concatenation, while id is passed as
                // it is.
                requestAuthDel(bean.authId+"", bean.id, bean.uid+"");
            }
        }
    }

    // 取消授权
    private void requestAuthDel(String authId, String id, String uid)
    {
        AuthorizeHttpManage.requestCancelAuthorize(context, authId, id, uid, new IAuthorizeHttpCallBack<String>()
        {
            @Override
            public void onSuccessCallback(String resp)
            {
                if ("1".equals(resp))
                {
                    showLog("取消授权成功！");
                    dismiss();
                    // 关闭所在页面
                    context.finish();
                }
                else
                {
                    showLog("取消授权失败！");
                    // A rejected reply closes the dialog but leaves the page open, unlike the
                    // success branch.
                    dismiss();
                }

            }

            @Override
            public void onFailureCallback(String message)
            {
                // The dialog stays open on the failure callback, so confirm can be tapped again.
                showLog( message);
            }
        });
    }
}
