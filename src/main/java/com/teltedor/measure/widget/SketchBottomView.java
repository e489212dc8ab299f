/*
 * Bottom toolbar of sketch controls. All five image buttons go through one onClick. Three of them
 * send events 2, 3 and 4 on EventBus2, the reset button opens a confirmation dialog whose callback
 * is a SketchBottomListener, and the tools button toggles its own selected state. Only the
 * AttributeSet constructor inflates the layout and wires the buttons.
 */
package com.teltedor.measure.widget;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltedor.measure.R;
import com.teltedor.measure.util.EventBus2;

public class SketchBottomView extends LinearLayout implements View.OnClickListener{

    private View rootView;
    private Context context;

    private ImageView resetView;
    private ImageView repealView;
    private ImageView retreatView;
    private ImageView centeredView;
    private ImageView toolsView;

    private boolean expanded = false;

    /**
     * This constructor inflates nothing and leaves rootView and every button null, so only the
     * AttributeSet constructor builds a working bar.
     */
    public SketchBottomView(Context context) {
        super(context);
    }

    public SketchBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Passing this as the root attaches the layout as children of the bar, so initViews finds
        // the buttons in that subtree.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sketch_bottom, this);

        initViews();
    }

    private void initViews() {
        repealView = (ImageView) rootView.findViewById(R.id.iv_sketch_repeal);
        retreatView = (ImageView) rootView.findViewById(R.id.iv_sketch_retreat);
        resetView = (ImageView) rootView.findViewById(R.id.iv_sketch_reset);
        centeredView = (ImageView) rootView.findViewById(R.id.iv_sketch_centered);
        toolsView = (ImageView) rootView.findViewById(R.id.iv_sketch_tools);

        // All five buttons share this view as their listener, so onClick tells them apart by view
        // id.
        repealView.setOnClickListener(this);
        retreatView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        centeredView.setOnClickListener(this);
        toolsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sketch_repeal:
                // These events carry no payload; listeners registered on EventBus2 for type 2, 3
                // or 4 receive them.
                EventBus2.sendEvent(2);
                break;
            case R.id.iv_sketch_retreat:
                EventBus2.sendEvent(3);
                break;
            case R.id.iv_sketch_reset:
                // Reset sends no event itself; what happens next is left to the dialog's callback.
                showResetDialog();
                break;
            case R.id.iv_sketch_centered:
                EventBus2.sendEvent(4);
                break;
            case R.id.iv_sketch_tools:
                // The tools button flips its own selected state. SketchFragment takes its clicks,
                // calls this and shows or hides the palette to match.
                if (toolsView.isSelected()) {
                    toolsView.setSelected(false);
                } else {
                    toolsView.setSelected(true);
                }
                break;
            default:
                break;
        }
    }



    private void showResetDialog() {
        // The host must be a FragmentActivity or this cast throws. The framework FragmentManager
        // is used, so the dialog is shown through android.app fragments.
        FragmentManager fm = ((FragmentActivity)this.getContext()).getFragmentManager();
        DeleteConfirmDialog formFragment = new DeleteConfirmDialog();

        Bundle bundle = new Bundle();
        // The confirmation text goes into the dialog's arguments under the key message.
        bundle.putString("message","确定要重置吗?");
        formFragment.setArguments(bundle);

        // The SketchBottomListener is given this bar as its owner.
        formFragment.setCallback(new SketchBottomListener(this));

        // The tag deleteFragment identifies the dialog within the fragment manager.
        formFragment.show(fm, "deleteFragment");
    }
}
