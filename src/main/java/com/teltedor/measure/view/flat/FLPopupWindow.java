/*
 * Wraps a PopupWindow that offers two choices shown under an anchor view: ITEM_PINGMIAN at index 0
 * and ITEM_3D at index 1. The constructor inflates the layout and marks the item at the given
 * index as pressed. A click marks the tapped item pressed, reports its index to the listener if
 * one is set, and then dismisses the window. Pressed state stands in for selection here, and the
 * 3D item's touch listener clears it.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.measure.R;

import java.util.ArrayList;

class FLPopupWindow implements View.OnClickListener,View.OnTouchListener {
    static final int ITEM_PINGMIAN = 0;
    static final int ITEM_3D = 1;
    PopupWindow mPopupWindow;
    private TextView mPingmview,m3DView;
    private Context mContext;
    private OnPopupWindowSelectedListener mListener;
    /**
     * Holds the two items in index order, so the constructor's selectPostion maps straight to
     * ITEM_PINGMIAN or ITEM_3D.
     */
    private ArrayList<TextView> views = new ArrayList<>();

    FLPopupWindow(Context context,int selectPostion) {
        this.mContext = context;
        initPopupWindow(selectPostion);
    }

    private void dismiss(){
        mPopupWindow.dismiss();
    }

    /**
     * y is truncated to an int for the vertical offset, e.g. 12.9 becomes 12.
     */
    void showAsDropDown(View anchor, int xOff, float y){

        mPopupWindow.showAsDropDown(anchor, xOff, (int) y);
    }

    private void initPopupWindow(int selectPostion) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.layout_flat_popupwindow, null);

        mPopupWindow = new PopupWindow(mContext);

        mPopupWindow.setContentView(popupView);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.popup_item_bg_selector_last);
        mPopupWindow.setBackgroundDrawable(drawable);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Being focusable, with a background drawable set, lets a touch outside the popup dismiss
        // it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);

        mPingmview = (TextView) popupView.findViewById(R.id.tv_fg_pingmian);
        m3DView = (TextView) popupView.findViewById(R.id.tv_fg_3d);

        mPingmview.setOnClickListener(this);
        m3DView.setOnClickListener(this);

        // Only the 3D item gets the touch listener, so pressing it clears both items' pressed
        // state before its click marks it again.
        m3DView.setOnTouchListener(this);

        views = new ArrayList<>();
        views.add(mPingmview);
        views.add(m3DView);
        // selectPostion must be 0 or 1; any other value throws IndexOutOfBoundsException.
        views.get(selectPostion).setPressed(true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow.dismiss();
            }
        });

    }

    private void resetViewBg1() {
        mPingmview.setPressed(false);
        m3DView.setPressed(false);
    }

    private void changeViewBg(TextView view) {
        view.setPressed(true);
    }


    /**
     * Without a listener the selection is dropped, but onClick still closes the window.
     */
    private void performClick(int position) {
        if (mListener != null) {
            mListener.onWindowItemSelected(position);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                resetViewBg1();
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:

                break;
            default:

                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // and reaches onClick.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fg_pingmian:
                changeViewBg(mPingmview);
                performClick(ITEM_PINGMIAN);
                break;

            case R.id.tv_fg_3d:
                changeViewBg(m3DView);
                performClick(ITEM_3D);
                break;
        }

        // Runs after every click, including ids that the switch does not match.
        dismiss();
    }

    interface OnPopupWindowSelectedListener {
        void onWindowItemSelected(int position);
    }

    public void setOnWindowSelectedListener(OnPopupWindowSelectedListener listener) {
        mListener = listener;
    }
}
