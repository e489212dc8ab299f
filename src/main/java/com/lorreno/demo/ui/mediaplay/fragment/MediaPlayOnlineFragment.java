/*
 * Plays the channel's live stream in a play window started in onResume and stopped in onPause. The
 * play button toggles through the same play and stop methods, going by the window's own playing
 * state. A full-screen flag is kept here and pushed to MediaPlayActivity by hiding or showing its
 * title; onBackPressed uses that flag to spend the first back press on leaving full screen.
 */
package com.lorreno.demo.ui.mediaplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.main.ForemanAgent;
import com.lorreno.demo.ui.mediaplay.MediaPlayActivity;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;

/**
 * 实时视频: plays the channel's live stream while the page is in front. Full screen hides the
 * activity's title; back leaves full screen first.
 */
public class MediaPlayOnlineFragment extends MediaPlayFragment implements View.OnClickListener {
    private LCOpenSDK_PlayWindow playWindow;
    private TextView playTv;
    private TextView fullScreenTv;
    /**
     * Mirrors whether the activity's title is hidden; changed only through setFullScreen so the
     * two stay in step.
     */
    private boolean fullScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_play_online, container, false);
        playWindow = (LCOpenSDK_PlayWindow) view.findViewById(R.id.play_window);
        playTv = (TextView) view.findViewById(R.id.live_play);
        fullScreenTv = (TextView) view.findViewById(R.id.live_full_screen);
        playTv.setOnClickListener(this);
        fullScreenTv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        play();
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    private void play() {
        playWindow.playLive(ForemanAgent.getTOKEN(getActivity()), deviceId, channelId);
        playTv.setText(R.string.play_stop);
    }

    private void stop() {
        playWindow.stop();
        playTv.setText(R.string.play_start);
    }

    private void setFullScreen(boolean full) {
        fullScreen = full;
        ((MediaPlayActivity) getActivity()).toggleTitle(!full);
    }

    @Override
    public void onClick(View v) {
        if (v == playTv) {
            if (playWindow.isPlaying()) {
                stop();
            } else {
                play();
            }
        } else if (v == fullScreenTv) {
            setFullScreen(!fullScreen);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false tells the activity not to close; the press only restores the title.
        if (fullScreen) {
            setFullScreen(false);
            return false;
        }
        return true;
    }
}
