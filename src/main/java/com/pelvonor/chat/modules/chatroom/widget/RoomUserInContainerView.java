/*
 * Stacks entry notices for users joining the room, inserting each new notice at child index 0. In
 * voice rooms each notice is a small VoiceRoomUserInView tracked in viewList, which keeps at most
 * three and moves older ones upward. Other rooms add a protect notice when the ward level is
 * positive and a plain notice otherwise. remove posts through the view's Handler so the child and
 * its viewList entry are removed together.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RoomUserInContainerView extends CustomBaseViewRelative {

    private static final int MESSAGE_WHAT_REMOVE_VIEW = 1000;
    /**
     * Voice-room notices in arrival order, oldest first. Only views added through the voice branch
     * are tracked here.
     */
    private List<View> viewList;
    private Handler handler;

    public RoomUserInContainerView(Context context) {
        super(context);
    }

    public RoomUserInContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // A Handler built with no looper binds to the thread that runs initView, and removals are
        // handled on that thread.
        handler = new MyHandler();
        viewList = Collections.synchronizedList(new ArrayList<View>());
    }

    public void addUserInfo(String avatar, int level, String nickname, Vip_data vipData, Ward_data wardData) {

        RelativeLayout.LayoutParams param;
        // The room type is read from RoomController on every call, so a room manager must exist
        // when a user joins.
        if("voice".equals(RoomController.getInstance().getRoomManager().getRoomType()))
        {
            final VoiceRoomUserInView roomUserInView = new VoiceRoomUserInView(getContext());
            param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(14));
                param.setMargins(0, OtherUtils.dpToPx(30), 0, 0);
            addView(roomUserInView, 0, param);
            setVoiceRoomUserInViewAnimator(roomUserInView);
            roomUserInView.show(nickname);
        }
        else {
            // getLevel is parsed as an integer, so non-numeric text throws NumberFormatException.
            // A level above 0 selects the 81 dp protect notice.
            if (wardData != null && Integer.valueOf(wardData.getLevel())> 0) {
                RoomUserInProtectView protectView = new RoomUserInProtectView(getContext());
                param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(81));
                // getChildCount()/2 is 0 only for zero or one child, so the first two notices get
                // a 2 dp top margin and later ones get 24 dp.
                if (getChildCount() / 2 == 0) {
                    param.setMargins(0, OtherUtils.dpToPx(2), 0, 0);
                } else {
                    param.setMargins(0, OtherUtils.dpToPx(24), 0, 0);
                }

                addView(protectView, 0, param);
                protectView.show(avatar, level, nickname, vipData, wardData);
            } else {
                RoomUserInView roomUserInView = new RoomUserInView(getContext());
                param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, OtherUtils.dpToPx(28));
                if (getChildCount() / 2 == 0) {
                    param.setMargins(0, OtherUtils.dpToPx(2), 0, 0);
                } else {
                    param.setMargins(0, OtherUtils.dpToPx(24), 0, 0);
                }
                addView(roomUserInView, 0, param);
                roomUserInView.show(avatar, level, nickname);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in_container;
    }

    private void setVoiceRoomUserInViewAnimator(View view){
        // Keeps at most three tracked notices: when three are already present, the oldest leaves
        // both the layout and the list before the new one joins.
        if (viewList.size() > 2) {
            removeView(viewList.get(0));
            viewList.remove(0);
        }
        if (viewList.size() > 0) {
            // The second-newest notice moves from -15 dp to -30 dp and the newest from 0 to -15
            // dp. With the new view at 0, the three notices end up 15 dp apart.
            if(viewList.size()>1) {
                View targetView = viewList.get(viewList.size() - 2);
                if (targetView != null) {
                    ObjectAnimator mFadeInAnim = ObjectAnimator.ofFloat(targetView, "translationY",
                            -OtherUtils.dpToPx(15), -OtherUtils.dpToPx(15)*2, -OtherUtils.dpToPx(15)*2);
                    mFadeInAnim.start();
                }
            }
            View targetView = viewList.get(viewList.size() - 1);
            if (targetView != null) {
                ObjectAnimator mFadeInAnim = ObjectAnimator.ofFloat(targetView, "translationY", 0,
                        -OtherUtils.dpToPx(15), -OtherUtils.dpToPx(15));
                mFadeInAnim.start();
            }
        }

        // The new view is added after the animations start, so it is not moved itself.
        viewList.add(view);
    }

    /**
     * Removal is posted instead of done directly, so it runs on the handler's looper thread.
     */
    public void remove(View view) {
        Message message = Message.obtain();
        message.what = MESSAGE_WHAT_REMOVE_VIEW;
        message.obj = view;
        handler.sendMessage(message);
    }

    private int getCasualY() {
        Random random = new Random();
        return random.nextInt(OtherUtils.dpToPx(78));
    }


    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_REMOVE_VIEW:
                    // List removal is by object, so it does nothing when the view was never
                    // tracked, as with non-voice notices.
                    removeView((View) msg.obj);
                    viewList.remove(msg.obj);
                    break;

                default:
                    break;
            }
        }
    }
}
