/*
 * Shared activity base offering status-bar colour, full screen, short toasts and one reusable
 * progress dialog that cannot be cancelled and is dismissed when the activity is destroyed.
 */
package com.teltedor.measure.app;

import android.app.ProgressDialog;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Base of the module's screens: status bar colour, full screen, toast and a progress dialog.
 */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog mProgressDialog;

    public void setStatusBarColor(int color) {
        // setStatusBarColor exists only from Lollipop on; on older systems the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The colour takes effect only while the window draws the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        // Built once and reused, so later calls only change the message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        // Showing is skipped while the activity is finishing, but the message is still set.
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog from outliving its window.
        dismissProgressDialog();
        super.onDestroy();
    }
}
