/*
 * Compound progress widget that inflates its own layout, shows a percentage label and spins a
 * circle image. The percentage and the spin are independent: setPercent only rewrites the label,
 * while startAnimation and stopAnimation drive the rotation.
 */
package com.teltedor.measure.view.quotation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.measure.R;

/**
 *
 * 预算进度条
 */

public class CircleProgressView extends RelativeLayout {
    private TextView tv_percent;
    private ImageView iv_cicle;
    private View rootView;
    private int mPercent = 0;
    private RotateAnimation mAnimation;

    /**
     * Both constructors inflate the layout and look up the views, and setPercent and
     * startAnimation need those views to exist.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Passing this as parent attaches the inflated children directly to this RelativeLayout,
        // so rootView is this view and lookups search its children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.custom_progress,this);
        tv_percent = (TextView) rootView.findViewById(R.id.tv_percent);
        iv_cicle = (ImageView) rootView.findViewById(R.id.iv_cicle);
        tv_percent.setText(mPercent+"%");
    }

    public int getPercent() {
        return mPercent;
    }

    /**
     * Only the text changes, e.g. 45 shows as 45%; the value is not clamped, so 150 or -5 show as
     * given.
     */
    public void setPercent(int mPercent) {
        this.mPercent = mPercent;
        tv_percent.setText(this.mPercent+"%");
    }

    /**
     * Each call builds a new full turn about the image centre (0.5 of width and height) at
     * constant speed, repeating until cancelled, and replaces the reference kept for
     * stopAnimation.
     */
    public void startAnimation(){
        mAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(3000);// 设置动画持续时间
        mAnimation.setRepeatCount(-1);// 设置重复次数
        mAnimation.setInterpolator(new LinearInterpolator());
        iv_cicle.startAnimation(mAnimation);
    }

    /**
     * Cancels only the most recent animation; before any startAnimation call it does nothing.
     */
    public void stopAnimation(){
        if (mAnimation != null) {
            mAnimation.cancel();
        }
    }
}
