/*
 * Holds the views that belong only to a voice room screen, namely the background image, the seat
 * area and the top bar, together with the interactive-expression dialog, and exposes them to
 * MsgHelper and the presenter. The views are looked up when setRootView is called, so the getters
 * return null until then. The dialog fragment is created at that time and reused for every show
 * and hide. A back press is first offered to the message list and then used to hide it.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.fragment.MotionDialogFragment;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomTopView;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;

public class VoiceWidgetsHelper extends AWidgetsHelper {
    private ImageView ivVoiceRoomBg;//背景图片
    private VoiceRoomSeatView voiceRoomSeatView;
    private VoiceRoomTopView voiceRoomTopView;
    private MotionDialogFragment motionDialogFragment;


    /**
     * aRoomPresenter is an inherited field; its activity is needed later to show the expression
     * dialog.
     */
    public VoiceWidgetsHelper(ARoomPresenter baseRoomPresenter) {
        this.aRoomPresenter = baseRoomPresenter;
    }

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
        // Runs after the superclass has received the root view, so the lookups in initViews have a
        // view to search.
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivVoiceRoomBg = (ImageView) findViewById(R.id.iv_voice_room_bg);
        voiceRoomSeatView = (VoiceRoomSeatView) findViewById(R.id.voice_seat_view);
        voiceRoomTopView = (VoiceRoomTopView) findViewById(R.id.voice_top_view);
        // A new fragment is made each time initViews runs, so binding a new root view replaces any
        // earlier dialog instance.
        motionDialogFragment = new MotionDialogFragment();//互动表情
    }


    @Override
    public void initRoomGiftsManager() {
        super.initRoomGiftsManager();
    }

    public ImageView getIvVoiceRoomBg() {
        return ivVoiceRoomBg;
    }

    public VoiceRoomSeatView getVoiceRoomSeatView() {
        return voiceRoomSeatView;
    }

    public VoiceRoomTopView getVoiceRoomTopView() {
        return voiceRoomTopView;
    }

    public MotionDialogFragment getMotionDialogFragment() {
        return motionDialogFragment;
    }

    @Override
    public void toggleMotionView() {
        if (getMotionDialogFragment() != null) {
            if (getMotionDialogFragment().isVisible()) {
                getMotionDialogFragment().dismiss();
            } else {
                // Showing requires the presenter's activity to be an AppCompatActivity, since the
                // dialog is added through its support fragment manager.
                getMotionDialogFragment().show(((AppCompatActivity) (aRoomPresenter.getActivity())).getSupportFragmentManager(), "MotionDialogFragment");
            }
        }
    }

    public void hideMotionView() {
        // Checks isAdded rather than isVisible, so a dialog that is attached but not yet on screen
        // is also dismissed.
        if (getMotionDialogFragment() != null && getMotionDialogFragment().isAdded()) {
            getMotionDialogFragment().dismiss();
        }
    }

    @Override
    public void showUserInfoPopWindow(long userId, String nickName, String avator) {
        // Only the user id reaches the seat view; the nickname and avatar are not used here.
        getVoiceRoomSeatView().showUserInfoPopWindow(userId);
    }
    /**
     * Returns true when the message list handled the back press itself; otherwise it returns
     * whatever hiding the message view reports, and false when there is no message list.
     */
    public boolean onBackPressed() {
        return  ((getRoomMessageList() != null && getRoomMessageList().onBackPressed()) ? true : (
                getRoomMessageList() != null ? getRoomMessageList().hideRoomMessageView() : false));
    }
}
