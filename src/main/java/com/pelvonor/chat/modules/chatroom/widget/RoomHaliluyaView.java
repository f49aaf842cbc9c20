/*
 * Plays a win announcement for a gift: a background image, an effect image, a layer of 18 falling
 * flakes, and two gradient lines with the winner's name and formatted coin amount. showAwardInfo
 * sizes the layout for the given type, may play a sound, makes the view visible and starts the
 * animations. When the 9000 ms background animation ends, postHide pauses the flakes and sets the
 * view to GONE. That is the only path in the class that hides it.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.GradientTextView;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.EasingType;
import com.pelvonor.chat.modules.chatroom.animation.interceplator.ElasticInterpolator;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 哈利路亚
 */

public class RoomHaliluyaView extends CustomBaseViewRelative {

    private ImageView imageView_bg;
    private ImageView imageView_effect;
    private RelativeLayout drop_container;
    private GradientTextView tv_nickname;
    private GradientTextView tv_awardInfo;
    private RelativeLayout haliluya_layout;
    private FlakeView flakeView;

    public RoomHaliluyaView(Context context) {
        super(context);
    }

    public RoomHaliluyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        drop_container = (RelativeLayout) findViewById(R.id.drop_container);
        imageView_bg = (ImageView) findViewById(R.id.imageView_bg);
        imageView_effect = (ImageView) findViewById(R.id.imageView_effect);
        tv_nickname = (GradientTextView) findViewById(R.id.textView_nickname);
        tv_awardInfo = (GradientTextView) findViewById(R.id.textView_money);
        haliluya_layout = (RelativeLayout) findViewById(R.id.haliluya_layout);
        // The flake layer is created in code and added to the drop container with 18 flakes, with
        // no extra layer type. startAnimation resumes it and hide pauses it.
        flakeView = new FlakeView(getContext());
        drop_container.addView(flakeView);
        flakeView.addFlakes(18);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * 显示中奖信息，type 大于三时使用小尺寸布局
     * @param type
     * @param giftModel
     */
    public void showAwardInfo(int type, GiftModel giftModel) {
        // Text is set before any sizing, and win_coin is formatted through OtherUtils.format3Num.
        tv_nickname.setText("恭喜 "+giftModel.getFrom_nickname() + " ");
        tv_awardInfo.setText("喜获" + OtherUtils.format3Num(giftModel.getWin_coin()) + "金币 ");
        // Types above 3 use the compact layout, and among them only type 4 plays the sound. Types
        // 3 and below use the large layout and always play it.
        if (type > 3) {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) haliluya_layout.getLayoutParams();
            layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layout.addRule(RelativeLayout.RIGHT_OF, R.id.haliluya_layout);
            haliluya_layout.setLayoutParams(layout);

            tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv_awardInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Top padding is two thirds of the screen height minus 267 dp. If dpToPx(267) gives
            // 801 px, a 1920 px screen gets 1280 − 801 = 479 px.
            setPadding(0, (OtherUtils.getScreenHeight(MyApplication.applicationContext) * 2 / 3 - OtherUtils.dpToPx(267)), 0, 0);

            ViewGroup.LayoutParams lp = drop_container.getLayoutParams();
            lp.height = OtherUtils.dpToPx(150);
            lp.width = OtherUtils.dpToPx(139);
            drop_container.setLayoutParams(lp);

            ViewGroup.LayoutParams lp_bg = imageView_bg.getLayoutParams();
            lp_bg.height = OtherUtils.dpToPx(212);
            lp_bg.width = OtherUtils.dpToPx(224);
            imageView_bg.setLayoutParams(lp_bg);

            ViewGroup.LayoutParams lp_effect = imageView_effect.getLayoutParams();
            lp_effect.height = OtherUtils.dpToPx(138);
            lp_effect.width = OtherUtils.dpToPx(139);
            imageView_effect.setLayoutParams(lp_effect);
            if (type == 4) {
                playSound();
            }

        } else {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) haliluya_layout.getLayoutParams();
            // Passing 0 as the anchor removes the two rules the compact branch may have added.
            // This lets a later large show drop the compact placement.
            layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layout.addRule(RelativeLayout.RIGHT_OF, 0);
            haliluya_layout.setLayoutParams(layout);

            tv_nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            tv_awardInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            setPadding(0, OtherUtils.dpToPx(30), 0, 0);

            ViewGroup.LayoutParams lp = drop_container.getLayoutParams();
            lp.height = OtherUtils.dpToPx(400);
            lp.width = OtherUtils.dpToPx(320);
            drop_container.setLayoutParams(lp);

            ViewGroup.LayoutParams lp_bg = imageView_bg.getLayoutParams();
            lp_bg.height = OtherUtils.dpToPx(340);
            lp_bg.width = OtherUtils.dpToPx(360);
            imageView_bg.setLayoutParams(lp_bg);

            ViewGroup.LayoutParams lp_effect = imageView_effect.getLayoutParams();
            lp_effect.height = OtherUtils.dpToPx(314);
            lp_effect.width = OtherUtils.dpToPx(319);
            imageView_effect.setLayoutParams(lp_effect);

            playSound();
        }
        setVisibility(View.VISIBLE);
        startAnimation();
    }

    private void startAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.luxury_gift_show);
        animation.setFillAfter(true);
        // Setting the duration after loading overrides the resource's timing, so postHide is
        // reached 9000 ms after the start.
        animation.setDuration(9000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                postHide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView_bg.startAnimation(animation);
        flakeView.resume();

        // The same set is started on both text lines, so they shrink together from three times
        // their size to normal. This runs over 5000 ms with the elastic ease-out, and the lines
        // keep their end size.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(5000);
        animationSet.setInterpolator(new ElasticInterpolator(EasingType.Type.OUT, 1.0f, 0.3f));
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        tv_nickname.startAnimation(animationSet);
        tv_awardInfo.startAnimation(animationSet);
    }

    private void playSound() {
        // Plays the bundled haliluya track through the shared MusicManager.
        MusicManager.getInstance().startLocalMusic(getContext(), "haliluya", R.raw.haliluya, 0);
    }

    private void postHide() {
        // A zero delay runs hide on a later pass of the message queue instead of inside the
        // animation-end callback.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 0);
    }

    private void hide() {
        // Stops the flakes while the view is gone; the next startAnimation resumes them.
        flakeView.pause();
        setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_haliluya_view;
    }
}
