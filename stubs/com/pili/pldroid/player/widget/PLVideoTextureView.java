// Stand-in for the video player's (com.pili.pldroid.player) PLVideoTextureView, which is not served
// here. It plays nothing and stays blank: a path given to it is reported prepared, and start()
// reports the rendering-start info (what 3), each through the listeners set, on the main Looper.
// An empty path is reported as an error; with no video decoded no size is reported. Options,
// volume, aspect ratio and orientation are kept as given.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

public class PLVideoTextureView extends FrameLayout {

    private static final int INFO_VIDEO_RENDERING_START = 3;
    private static final int ERROR_OPEN_FAILED = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PLOnErrorListener onErrorListener;
    private PLOnPreparedListener onPreparedListener;
    private PLOnInfoListener onInfoListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    private AVOptions avOptions;
    private MediaController mediaController;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int displayAspectRatio;
    private int displayOrientation;

    private String videoPath;
    private boolean prepared;
    private boolean playing;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public void setAVOptions(AVOptions options) {
        avOptions = options;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
    }

    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
    }

    public void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /**
     * Opens path: it is reported prepared, or, when empty, as an error. null closes the source.
     */
    public void setVideoPath(final String path) {
        handler.removeCallbacksAndMessages(null);
        videoPath = path;
        prepared = false;
        playing = false;
        if (path == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(ERROR_OPEN_FAILED);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(0);
                }
            }
        });
    }

    /**
     * Starts a prepared source; rendering is reported as started.
     */
    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && onInfoListener != null) {
                    onInfoListener.onInfo(INFO_VIDEO_RENDERING_START, 0);
                }
            }
        });
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        prepared = false;
    }
}
