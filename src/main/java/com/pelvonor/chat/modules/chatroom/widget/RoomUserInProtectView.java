/*
 * Shows a timed entry banner for a user with a guard (ward) level. show() fills in the avatar,
 * nickname, VIP badge and a level-driven protect ring, then plays an enter animation. Every later
 * step is chained through one Handler. The end of the enter animation posts a hide message 3000 ms
 * later, hide() plays the exit animation, and its end posts a close message 200 ms later that asks
 * a RoomUserInContainerView parent to remove this view. If show() is called before initView() has
 * run, its arguments are packed into a Bundle and show() is retried through the same Handler every
 * 200 ms until the view is initialized.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomUserInProtectView extends CustomBaseViewLinear {
    private SimpleDraweeView civ_avatar;
    private ImageView iv_vip;
    private SimpleDraweeView sdv_protect_rotate;
    private ImageView tv_protect_label;
    private View ll_protect;
    /**
     * Created in initView(), or earlier by show() if show() runs first. The no-argument Handler
     * constructor binds to the calling thread's Looper, so every delayed step runs on the thread
     * that created it.
     */
    private Handler handler;
    private TextView tv_nickname;
    /**
     * Set only at the end of initView(), after all child views are found; show() uses it to choose
     * between drawing now and retrying later.
     */
    private boolean isInited;
    /**
     * Message codes for the three stages MyHandler dispatches: retry show, start hide and remove
     * from parent.
     */
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;
    public RoomUserInProtectView(Context context) {
        super(context);
    }

    public RoomUserInProtectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        civ_avatar = findViewById(R.id.civ_avatar);
        iv_vip = findViewById(R.id.iv_vip);
        sdv_protect_rotate = findViewById(R.id.sdv_protect_rotate);
        ll_protect = findViewById(R.id.ll_protect);
        tv_protect_label = findViewById(R.id.tv_protect_label);
        tv_nickname = findViewById(R.id.tv_nickname);
        handler = new MyHandler();
        isInited = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in_protect;
    }

    public void show(String avatar,int level,String nick, Vip_data vipData,Ward_data wardData){
        if (!isInited){
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick",nick);
            bundle.putString("avatar",avatar);
            bundle.putInt("level",level);
            bundle.putSerializable("vip_data",vipData);
            bundle.putSerializable("ward_data",wardData);
            message.setData(bundle);
            if (handler == null) {
                handler = new MyHandler();
            }
            // Retries after 200 ms: MyHandler unpacks the Bundle and calls show() again, which
            // posts once more if the view is still not initialized.
            handler.sendMessageDelayed(message,200);
        }else{
            civ_avatar.setImageURI(OtherUtils.getFileUrl(avatar));
            //vip信息
            if (vipData != null &&vipData.getLevel()!=null){
                // A level of "0" (in any case) hides the badge; a null vipData or a null level
                // leaves the badge as it was.
                if (!"0".equalsIgnoreCase(vipData.getLevel())){
                    iv_vip.setImageResource(ImageRes.getVipLevel(vipData.getLevel()));
                    iv_vip.setVisibility(VISIBLE);
                }else{
                    iv_vip.setVisibility(GONE);
                }
            }
            if (wardData != null && wardData.getLevel()!=null){
                if(!"0".equalsIgnoreCase(wardData.getLevel())){
                    ll_protect.setBackgroundResource(ImageRes.getWardEffectBgDrawable(wardData.getLevel()));
                    // The cast assumes the rotating image sits in a RelativeLayout. The per-level
                    // size pair is width then height in dp, converted to pixels here.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sdv_protect_rotate.getLayoutParams();
                    int[] protectRotateSize = ImageRes.getProtectRotateSize(wardData.getLevel());
                    layoutParams.width = OtherUtils.dpToPx(protectRotateSize[0]);
                    layoutParams.height = OtherUtils.dpToPx(protectRotateSize[1]);
                    sdv_protect_rotate.setLayoutParams(layoutParams);
                    // Builds a Fresco controller for the animated ring at the asset host plus the
                    // level's path. Passing the old controller lets Fresco reuse it, and autoplay
                    // starts the animation once the image loads.
                    DraweeController fc = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(ApiUtils.getAssetHost()+ImageRes.getProtectRotateUrl(wardData.getLevel())))
                            .setAutoPlayAnimations(true)
                            .setOldController(sdv_protect_rotate.getController())
                            .build();
                    sdv_protect_rotate.setController(fc);
                    // Clamps the level to the last wealth image, so with ten images a level of 15
                    // uses index 9. This label is updated only when the ward level is non-zero.
                    tv_protect_label.setImageResource(ImageRes.imageWealthRes[Math.min(level,ImageRes.imageWealthRes.length-1)]);
                }
            }
            tv_nickname.setText(nick);

            Animation anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
            anim_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Keeps the banner on screen for 3000 ms after the enter animation before
                    // hide() starts.
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_START_HIDE;
                    handler.sendMessageDelayed(message,3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(anim_in);
        }
    }

    /**
     * Plays the exit animation, then posts the close message 200 ms after it ends, so removal
     * happens once the view has left the screen.
     */
    private void hide(){
        Animation anim_hide = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_hide);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_CLOSE;
                handler.sendMessageDelayed(message,200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim_hide);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MESSAGE_WHAT_START_SHOW:
                    try {
                        Bundle bundle = msg.getData();
                        String nick = bundle.getString("nick");
                        String avatar = bundle.getString("avatar");
                        int level = bundle.getInt("level");
                        Vip_data vip_data = (Vip_data) bundle.getSerializable("vip_data");
                        Ward_data ward_data = (Ward_data) bundle.getSerializable("ward_data");
                        // Re-enters show() with the stored values. Any exception, such as a failed
                        // cast, is printed and ends the sequence for this view.
                        show(avatar,level,nick,vip_data,ward_data);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;
                case MESSAGE_WHAT_START_CLOSE:
                    // Only a RoomUserInContainerView parent is asked to remove the view; under any
                    // other parent the view is not removed.
                    if(getParent() instanceof RoomUserInContainerView){
                        ((RoomUserInContainerView)getParent()).remove(RoomUserInProtectView.this);
                    }
                    break;
            }
        }
    }
}
