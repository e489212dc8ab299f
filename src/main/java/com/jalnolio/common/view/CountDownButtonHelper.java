/*
 * Wraps a CountDownTimer built once in the constructor, so each start counts max seconds and ticks
 * every interval seconds. start disables the view before the timer begins. onFinish re-enables the
 * view, restores the finish text and then calls the optional listener.
 */
package com.jalnolio.common.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts a button down (for example the wait before another SMS code): the button is disabled and
 * shows prefix + seconds + suffix, then shows the finish text and is enabled again.
 */
public class CountDownButtonHelper {

    private final TextView view;
    private final String prefix;
    private final String suffix;
    private final String finishText;
    private final CountDownTimer timer;
    private OnFinishListener listener;

    public CountDownButtonHelper(TextView view, String defaultText, int max, int interval) {
        // The short form shows "text(30)" while counting and the plain text at the end.
        this(view, defaultText + "(", ")", defaultText, max, interval);
    }

    public CountDownButtonHelper(final TextView view, String prefix, String suffix, String finishText, int max, int interval) {
        this.view = view;
        this.prefix = prefix;
        this.suffix = suffix;
        this.finishText = finishText;
        // Seconds are widened to long before the multiply, so large values cannot overflow int.
        this.timer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is rounded up to whole seconds, so 29,400 ms shows 30 rather
                // than 29.
                view.setText(CountDownButtonHelper.this.prefix + ((millisUntilFinished + 999) / 1000) + CountDownButtonHelper.this.suffix);
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText(CountDownButtonHelper.this.finishText);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void start() {
        view.setEnabled(false);
        timer.start();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
