/*
 * Confirms authorization to view for a prospective client, reading the phone, the id and two
 * message texts from the AuthorizeUserBean given to getInstance. findIds attaches the click
 * handlers and then fills the message views; showPhoneMsg colours part of the first message.
 * Confirm calls AuthorizeHttpManage.requestAuth with the phone and id. On a "1" reply it opens
 * AuthorizeWatchList with the id and closes the dialog but, unlike AuthorizeDialog, does not
 * finish the host. Closing through cancel or a successful reply notifies the optional
 * DismissCallback.
 */
package com.lorreno.demo.ui.authorize.adpter.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.AuthorizeUserBean;
import com.lorreno.demo.main.BaseDialogFragment;
import com.lorreno.demo.ui.authorize.AuthorizeWatchList;
import com.lorreno.demo.ui.authorize.model.AuthorizeHttpManage;
import com.lorreno.demo.ui.authorize.model.IAuthorizeHttpCallBack;

/**
 * 意向客户授权查看
 */
public class IntentionClientAuthorizeDialog extends BaseDialogFragment implements View.OnClickListener
{
    private String phone, userId;
    private TextView cancelTv, commitTv, phoneMsgTv;

    private DismissCallback dismissCallback;
    private long clickTime = 0;

    public static IntentionClientAuthorizeDialog getInstance(AuthorizeUserBean response)
    {
        IntentionClientAuthorizeDialog dialog = new IntentionClientAuthorizeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AuthorizeUserBean", response);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_authorize_intention;
    }

    @Override
    protected void initView(View view)
    {
        findIds(view);
    }

    private void findIds(View inflate)
    {
        phoneMsgTv = inflate.findViewById(R.id.phone_msg_tv);
        TextView numTv = inflate.findViewById(R.id.num_tv);
        cancelTv = inflate.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(this);
        commitTv = inflate.findViewById(R.id.commit_tv);
        commitTv.setOnClickListener(this);

        // With no bean or no info, phone and userId stay null and both message views keep the text
        // from the layout.
        AuthorizeUserBean bean = (AuthorizeUserBean) getArguments().getSerializable("AuthorizeUserBean");
        if (null != bean)
        {
            if(null != bean.info)
            {
                phone = bean.info.phone;
                showPhoneMsg(bean.info.message1);
                numTv.setText(bean.info.message2);
                userId = bean.info.id;
            }
        }
    }

    private void showPhoneMsg(String msg)
    {
        // A null or empty msg leaves phoneMsgTv with the text from the layout.
        if(!TextUtils.isEmpty(msg))
        {
            // The 12 characters right after the first colon are colored. With the colon at index 5
            // the span is 6 to 18, cut short at the end of msg. Without a colon, indexOf gives -1
            // and the span is 0 to 12.
            int spanIndex = msg.indexOf(":");

            SpannableStringBuilder builder = new SpannableStringBuilder(msg);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_de3031));
            builder.setSpan(redSpan, spanIndex + 1, Math.min(spanIndex + 12 + 1, msg.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            phoneMsgTv.setText(builder);

        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == cancelTv)
        {
            dismissDialog();
        }
        else if (v == commitTv)
        {
            // Each tap moves clickTime forward, even when dropped, so the request is sent only
            // after a 1.5 s pause since the previous tap.
            if(System.currentTimeMillis() - clickTime < 1500){
                clickTime = System.currentTimeMillis();
                return;
            }
            clickTime = System.currentTimeMillis();
            requestAuth(phone, userId);
        }
    }

    //关闭弹窗
    private void dismissDialog()
    {
        dismiss();
        if (null != dismissCallback) {
            dismissCallback.closeAction();
        }
    }

    //授权查看
    private void requestAuth(String phone, String id)
    {
        AuthorizeHttpManage.requestAuth(context, phone, id, new IAuthorizeHttpCallBack<String>() {
            @Override
            public void onSuccessCallback(String resp) {
                // Only the exact reply "1" counts as success; any other reply leaves the dialog
                // open with a failure message.
                if (resp.equals("1")) {
                    showLog(context.getString(R.string.add_success));
                    Intent intent = new Intent(context, AuthorizeWatchList.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);

                    // Only the dialog closes and the callback runs here; the host stays running
                    // behind the new page.
                    dismissDialog();
                } else {
                    showLog(context.getString(R.string.add_faild));
                }
            }

            @Override
            public void onFailureCallback(String message) {
                // On the failure callback the message is shown and the dialog stays open for
                // another try.
                showLog(message);
            }
        });
    }


    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Implemented by the host to learn that this dialog closed, through cancel or a successful
     * reply.
     */
    public interface DismissCallback {
        void closeAction();
    }
}
