/*
 * Plays one call tone at a time through a process-wide instance. play stops whatever is sounding,
 * then either loops the device's default ringtone in a MediaPlayer or beeps a ringback through a
 * ToneGenerator; the ringback is used for CONNECTING and whenever the ringtone cannot start. The
 * ringback is driven by a main-looper Runnable that re-posts itself every period. The player, the
 * generator and the ringback flag are shared state guarded by the instance lock, which play, stop
 * and each tick take, so a tick arriving after stop sees ringback false and does nothing.
 */
package com.pelvonor.chat.modules.avchat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.common.log.Log;

/**
 * The tones of a call screen, one at a time until stop: the ringback heard while calling out
 * (CONNECTING) and the phone's ringtone for an incoming call (RING), both on the stream type set
 * last.
 */
public class AVChatSoundPlayer {

    private static final String TAG = AVChatSoundPlayer.class.getSimpleName();

    /** The ringback plays 1 s in every 4 s. */
    private static final int RINGBACK_ON_MS = 1000;
    private static final int RINGBACK_PERIOD_MS = 4000;

    public enum RingerTypeEnum {
        CONNECTING,
        RING
    }

    private static AVChatSoundPlayer sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read when a tone starts, so setStreamType affects only the next play.
     */
    private int streamType = AudioManager.STREAM_RING;
    private MediaPlayer ringPlayer;
    private ToneGenerator toneGenerator;
    private boolean ringback;

    public static synchronized AVChatSoundPlayer instance() {
        if (sInstance == null) {
            sInstance = new AVChatSoundPlayer();
        }
        return sInstance;
    }

    private AVChatSoundPlayer() {
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * Stops any tone playing and starts type's, looping.
     */
    public synchronized void play(RingerTypeEnum type) {
        stop();
        if (type == RingerTypeEnum.RING) {
            playRingtone();
        } else {
            startRingback();
        }
    }

    private void playRingtone() {
        Context context = MyApplication.applicationContext;
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // Without a context or a default ringtone, the call falls back to the ringback rather than
        // staying silent.
        if (context == null || uri == null) {
            startRingback();
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(streamType);
            player.setDataSource(context, uri);
            player.setLooping(true);
            player.prepare();
            player.start();
            // Assigned only after start succeeds, so stop never sees a half-prepared player; on
            // failure the local player is released here instead.
            ringPlayer = player;
        } catch (Exception e) {
            Log.e(TAG, "no ringtone: " + e);
            player.release();
            startRingback();
        }
    }

    private void startRingback() {
        try {
            toneGenerator = new ToneGenerator(streamType, ToneGenerator.MAX_VOLUME / 2);
        } catch (RuntimeException e) {
            Log.e(TAG, "no tone generator: " + e);
            // If the generator cannot be made, ringback stays false and nothing plays.
            return;
        }
        ringback = true;
        handler.post(ringbackTick);
    }

    private final Runnable ringbackTick = new Runnable() {
        @Override
        public void run() {
            synchronized (AVChatSoundPlayer.this) {
                // Guards against a tick that began before stop removed it; checking under the lock
                // keeps it from using a released generator.
                if (!ringback || toneGenerator == null) {
                    return;
                }
                toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE, RINGBACK_ON_MS);
                handler.postDelayed(this, RINGBACK_PERIOD_MS);
            }
        }
    };

    public synchronized void stop() {
        ringback = false;
        handler.removeCallbacks(ringbackTick);
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
        if (ringPlayer != null) {
            try {
                ringPlayer.stop();
            } catch (IllegalStateException e) {
                // Not started; released all the same.
            }
            ringPlayer.release();
            ringPlayer = null;
        }
    }
}
