/*
 * Shows a one-line banner announcing that a user entered the room. It plays a timed sequence: an
 * XML slide-in, a two-second hold, an upward slide with a fade-out, then removal from its
 * RoomUserInContainerView parent. MyHandler messages chain the stages, each one posted with a
 * delay once the previous animation ends. If show runs before initView, the nick is packed into a
 * message and show is retried 200 ms later.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.CustomBaseViewLinear;

public class VoiceRoomUserInView extends CustomBaseViewLinear {

    /**
     * Message codes for the three delayed stages: retry showing, start hiding, and remove from the
     * parent.
     */
    private static final int MESSAGE_WHAT_START_SHOW = 1000;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;
    private static final int MESSAGE_WHAT_START_CLOSE = 1002;
    private TextView textView_info;
    private AnimationSet anim_hide = null;
    private Handler handler = new MyHandler();
    /**
     * Set once initView has found the text view. Until then, show defers itself instead of
     * touching a null view.
     */
    private boolean isInited;

    public VoiceRoomUserInView(Context context) {
        super(context);
    }

    public VoiceRoomUserInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        textView_info = (TextView) findViewById(R.id.room_in_info);
        handler = new MyHandler();
        isInited = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_user_in;
    }

    public void show(String nick) {
        if (isInited == false) {
            Message message = Message.obtain();
            message.what = MESSAGE_WHAT_START_SHOW;
            Bundle bundle = new Bundle();
            bundle.putString("nick", nick);
            message.setData(bundle);
            handler.sendMessageDelayed(message, 200);
        } else {
            // The nick is HTML-escaped before it goes inside the font markup, so a name like "<b>"
            // is displayed literally as "&lt;b&gt;". String.valueOf turns a null nick into the
            // text "null".
            textView_info.setText(Html.fromHtml("<font color='" + "#F0D388" + "'>" + TextUtils.htmlEncode(String.valueOf(nick)) + "</font><font color='" + "#ffffff" + "'>" + " 进来了" + "</font>"));
            Animation anim_in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_show);
            // Forces a 300 ms entry regardless of the duration in the animation resource.
            anim_in.setDuration(300);
            anim_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_WHAT_START_HIDE;
                    // Keeps the banner visible for 2000 ms after the entry finishes before hiding
                    // starts.
                    handler.sendMessageDelayed(msg, 2000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(anim_in);
        }
    }

    private void hide() {
        // The hide animation is built once and reused. Its travel distance uses the height at the
        // first hide, so a 40 px tall view always moves up 120 px.
        if (anim_hide == null) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -getHeight() * 3);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            // Passing true makes both child animations share the set's interpolator.
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(translateAnimation);
            anim_hide.addAnimation(alphaAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is set GONE first, and removal from the parent follows 200 ms later
                    // through the handler.
                    setVisibility(GONE);
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_START_CLOSE;
                    handler.sendMessageDelayed(message, 200);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            anim_hide.setDuration(800);
        }
        startAnimation(anim_hide);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_START_SHOW:
                    try {
                        String nick = msg.getData().getString("nick");
                        show(nick);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT_START_HIDE:
                    hide();
                    break;
                case MESSAGE_WHAT_START_CLOSE:
                    // Removal only happens inside RoomUserInContainerView. Under any other parent
                    // the view simply stays GONE.
                    if (getParent() instanceof RoomUserInContainerView) {
                        ((RoomUserInContainerView) getParent()).remove(VoiceRoomUserInView.this);
                    }
                    break;
            }
        }
    }

}
