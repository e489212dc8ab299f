/*
 * Two-button confirm dialog whose title, content and button labels are string resource ids, set
 * through the setup methods and applied in initView. Cancel reports to the callback and closes the
 * dialog. Confirm only reports, so closing the dialog after confirm is left to whoever owns the
 * callback.
 */
package com.lorreno.demo.ui.manager.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.main.BaseDialogFragment;

/**
 * 功能介绍:自定义Dialog
 */

public class CommonDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView commonCancelTv;
    private TextView commonConfirmTv;

    /**
     * Zero means the layout's own text is kept; these ids are read only in initView, so they must
     * be set before the view is created.
     */
    private int titleId;
    private int contentId;
    private int cancelId;
    private int confirmId;

    private CommonDialogCallback callback;

    /**
     * Attaches an empty argument Bundle; all content comes from the setup methods instead.
     */
    public static CommonDialog getInstance() {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setCallback(CommonDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common_red;
    }

    @Override
    protected void initView(View view) {
        // Title and content views are needed only while the ids are applied, so they stay local.
        TextView commonTitleTv = (TextView) view.findViewById(R.id.commonTitleTv);
        TextView commonContentTv = (TextView) view.findViewById(R.id.commonContentTv);

        commonCancelTv = (TextView) view.findViewById(R.id.commonCancelTv);
        commonConfirmTv = (TextView) view.findViewById(R.id.commonconfirmTv);

        commonCancelTv.setOnClickListener(this);
        commonConfirmTv.setOnClickListener(this);

        if (titleId != 0) {
            commonTitleTv.setText(titleId);
        }

        if (contentId != 0) {
            commonContentTv.setText(contentId);
        }

        if (cancelId != 0) {
            commonCancelTv.setText(cancelId);
        }

        if (confirmId != 0) {
            commonConfirmTv.setText(confirmId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == commonCancelTv) {
            // A null callback is allowed, and cancel still dismisses.
            if (callback != null) {
                callback.onCancel();
            }
            dismiss();
        } else if (v == commonConfirmTv) {
            // No dismiss here, unlike the cancel branch.
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    public void setupTitleContent(int titleId, int contentId) {
        this.titleId = titleId;
        this.contentId = contentId;
    }

    public void setupBtns(int cancelId, int confirmId) {
        this.cancelId = cancelId;
        this.confirmId = confirmId;
    }

    public interface CommonDialogCallback {
        void onConfirm();
        void onCancel();
    }
}
