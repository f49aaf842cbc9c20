package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.media.MediaPlayer;

import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.utils.MediaUtil;

/**
 * Plays one gift-effect sound (a local file or a URL) at a time on one MediaPlayer, counting how
 * often the current sound has been played again. Each time a play runs to its end the listener's
 * onStop is called, so it can decide on playAgain.
 */
public class MyMediaPlayer {

    private static final String TAG = MyMediaPlayer.class.getSimpleName();

    private final MediaPlayer player = new MediaPlayer();
    private MediaUtil.EventListener eventListener;
    private String path;
    private int time;

    public MyMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (eventListener != null) {
                    eventListener.onStop();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "cannot play " + path + ": " + what + "/" + extra);
                mp.reset();
                return true;
            }
        });
    }

    public void setEventListener(MediaUtil.EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The sound loaded last.
     */
    public String getPath() {
        return path;
    }

    /**
     * How many times the current sound has been played again since it was loaded.
     */
    public int getTime() {
        return time;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Stops what plays and starts path from its beginning, as its first play.
     */
    public void load(String path) {
        this.path = path;
        time = 0;
        start();
    }

    /**
     * Plays the current sound once more.
     */
    public void playAgain() {
        if (path != null) {
            time++;
            start();
        }
    }

    private void start() {
        try {
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path + ": " + e);
            player.reset();
        }
    }

    /**
     * Stops playing; the listener is not told, so nothing is replayed.
     */
    public void stop() {
        try {
            player.reset();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop: " + e);
        }
    }
}
