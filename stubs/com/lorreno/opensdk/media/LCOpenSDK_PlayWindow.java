/*
 * Stand-in for the camera-cloud SDK's play window (com.lorreno.opensdk, not served), which decodes a
 * device's live or recorded stream into a surface. There is no device stream here: the window is a
 * plain dark pane that names what it would be playing, and keeps the play/stop state.
 */
package com.lorreno.opensdk.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LCOpenSDK_PlayWindow extends FrameLayout {
    private final TextView caption;
    private boolean playing;

    public LCOpenSDK_PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        caption = new TextView(context);
        caption.setTextColor(Color.WHITE);
        caption.setGravity(Gravity.CENTER);
        addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void playLive(String token, String deviceId, int channelId) {
        playing = true;
        caption.setText("直播 " + deviceId + "-" + channelId);
    }

    public void playRecord(String token, String deviceId, int channelId, String recordId) {
        playing = true;
        caption.setText("录像 " + deviceId + "-" + channelId + " " + recordId);
    }

    public void stop() {
        playing = false;
        caption.setText("");
    }

    public boolean isPlaying() {
        return playing;
    }
}
