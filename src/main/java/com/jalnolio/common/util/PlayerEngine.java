/*
 * Plays audio from local paths or http URLs through one shared MediaPlayer and passes player
 * events to a list of PlayCallback listeners. A local path is reset into the player and prepared
 * asynchronously, and onPrepared then starts playback. DownloadDispatcher maps an http URL to a
 * local file. An existing file plays directly; otherwise the URL is queued for download, and the
 * DownloadCallback registered in the constructor forwards progress and errors. When that download
 * completes, the file plays unless stop() was called in between. playingPath holds the last
 * requested item, and calling play with the item that is playing stops it instead.
 */
package com.jalnolio.common.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PlayerEngine implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed engine.
     */
    private static volatile PlayerEngine instance;
    private MediaPlayer mediaPlayer;
    /**
     * Last uri given to play; after an http item's cached file is played, it holds the local path
     * instead. Dispatcher events are matched against it with endsWith.
     */
    private String playingPath;
    /**
     * Set by stop() and cleared by each new play request; a finished download plays only while
     * this is false.
     */
    private boolean isStop = false;
    /**
     * Changed only by pause() and resume(); stop() and play() leave it as it was.
     */
    private boolean pause = false;
    /**
     * Listeners in insertion order, without duplicates; null entries are skipped during dispatch.
     */
    private ArrayList<PlayCallback> callbacks;
    /**
     * Bound to the main Looper, so dispatcher events reach listeners on the UI thread whatever
     * thread reports them.
     */
    private Handler handler;

    private PlayerEngine() {
        callbacks = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        // Registered once for the singleton's lifetime; each event is ignored unless its uri
        // matches the end of playingPath.
        DownloadDispatcher.INSTANCE.addCallback(new DownloadDispatcher.DownloadCallback() {
            @Override
            public void onPreDownload(String uri) {
                if (!TextUtils.isEmpty(playingPath) && playingPath.endsWith(uri)) {
                    for (final PlayCallback callback : callbacks) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownload();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onDownloading(String uri) {
                if (!TextUtils.isEmpty(playingPath) && playingPath.endsWith(uri)) {
                    for (final PlayCallback callback : callbacks) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownload();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onCompletion(final String uri) {
                if (!TextUtils.isEmpty(playingPath) && playingPath.endsWith(uri)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread when the task runs, so a stop() between
                            // download completion and this point cancels playback.
                            if (!isStop) {
                                play(DownloadDispatcher.INSTANCE.getFileFromName(uri).getAbsolutePath());
                            }
                        }
                    });

                }
            }

            @Override
            public void onError(String uri) {
                if (!TextUtils.isEmpty(playingPath) && playingPath.endsWith(uri)) {
                    for (final PlayCallback callback : callbacks) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public static PlayerEngine getInstance() {
        if (instance == null) {
            synchronized (PlayerEngine.class) {
                if (instance == null) {
                    instance = new PlayerEngine();
                }
            }
        }
        return instance;
    }


    /**
     * Wires the engine's completion, prepared and error listeners; setting the completion listener
     * twice just installs the same object again.
     */
    private MediaPlayer build() {
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        return player;
    }

    /**
     * Toggle semantics: play(u) while u is playing stops it, while play(v) makes v the playingPath
     * and starts it. For an http u the check also compares the mapped local path, because after a
     * cached play playingPath holds that path.
     */
    public void play(String uri) {
        if (mediaPlayer == null) {
            mediaPlayer = build();
        }
        String newPath = null;
        if (uri.startsWith("http")) {
            newPath = DownloadDispatcher.INSTANCE.getFileFromName(uri).getAbsolutePath();
        }
        // isPlaying() is false while paused, so playing the paused item again restarts it rather
        // than stopping.
        if (mediaPlayer.isPlaying() && (uri.equals(playingPath) || (!TextUtils.isEmpty(newPath) && newPath.equals(playingPath)))) {
            stop();
        } else {
            // Set before any download starts, so the dispatcher events can match this request.
            playingPath = uri;
            isStop = false;
            if (uri.startsWith("http")) {
                File newFile = DownloadDispatcher.INSTANCE.getFileFromName(uri);
                if (newFile.exists()) {
                    // The recursive call takes the non-http branch and replaces playingPath with
                    // the local path.
                    play(newFile.getAbsolutePath());
                } else {
                    // A download already under way is not queued twice; listeners are only told it
                    // is downloading.
                    if (DownloadDispatcher.INSTANCE.isInDownloadTask(uri)) {
                        for (PlayCallback callback : callbacks) {
                            if (callback != null) {
                                callback.onDownload();
                            }
                        }
                    } else {
                        // Playback now waits for the dispatcher's onCompletion for this uri.
                        DownloadDispatcher.INSTANCE.add(uri);
                    }
                }
            } else {
                try {
                    // reset() returns a used player to the idle state, which setDataSource
                    // requires.
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置播放类型
                    mediaPlayer.setDataSource(uri);
                    // Returns at once; onPrepared starts playback.
                    mediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only while playing: it stops, reports onCompletion to listeners and sets isStop so a
     * finished download does not start playing. Otherwise nothing changes.
     */
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            for (PlayCallback callback : callbacks) {
                if (callback != null) {
                    callback.onCompletion();
                }
            }
            isStop = true;
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * The next play() builds a fresh player through build().
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Duplicates are decided by equals(), so one listener is added only once.
     */
    public void setPlayCallback(PlayCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(PlayCallback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    public interface PlayCallback {
        void onCompletion();

        void onPlay();

        void onError();

        void onDownload();

        void onPause();

        void onResume();
    }

    /**
     * Releases the player on any error, so the next play builds a new one, then notifies
     * listeners; returning false reports the error to MediaPlayer as unhandled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        for (PlayCallback callback : callbacks) {
            if (callback != null) {
                callback.onError();
            }
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The null check protects against release() having cleared the field before preparation
        // finished.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        for (PlayCallback callback : callbacks) {
            if (callback != null) {
                callback.onPlay();
            }
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        for (PlayCallback callback : callbacks) {
            if (callback != null) {
                callback.onCompletion();
            }
        }
    }

    /**
     * Calls the player directly, so a player must exist; paused state is recorded for isPause().
     */
    public void pause() {
        mediaPlayer.pause();
        pause = true;
        for (PlayCallback callback : callbacks) {
            if (callback != null) {
                callback.onPause();
            }
        }
    }

    public void resume() {
        // start() continues from the paused position.
        mediaPlayer.start();
        pause = false;
        for (PlayCallback callback : callbacks) {
            if (callback != null) {
                callback.onResume();
            }
        }
    }

    public boolean isPause() {
        return pause;
    }
}
