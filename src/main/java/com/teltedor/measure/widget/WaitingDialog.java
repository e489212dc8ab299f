/*
 * Loading dialog with a spinning image and a message, which touches outside it do not close. The
 * Activity constructor inflates the http_waiting layout and creates one AlertDialog.
 * showWithMessage shows it, replaces its content, sets the window near the top with fixed scaled
 * sizes, sets the message and starts a linear rotation; dismiss closes it. After the no-argument
 * constructor, dialog stays null, so both methods do nothing.
 */
package com.teltedor.measure.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.util.ScreenUtil;

public class WaitingDialog {
    private Activity activity;
    private View contentView;
    private Dialog dialog;
    private ImageView loadingImage;
    private Animation rotateAnimation;

    public WaitingDialog() {
    }

    public WaitingDialog(Activity activity) {
        this.activity = activity;
        // The content view is inflated once with no parent and reused on every show; its layout
        // params are set explicitly in showWithMessage.
        this.contentView = activity.getLayoutInflater().inflate(R.layout.http_waiting, null);
        this.dialog = new AlertDialog.Builder(activity).create();
    }

    /**
     * Loads the animation afresh on each call. The linear interpolator keeps the rotation speed
     * even instead of easing in and out.
     */
    private void startLoadingAnimation() {
        this.rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.roudani);
        LinearInterpolator interpolator = new LinearInterpolator();
        this.rotateAnimation.setInterpolator(interpolator);
        // loadingImage is looked up in showWithMessage, so that method must run before this one.
        loadingImage.startAnimation(this.rotateAnimation);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showWithMessage(String message) {
        if (dialog != null) {
            // show comes first because AlertDialog builds its own content when shown; setting
            // contentView afterwards replaces that content.
            dialog.show();
            dialog.getWindow().setContentView(contentView);
            // Only outside touches are blocked; setCancelable is never called, so the dialog keeps
            // its default cancel behaviour otherwise.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // With TOP gravity, layoutParams.y is an offset downward from the top.
            window.setGravity(Gravity.TOP);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(activity);
            // A dimAmount of 0 leaves the activity behind the dialog undimmed.
            layoutParams.dimAmount = 0;
            layoutParams.x = 0;
            // Subtracts the scaled status bar height from scaled 530. If scalePixels returned its
            // input and the bar were 60 px, y would be 470.
            layoutParams.y = ScreenUtil.scalePixels(530, activity) - ScreenUtil.scalePixels(statusBarHeight, activity);
            // The width is a fixed scaled 208, and the height follows the content.
            layoutParams.width = ScreenUtil.scalePixels(208, activity);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Alpha 0.8 makes the whole dialog window slightly see-through.
            layoutParams.alpha = 0.8f;
            // The attributes object was edited in place, so it has to be set back for the changes
            // to apply.
            window.setAttributes(layoutParams);

            RelativeLayout loadingView = (RelativeLayout) contentView.findViewById(R.id.wait_loading_rl);
            // The loading box is rebuilt on every show as a scaled 160 by 160 square, centred
            // horizontally, instead of keeping its XML size.
            RelativeLayout.LayoutParams loadingParams =
                    new RelativeLayout.LayoutParams(
                            ScreenUtil.scalePixels(160, activity),
                            ScreenUtil.scalePixels(160, activity)
                    );
            loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            loadingView.setLayoutParams(loadingParams);

            // Assigned here and not in the constructor, which is why startLoadingAnimation depends
            // on this method.
            loadingImage = (ImageView) contentView.findViewById(R.id.wait_loading);
            RelativeLayout.LayoutParams imageParams =
                    new RelativeLayout.LayoutParams(
                            ScreenUtil.scalePixels(48, activity),
                            ScreenUtil.scalePixels(48, activity)
                    );
            // The scaled 48 image sits a scaled 30 below the top of its parent, centred
            // horizontally.
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageParams.topMargin = ScreenUtil.scalePixels(30, activity);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            loadingImage.setLayoutParams(imageParams);

            TextView txtView = (TextView) contentView.findViewById(R.id.wait_txt);
            RelativeLayout.LayoutParams msgParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            // BELOW refers to the image's id, so the message sits under the spinner with a scaled
            // 16 gap.
            msgParams.addRule(RelativeLayout.BELOW, R.id.wait_loading);
            msgParams.topMargin = ScreenUtil.scalePixels(16, activity);
            msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            txtView.setLayoutParams(msgParams);

            // The text size is scaled before the message is set.
            ScreenUtil.scaleTextSize(txtView, activity);
            txtView.setText(message);
            // The rotation starts last, after the image has its new layout params.
            startLoadingAnimation();
        }
    }
}
