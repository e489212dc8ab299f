/*
 * Shows a message with one confirm button that closes the dialog and then notifies the optional
 * DismissCallback. getInstance stores the message and an optional highlight mode in the arguments,
 * and initData reads them after the views are found. With no mode the message is shown as it is.
 * The only mode handled is FLOW, which splits a key=value message over two lines and colours the
 * text after a colon.
 */
package com.lorreno.demo.ui.authorize.adpter.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.main.BaseDialogFragment;

/**
 * 提示弹窗
 */
public class NoticeDialog extends BaseDialogFragment
{
    private TextView msgTv;

    private DismissCallback dismissCallback;

    public static NoticeDialog getInstance(String msg)
    {
        return getInstance(msg, null);
    }

    /**
     * @param msg 显示文本
     * @param hiLite 高亮，限制 FLOW
     */
    public static NoticeDialog getInstance(String msg, String hiLite)
    {
        NoticeDialog dialog = new NoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("hiLite", hiLite);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_regist_notice;
    }

    @Override
    protected void initView(View view)
    {
        msgTv = view.findViewById(R.id.msg_tv);
        view.findViewById(R.id.commit_tv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (null != dismissCallback)
                {
                    dismissCallback.closeAction();
                }
            }
        });
        initData();
    }

    private void initData()
    {
        String msg = getArguments().getString("msg");
        // getInstance(msg) stores a null hiLite; getString with a default returns the empty
        // default for that null too, so the plain branch is taken.
        String hiLite = getArguments().getString("hiLite", "");

        if(!TextUtils.isEmpty(hiLite))
        {
            // A mode that is not empty and not FLOW reaches neither branch, so msgTv keeps the
            // text from the layout.
            if(hiLite.equals("FLOW")){
                if(TextUtils.isEmpty(msg)){
                    Log.e("NoticeDialog", "msg 为空");
                }
                else {
                    String[] strings = msg.split("=");
                    // Something is shown only when splitting on "=" gives exactly two parts;
                    // otherwise msgTv keeps the text from the layout.
                    if(strings.length == 2){
                        String rightStr = strings[1];
                        int lenSpan = 0;
                        String[] split = rightStr.split(":");
                        // Without exactly one colon in the right part, lenSpan stays 0 and the
                        // span is empty, so nothing is coloured.
                        if(split.length == 2){
                            // 高亮冒号后的文字
                            lenSpan = split[1].length();
                        }
                        // Example: "Flow=Left:12GB" gives the text "Flow\nLeft:12GB" of length 14
                        // and lenSpan 4, so the span 10 to 14 colours "12GB".
                        String text = strings[0] + "\n" + strings[1];
                        int length = text.length();
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_de3031));
                        // Counting back from the end of the text works because the coloured part
                        // is always the tail of strings[1].
                        builder.setSpan(redSpan, length-lenSpan, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msgTv.setText(builder);
                    }
                }
            }
        }
        else {
            msgTv.setText(msg);
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback)
    {
        this.dismissCallback = dismissCallback;
    }

    public interface DismissCallback
    {
        void closeAction();
    }
}
