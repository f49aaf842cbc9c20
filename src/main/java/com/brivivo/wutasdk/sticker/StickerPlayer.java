/*
 * Engine task that loads a sticker's track images over one or more execute calls and then sends
 * the track and photo data to native code as comma-joined strings. The constructor queues one
 * FrameTask per track. execute loads tasks within the time budget; once the queue is empty and the
 * sticker is still current, it writes parameters 1201, 1202 and 1203 and activates StickerManager.
 * isDone reports completion, and release frees the images of tasks still queued.
 */
package com.brivivo.wutasdk.sticker;

import com.brivivo.wutasdk.ImageTexture;
import com.brivivo.wutasdk.TextureCache;
import com.brivivo.wutasdk.engine.RenderEngine;
import com.brivivo.wutasdk.engine.frame.ActionFrame;
import com.brivivo.wutasdk.jni.NativeBridge;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Loads the sticker images step by step, then passes the tracks to the native side.
 */

final class StickerPlayer extends ActionFrame {

    String stickerName;
    StickerConfig config;

    private RenderEngine engine;
    private final Deque<FrameTask> pendingFrames = new ArrayDeque<FrameTask>();

    private boolean finished = false;

    StickerPlayer(RenderEngine engine, String name, StickerConfig cfg) {
        this.engine = engine;
        this.stickerName = name;
        this.engine.removeTask(this);
        this.config = cfg;

        this.finished = false;

        for (int i = 0; i < cfg.tracks.size(); i++) {
            StickerTrack track = cfg.tracks.get(i);
            this.pendingFrames.addLast(new FrameTask(track.imagePath));
        }
    }

    @Override
    public void execute(int timeout) {
        // Cancellation or a superseding sticker ends the task without sending anything.
        synchronized (this) {
            boolean cancelled = this.cancelled;
            if(cancelled) {
                finished = true;
                return;
            }
            if(!StickerManager.INSTANCE.isCurrent(stickerName)) {
                finished = true;
                return;
            }
            long now = System.currentTimeMillis();
            if(!pendingFrames.isEmpty()) {
                // Each task leaves the queue before loading; if the elapsed ms exceed timeout
                // after a load, execute returns with the rest queued and finished still false, so
                // isDone stays false. With timeout 16 and 10 ms loads, two loads run per call.
                for (;;) {
                    FrameTask tf = pendingFrames.poll();
                    if(tf == null) break;
                    tf.load(timeout);
                    if(System.currentTimeMillis() - now > timeout) {
                        return;
                    }
                }
            }

            /**
             * all sticker image loaded
             */
            synchronized (StickerManager.INSTANCE) {
                if(StickerManager.INSTANCE.isCurrent(stickerName)) {
                    int smallTrackCount = config.tracks.size();
                    // The track count is sent first, then one 1202 line per track and one 1203
                    // line per photo, keyed by track index and photo index.
                    NativeBridge.setParamString(12, 1201,
                            String.valueOf(smallTrackCount));
                    for (int i = 0; i < smallTrackCount; i++) {
                        StickerTrack track = config.tracks.get(i);
                        ImageTexture tt = TextureCache.INSTANCE.getPage(track.imagePath);

                        // Track line: index, texture uri, image width and height, photo count,
                        // repeat flag (true only when repeatTag is 1), start frame, track frame,
                        // blend mode and algorithm.
                        String state = i+","+ tt.uri +
                                ","+ tt.imageSize.width +
                                ","+ tt.imageSize.height +
                                ","+ track.photos.size() +
                                ","+ (track.repeatTag == 1) +
                                ","+ track.startFrame +
                                ","+ track.trackFrame +
                                ","+ StickerEffect.blendModeOf(track.blendType) +
                                ","+ StickerEffect.algorithmOf(track.algorithmTag);

                        NativeBridge.setParamString(12, 1202, state);

                        int trackCount = track.photos.size();
                        for (int j = 0; j < trackCount; j++) {
                            StickerPhoto p = track.photos.get(j);

                            String trackState =
                                    i +","+ j +
                                    ","+ p.frame +
                                    ","+ p.x +
                                    ","+ p.y +
                                    ","+ p.width +
                                    ","+ p.height +
                                    ","+ p.rotation +
                                    ","+ p.scale;
                            NativeBridge.setParamString(12, 1203, trackState);
                        }
                    }
                    // The effect is switched on only after every line has been sent.
                    StickerManager.INSTANCE.setActive(true);
                }
            }
            finished = true;
        }
    }

    @Override
    public boolean isDone() {
        synchronized (this) {
            return cancelled || (pendingFrames.isEmpty() && finished);
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            super.release();
            for(;;) {
                FrameTask tf = pendingFrames.poll();
                if(tf == null) return;
                // Only tasks still in the queue are released here.
                tf.image.release();
            }
        }
    }

    void start() {
        engine.addTask(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Any StickerPlayer equals any other, whatever its name or config.
        return obj instanceof StickerPlayer;
    }
}
