/*
 * Builds and shows a popup menu of ten buttons and reports the tapped one to a SketchPopupListener
 * as a fixed index. The constructor calls initViews, which inflates the layout into a focusable
 * PopupWindow and looks up the buttons. initViews routes every click to onClick and the first five
 * buttons' touches to onTouch, then marks the starting item as pressed. onClick marks the tapped
 * button selected, sends its index and always closes the popup. resetPressedState clears the
 * pressed marker. It is reached from a touch-down on one of the first five buttons, or from
 * SketchPopupGestureListener.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltedor.measure.R;

import java.util.ArrayList;

public class SketchPopupMenu implements View.OnClickListener, View.OnTouchListener {

    private Context context;
    /**
     * Package-visible so SketchPopupDismissListener can reach it.
     */
    PopupWindow popupWindow;
    private TextView sketchButton;
    private TextView areaButton;
    private TextView detailButton;
    private TextView limianButton;
    private TextView pingmianButton;
    private TextView pingmianbujuButton;
    private TextView threeDButton;
    private TextView anchangButton;
    private TextView quotationButton;
    private TextView quoSettingButton;


    private SketchPopupListener listener;


    /**
     * Set once from the constructor argument. Clicks do not change it.
     */
    private int selectedIndex = 0;

    private GestureDetector gestureDetector;


    private ArrayList<TextView> itemViews = new ArrayList<TextView>();

    public SketchPopupMenu(Context context, int index) {
        super();
        this.context = context;
        initViews(index);
        gestureDetector = new GestureDetector(context, new SketchPopupGestureListener(this));
    }

    /**
     * Clears the pressed state of the first five buttons only. The other five keep their pressed
     * state, including the starting marker when the index is 5 to 9.
     */
    final void resetPressedState() {
        sketchButton.setPressed(false);
        areaButton.setPressed(false);
        detailButton.setPressed(false);
        limianButton.setPressed(false);
        pingmianButton.setPressed(false);
    }

    private void initViews(int index) {
        LayoutInflater laoutInflater = LayoutInflater.from(context);
        View view = laoutInflater.inflate(R.layout.layout_sketch_popupwindow, null);


        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.sketch_head_bg));

        sketchButton = view.findViewById(R.id.tv_fg_sketch);
        areaButton = view.findViewById(R.id.tv_fg_area);
        detailButton = view.findViewById(R.id.tv_fg_detail);
        limianButton = view.findViewById(R.id.tv_fg_limian);
        pingmianButton = view.findViewById(R.id.tv_fg_pingmian);

        pingmianbujuButton = view.findViewById(R.id.tv_fg_pingmianbuju);
        threeDButton = view.findViewById(R.id.tv_fg_3d);
        anchangButton = view.findViewById(R.id.tv_fg_anchang);

        quotationButton = view.findViewById(R.id.tv_fg_quotation);
        quoSettingButton = view.findViewById(R.id.tv_quo_setting);


        sketchButton.setOnClickListener(this);
        areaButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);

        limianButton.setOnClickListener(this);
        pingmianButton.setOnClickListener(this);
        pingmianbujuButton.setOnClickListener(this);
        threeDButton.setOnClickListener(this);
        anchangButton.setOnClickListener(this);
        quotationButton.setOnClickListener(this);
        quoSettingButton.setOnClickListener(this);

        sketchButton.setOnTouchListener(this);
        areaButton.setOnTouchListener(this);
        detailButton.setOnTouchListener(this);
        limianButton.setOnTouchListener(this);
        pingmianButton.setOnTouchListener(this);

        // 加入容器，方便处理选中状态
        itemViews = new ArrayList<TextView>();
        // This order decides which button the constructor's index marks: 0 sketch, 1 pingmian, 2
        // limian, 3 area, 4 detail, 5 quotation, 6 quoSetting, 7 pingmianbuju, 8 threeD, 9
        // anchang.
        itemViews.add(sketchButton);
        itemViews.add(pingmianButton);
        itemViews.add(limianButton);
        itemViews.add(areaButton);
        itemViews.add(detailButton);
        itemViews.add(quotationButton);
        itemViews.add(quoSettingButton);
        itemViews.add(pingmianbujuButton);
        itemViews.add(threeDButton);
        itemViews.add(anchangButton);

        // index must be 0 to 9, or get throws IndexOutOfBoundsException while the constructor
        // runs. The starting marker uses the pressed state, not the selected state that
        // markSelected sets.
        selectedIndex = index;
        itemViews.get(selectedIndex).setPressed(true);

        popupWindow.setOnDismissListener(new SketchPopupDismissListener(this));
    }


    /**
     * Sets only the selected state, and nothing here clears it. The popup closes right after the
     * click.
     */
    private void markSelected(TextView v) {
        v.setSelected(true);
    }

    private void dismissPopup() {
        popupWindow.dismiss();
    }

    private void notifyItemSelected(int index) {
        SketchPopupListener listener = this.listener;
        if (listener != null) {
            listener.onWindowItemSelected(index);
        }
    }


    /**
     * Drops the popup below the anchor view, offset by x and by y cut to an int; for example, y
     * 12.7 gives 12.
     */
    public void showAt(View view, int x, float y) {
        popupWindow.showAsDropDown(view, x, (int) y);
    }


    public void setListener(SketchPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Each known id sends its own fixed index; for example, the area button sends 3. An unknown id
     * sends nothing. The listener is called before the popup is dismissed, and dismissal happens
     * for every id.
     */
    @Override
    public void onClick(View resv) {
        switch (resv.getId()) {
            case R.id.tv_fg_area: {
                markSelected(this.areaButton);
                notifyItemSelected(3);
                break;
            }
            case R.id.tv_fg_detail: {
                markSelected(this.detailButton);
                notifyItemSelected(4);
                break;
            }
            case R.id.tv_fg_limian: {
                markSelected(this.limianButton);
                notifyItemSelected(2);
                break;
            }
            case R.id.tv_fg_pingmian: {
                markSelected(this.pingmianButton);
                notifyItemSelected(1);
                break;
            }
            case R.id.tv_fg_sketch: {
                markSelected(this.sketchButton);
                notifyItemSelected(0);
                break;
            }
            case R.id.tv_fg_quotation: {
                markSelected(this.quotationButton);
                notifyItemSelected(6);
                break;
            }
            case R.id.tv_quo_setting: {
                markSelected(this.quoSettingButton);
                notifyItemSelected(5);
                break;
            }
            case R.id.tv_fg_pingmianbuju: {
                markSelected(this.pingmianbujuButton);
                notifyItemSelected(7);
                break;
            }
            case R.id.tv_fg_3d: {
                markSelected(this.threeDButton);
                notifyItemSelected(8);
                break;
            }
            case R.id.tv_fg_anchang: {
                markSelected(this.anchangButton);
                notifyItemSelected(9);
                break;
            }
            default: {
                break;
            }
        }


        dismissPopup();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only a touch-down resets the pressed markers. Returning false leaves the event to the
        // button, so its click still fires.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            resetPressedState();
        }
        return false;
    }

}
