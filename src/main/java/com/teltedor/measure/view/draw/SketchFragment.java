/*
 * Runs the sketch screen: it inflates the layout, wires a rotate button that reveals or hides a
 * left/right rotate pair, and links the bottom bar's 工具 toggle to the tools palette. Every click
 * goes through onClick, which sends rotation requests to DrawView. canRorateFlag keeps a new
 * rotation from starting until the running animation ends. toolsShown holds the palette state and
 * changes on a 工具 click or on event 7. init needs rootView, so it runs inside onCreateView, and
 * the EventBus2 types it registers are removed again in onDestroy.
 */
package com.teltedor.measure.view.draw;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.ui.helper.SimpleAnimatorListener;
import com.teltedor.measure.ui.helper.ViewAnimations;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.widget.DrawView;
import com.teltedor.measure.widget.SketchBottomView;
import com.teltedor.measure.widget.SketchToolsView;
import com.teltedor.measure.widget.WaitingDialog;

public class SketchFragment extends BaseFragment implements View.OnClickListener, EventListener {
    private View rootView;
    private Handler mHander;
    private SketchBottomView sketchBottomView;
    private SketchToolsView sketchToolsView;
    /**
     * Mirrors both the selected state of iv_sketch_tools and whether sketchToolsView is visible;
     * each place that changes it also updates the button.
     */
    private boolean toolsShown;
    private DrawView sketchDrawView;
    private LinearLayout mLLToolView;
    private WaitingDialog mDialog;
    private ImageView rorateButton;
    /**
     * Every lookup goes through rootView, so this must run only after inflation; calling it
     * earlier fails on a null rootView.
     */
    private void init() {
        sketchDrawView = (DrawView) rootView.findViewById(R.id.sketch_draw_view);
        mHander = new Handler();

        getArguments();

        sketchBottomView = (SketchBottomView) rootView.findViewById(R.id.sketch_bottom);
        sketchToolsView = (SketchToolsView) rootView.findViewById(R.id.sketch_tools);
        sketchToolsView.setFragment(this);
        // 工具 shows or hides the palette and is green while the palette is shown, as it is at first.
        toolsShown = true;
        sketchBottomView.findViewById(R.id.iv_sketch_tools).setSelected(toolsShown);
        sketchBottomView.findViewById(R.id.iv_sketch_tools).setOnClickListener(this);
        rorateButton = (ImageView)rootView.findViewById(R.id.img_rorate);
        rorateLeftBtn = (ImageView)rootView.findViewById(R.id.img_rorate_left);
        rorateRightBtn = (ImageView)rootView.findViewById(R.id.img_rorate_right);
        // Each type added here has a matching removeListener in onDestroy; a new type needs a line
        // in both places.
        EventBus2.addListener(7, this);
        EventBus2.addListener(14, this);
        EventBus2.addListener(15, this);
        EventBus2.addListener(26, this);
        EventBus2.addListener(48, this);
        EventBus2.addListener(22, this);
        EventBus2.addListener(25, this);
        rorateButton.setOnClickListener(this);
        rorateLeftBtn.setOnClickListener(this);
        rorateRightBtn.setOnClickListener(this);
    }

    /**
     * True while no rotation animation is running: a rotate handler sets it false before starting
     * and its onAnimationEnd sets it back, so taps during an animation are ignored.
     */
    boolean canRorateFlag = true;
    ImageView rorateLeftBtn,rorateRightBtn;
    private void onLeftRorate(){
        // Rotation also needs DrawView to report multiple walls; otherwise the tap does nothing
        // and the flag stays true.
        if(canRorateFlag && sketchDrawView.hasMultipleWalls()){
            canRorateFlag = false;

            // The left button is passed along with the listener, and the listener's onAnimationEnd
            // is what reopens the flag.
            sketchDrawView.rotateCounterClockwise(rorateLeftBtn, new SimpleAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    canRorateFlag = true;
                }
            });
        }
    }

    private void onRightRorate(){
        if(canRorateFlag && sketchDrawView.hasMultipleWalls()){
            canRorateFlag = false;

            sketchDrawView.rotateClockwise(rorateRightBtn, new SimpleAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    canRorateFlag = true;
                }
            });
        }
    }

    private void performColoseRorate(){
        // Fades out only when the pair is showing; once the fade ends, both become INVISIBLE,
        // which is the state performRorate tests for.
        if(rorateLeftBtn.getVisibility() == View.VISIBLE){
            ViewAnimations.fadeOutPair(rorateLeftBtn, rorateRightBtn,new SimpleAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    rorateLeftBtn.setVisibility(View.INVISIBLE);
                    rorateRightBtn.setVisibility(View.INVISIBLE);
                }
            });

        }
    }

    private void performOpenRorate(){
        // Visibility must be set before the fade-in, or the pair would animate while still hidden.
        rorateLeftBtn.setVisibility(View.VISIBLE);
        rorateRightBtn.setVisibility(View.VISIBLE);
        ViewAnimations.fadeInPair(rorateLeftBtn, rorateRightBtn, new SimpleAnimatorListener(){

            @Override
            public void onAnimationEnd(Animator animation) { }
        });
    }


    private void performRorate(){
        // Only the left button is checked. During a fade-out it is still VISIBLE, so a tap in that
        // window fades it out again rather than opening it.
        if(rorateLeftBtn.getVisibility() == View.INVISIBLE){
            performOpenRorate();
        } else {
            performColoseRorate();
        }
    }

    private void setIsRorateClickable(boolean cilck){
        rorateButton.setClickable(cilck);
        rorateLeftBtn.setClickable(cilck);
        rorateRightBtn.setClickable(cilck);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_rorate:
                performRorate();
            break;
            case R.id.img_rorate_left:
                onLeftRorate();
            break;
            case R.id.img_rorate_right:
                onRightRorate();
            break;
            case R.id.iv_sketch_tools:
                // The bottom bar flips 工具's picture; the palette follows it.
                sketchBottomView.onClick(v);
                // Read after sketchBottomView.onClick has flipped the button; reading it before
                // would give the old state and leave the palette out of step.
                toolsShown = v.isSelected();
                sketchToolsView.setVisibility(toolsShown ? View.VISIBLE : View.INVISIBLE);
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sketch, container,
                false);
        // Runs after inflate because init looks up views in rootView.
        init();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal order doesn't matter; what matters is that these seven types are exactly the
        // ones init adds.
        EventBus2.removeListener(7, this);
        EventBus2.removeListener(14, this);
        EventBus2.removeListener(15, this);
        EventBus2.removeListener(22, this);
        EventBus2.removeListener(25, this);
        EventBus2.removeListener(26, this);
        EventBus2.removeListener(48, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onEvent(int eventType, Event event){
        // 7: the palette hid itself after a placement, so 工具 turns grey. The others have no view
        // here to act on: 14/15 (laser meter link), 22 (line type), 25 (close mode), 26 (plan
        // loaded, handled by DrawView) and 48 (a tap on the drawing).
        if (eventType == 7) {
            // Only the button's state is changed here, because the palette has already hidden
            // itself and setting its visibility again isn't needed.
            toolsShown = false;
            sketchBottomView.findViewById(R.id.iv_sketch_tools).setSelected(toolsShown);
        }
    }

}
