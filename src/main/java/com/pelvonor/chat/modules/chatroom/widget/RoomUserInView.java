/*
 * Shows a short entry banner with a user's avatar, nickname and wealth-level icon, then hides and
 * removes it. show() draws the content and plays the enter animation. The end of that animation
 * posts a hide message after 1000 ms, hide() plays the exit animation, and its end posts a close
 * message after 200 ms that asks a RoomUserInContainerView parent to remove this view. Calls to
 * show() made before initView() has run are stored in a Bundle and retried every 200 ms through
 * the same Handler.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomUserInView extends CustomBaseViewLinear {
    private SimpleDraweeView simpleDraweeView;
    private ImageView room_in_level;
    private Handler handler;
    private TextView textView_info;
    /**
     * True only once initView() has found the child views and created the handler; until then
     * show() must not touch the views.
     */
    private boolean isInited;
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;
    public RoomUserInView(Context context) {
        super(context);
    }

    public RoomUserInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        room_in_level = findViewById(R.id.room_in_level);
        textView_info = findViewById(R.id.room_in_info);
        simpleDraweeView = findViewById(R.id.civ_avatar);

        handler = new MyHandler();
        isInited = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in;
    }

    public void show(String avatar,int level,String nick){
        if (!isInited){
            // Creates the handler if show() runs before initView(), so the retry can be posted.
            // The handler runs on the thread that called show().
            if (handler == null) handler = new MyHandler();
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick",nick);
            bundle.putInt("level",level);
            bundle.putString("avatar",avatar);
            message.setData(bundle);
            // MyHandler calls show() again with the same nick, level and avatar. This repeats
            // every 200 ms while the view is still uninitialized.
            handler.sendMessageDelayed(message,200);
        }else{
            textView_info.setText(nick);
            simpleDraweeView.setImageURI(OtherUtils.getFileUrl(avatar));
            // The level is clamped to the last wealth image; for example, with 10 images a level
            // of 12 shows index 9.
            room_in_level.setImageResource(ImageRes.imageWealthRes[Math.min(level,ImageRes.imageWealthRes.length-1)]);
            Animation anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
            anim_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_START_HIDE;
                    // Holds the banner for 1000 ms before the exit animation, shorter than the
                    // 3000 ms that RoomUserInProtectView uses.
                    handler.sendMessageDelayed(message,1000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(anim_in);
        }
    }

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
                // Waits 200 ms after the exit animation before asking the parent to remove the
                // view.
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
                        int level = bundle.getInt("level");
                        String avatar = bundle.getString("avatar");
                        // Any exception while unpacking or redrawing is printed, and no hide is
                        // scheduled for this attempt.
                        show(avatar,level,nick);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;
                case MESSAGE_WHAT_START_CLOSE:
                    // Removal is requested only from a RoomUserInContainerView parent; under other
                    // parents the view is kept.
                    if(getParent() instanceof RoomUserInContainerView){
                        ((RoomUserInContainerView)getParent()).remove(RoomUserInView.this);
                    }
                    break;
            }
        }
    }
}
