/*
 * Plays the all-mic gift animation. One copy of the gift, with an "X count" label, is built for
 * each recipient in the gift's group, thrown up and enlarged from the middle of the screen, then
 * flown and shrunk onto that recipient's seat. showGift asks the room's seat view for each
 * recipient's seat and for its screen position and size. It queues every copy's animators in one
 * shared AnimatorSet so they run together, and the set's end callback clears the copies. reset
 * empties and hides the view.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全麦礼物动画
 */
public class RoomAllMicGiftView extends CustomBaseViewRelative implements Animator.AnimatorListener {

    /**
     * Container for the per-recipient gift copies. Each child holds the count label at index 0 and
     * the gift image at index 1, an order the animators below rely on.
     */
    private RelativeLayout gift_rl;

    private AnimatorSet set = new AnimatorSet();

    public RoomAllMicGiftView(Context context) {
        super(context);
    }

    public RoomAllMicGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView() {
        gift_rl = (RelativeLayout) findViewById(R.id.gift_rl);
        gift_rl.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        gift_rl.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
    }

    protected int getLayoutId() {
        return R.layout.room_allmic_gift_view;
    }

    /**
     * 主播的位置是9
     */
    private final int ANCHOR_SEAT_LOCATION = 9;

    /**
     * Does nothing when giftModel is null, and returns before touching the view when the seat view
     * cannot be reached through the room controller.
     */
    public void showGift(GiftModel giftModel) {
        if (giftModel != null) {
            VoiceRoomSeatView voiceRoomSeatView;
            try {
                voiceRoomSeatView = RoomController.getInstance().getBaseRoomHelper().
                        getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
            } catch (Exception e) {
                return;
            }
            this.setVisibility(View.VISIBLE);
            // A gift still on screen is removed, and the set is replaced for every gift, so the
            // old animators and end listener don't act on the new views.
            if (gift_rl.getChildCount() != 0) {
                gift_rl.removeAllViews();
            }
            set.removeAllListeners();
            set = null;
            set = new AnimatorSet();

            // Gift image size, and height of the count label: 35 dp in pixels.
            int pictureHeightWith = OtherUtils.dpToPx(35);

            // There is one wrapper per group member, so gift_rl's child count equals the group
            // size that the animation loop below iterates.
            for (int i = 0; i < giftModel.getGroup().size(); i++) { // 每个麦位生成一个礼物view

                RelativeLayout relativeLayout = new RelativeLayout(context); //不同麦礼物

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relativeLayout.setLayoutParams(layoutParams);

                //设置礼物number
                TextView textView = new TextView(context);
                RelativeLayout.LayoutParams textViewlayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, pictureHeightWith);

                textViewlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(textViewlayoutParams);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setGravity(Gravity.CENTER);
                textView.setText("X" + giftModel.getNumber());
                textView.setSingleLine();
                textView.setPadding(OtherUtils.dpToPx(2), 0, OtherUtils.dpToPx(2), 0);
                textView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
                textView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG); //字体加粗
                textView.setShadowLayer(1, 1, 1, context.getResources().getColor(R.color.black));
                textView.setTextColor(context.getResources().getColor(R.color.all_mic_gift_number));
                // The label is added before the image, so the image draws on top of it, with both
                // centered in the wrapper.
                relativeLayout.addView(textView);

                //设置礼物图片
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
                RelativeLayout.LayoutParams imageViewlayoutParams = new RelativeLayout.LayoutParams(
                        pictureHeightWith, pictureHeightWith);
                imageViewlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // An effect picture, when present, is loaded through a controller that autoplays
                // animated images; otherwise the static gift image is shown.
                if (giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().isEmpty()) {
                    setSdvGiftURI(simpleDraweeView, OtherUtils.getFileUrl(giftModel.getEffect_pic()));
                }
                else {
                    simpleDraweeView.setImageURI(OtherUtils.getFileUrl(giftModel.getGift_img()));
                }
                simpleDraweeView.setLayoutParams(imageViewlayoutParams);
                relativeLayout.addView(simpleDraweeView);

                gift_rl.addView(relativeLayout);

            }

            int screenWidth = OtherUtils.getScreenWidth(context);
            int screenHeigh = OtherUtils.getScreenHeight(context);

            List<Integer> seatList = new ArrayList<>(); //麦位信息数组
            for (Group group : giftModel.getGroup()) {
                // The uid must parse as a long, or NumberFormatException leaves showGift. A seat
                // of -1 means the user is not on a mic, so the anchor seat 9 stands in.
                int userSeat = voiceRoomSeatView.getUserSeat(Long.parseLong(group.getUid()));
                if (userSeat != -1) {
                    seatList.add(userSeat);
                } else {
                    seatList.add(ANCHOR_SEAT_LOCATION); //不在麦上时使用主播位置
                }
            }
            seatList.add(ANCHOR_SEAT_LOCATION);

            for (int i = 0; i < gift_rl.getChildCount(); i++) { //某个不同麦位置动画
                //==========  对象初始化  ==========
                int seat_x;
                int seat_y;
                int viewHeightWith;

                // The anchor uses the anchor avatar's position and size; other seats use that
                // seat's position and the common seat size.
                if (seatList.get(i) == ANCHOR_SEAT_LOCATION) {
                    seat_x = voiceRoomSeatView.getlocation()[0] - ScreenUtil.getStatusBarHeight(context);
                    seat_y = voiceRoomSeatView.getlocation()[1] - ScreenUtil.getStatusBarHeight(context);
                    viewHeightWith = voiceRoomSeatView.getAnchorAvatorViewMeasure();
                } else {
                    seat_x = voiceRoomSeatView.getlocation(seatList.get(i))[0] - ScreenUtil.getStatusBarHeight(context);
                    seat_y = voiceRoomSeatView.getlocation(seatList.get(i))[1] - ScreenUtil.getStatusBarHeight(context);
                    viewHeightWith = voiceRoomSeatView.getSeatViewMeasure();
                }

                // Phase one (700 ms, decelerating): the wrapper rises from -200 px to half the
                // screen height and grows to 3x, while a zero-length fade hides the label at once.
                ObjectAnimator alpha_text = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(0), "alpha", 1f, 0f);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "translationY", -200, screenHeigh / 2);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleX", 1f, 3f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleY", 1f, 3f);
                // Holds 3x for the default animator duration of 300 ms before flying to the seat.
                ObjectAnimator scaleX_2 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleX", 3f, 3f);
                ObjectAnimator scaleY_2 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleY", 3f, 3f);
                translationY.setInterpolator(new DecelerateInterpolator());
                scaleX.setInterpolator(new DecelerateInterpolator());
                scaleY.setInterpolator(new DecelerateInterpolator());

                // 向某个麦方向移动
                ObjectAnimator translationX_1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i),
                        "translationX", seat_x - screenWidth / 2 + pictureHeightWith / 2 + viewHeightWith / 2);
                ObjectAnimator translationY_1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i),
                        "translationY", (viewHeightWith / 2 + seat_y - pictureHeightWith / 2));

                ObjectAnimator rotation = ObjectAnimator.ofFloat(gift_rl.getChildAt(i),
                        "rotation", 0f, 360f); // 方向移过程旋转

                ObjectAnimator scaleX_1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleX", 3f, 1f);
                ObjectAnimator scaleY_1 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleY", 3f, 1f);
                ObjectAnimator scaleX_3 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleX", 1f, 1f);
                ObjectAnimator scaleY_3 = ObjectAnimator.ofFloat(gift_rl.getChildAt(i), "scaleY", 1f, 1f);
                ObjectAnimator alpha_image = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(1), "alpha", 1f, 0f);
                alpha_text.setDuration(0);
                translationY.setDuration(700);
                scaleX.setDuration(700);
                scaleY.setDuration(700);
                scaleX_3.setDuration(500);
                scaleY_3.setDuration(500);
                translationX_1.setDuration(500);
                translationY_1.setDuration(500);
                rotation.setDuration(500);
                scaleX_1.setDuration(500);
                scaleY_1.setDuration(500);
                // These replace the 500 ms set above, so the hold at 1x lasts 100 ms.
                scaleX_3.setDuration(100);
                scaleY_3.setDuration(100);

                // Sequence per copy: rise and grow, hold at 3x, then fly to the seat over 500 ms
                // while spinning once and shrinking to 1x. It then holds for 100 ms and fades the
                // image out over the default 300 ms. Each copy's chain goes into the same set, so
                // all recipients animate in parallel.
                set.play(translationY).with(scaleX).with(scaleY).with(alpha_text);
                set.play(scaleX_2).with(scaleY_2).after(scaleY);
                set.play(translationX_1).with(translationY_1).with(scaleX_1).with(rotation).with(scaleY_1).after(scaleX_2);
                set.play(scaleX_3).with(scaleY_3).after(scaleY_1);
                set.play(alpha_image).after(scaleY_3);

                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(0), "alpha", 0f, 1f);
                ObjectAnimator alpha3 = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(0), "alpha", 1f, 1f);
                ObjectAnimator alpha4 = ObjectAnimator.ofFloat(((RelativeLayout) gift_rl.getChildAt(i)).getChildAt(0), "alpha", 1f, 0f);
                alpha2.setDuration(300);
                alpha3.setDuration(400);
                alpha4.setDuration(200);

                // After the image fades, the count label fades in for 300 ms, stays for 400 ms and
                // fades out over 200 ms.
                set.play(alpha2).after(alpha_image);
                set.play(alpha3).after(alpha2);
                set.play(alpha4).after(alpha3);

            }
            set.start();
            // The listener is attached after start; only onAnimationEnd acts, removing all copies
            // once every chain in the set has finished.
            set.addListener(this);
        }

    }

    /**
     * Clears any copies and hides the view; showGift makes it visible again.
     */
    public void reset() {
        if (gift_rl.getChildCount() != 0) {
            gift_rl.removeAllViews();
        }
        this.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Removes the copies but leaves this view visible.
        gift_rl.removeAllViews();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Loads url with a Fresco controller that autoplays animated images and reuses the view's
     * current controller; a null view is ignored.
     */
    public void setSdvGiftURI(SimpleDraweeView view, String url) {

        if (view != null) {

            view.getHierarchy().setBackgroundImage(context.getResources().getDrawable(R.color.transparent));
            // 去除之前图片hierarchy
            view.getHierarchy().reset();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(url))
                    .setOldController(view.getController())
                    .build();
            view.setController(controller);

        }
    }

}
