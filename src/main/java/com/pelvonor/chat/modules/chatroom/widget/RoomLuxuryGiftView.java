/*
 * Plays an effect for a received gift. The effect is either an animated WebP with sound, or a
 * static image with a description that fades in and then out. showGift picks the path. Each play
 * ends in hideWebp or in the fade in hide, and both call hasNext to replay the same gift once per
 * unit of its number, then reset and take the next queued gift from giftModelList. The current
 * gift, the remaining count num and the queue are shared across these callbacks, which all run on
 * the view's message loop.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import java.util.LinkedList;

public class RoomLuxuryGiftView extends CustomBaseViewRelative {

    private AnimationSet anim_hide = null;
    private GiftModel giftModel;
    private ImageView imageView_gift;
    private TextView textView_gift;
    private ImageView imageView_bg;
    private SimpleDraweeView sdv_gift_webp;
    private RelativeLayout rl_img;
    private RelativeLayout rl_webp;
    private Handler mHandler;
    private GiftEffectMusicManager musicManager;
    /**
     * Gifts from the sender currently on screen that arrived while it was showing. They are polled
     * one at a time after the current gift's repeats end.
     */
    private LinkedList<GiftModel> giftModelList = new LinkedList<>();
    /**
     * Remaining plays for the current gift. It is set from the gift's number and decremented by
     * hasNext.
     */
    private int num = 1;

    public RoomLuxuryGiftView(Context context) {
        super(context);
    }

    public RoomLuxuryGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        musicManager = GiftEffectMusicManager.getInstance();
        mHandler = new Handler();
        imageView_gift = (ImageView) findViewById(R.id.imageView_gift);
        imageView_bg = (ImageView) findViewById(R.id.imageView_bg);
        textView_gift = (TextView) findViewById(R.id.textView_desc);
        sdv_gift_webp = (SimpleDraweeView) findViewById(R.id.sdv_gift_webp);
        rl_img = (RelativeLayout) findViewById(R.id.rl_img);
        rl_webp = (RelativeLayout) findViewById(R.id.rl_webp);
    }

    public void showGift(GiftModel giftModel, boolean hideMyGift) {

        if (giftModel != null) {

            // When hideMyGift is set and a gift is already visible, a new gift from the same
            // sender waits in the queue. A gift from a different sender cuts the current one off
            // through reset and is shown at once.
            if (hideMyGift && getVisibility() == View.VISIBLE) {
                if(giftModel.getFrom_uid() == this.giftModel.getFrom_uid()){
                    Log.e("NUM","giftModelList"+giftModelList.size());
                    giftModelList.add(giftModel);
                    return;
                }
                else{
                    reset();
                }
            }
            setVisibility(View.VISIBLE);
            num = giftModel.getNumber();
            this.giftModel = giftModel;

            // A non-empty effect_pic selects the WebP path, which leaves the image and description
            // views unused; otherwise the static image path runs.
            if (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().isEmpty()) {
                rl_img.setVisibility(View.GONE);
                rl_webp.setVisibility(View.VISIBLE);
                showWebp(OtherUtils.getFileUrl(giftModel.getEffect_pic()), OtherUtils.getFileDomainUrl(giftModel.getEffect_audio()), giftModel.getEffect_length());
            } else {
                rl_img.setVisibility(View.VISIBLE);
                rl_webp.setVisibility(View.GONE);
                OtherUtils.displayImage(getContext(), giftModel.getGift_img(), imageView_gift);

                SpannableString awardDesc = getAwardDesc(giftModel);
                if (awardDesc != null) {
                    textView_gift.setText(awardDesc);
                }
                show();
            }
        }
    }

    private SpannableString getAwardDesc(GiftModel giftModel) {

        // When the recipient's uid equals the current room id, a fixed label replaces the
        // recipient's nickname. With no room manager the id is empty, so the nickname is kept.
        String toNickName = getRoomId().equalsIgnoreCase(String.valueOf(giftModel.getTo_uid())) ? "主播" : giftModel.getTo_nickname();

        String formatStr = giftModel.getFrom_nickname() + "送" + toNickName + " " + giftModel.getGift_name();

        SpannableString spannableString = new SpannableString(formatStr);
        // Colours only the trailing gift name: the span starts at the string length minus the gift
        // name length. For example, an 8-character string ending in a 4-character name is coloured
        // from index 4 to 8.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_gift)), formatStr.length() - giftModel.getGift_name().length(), formatStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private void show() {

        Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.luxury_gift_show);
        showAnimation.setFillAfter(true);
        // Sets the entrance to last 4 seconds whatever the resource declares; postHide runs when
        // it ends.
        showAnimation.setDuration(4000L);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                postHide();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        imageView_bg.startAnimation(showAnimation);
    }

    private void postHide() {
        // A zero delay still defers hide() to a later pass of the message queue instead of running
        // it inside onAnimationEnd.
        postDelayed(new Runnable() {
            public void run() {

                hide();
            }
        }, 0);
    }

    private void hide() {
        // Fades the whole view from opaque to transparent over 600 ms, building a new set on each
        // call.
        anim_hide = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        anim_hide.addAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // After the fade, the same gift either plays again or the view is reset and the
                // oldest queued gift, if any, starts. Because reset hides the view, the following
                // showGift takes the normal path instead of queuing the gift again.
                if (hasNext()) {
                    showNext();
                } else {

                    reset();
                    if(giftModelList != null && giftModelList.size() > 0) {
                        GiftModel giftModel = giftModelList.poll();
                        showGift(giftModel,true);
                    }
                }


            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        anim_hide.setDuration(600);
        startAnimation(anim_hide);
    }

    /**
     * Uses up one repeat: it returns true and decrements while num is above 1. For a number of 3
     * it returns true twice (num becomes 2, then 1) and false on the third call, giving three
     * plays in all. A number of 0 or 1 gives a single play.
     */
    public boolean hasNext() {
        boolean b = true;
        if (num > 1) {
            num = num - 1;
        } else {
            b = false;
        }
        return b;
    }

    public void setSdvGiftURI(String webp, final String audioPath, final long timeLength) {

        if (sdv_gift_webp != null){
            // Clears the hierarchy left by the previous effect before the new one loads.
            sdv_gift_webp.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            sdv_gift_webp.getHierarchy().reset();
            sdv_gift_webp.setVisibility(View.VISIBLE);

            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    if (animatable != null) {
                        animatable.start();
                    }

                    if (musicManager != null){
                        // Audio starts together with the animation, and only after the image has
                        // decoded.
                        musicManager.StartMusic(audioPath,   0);
                    }

                    // timeLength is used directly as milliseconds; when it runs out, hideWebp
                    // decides between replaying and moving on. This runnable goes to mHandler,
                    // whose pending callbacks reset removes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideWebp();
                        }
                    },timeLength);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    if (sdv_gift_webp != null) {
                        sdv_gift_webp.setVisibility(View.GONE);
                    }
                }
            };
            // The URL is parsed as given, and the old controller is passed so Fresco can reuse it
            // between repeats.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setUri(Uri.parse(webp)).setOldController(sdv_gift_webp.getController()).build();
            sdv_gift_webp.setController(draweeController);
        }
    }

    private void showNext() {
        setVisibility(View.VISIBLE);
        show();
    }

    private void showWebp(String url, String audioPath, long timeLength) {
        setSdvGiftURI(url, audioPath, timeLength);
    }

    private void hideWebp() {
        // Makes the same decision as the fade end in hide(): replay while repeats remain,
        // otherwise reset and start the oldest queued gift.
        if (hasNext()) {
            showWebpNext();
        } else {

            reset();
            if(giftModelList != null && giftModelList.size() > 0){
                GiftModel giftModel = giftModelList.poll();
                showGift(giftModel,true);
            }
        }
    }

    private void showWebpNext() {
        setVisibility(View.VISIBLE);
        // A replay reloads the same effect and audio from the stored gift, which schedules a new
        // hideWebp timer in setSdvGiftURI. If giftModel has been cleared, nothing is replayed.
        if (giftModel != null) showWebp(OtherUtils.getFileUrl(giftModel.getEffect_pic()), OtherUtils.getFileDomainUrl(giftModel.getEffect_audio()), giftModel.getEffect_length());
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending hide on mHandler, and clearAnimation()
     * stops a running fade, whose end would otherwise act on the next gift. The queue in
     * giftModelList is kept.
     */
    public void reset() {
        // Clearing giftModel and hiding the view make the next showGift behave as a fresh start.
        giftModel = null;
        clearAnimation();
        if(musicManager != null){
            musicManager.stop();
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        imageView_gift.setImageDrawable(null);
        textView_gift.setText("");
        setVisibility(View.GONE);
    }

    /**
     * Returns the current room id, or an empty string when RoomController has no room manager.
     */
    private String getRoomId() {
        String roomId = "";
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomId = roomManager.getRoomId();
        }
        return roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_luxury_gift_view;
    }
}
