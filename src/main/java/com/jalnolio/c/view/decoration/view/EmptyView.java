/*
 * FrameLayout overlay that shows a loading view, an error or no-data message, or hides itself,
 * driven by State. The constructors inflate view_abnormal_empty into this view. notifyStateChanged
 * switches between the loading and basic layouts and fills in the basic image and prompt. The
 * whole view listens for clicks, and the OnRetryListener runs only while the state is LOAD_ERROR
 * or NETWORK_ERROR.
 */
package com.jalnolio.c.view.decoration.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;

public class EmptyView extends FrameLayout implements View.OnClickListener {

    /**
     * Same as notifyStateChanged; the state is stored once here and again there.
     */
    public void setCurrentState(State state) {
        this.state = state;
        notifyStateChanged(state);
    }

    public enum State {
        LOADING, LOAD_ERROR, NETWORK_ERROR, NO_DATA, DONE
    }

    public interface OnRetryListener {
        public void onRetry();
    }

    /**
     * Null until a state is first set; onClick switches on it.
     */
    private State state;
    private ImageView basicImg;
    private TextView basicPromptText;
    private LinearLayout basicLayout,loadingLayout;
    private ImageView loadingImg;
    private TextView loadingTx;
    private OnRetryListener retryListener;

    public EmptyView(Context context) {
        super(context);
        initializeView(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21; the annotation only
     * silences lint.
     */
    @TargetApi(21)
    public EmptyView(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
        super(context, attrs, defStyle, defStyleRes);
        initializeView(context);
    }

    private void initializeView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout as a child of this view.
        inflater.inflate(R.layout.view_abnormal_empty, this);
        basicImg = (ImageView) findViewById(R.id.view_abnormal_empty_basic_img);
        basicPromptText = (TextView) findViewById(R.id.view_abnormal_empty_basic_prompt_text);
        basicLayout = (LinearLayout) findViewById(R.id.view_abnormal_empty_basic_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.view_abnormal_empty_loading_ll);
        loadingImg = (ImageView) findViewById(R.id.view_abnormal_empty_loading_img);
        loadingTx = (TextView) findViewById(R.id.view_abnormal_empty_loading_tx);
        // Registering a click listener makes the overlay clickable, so it takes the touches over
        // the area it covers.
        setOnClickListener(this);
    }

    public void notifyStateChanged(State state) {
        this.state = state;
        switch (state) {
            // Loading only toggles the layouts and leaves the basic image and text as they were.
            case LOADING:
                setVisibility(VISIBLE);
                basicLayout.setVisibility(GONE);
                loadingLayout.setVisibility(VISIBLE);
                break;
            case LOAD_ERROR:
                setVisibility(VISIBLE);
                loadingLayout.setVisibility(GONE);
                basicLayout.setVisibility(VISIBLE);
                // The three message states differ only in the drawable and prompt text they pass.
                refreshBasicResource(R.drawable.load_error_ring_gray, "加载失败,请点击重试");
                break;
            case NETWORK_ERROR:
                setVisibility(VISIBLE);
                loadingLayout.setVisibility(GONE);
                basicLayout.setVisibility(VISIBLE);
                refreshBasicResource(R.drawable.icon_no_network, "暂无网络,请点击页面重试");
                break;
            case NO_DATA:
                setVisibility(VISIBLE);
                loadingLayout.setVisibility(GONE);
                basicLayout.setVisibility(VISIBLE);
                refreshBasicResource(R.drawable.icon_no_data, "暂无内容,谢谢访问!");
                break;
            // Only the outer view is hidden; the inner layouts keep their last visibility until
            // the next state resets them.
            case DONE:
                setVisibility(GONE);
                break;
        }
    }

    private void refreshBasicResource(int imgResId, String prompt) {
        basicImg.setImageResource(imgResId);
        basicPromptText.setText(prompt);
    }

    /**
     * While retryListener is null, clicks do nothing.
     */
    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onClick(View view) {
        if (retryListener != null) {
            // Clicks in LOADING, NO_DATA or DONE are ignored.
            switch (state) {
                case LOAD_ERROR:
                case NETWORK_ERROR:
                    retryListener.onRetry();
                    break;
            }
        }
    }
}
