/*
 * Records microphone audio to AMR-NB files in a cache folder through one shared instance, and
 * reports progress to a single Callback. start() builds and starts a MediaRecorder, sets
 * isRecording, then launches a thread running recording. That thread adds 0.2 to recodeTime every
 * 200 ms and posts the current peak amplitude through the Handler. Stopping happens 300 ms later
 * on the Handler, either from stop(isCancel) or from maxStop() once recodeTime reaches
 * MAX_RECORDER_TIME. The posted task clears isRecording, which ends the timing loop, releases the
 * recorder and calls onCancel or onStop. MAX_RECORDER_TIME is static and rewritten by every
 * getInstance call, so the latest call sets the limit.
 */
package com.jalnolio.common.util;

import android.media.MediaRecorder;
import android.os.Handler;

import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    public static final String AUDIO_DIR = "/audio/";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile AudioRecorder instance;
    /**
     * 音频录制完成后的回调，比如，可以将刚刚录制完的音频帖子显示到界面上
     */
    private Callback callback;

    /**
     * Passed to setAudioSamplingRate; AMR-NB encodes at 8000 Hz.
     */
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Limit in seconds, compared against recodeTime by the timing thread; getInstance() resets it
     * to 60 and getInstance(maxTime) sets it.
     */
    public static double MAX_RECORDER_TIME = 60;
    private volatile MediaRecorder recorder;
    /**
     * Written by the timing thread and read by the Handler tasks, hence volatile; onStop gets it
     * truncated to int, so 12.8 becomes 12.
     */
    private volatile float recodeTime = 0.0f; //录音的时间
    /**
     * Shared with the timing thread: set true only after recorder.start() succeeds, and set false
     * by the delayed stop tasks, which makes the loop exit.
     */
    private volatile boolean isRecording = false; //是否开始录音
    private File audioDir;
    /**
     * Output of the current or last recording, named from System.currentTimeMillis() plus ".amr";
     * onStop reports its absolute path.
     */
    private File filePath;  //录音文件地址
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance; the
     * stop tasks and amplitude callbacks run there.
     */
    private Handler handler;

    private AudioRecorder() {
        // start() returns early while this is null.
        audioDir = FileUtil.getCacheFolder(App.getContext(), "audio");
        handler = new Handler();
    }

    /**
     * Returns the shared recorder and resets the limit to 60 seconds; the second null check inside
     * the lock stops two racing threads from both creating an instance.
     */
    public static AudioRecorder getInstance() {
        MAX_RECORDER_TIME = 60;
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the limit to maxTime before returning the shared instance, so the new limit also
     * applies to a recording already in progress.
     */
    public static AudioRecorder getInstance(double maxTime) {
        MAX_RECORDER_TIME = maxTime;
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void start() {

        // A second start while recording is ignored, so only one timing thread runs per recording.
        if (isRecording) return;

        if (audioDir == null) return;

        try {
            filePath = new File(audioDir, System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
            recorder.setOutputFile(filePath.getAbsolutePath());
            // prepare() must follow the source, format, encoder and output settings and precede
            // start(), as the MediaRecorder state order requires.
            recorder.prepare();
            recorder.start();  //开始录制
            // getMaxAmplitude reports the peak since its previous call, so this discarded call
            // sets the baseline for the first reading in the loop.
            recorder.getMaxAmplitude(); //获得声音值：用于显示声音波动
            isRecording = true; //开始记录时间线程

            // The thread starts only after isRecording is true, otherwise its while loop would
            // exit at once.
            new Thread(recording).start();

            if (callback != null) {
                callback.onStart();
            }
        } catch (IOException e) {
            // On failure the recorder is reset and released and the state cleared, so a later
            // start() begins fresh.
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
            isRecording = false;
            recodeTime = 0.0f;
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.reset();
            recorder.release();
            recorder = null;
            isRecording = false;
            recodeTime = 0.0f;
        }
    }

    /**
     * Schedules the stop 300 ms later, and only while recodeTime is below the limit; at the limit
     * the timing thread's maxStop does it instead. isCancel selects onCancel rather than onStop.
     */
    public void stop(final boolean isCancel) {
        try {
            if (recodeTime < MAX_RECORDER_TIME) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked when the task runs, because maxStop or an earlier stop may
                        // have finished the recording during the delay; this keeps stop() and
                        // release() from running twice.
                        if (recorder != null && isRecording) {
                            // Cleared before the recorder stops so the timing thread leaves its
                            // loop.
                            isRecording = false; //停止开关
                            recorder.stop(); //停止录音
                            recorder.release();
                            if (callback != null) {
                                if (isCancel) {
                                    callback.onCancel();
                                } else {
                                    callback.onStop(filePath.getAbsolutePath(), (int) recodeTime);
                                }

                            }
                        }

                    }
                }, 300);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop path used by the timing thread at the limit; after the same 300 ms delay it always
     * reports onStop with the file, never onCancel.
     */
    public void maxStop() {
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recorder != null && isRecording) {
                        isRecording = false; //停止开关
                        recorder.stop(); //停止录音
                        recorder.release();
                        if (callback != null) {
                            callback.onStop(filePath.getAbsolutePath(), (int) recodeTime);
                        }
                    }
                }
            }, 300);

        } catch (Exception e) {
        }

    }

    /**
     * Timing loop, one thread per recording: with a limit of 60 it sleeps 200 ms about 300 times,
     * then calls maxStop.
     */
    Runnable recording = new Runnable() {

        @Override
        public void run() {
            recodeTime = 0.0f;
            while (isRecording) {
                // Breaking right after maxStop keeps the loop from posting a second stop during
                // the 300 ms delay.
                if (recodeTime >= MAX_RECORDER_TIME) {
                    maxStop();
                    break;
                } else {
                    try {
                        Thread.sleep(200);
                        recodeTime += 0.2;
                        if (recorder != null && isRecording) {
                            // Read on the timing thread, then handed as a final copy to a Runnable
                            // so onAmplitude runs on the Handler's thread.
                            final int amplitude = recorder.getMaxAmplitude();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAmplitude(amplitude);
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips only that step's time increment; the loop
                        // continues while isRecording is true.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Only one callback is held; a new one replaces the old, and null silences reporting.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Sequence: onStart once recording begins, onAmplitude about every 200 ms, then onCancel, or
     * onStop with the absolute file path and whole seconds.
     */
    public interface Callback {

        void onStart();

        void onCancel();

        void onStop(String uri, int duration);

        void onAmplitude(int amplitude);
    }
}
