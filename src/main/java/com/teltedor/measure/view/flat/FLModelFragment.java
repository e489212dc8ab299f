/*
 * Hosts a flat drawing view with a bottom model panel, its tab header and a tool bar, and slides
 * the panel and tool bar in and out of view with translation animations. onCreateView inflates the
 * layout and runs init, which finds the views and then calls addListener to wire the drawing view
 * to the panel and the tool bar. modelShow records whether the panel is up. showOrHideModelView
 * flips it, and the drawing view's hide and selection callbacks call into it. getNewFlDrawModle
 * reads the drawing view's model back out, but only once that model has changed.
 */
package com.teltedor.measure.view.flat;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.bean.FLDrawModel;
import com.teltedor.measure.bean.FurnitureModel;
import com.teltedor.measure.floorplan.FloorPlan;

public class FLModelFragment
        extends BaseFragment
        implements View.OnClickListener,
        FLDrawView.OnModelHideListener,
        FLDrawView.OnModelSelectChangedListener {
    private static final String TAG = "SketchFragment";
    TabLayout tabHead;
    /**
     * Set on the first layout pass that has a measured panel height, so the initial off-screen
     * offset is applied once even though the layout listener stays registered.
     */
    boolean flag = false;
    private FLDrawView drawView;
    private View rootView;
    FLBottomModelLayout flatModelView;
    private FLBottomToolView flatToolsView;
    private View modelEditPanel;
    /**
     * True while the model panel and tabs sit at translation 0; only showOrHideModelView changes
     * it.
     */
    private boolean modelShow = false;

    public FLModelFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flat, container, false);
        init();
        return rootView;
    }

    /**
     * Does nothing if called before onCreateView, because drawView is still null then.
     */
    public void showHouse(FloorPlan floorPlan, FLDrawModel gsonModel) {
        if (drawView != null) {
            drawView.show(floorPlan, gsonModel);
        }
    }

    @Override
    public void onHideModelView() {
        // Hides the panel only when it is up; passing true while modelShow is set takes the hide
        // path.
        if (modelShow)
            showOrHideModelView(true);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run after inflation. The edit panel is looked up inside the tool view rather than the
     * root, and addListener runs last because it needs every view found here.
     */
    private void init() {
        drawView = (FLDrawView) rootView.findViewById(R.id.fl_draw_view);
        flatModelView = (FLBottomModelLayout) rootView.findViewById(R.id.fl_models);
        flatToolsView = (FLBottomToolView) rootView.findViewById(R.id.fl_tools);
        flatToolsView.setFragment(this);
        modelEditPanel = flatToolsView.findViewById(R.id.edit_ll);
        tabHead = (TabLayout) rootView.findViewById(R.id.tl_head);
        // Child 0 of a TabLayout is its tab strip, so the divider is drawn only between tabs.
        LinearLayout linearLayout = (LinearLayout) tabHead.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.layout_divider_vertical));
        addListener();
    }

    private void addListener() {
        drawView.setOnModelHideListener(this);
        drawView.setOnModelSelectChangedListener(this);
        flatModelView.setFragment(this);
        tabHead.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first label selects page 0 and the second selects page 1; any other label
                // falls through to page 2, all with smooth scrolling.
                if (tab.getText().toString().equals("家具")) {
                    flatModelView.contentVP.setCurrentItem(0, true);
                } else if (tab.getText().toString().equals("厨卫")) {
                    flatModelView.contentVP.setCurrentItem(1, true);
                } else {
                    flatModelView.contentVP.setCurrentItem(2, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The drawing view receives models added from the panel and edit actions from the tool
        // bar.
        flatModelView.setHandleAddModelListener(drawView);

        flatToolsView.setHandleEditModelListener(drawView);
        flatModelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once measured, move the model panel and tabs off screen a single time
                if (flatModelView.getMeasuredHeight() != 0) {
                    if (!flag) {
                        flag = true;
                        // Tabs move down by both heights so they end up below the hidden panel,
                        // e.g. tabs of 48 px and a panel of 300 px give an offset of 348.
                        ObjectAnimator translationY2 = ObjectAnimator.ofFloat(tabHead, "translationY", tabHead.getMeasuredHeight() + flatModelView.getMeasuredHeight());
                        translationY2.start();
                        ObjectAnimator translationY1 = ObjectAnimator.ofFloat(flatModelView, "translationY", flatModelView.getMeasuredHeight());
                        translationY1.start();
                    }
                }
            }
        });
    }

    /**
     * Both views are made visible first so the slide can be seen. With show true the call toggles,
     * hiding if modelShow is set and showing otherwise. With show false it only hides, and does
     * nothing when the panel is already hidden.
     */
    public void showOrHideModelView(boolean show) {
        tabHead.setVisibility(View.VISIBLE);
        flatModelView.setVisibility(View.VISIBLE);
        if (!show) {
            if (modelShow) {
                // Hiding moves the tabs down by the panel height plus their own height and the
                // panel by its own height, both over 300 ms. The tool bar returns to 0 with the
                // default duration.
                int height = flatModelView.getHeight();
                ObjectAnimator translationY2 = ObjectAnimator.ofFloat(tabHead, "translationY", height + tabHead.getMeasuredHeight()).
                        setDuration(300);
                translationY2.start();
                ObjectAnimator translationY1 = ObjectAnimator.ofFloat(flatModelView, "translationY", flatModelView.getMeasuredHeight()).setDuration(300);
                translationY1.start();
                modelShow = false;
                ObjectAnimator illayoutY = ObjectAnimator.ofFloat(flatToolsView, "translationY", 0.0f);
                illayoutY.start();
            }
        } else {
            if (modelShow) {
                int height = flatModelView.getHeight();
                ObjectAnimator translationY2 = ObjectAnimator.ofFloat(tabHead, "translationY", height + tabHead.getMeasuredHeight()).
                        setDuration(300);
                translationY2.start();
                ObjectAnimator translationY1 = ObjectAnimator.ofFloat(flatModelView, "translationY", flatModelView.getMeasuredHeight()).setDuration(300);
                translationY1.start();
                modelShow = false;
                ObjectAnimator illayoutY = ObjectAnimator.ofFloat(flatToolsView, "translationY", 0.0f);
                illayoutY.start();
            } else {
                // Showing brings the tabs and panel back to 0 and pushes the tool bar down by its
                // own measured height.
                ObjectAnimator translationY2 = ObjectAnimator.ofFloat(tabHead, "translationY", 0.0f).setDuration(300);
                translationY2.start();
                ObjectAnimator translationY1 = ObjectAnimator.ofFloat(flatModelView, "translationY", 0f).setDuration(300);
                translationY1.start();
                modelShow = true;
                ObjectAnimator illayoutY = ObjectAnimator.ofFloat(flatToolsView, "translationY", flatToolsView.getMeasuredHeight());
                illayoutY.start();
            }
        }
    }

    @Override
    public void onModelSelectChanged(FurnitureModel model, boolean isSelected) {
        // Selecting a model shows the edit panel and hides the model panel. Deselecting hides the
        // edit panel and leaves the model panel as it is.
        modelEditPanel.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if (isSelected) {
            showOrHideModelView(false);
        }
    }

    /**
     * Returns null when the drawing view reports no change. With isCommit set, the edit model is
     * cleared before the model is read, so the returned model reflects that clear.
     */
    public FLDrawModel getNewFlDrawModle(boolean isCommit){
        if (drawView.getLifeManager().isDataChanged()){
            if (isCommit) {
                drawView.clearEditModel();
            }
            FLDrawModel flatDrawModel= drawView.getLifeManager().getFlatDrawModel();
            return flatDrawModel;
        }
        return null;
    }

}
