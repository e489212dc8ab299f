/*
 * Base for dialog fragments: onCreateView styles the dialog window, inflates the subclass layout
 * and passes it to initView, and onShow shows the fragment through an activity's fragment manager.
 * showProgress creates one progress dialog on first use, and onDestroy dismisses it.
 */
package com.lorreno.demo.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public abstract class BaseDialogFragment extends DialogFragment {
    protected FragmentActivity context;
    private ProgressDialog progressDialog;
    /**
     * Replaced by the subclass name in onCreateView; onShow uses whatever value it holds at that
     * moment as the fragment tag.
     */
    protected String TAG = "BaseDialogFragment";

    protected abstract int getLayoutId();

    protected abstract void initView(View contentView);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        TAG = getClass().getSimpleName();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and the window setup
        // is then skipped.
        if (null != dialog) {
            Window window = dialog.getWindow();
            dialog.setCanceledOnTouchOutside(false);
            if (null != window) {
                // requestFeature must run before the dialog's content is set, which is why it
                // happens here, before the returned view is attached.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                //取消背景色黑色
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // 软键盘弹出时调整窗口大小
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        View view = inflater.inflate(getLayoutId(), container);
        initView(view);
        return view;
    }

    /**
     * Storing the activity first gives showProgress and showLog a context even before onCreateView
     * runs.
     */
    public void onShow(FragmentActivity context) {
        this.context = context;
        show(context.getSupportFragmentManager(), TAG);
    }

    protected void showLog(String msg) {
        Log.e(TAG, msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showProgress(String... msg) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(context);
        }
        if (!progressDialog.isShowing()) {
            // Same rule as the activity version: the message is set only while the dialog is not
            // showing, with a default when no argument is given.
            progressDialog.setMessage(msg != null && msg.length > 0 ? msg[0] : "加载中...");
            if (!context.isFinishing()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

}
