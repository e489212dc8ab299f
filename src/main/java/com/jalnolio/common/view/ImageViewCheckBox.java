/*
 * Image-based checkbox that toggles between two states on each tap and reports the new state to a
 * listener. setCheckState sets the image and clears the disabled flag. setCheckDisabledResource
 * shows a caller-supplied image and blocks taps until setCheckState is called again.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalnolio.c.R;

/**
 * An image that a tap checks or unchecks. State 1 is unchecked, 2 checked; a disabled box shows a
 * fixed image and ignores taps.
 */
public class ImageViewCheckBox extends ImageView implements View.OnClickListener {

    public static final int STATE_UNCHECKED = 1;
    public static final int STATE_CHECKED = 2;

    /**
     * Holds STATE_UNCHECKED or STATE_CHECKED. Any other value set through setCheckState shows the
     * unchecked image and counts as unchecked in onClick.
     */
    private int checkState = STATE_UNCHECKED;
    /**
     * Set only by setCheckDisabledResource and cleared by setCheckState, so re-enabling needs an
     * explicit state.
     */
    private boolean disabled;
    private OnCheckStateChangedListener listener;

    public ImageViewCheckBox(Context context) {
        this(context, null);
    }

    public ImageViewCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setImageResource(R.drawable.common_check_off);
    }

    public void setCheckState(int state) {
        // Any state call re-enables the box, even if it was disabled.
        disabled = false;
        checkState = state;
        setImageResource(state == STATE_CHECKED ? R.drawable.common_check_on : R.drawable.common_check_off);
    }

    public void setCheckDisabledResource(int resId) {
        disabled = true;
        setImageResource(resId);
    }

    public void setOnCheckStateChangedListener(OnCheckStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (disabled) {
            return;
        }
        // The toggle goes through setCheckState so the image and field change together. The
        // listener is called only after that, so it sees the new state.
        setCheckState(checkState == STATE_CHECKED ? STATE_UNCHECKED : STATE_CHECKED);
        if (listener != null) {
            listener.onCheckStateChanged(checkState == STATE_CHECKED);
        }
    }

    public interface OnCheckStateChangedListener {
        void onCheckStateChanged(boolean isChecked);
    }
}
