package com.tencent.qcloud.timchat.utils;

import android.media.MediaPlayer;

import com.pelvonor.common.log.Log;

import java.io.IOException;

/**
 * Plays one sound file at a time (chat voice messages). A new play stops the one before; when a
 * playback ends, fails or is cut off, the current EventListener's onStop is called.
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";
    private static MediaUtil instance;

    private MediaPlayer player;
    private EventListener eventListener;

    public static MediaUtil getInstance() {
        if (instance == null) {
            instance = new MediaUtil();
        }
        return instance;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void play(String path) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    stop();
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    stop();
                    return true;
                }
            });
            mp.prepare();
            mp.start();
            player = mp;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + path + ": " + e);
            mp.release();
            notifyStop();
        }
    }

    /**
     * Stops what is playing, if anything, and tells the listener.
     */
    private void stop() {
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // Not started or already stopped; released all the same.
            }
            mp.release();
            notifyStop();
        }
    }

    private void notifyStop() {
        if (eventListener != null) {
            eventListener.onStop();
        }
    }

    public interface EventListener {
        void onStop();
    }
}
