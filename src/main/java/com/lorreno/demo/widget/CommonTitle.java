/*
 * A title bar with a left icon, left text, center title, right icon and right text, inflated from
 * one layout into this RelativeLayout. The constructor looks up the five views and then registers
 * this class as their shared click listener. Each click goes through onClick, is mapped to a slot
 * constant, and is passed to the OnTitleClickListener if one is set. The setters show a part only
 * when they are given a usable resource id.
 */
package com.lorreno.demo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreno.demo.R;

public class CommonTitle extends RelativeLayout implements View.OnClickListener {


    //左边图标
    private ImageView mTitleLeft;
    //中间标题
    private TextView mTitleCenter;
    //右边图标
    private ImageView mTitleRight;
    //左边文字
    private TextView mTitleLeftTv;
    //右边文字
    private TextView mTitleRightTv;

    /**
     * Slot constants: each one is both the index into viewArray and idArray and the value handed
     * to onCommonTitleClick.
     */
    public static final int ID_LEFT = 0;
    public static final int ID_LEFT_TV = 1;
    public static final int ID_CENTER = 2;
    public static final int ID_RIGHT = 3;
    public static final int ID_RIGHT_TV = 4;

    /**
     * Holds each slot constant at its own index, filled in setUpView. onClick reads the value
     * reported to the listener from this array rather than passing the raw index.
     */
    private int[] idArray = new int[5];


    private OnTitleClickListener mListener ;

    /**
     * The five child views in slot order, searched by getIndexOfView to turn a clicked view into
     * its slot.
     */
    private View[] viewArray = new View[5];

    /**
     * 标题栏
     */
    private View rlTitle;

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the parent attaches the layout's children directly to this
        // RelativeLayout, so findViewById in setUpView can find them. setUpView must run before
        // setListeners, which uses the fields it assigns.
        LayoutInflater.from(context).inflate(R.layout.widget_common_title,this);
        setUpView();
        setListeners();
    }

    private void setUpView() {
        rlTitle = findViewById(R.id.rlTitle);
        mTitleLeft = (ImageView) findViewById(R.id.title_left_iv);
        mTitleLeftTv = (TextView) findViewById(R.id.title_left_tv);
        mTitleRight = (ImageView) findViewById(R.id.title_right_iv);
        mTitleRightTv = (TextView) findViewById(R.id.title_tight_tv);
        mTitleCenter = (TextView) findViewById(R.id.title_center_tv);

        viewArray[ID_LEFT] = mTitleLeft;
        viewArray[ID_LEFT_TV] = mTitleLeftTv;
        viewArray[ID_CENTER] = mTitleCenter;
        viewArray[ID_RIGHT] = mTitleRight;
        viewArray[ID_RIGHT_TV] = mTitleRightTv;

        idArray[ID_LEFT] = ID_LEFT;
        idArray[ID_LEFT_TV] = ID_LEFT_TV;
        idArray[ID_CENTER] = ID_CENTER;
        idArray[ID_RIGHT] = ID_RIGHT;
        idArray[ID_RIGHT_TV] = ID_RIGHT_TV;
    }

    @Override
    public void onClick(View v) {
        if(mListener != null) {
            // Views are matched by view id, not by reference. For example, a click on the right
            // text view gives index 4 (ID_RIGHT_TV), and the listener receives 4.
            int index = getIndexOfView(v);
            mListener.onCommonTitleClick(idArray[index]);
        }
    }

    private int getIndexOfView(View view) {
        for(int i = 0 ; i < viewArray.length ; i++) {
            // Null slots are skipped, and the first slot whose view has the same id wins.
            if(viewArray[i] != null && view.getId() == viewArray[i].getId()) {
                return i;
            }
        }
        return -1;
    }

    private void setListeners() {
        mTitleLeft.setOnClickListener(this);
        mTitleLeftTv.setOnClickListener(this);
        mTitleCenter.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
    }

    public void noTitle() {
        // GONE rather than INVISIBLE, so the title bar also gives up the space it took.
        rlTitle.setVisibility(View.GONE);
    }

    public void setLeftImage(int leftResId) {
        if(notEnabled(mTitleLeft,leftResId)) {return;}
        mTitleLeft.setImageResource(leftResId);
        mTitleLeft.setVisibility(View.VISIBLE);
    }

    /**
     * True when the view is missing or the id is 0 or -1. Callers then return early and leave the
     * part's content and visibility as they were; for example, setLeftImage(0) does not hide a
     * left icon that is already shown.
     */
    private boolean notEnabled(View view,int resId) {
        return view == null || resId == 0 || resId == -1;
    }

    public void setLeftText(int leftTextId) {
        if(notEnabled(mTitleLeftTv,leftTextId)) {return;}
        mTitleLeftTv.setText(leftTextId);
        mTitleLeftTv.setVisibility(View.VISIBLE);
    }

    public void setRightImage(int rightResId) {
        if(notEnabled(mTitleRight,rightResId)) {return;}
        mTitleRight.setImageResource(rightResId);
        mTitleRight.setVisibility(View.VISIBLE);
    }

    public void setRightText(int rightResId) {
        if(notEnabled(mTitleRightTv,rightResId)) {return;}
        mTitleRightTv.setText(rightResId);
        mTitleRightTv.setVisibility(View.VISIBLE);
    }

    public void setTitleText(int centerResId) {
        if(notEnabled(mTitleCenter,centerResId)) {return;}
        mTitleCenter.setText(centerResId);
        mTitleCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a literal string instead of a string resource. Null or empty text is ignored, so the
     * current title stays.
     */
    public void setTitleText2(String name) {
        if(mTitleCenter == null) {return;}
        if(TextUtils.isEmpty(name))
            return;
        mTitleCenter.setText(name);
        mTitleCenter.setVisibility(View.VISIBLE);
    }

    public void setTitleColor(int colorId) {
        if(mTitleCenter == null) {return;}
        // An id of 0 falls back to R.color.white. Any other value must be a color resource id,
        // since it is resolved through getResources().
        if(colorId != 0)
            mTitleCenter.setTextColor(getResources().getColor(colorId));
        else {
            mTitleCenter.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void setTitleSize(int textSizeDimenId) {
        if(mTitleCenter == null) {return;}
        // getDimensionPixelSize already converts the dimension to whole pixels, so the size is
        // applied with COMPLEX_UNIT_PX to avoid scaling it twice. An id of 0 falls back to
        // R.dimen.text_size_mid.
        if(textSizeDimenId != 0)
            mTitleCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(textSizeDimenId));
        else
            mTitleCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_mid));
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        // Only one listener is kept, so a later call replaces it. Passing null makes onClick
        // ignore clicks.
        mListener = listener;
    }

    public interface OnTitleClickListener {
        /**
         * Receives one of the ID_ constants naming the part that was tapped.
         */
        void onCommonTitleClick(int id);
    }
}
