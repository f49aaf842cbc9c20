/*
 * Plays gift-effect sounds through one lazily created MyMediaPlayer owned by a process-wide
 * singleton. Both start methods store a loop count for the path in musicLoop before loading it, so
 * the stop listener can find that count. When the player reports a stop, the listener replays the
 * same path while the count is above getTime(). stopAll releases the underlying player and drops
 * it, so the next start builds a fresh player with a new listener; stop only stops it.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import com.tencent.qcloud.timchat.utils.MediaUtil;

import java.util.HashMap;

public class GiftEffectMusicManager {
    private static GiftEffectMusicManager instance;
    private MyMediaPlayer myMediaPlayer;
    /**
     * Keyed by path. A restart of the same path overwrites its count, and no entry is ever
     * removed.
     */
    private HashMap<String, Integer> musicLoop = new HashMap<>();

    private GiftEffectMusicManager() {

    }

    public static GiftEffectMusicManager getInstance() {
        if (instance == null) {
            synchronized (GiftEffectMusicManager.class) {
                if (instance == null) {
                    //instance初始化
                    instance = new GiftEffectMusicManager();
                }
            }
        }
        return instance;
    }

    private MyMediaPlayer getMyMediaPlayer() {
        if (myMediaPlayer != null) {
            return myMediaPlayer;
        } else {
            myMediaPlayer = new MyMediaPlayer();
            myMediaPlayer.setEventListener(new MediaUtil.EventListener() {
                @Override
                public void onStop() {
                    try {
                        // Unboxing throws when the current path has no entry. The catch below only
                        // logs that, so the sound is not replayed.
                        int loop = musicLoop.get(myMediaPlayer.getPath());
                        if (loop > myMediaPlayer.getTime()) {
                            myMediaPlayer.playAgain();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return myMediaPlayer;
        }
    }

    public void StartMusic(String MusicKey, int time) {
        musicLoop.put(MusicKey, time);
        getMyMediaPlayer().load(MusicKey);
    }

    public void startLocalMusic(String src, int time) {
        musicLoop.put(src, time);
        getMyMediaPlayer().load(src);
    }

    public void stopAll() {
        if (myMediaPlayer != null) {
            myMediaPlayer.stop();
            // The field is cleared below, so getMyMediaPlayer builds a new player instead of
            // reusing this released one.
            myMediaPlayer.getPlayer().release();
        }
        myMediaPlayer = null;
    }

    public void stop() {
        if (myMediaPlayer != null) {
            myMediaPlayer.stop();
        }
    }
}
