/*
 * Plays a one-off animated image over the room when a motion message arrives, then hides it.
 * setMotion parses the message into a RoomMotionEntity and, for that entity, either plays its
 * picture for its length in milliseconds or, for game ids 2, 3 and 4, hands off to playGameMotion.
 * playGameMotion swaps in a static result frame after the animation, picked from the entity's
 * first array value, keeps it for two seconds and schedules a message refresh through the room's
 * MsgHelper. Two handlers hold the pending work: handler for the hide and result timers,
 * handlerMsg for the refresh; reset cancels either.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.room.Helper.MsgHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class VoiceRoomMotionView extends RelativeLayout {
    private Context context;
    private Activity activity;
    private static final String TAG = VoiceRoomMotionView.class.getSimpleName();
    private SimpleDraweeView sdv_motion_webp;

    public VoiceRoomMotionView(Context context) {
        super(context);
        init(context);
    }

    public VoiceRoomMotionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRoomMotionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This inflates the motion layout with this view as its parent.
     */
    private void init(Context context) {
        this.context = context;
        this.activity = OtherUtils.scanForActivity(context);
        LayoutInflater.from(context).inflate(R.layout.voice_room_motion_view_layout, this);

    }

    /**
     * This runs only when the view itself is inflated from XML; a view built through a constructor
     * in code keeps sdv_motion_webp null, and the play and reset methods then leave it untouched.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupMotionView();
    }

    private void setupMotionView() {
        sdv_motion_webp = (SimpleDraweeView) findViewById(R.id.sdv_motion_webp);
    }

    /**
     * Both handlers are bound to the looper of the thread that builds the view. Keeping the
     * refresh on a separate handler lets reset(true) cancel the hide timers without dropping a
     * pending refresh.
     */
    private Handler handler = new Handler();
    private Handler handlerMsg = new Handler();

    /**
     * The entity is parsed here only to choose a branch: empty text plays the plain animation, id
     * 5 goes to setImageURI3, and ids 2 to 4 go to playGameMotion, which parses data again; any
     * other id with text does nothing. Ids are compared as strings, so "2" matches but "02" does
     * not.
     */
    public void setMotion(String action, String room_id, String data) {
        CommonChatEntity.UIType type;
        if (RoomController.getInstance().isVoice()) {
            type = CommonChatEntity.UIType.AUDIO;
        } else {
            type = CommonChatEntity.UIType.VIDEO;
        }
        RoomMotionEntity roomMotionEntity = new RoomMotionEntity(type, room_id, data);
        String id = roomMotionEntity.getId();
        String pic = roomMotionEntity.getPic();
        String uri = OtherUtils.getFileUrl(pic);
        String length = roomMotionEntity.getLength();
        if (roomMotionEntity.getText().isEmpty()) {
            setImageURI(uri, length);
        } else if ("5".equalsIgnoreCase(id)) {
            setImageURI3(action, data);
        } else if ("4".equalsIgnoreCase(id)) {
            playGameMotion(action, room_id, data);
        } else if ("3".equalsIgnoreCase(id)) {
            playGameMotion(action, room_id, data);
        } else if ("2".equalsIgnoreCase(id)) {
            playGameMotion(action, room_id, data);
        }

    }

    /**
     * 开始动画
     */
    public void setImageURI(String uri, final String length) {
        // length is read with Long.valueOf as milliseconds, so it must be a decimal integer
        // string; for example, "3000" keeps the animation on screen for three seconds after the
        // image is set.
        if (sdv_motion_webp != null) {
            // Clearing the background and resetting the hierarchy removes any result frame or
            // background left by an earlier game motion.
            sdv_motion_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_motion_webp.getHierarchy().reset();
            sdv_motion_webp.setVisibility(VISIBLE);
            BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                    if (animatable != null) {
                        animatable.start();
                    }
                    // This cancels a hide timer from an earlier motion so that it can't hide this
                    // one early.
                    handler.removeCallbacksAndMessages(null);
                    Runnable cancelRun = new Runnable() {
                        @Override
                        public void run() {
                            if (animatable != null && animatable.isRunning()) {
                                animatable.stop();
                            }
                            sdv_motion_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
                            sdv_motion_webp.getHierarchy().reset();
                            sdv_motion_webp.setVisibility(GONE);
                        }
                    };
                    handler.postDelayed(cancelRun, Long.valueOf(length));
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // A failed load hides the view at once, and no hide timer is posted.
                    sdv_motion_webp.setVisibility(GONE);
                }
            };
            // setOldController lets Fresco reuse the controller already on the view.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)//设置监听器
                    .setUri(Uri.parse(uri))//设置请求url
                    .setOldController(sdv_motion_webp.getController())//设置当前使用的controller
                    .build();
            sdv_motion_webp.setController(controller);
        }
    }

    /**
     * This maps 0 to 9 onto ten drawables; any other value gives the transparent colour, so
     * nothing visible is drawn.
     */
    private int getErnieRes(int id) {
        int roID = R.color.transparent;
        switch (id) {
            case 0:
                roID = R.drawable.ernie_0;
                break;
            case 1:
                roID = R.drawable.ernie_1;
                break;
            case 2:
                roID = R.drawable.ernie_2;
                break;
            case 3:
                roID = R.drawable.ernie_3;
                break;
            case 4:
                roID = R.drawable.ernie_4;
                break;
            case 5:
                roID = R.drawable.ernie_5;
                break;
            case 6:
                roID = R.drawable.ernie_6;
                break;
            case 7:
                roID = R.drawable.ernie_7;
                break;
            case 8:
                roID = R.drawable.ernie_8;
                break;
            case 9:
                roID = R.drawable.ernie_9;
                break;
        }
        return roID;
    }

    /**
     * This maps 1 to 6 onto six drawables, so 4 gives touzi_4, while 0, 7 or a negative value
     * gives transparent.
     */
    private int getDiceRes(int id) {
        int roID = R.color.transparent;
        switch (id) {
            case 1:
                roID = R.drawable.touzi_1;
                break;
            case 2:
                roID = R.drawable.touzi_2;
                break;
            case 3:
                roID = R.drawable.touzi_3;
                break;
            case 4:
                roID = R.drawable.touzi_4;
                break;
            case 5:
                roID = R.drawable.touzi_5;
                break;
            case 6:
                roID = R.drawable.touzi_6;
                break;
        }
        return roID;
    }

    /**
     * This maps 1, 2 and 3 onto three drawables; any other value gives transparent.
     */
    private int getFingerGuessingRes(int id) {
        int roID = R.color.transparent;
        switch (id) {
            case 1:
                roID = R.drawable.caiquan_jiandao;
                break;
            case 2:
                roID = R.drawable.caiquan_shitou;
                break;
            case 3:
                roID = R.drawable.caiquan_bu;
                break;
        }
        return roID;
    }

    public void playGameMotion(final String action, final String room_id, final String data) {
        // Exceptions thrown while parsing the entity or building the request are caught and
        // printed rather than passed to the caller.
        try {
            CommonChatEntity.UIType type;
            if (RoomController.getInstance().isVoice()) {
                type = CommonChatEntity.UIType.AUDIO;
            } else {
                type = CommonChatEntity.UIType.VIDEO;
            }
            final RoomMotionEntity roomMotionEntity = new RoomMotionEntity(type, room_id, data);
            if (sdv_motion_webp != null) {
                sdv_motion_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
                sdv_motion_webp.getHierarchy().reset();
                sdv_motion_webp.setVisibility(VISIBLE);
                BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                        if (animatable != null) {
                            animatable.start();
                        }
                        // Only handler is cleared here, so a refresh already waiting on handlerMsg
                        // from an earlier game motion still runs.
                        handler.removeCallbacksAndMessages(null);

                        // The refresh fires after the same length as the result swap below, so the
                        // message list updates as the result frame appears.
                        handlerMsg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getMsgHelper() != null) {
                                    getMsgHelper().refreshVoiceMessage(action, room_id, data);
                                }
                            }
                        }, Long.valueOf(roomMotionEntity.getLength()));

                        Runnable cancelRun = new Runnable() {
                            @Override
                            public void run() {
                                if (animatable != null && animatable.isRunning()) {
                                    animatable.stop();
                                }
                                sdv_motion_webp.getHierarchy().reset();
                                // The result comes from the first value of the entity's array;
                                // with id "2" and a first value of 5, the dice drawable for 5 is
                                // shown. An id outside 2 to 4 leaves res transparent.
                                int res = R.color.transparent;
                                if ("2".equalsIgnoreCase(roomMotionEntity.getId())) {
                                    res = getDiceRes(roomMotionEntity.getArrayList().get(0));
                                } else if ("3".equalsIgnoreCase(roomMotionEntity.getId())) {
                                    res = getFingerGuessingRes(roomMotionEntity.getArrayList().get(0));
                                } else if ("4".equalsIgnoreCase(roomMotionEntity.getId())) {
                                    // Only id 4 gets a background drawable behind its result
                                    // image.
                                    sdv_motion_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.drawable.ernie_empty));
                                    res = getErnieRes(roomMotionEntity.getArrayList().get(0));
                                }
                                // Progress 1 with immediate set to true shows the result image at
                                // once, with no fade.
                                sdv_motion_webp.getHierarchy().setImage(context.getResources().getDrawable(res), 1, true);

                                // This is the second stage of the timeline: with a length of 3000,
                                // the result frame appears at 3000 ms and the view hides at 5000
                                // ms.
                                handler.removeCallbacksAndMessages(null);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sdv_motion_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
                                        sdv_motion_webp.getHierarchy().reset();
                                        sdv_motion_webp.setVisibility(GONE);
                                    }
                                }, 2000);
                            }
                        };
                        handler.postDelayed(cancelRun, Long.valueOf(roomMotionEntity.getLength()));
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        sdv_motion_webp.setVisibility(GONE);
                    }
                };

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(controllerListener)//设置监听器
                        .setUri(Uri.parse(OtherUtils.getFileUrl(roomMotionEntity.getPic())))//设置请求url
                        .setOldController(sdv_motion_webp.getController())//设置当前使用的controller
                        .build();
                sdv_motion_webp.setController(controller);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setImageURI3(String action, String data) {
    }

    /**
     * This cancels all pending hide and result timers and hides the view; with showMsg true a
     * pending message refresh still fires, and with false it is dropped too.
     */
    public void reset(boolean showMsg) {
        handler.removeCallbacksAndMessages(null);
        if (!showMsg) {
            handlerMsg.removeCallbacksAndMessages(null);
        }
        if (sdv_motion_webp != null) {
            sdv_motion_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_motion_webp.getHierarchy().reset();
            sdv_motion_webp.setVisibility(GONE);
        }
    }

    /**
     * The helper is looked up at each call, so this returns the current room's helper at that
     * moment, or null when there is no base room helper.
     */
    private MsgHelper getMsgHelper() {
        return RoomController.getInstance().getBaseRoomHelper() != null ? RoomController.getInstance().getBaseRoomHelper().getMsgHelper() : null;
    }

}
