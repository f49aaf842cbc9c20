/*
 * Shows a one-off award banner in a chat room, with the sender's avatar, an optional VIP badge and
 * a two-line message naming the sender, the gift and the coins won, some parts in their own
 * colors. showAwardInfo fills the views and starts a chain of animations. In that chain, show
 * plays the entrance animation, its end schedules postHide, and hide slides the view left by its
 * own width while fading it out, after which reset sets it GONE. The last model shown is kept so
 * that an avatar click can open that sender's user info popup. The popup also needs
 * setLiveRoomPresenter to have been called.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomCommonAwardView extends CustomBaseViewRelative {
    private TextView textView_awardInfo;
    private SimpleDraweeView imageView_avatar;
    private ImageView iv_vip_level;
    private ImageView iv_money_bg;

    private AnimationSet anim_hide;
    /**
     * Last model passed to showAwardInfo; the avatar click listener reads it, and it stays null
     * until the first call.
     */
    private GiftModel mGiftModel;
    private LiveRoomPresenter liveRoomPresenter;
    /**
     * Index in the unbroken text where getNewLineText put the line break; every getNewLineText
     * call sets it, and showAwardInfo uses it to shift span offsets.
     */
    private int spaceIndex;

    public RoomCommonAwardView(Context context) {
        super(context);
    }

    public RoomCommonAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAwardInfo(GiftModel model){
        mGiftModel = model;

        imageView_avatar.setImageURI(OtherUtils.getFileUrl(model.getFrom_avatar()));

        // When the VIP data or its level is null, the badge is hidden.
        if (model.getUser_vip_data() != null && model.getUser_vip_data().getLevel() != null) {
            // Level "0" counts as no VIP and hides the badge; any other level is mapped to an
            // image by ImageRes.getVipLevel.
            if (!"0".equalsIgnoreCase(model.getUser_vip_data().getLevel())) {
                iv_vip_level.setImageResource(ImageRes.getVipLevel(model.getUser_vip_data().getLevel()));
                iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                iv_vip_level.setVisibility(View.GONE);
            }
        } else {
            iv_vip_level.setVisibility(View.GONE);
        }

        // The span offsets below add the lengths of these same literal connecting pieces, so the
        // message text and those offsets must change together.
        String text = model.getFrom_nickname() +"送出\"" + model.getGift_name() + "\"，喜获" +OtherUtils.format3Num(model.getWin_coin())+"金币";
        String text1 = getNewLineText(text);
        SpannableString builder = new SpannableString(text1);
        int start = "".length();
        int end = start + model.getFrom_nickname().length();
        // The inserted line break shifts every index after spaceIndex by one
        boolean isUpNext = true;
        // isUpNext stays true until one offset has been shifted; later offsets are built from
        // already-shifted ones and need no further shift. For example, with a three-character
        // nickname and spaceIndex 6, end stays 3, then start = 3 + 3 = 6 reaches spaceIndex and
        // becomes 7, so the gift name span starts after the newline.
        if (end >= spaceIndex){
            isUpNext = false;
            end = end + 1;
        }
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = end+ "送出\"".length();
        if (isUpNext && start >= spaceIndex){
            isUpNext = false;
            start = start + 1;
        }
        end = start + model.getGift_name().length();
        if (isUpNext && end >= spaceIndex){
            isUpNext = false;
            end = end + 1 ;
        }
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = end+ "\"，喜获".length();
        if (isUpNext && start >= spaceIndex) {
            isUpNext = false;
            start = start + 1;
        }
        end = start + OtherUtils.format3Num(model.getWin_coin()).length();
        if(isUpNext && end >= spaceIndex){
            end = end + 1;
        }
        // Only the coin amount uses room_msg_gift; the nickname and gift name spans are white, and
        // the connecting text keeps the TextView's own color.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_gift)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_awardInfo.setText(builder);
        // The gift type decides how long the banner stays up before hiding, through show and
        // postHide.
        show(model.getType());
    }

    // Breaks the text into two lines of roughly equal width, counting single-byte characters as narrow
    private String getNewLineText(String text){
        int length = 0;
        int length1 = 0;
        char[] c = text.toCharArray();
        for(int i = 0; i < c.length; i++){
            String s = Integer.toBinaryString(c[i]);
            if(s.length() <= 8){
                length ++;
            }
        }

        // c.length / 2 rounds down, so for an odd length the middle character falls in the second
        // half.
        for(int i = 0; i < c.length / 2; i++){
            String s = Integer.toBinaryString(c[i]);
            if(s.length() <= 8){
                length1 ++;
            }
        }
        int total = length - length1;
        // length1 is the count of narrow characters in the first half and total the count in the
        // rest. Trace: a 10-character text with no narrow characters gives length 0, length1 0 and
        // total 0, so spaceIndex = 10 / 2 + 1 = 6 and the newline goes before the seventh
        // character.
        spaceIndex = (text.length() - total + length1)/2 + 1;
        // The returned string is one character longer than text, which is why showAwardInfo shifts
        // every offset at or past spaceIndex by one.
        text = text.substring(0, spaceIndex) + "\n" + text.substring(spaceIndex, text.length());
        return text;
    }

    @Override
    protected void initView() {
        textView_awardInfo = (TextView) findViewById(R.id.textView_awardInfo);
        imageView_avatar = (SimpleDraweeView) findViewById(R.id.img_creator_icon);
        iv_vip_level = (ImageView) findViewById(R.id.iv_vip_level);
        iv_money_bg = (ImageView) findViewById(R.id.iv_money_bg);
        imageView_avatar.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                // Clicks before showAwardInfo or setLiveRoomPresenter do nothing, because the
                // popup needs both a model and a presenter.
                if (mGiftModel != null && liveRoomPresenter != null) {
                    liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(mGiftModel.getFrom_uid(), mGiftModel.getFrom_nickname(), mGiftModel.getFrom_avatar());
                }
            }
        });
    }

    public void setLiveRoomPresenter(LiveRoomPresenter presenter) {
        liveRoomPresenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_common_award_view;
    }

    private void show(final int type) {
        setVisibility(VISIBLE);
        Animation auction_award_show = AnimationUtils.loadAnimation(getContext(), R.anim.anim_common_award_show);
        // The entrance animation waits 600 ms and fills after, so the view keeps its end state
        // until hide starts the exit animation.
        auction_award_show.setFillAfter(true);
        auction_award_show.setStartOffset(600);
        startAnimation(auction_award_show);
        auction_award_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hide delay is counted from the end of the entrance animation, not from
                // showAwardInfo.
                postHide(type);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(auction_award_show);
    }

    private void postHide(int type) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, type == 2 ? 5000 : 3000);
    }


    private void hide() {
        anim_hide = new AnimationSet(true);
        // The view slides from its place to minus its width on x, read when hide runs, while
        // fading to transparent; both run over the 300 ms set below.
        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -getWidth(), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        anim_hide.addAnimation(translate);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        anim_hide.addAnimation(alphaAnimation);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes GONE only once the exit animation finishes.
                reset();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim_hide.setDuration(300);
        startAnimation(anim_hide);
    }

    public void reset() {
        // Sets GONE at once, with no exit animation.
        setVisibility(View.GONE);
    }

}
