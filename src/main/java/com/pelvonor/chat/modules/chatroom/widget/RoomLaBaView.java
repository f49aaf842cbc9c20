/*
 * Shows one horn message. showHorn fills in the sender's avatar, VIP badge, name and emoji-parsed
 * content, makes the content scroll as a marquee, and loads an animated drawable that plays only
 * for the given duration. doJump later reads the stored entity to move into the room the message
 * came from, and destroy stops the marquee. showHorn must run before doJump, because the entity
 * field is only set there.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomLaBaView extends CustomBaseViewRelative {

    private SimpleDraweeView horn_antimation;
    private TextView horn_nickname;
    private SimpleDraweeView horn_avator;
    private ImageView horn_vip;
    private TextView horn_marquee_view;
    private RoomHornEntity roomHornEntity;
    /**
     * Number of seconds the horn animation plays. pickUpListener reads it when the image finishes
     * loading, so it must be set before setHornAnimation runs.
     */
    private int mHornDuration;

    public RoomLaBaView(Context context) {
        super(context);
    }

    public RoomLaBaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        horn_antimation = (SimpleDraweeView) findViewById(R.id.chat_room_laba_animation);
        horn_avator = (SimpleDraweeView) findViewById(R.id.chat_room_laba_avator);
        horn_vip = (ImageView) findViewById(R.id.chat_room_laba_vip);
        horn_nickname = (TextView) findViewById(R.id.chat_room_laba_nickname);
        horn_marquee_view = (TextView) findViewById(R.id.chat_room_laba_horn);
    }

    public void showHorn(ChatEntity chatEntity,int durantion) {
        mHornDuration=durantion;
        // The cast assumes the caller passes a RoomHornEntity; any other ChatEntity subtype throws
        // ClassCastException here.
        roomHornEntity = (RoomHornEntity) chatEntity;
        horn_avator.setImageURI(OtherUtils.getFileUrl(roomHornEntity.getAvatar()));

        // The badge is hidden only when the level string equals "0"; any other level keeps it
        // visible.
        horn_vip.setVisibility("0".equalsIgnoreCase(roomHornEntity.getVip_data().getLevel()) ? View.GONE : View.VISIBLE);
        horn_vip.setImageResource(ImageRes.getVipLevel(roomHornEntity.getVip_data().getLevel()));

        String sender = roomHornEntity.getSenderName() + ": ";
        horn_nickname.setText(sender);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // MoonUtil replaces face codes in the content with inline images before the text is set.
        SpannableString spannableString = MoonUtil.identifyFaceExpression(context, roomHornEntity.getContent(), 1, 0.39f);
        stringBuilder.append(spannableString);
        horn_marquee_view.setText(stringBuilder);

        // A marquee only scrolls while its TextView is selected, so setSelected(true) is what
        // starts the scrolling; destroy undoes both steps.
        horn_marquee_view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        horn_marquee_view.setSelected(true);

        setHornAnimation(horn_antimation);
    }

    public void doJump(Activity activity) {
        // The jump happens only when the horn's room id differs from the current room id, compared
        // ignoring case; a horn from the current room does nothing.
        if (!roomHornEntity.getIn_room().equalsIgnoreCase(RoomController.getInstance().getRoomManager().getRoomId())) {
            RoomController.getInstance().startVoiceRoom(activity, roomHornEntity.getIn_room());
        }
    }
    public void destroy() {
        if (horn_marquee_view.getEllipsize() != null) {
            horn_marquee_view.setEllipsize(null);
        }
        horn_marquee_view.setText("");
        horn_marquee_view.setSelected(false);
    }
    private void setHornAnimation(SimpleDraweeView simpleDraweeView) {
        // Builds a res: URI from the drawable's resource id so that Fresco's pipeline decodes the
        // animated laba resource.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.laba)).build();
        // The old controller is passed in so Fresco can reuse it when the animation is shown
        // again.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(pickUpListener).setOldController(simpleDraweeView.getController());
        DraweeController draweeController = builder.build();
        simpleDraweeView.setController(draweeController);
    }
    /**
     * Starts the decoded animation once the final image is set and stops it after mHornDuration
     * seconds. For example, a duration of 5 posts the stop 5000 ms later. A static image gives a
     * null Animatable and is left alone.
     */
    private ControllerListener pickUpListener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            if (anim != null) {
                anim.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim.stop();
                    }
                }, mHornDuration*1000);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_laba;
    }
}
