/*
 * Plays a gift animation, built from frame images on disk, on one ImageView together with its
 * sounds. start asks ResourceHelper to make the gift's files available, and its callbacks post to
 * a Handler. The handler's messages drive the rest: analyzing the files, swapping the drawable in,
 * and counting passes until the repeat count is reached. Frame bitmaps are decoded, and old ones
 * recycled, on background threads, while view changes happen in handleMessage. canShow tells
 * callers whether the helper is idle, and gid lets a replay of the same gift reuse the animation
 * it already built.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftEffectAnalyzer;

import java.io.File;

public class GiftEffectHelper {

    /**
     * Message codes handled by MyHandler; download callbacks and background threads post these
     * instead of touching the view directly.
     */
    public static final int MESSAGE_WHAT_ANIMATION_AGAIN = 1000;
    public static final int MESSAGE_WHAT_ANIMATION_START = 1002;
    public static final int MESSAGE_WHAT_START_EFFECT = 1003;
    public static final int MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR = 1004;

    /**
     * Created with no looper argument, so it handles messages on the thread that constructs the
     * helper.
     */
    private Handler handler = new MyHandler();


    /**
     * Animation built for gid; it is kept between effects so the same gift can replay without
     * reloading frames.
     */
    private AnimationDrawable animation;
    /**
     * False from start until playback finishes, the analysis yields nothing, or the download
     * fails.
     */
    private boolean canShow = true;
    private ImageView imageView;
    private GiftEffectAnalyzer giftEffectAnalyzer = new GiftEffectAnalyzer();
    private GiftEffectAnalyzer.GiftAni giftAni;

    private GiftEffectMusicManager musicManager = GiftEffectMusicManager.getInstance();

    /**
     * Id of the gift whose animation is loaded; 0 means none is loaded.
     */
    private int gid;
    /**
     * Id of the gift being fetched, so a repeated start for it sends no second request. It is
     * cleared to 0 once the effect starts or the download fails.
     */
    private int prepare_gid;


    public GiftEffectHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void start(final int gid) {
        canShow = false;
        // A second start with the same gid while its check is pending only clears canShow.
        if (prepare_gid != gid) {
            prepare_gid = gid;
            ResourceHelper.getInstance().checkOneResourceFile(gid + "", new ResourceHelper.IDownloadRes() {
                @Override
                public void DownloadFinish() {
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_START_EFFECT;
                    message.arg1 = gid;
                    handler.sendMessage(message);
                }

                @Override
                public void DownloadError() {
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR;
                    message.arg1 = gid;
                    handler.sendMessage(message);
                }

            });
        }
    }


    /**
     * Runs on the handler's thread. Stops whatever drawable is showing and cancels the pending
     * pass timer before loading or replaying.
     */
    private void startEffect(final int gid) {
        prepare_gid = 0;
        handler.removeMessages(MESSAGE_WHAT_ANIMATION_AGAIN);
        if (imageView != null && imageView.getDrawable() != null) {
            // The cast assumes the view holds an AnimationDrawable set by this helper.
            AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
            if (animation != null) {
                animation.stop();
            }
        }
        // On a new gift the old frames are no longer needed, so their bitmaps are recycled off the
        // handler thread. The local copy keeps that thread on the old drawable after the field is
        // replaced.
        if (this.gid != gid && this.animation != null) {
            final AnimationDrawable animationDrawable = this.animation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                            ((BitmapDrawable) animationDrawable.getFrame(i)).getBitmap().recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }


        if (this.gid != gid) {
            this.gid = gid;
            giftAni = null;
            // The resource folder is named after the gid, under the external resource directory.
            String path = AppHelper.getExternalResourceDir() + File.separator + gid;
            giftAni = giftEffectAnalyzer.analyzeResourceFile(path);
            doStartAnimation(giftAni);
        } else {
            // Replaying the same gift reuses the built drawable: setting times to 1 counts this
            // pass, and the AGAIN timer counts the rest.
            giftAni.actors.get(0).times = 1;
            Message msg = Message.obtain();
            msg.what = MESSAGE_WHAT_ANIMATION_START;
            handler.sendMessage(msg);
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, giftAni.actors.get(0).duration);
        }


    }


    /**
     * Returns the helper to idle: canShow becomes true and every pending message is dropped,
     * including timers and download results. Playback then stops, and the view and analyzer
     * references are released.
     */
    public void reset() {
        canShow = true;
        handler.removeCallbacksAndMessages(null);
        if (imageView != null && imageView.getDrawable() != null) {
            AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
            imageView.setImageDrawable(null);
            musicManager.stop();
            animation.stop();
        }
        imageView = null;
        giftEffectAnalyzer = null;
    }

    /**
     * Returns null if the file is missing; BitmapFactory also returns null for an image it cannot
     * decode.
     */
    private Bitmap getImgFromLocal(String imagePath) {
        Bitmap bm = null;
        File file = new File(imagePath);
        if (file.exists()) {
            bm = BitmapFactory.decodeFile(imagePath);
        }
        return bm;
    }


    private void doStartAnimation(GiftEffectAnalyzer.GiftAni giftAni) {
        // Nothing playable: gid is cleared so a later start reloads, and canShow lets the caller
        // move on.
        if (giftAni == null || giftAni.actors == null || giftAni.actors.size() == 0) {
            gid = 0;
            canShow = true;
            return;
        }

        final GiftEffectAnalyzer.Actor actor = giftAni.actors.get(0);
        if (actor.frameBmps == null || actor.frameBmps.size() == 0) {
            gid = 0;
            canShow = true;
            return;
        }
        // Only the first actor is played. Frames are decoded on a new thread, and the drawable
        // reaches the view only when the START message arrives, after all frames are added.
        animation = new AnimationDrawable();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < actor.frameBmps.size(); i++) {
                    GiftEffectAnalyzer.Frame frame = actor.frameBmps.get(i);
                    Bitmap bm = getImgFromLocal(frame.img_path);
                    // frameRate is passed as each frame's duration in milliseconds.
                    animation.addFrame(new BitmapDrawable(bm), actor.frameRate);
                }
                // With repeat above 1 the drawable loops and the AGAIN timer ends it; otherwise it
                // plays once.
                if (actor.repeat > 1) {
                    animation.setOneShot(false);
                } else {
                    animation.setOneShot(true);
                }
                // Counts the first pass, then schedules the pass timer before posting START.
                actor.times++;
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, actor.duration);
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_ANIMATION_START;
                handler.sendMessage(msg);
            }
        }).start();

    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_WHAT_DOWNLOAD_EFFECT_ERROR:
                        canShow = true;
                        prepare_gid = 0;
                        break;
                    case MESSAGE_WHAT_START_EFFECT: {
                        int gid = msg.arg1;
                        startEffect(gid);
                        break;
                    }
                    case MESSAGE_WHAT_ANIMATION_AGAIN:
                        try {
                            // Each AGAIN marks the end of one duration. With repeat 3 and times at
                            // 1, AGAIN fires at one duration (times becomes 2), at two durations
                            // (times 3), and at three durations it stops, so the effect lasts
                            // three durations.
                            if (giftAni.actors.get(0).times == giftAni.actors.get(0).repeat) {
                                canShow = true;

                                AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
                                if (animation != null) {
                                    animation.stop();
                                }
                                imageView.setImageDrawable(null);
                                musicManager.stop();
                            } else {
                                giftAni.actors.get(0).times++;
                                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_ANIMATION_AGAIN, giftAni.actors.get(0).duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MESSAGE_WHAT_ANIMATION_START:
                        // Sounds start together with the drawable, and each is given repeat minus
                        // one.
                        if (animation != null && imageView != null) {
                            imageView.setImageDrawable(animation);
                            animation.start();
                            for (int i = 0; i < giftAni.actors.get(0).sound.size(); i++) {
                                musicManager.startLocalMusic(giftAni.actors.get(0).sound.get(i), giftAni.actors.get(0).repeat - 1);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
