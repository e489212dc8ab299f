/*
 * Plays a single recording in a play window tied to the page's lifecycle. onCreate reads the
 * RecordInfo next to the device and channel the base class reads; onCreateView sizes the seek bar
 * and labels from its begin and end. onResume starts playback and onPause stops it, and the play
 * button toggles between the same two methods, which also switch the seek bar's touch handling and
 * the button text together.
 */
package com.lorreno.demo.ui.mediaplay.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.entity.RecordInfo;
import com.lorreno.demo.main.ForemanAgent;
import com.lorreno.demo.widget.RecoderSeekBar;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;

/**
 * 录像回放: plays one recording (the "recordInfo" argument) while the page is in front; the seek bar
 * spans the recording in seconds and takes touches only while it plays.
 */
public class MediaPlayBackFragment extends MediaPlayFragment implements View.OnClickListener {
    private LCOpenSDK_PlayWindow playWindow;
    private RecoderSeekBar seekBar;
    private TextView playTv;
    private RecordInfo recordInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, before onCreateView needs beginTime and endTime; super.onCreate has
        // already filled deviceId and channelId.
        recordInfo = (RecordInfo) getArguments().getSerializable("recordInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_play_back, container, false);
        playWindow = (LCOpenSDK_PlayWindow) view.findViewById(R.id.play_window);
        seekBar = (RecoderSeekBar) view.findViewById(R.id.record_seekbar);
        playTv = (TextView) view.findViewById(R.id.record_play);
        playTv.setOnClickListener(this);
        // Seek bar units are whole seconds: beginTime 0 and endTime 1,800,000 ms give a max of
        // 1800.
        seekBar.setMax((int) ((recordInfo.endTime - recordInfo.beginTime) / 1000));
        ((TextView) view.findViewById(R.id.record_begin_time)).setText(DateFormat.format("HH:mm:ss", recordInfo.beginTime));
        ((TextView) view.findViewById(R.id.record_end_time)).setText(DateFormat.format("HH:mm:ss", recordInfo.endTime));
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
        // The token comes from ForemanAgent on every start, so each play asks for it afresh.
        playWindow.playRecord(ForemanAgent.getTOKEN(getActivity()), deviceId, channelId, recordInfo.recordId);
        seekBar.setCanTouchAble(true);
        playTv.setText(R.string.play_stop);
    }

    private void stop() {
        playWindow.stop();
        seekBar.setCanTouchAble(false);
        playTv.setText(R.string.play_start);
    }

    @Override
    public void onClick(View v) {
        // The toggle asks the play window itself rather than keeping a flag, so the button follows
        // the real playback state.
        if (playWindow.isPlaying()) {
            stop();
        } else {
            play();
        }
    }
}
