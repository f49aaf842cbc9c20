/*
 * Base holder for a room screen's overlay widgets: the message list, the text input dialog, the
 * gift picker, entry banners, gift animation views, a user info popup and an alert popup. A
 * subclass sets aRoomPresenter, and either a root view or its own findViewById, before initViews()
 * looks up and wires the widgets. The getters return null until then. initRoomGiftsManager() hands
 * the animation views to the shared RoomGiftsManager, so it has to run after initViews(). Several
 * show methods first close the input dialog so it does not sit over the popup.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.module.UserInfoPopwindow;
import com.pelvonor.chat.modules.chatroom.widget.InputTextMsgDialog;
import com.pelvonor.chat.modules.chatroom.widget.RoomAllMicGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomContinueGiftContainerView;
import com.pelvonor.chat.modules.chatroom.widget.RoomHaliluyaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserInContainerView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

public abstract class AWidgetsHelper {

    /**
     * rootView is read only by the default findViewById; msgView is set in initViews.
     */
    private View rootView, msgView;

    //use presenter call view 
    protected ARoomPresenter aRoomPresenter;

    public void setRootView(View view) {
        this.rootView = view;

    }

    /**
     * Throws NullPointerException if setRootView was never called, unless a subclass overrides
     * this lookup.
     */
    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected void initViews() {
        msgView = findViewById(R.id.msg_view);
        // New children of the message container appear through a TranslationY animator ending at
        // 0; LayoutTransition supplies the target view, which is why null is passed.
        LayoutTransition mTransit = new LayoutTransition();
        ObjectAnimator animatorin = ObjectAnimator.ofFloat(null, "TranslationY", 0);
        mTransit.setAnimator(LayoutTransition.APPEARING, animatorin);
        ((LinearLayout) msgView).setLayoutTransition(mTransit);
        roomMessageList = (RoomMessageList) findViewById(R.id.chat_container);
        ViewGroup.LayoutParams lp = roomMessageList.getLayoutParams();
        // The message list height is fixed at one third of the screen height, e.g. a 1920 px
        // screen gives 640 px.
        lp.height = OtherUtils.getScreenHeight(MyApplication.applicationContext) / 3;
        roomMessageList.setLayoutParams(lp);
        roomMessageList.setRoomPresenter(aRoomPresenter);
        // aRoomPresenter must already be set: the input dialog and the gift picker both receive it
        // here.
        initInputTextMsgDialog(aRoomPresenter);
        giftPickerDialogFragment = new GiftPickerDialogFragment();
        giftPickerDialogFragment.setRoomPresenter(aRoomPresenter);
        roomUserInContainerView = (RoomUserInContainerView) findViewById(R.id.room_in_container);
        roomContinueGiftContainerView = (RoomContinueGiftContainerView) findViewById(R.id.continue_gift_container);
        roomContinueGiftContainerView.setRoomPresenter(aRoomPresenter);
        animEffectView = (ImageView) findViewById(R.id.animation_view);
        roomHaliluyaView_small = (RoomHaliluyaView) findViewById(R.id.haliluya_small_view);
        roomHaliluyaView_big = (RoomHaliluyaView) findViewById(R.id.haliluya_big_view);
        roomLuxuryGiftView = (RoomLuxuryGiftView) findViewById(R.id.luxury_gift_view);
        roomAllMicGiftView = (RoomAllMicGiftView) findViewById(R.id.allmic_gift_view);
    }

    public View getMsgView() {
        return msgView;
    }

    /**
     * Filled by initViews; each stays null before it, or if its view id is missing from the
     * layout.
     */
    private RoomMessageList roomMessageList;
    private InputTextMsgDialog inputTextMsgDialog;
    private GiftPickerDialogFragment giftPickerDialogFragment;
    private RoomUserInContainerView roomUserInContainerView;
    private RoomContinueGiftContainerView roomContinueGiftContainerView;
    private RoomHaliluyaView roomHaliluyaView_big, roomHaliluyaView_small;
    private ImageView animEffectView;
    private RoomLuxuryGiftView roomLuxuryGiftView;
    private RoomAllMicGiftView roomAllMicGiftView;

    public RoomMessageList getRoomMessageList() {
        return roomMessageList;
    }

    public InputTextMsgDialog getInputTextMsgDialog() {
        return inputTextMsgDialog;
    }

    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return giftPickerDialogFragment;
    }

    public RoomUserInContainerView getRoomUserInContainerView() {
        return roomUserInContainerView;
    }

    public RoomContinueGiftContainerView getRoomContinueGiftContainerView() {
        return roomContinueGiftContainerView;
    }

    public ImageView getAnimEffectView() {
        return animEffectView;
    }

    public RoomHaliluyaView getRoomHaliluyaViewBig() {
        return roomHaliluyaView_big;
    }

    public RoomHaliluyaView getRoomHaliluyaViewSmall() {
        return roomHaliluyaView_small;
    }

    public RoomLuxuryGiftView getRoomLuxuryGiftView() {
        return roomLuxuryGiftView;
    }

    public RoomAllMicGiftView getRoomAllMicGiftView() {
        return roomAllMicGiftView;
    }

    /**
     * Builds a new dialog on each call and replaces the reference held in inputTextMsgDialog.
     */
    public void initInputTextMsgDialog(ARoomPresenter aRoomPresenter) {
        inputTextMsgDialog = new InputTextMsgDialog(aRoomPresenter.getActivity(), R.style.InputDialog);
        inputTextMsgDialog.setLiveRoomPresenter(aRoomPresenter);
    }

    /**
     * The singleton is cleared first so state from a previous room is not carried over. It then
     * gets this room's id and the views from initViews.
     */
    public void initRoomGiftsManager() {
        RoomGiftsManager roomGiftsManager = RoomGiftsManager.getInstance();
        roomGiftsManager.clear();
        roomGiftsManager.setRoomId(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()));
        roomGiftsManager.setRoomContinueGiftsManager(getRoomContinueGiftContainerView().getRoomGiftsManager());
        roomGiftsManager.setAnimationView(getAnimEffectView());
        roomGiftsManager.setRoomHaliluyaView(getRoomHaliluyaViewSmall(), getRoomHaliluyaViewBig());
        roomGiftsManager.setRoomLuxuryGiftView(getRoomLuxuryGiftView());
        roomGiftsManager.setRoomAllMicGiftView(getRoomAllMicGiftView());
    }


    /**
     * Builds a room-entry message for the local user from UserHelper, PreferenceManager and the
     * room state. It passes the message to the chat list and, when the conditions below hold, to
     * the entry banner. Any exception, such as a missing current user, is caught and printed, so
     * nothing is shown.
     */
    public void showLocalRoomIn(RoomStateInfo roomStateInfo) {
        try {
            int level = UserHelper.getInstance().getUser().getLive_level();
            int wealthLevel = UserHelper.getInstance().getUser().getWealth_level();
            String avatar = UserHelper.getInstance().getUser().getAvatar();
            Vip_data vip_data = UserHelper.getInstance().getUser().getVip_data();
            JSONObject user = new JSONObject();
            user.put("gender", PreferenceManager.getInstance().getUserGender());
            user.put("live_level", level);
            user.put("wealth_level", wealthLevel);
            user.put("nickname", PreferenceManager.getInstance().getUserNickName());
            user.put("id", PreferenceManager.getInstance().getUserId());
            user.put("avatar", avatar);
            // room_show_in from the room state later decides whether the entry banner appears.
            user.put("room_show_in", roomStateInfo.getRoom_show_in());
            if (vip_data != null) {
                user.put("vip_data", vip_data);
            }

            Ward_data wardData = roomStateInfo.getWard_data();
            if (wardData != null) {
                user.put("ward_data", wardData);
            }

            // The user object is wrapped with the room's like and view counts; RoomInEntity reads
            // it back from this JSON string.
            JSONObject content = new JSONObject();
            content.put("user", user);
            content.put("like_count", roomStateInfo.getLike_count());
            content.put("view_count", roomStateInfo.getView_count());

            // The UI type is AUDIO when RoomController reports a voice room and VIDEO otherwise.
            RoomInEntity entity = new RoomInEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO,
                    String.valueOf(roomStateInfo.getId()), content.toString());
            // Without a message list neither the chat line nor the banner is shown.
            if (getRoomMessageList() != null) {
                // A room whose type string is "voice" gets no chat-line entry notice, though the
                // banner can still appear.
                if (!"voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    getRoomMessageList().showLocalRoomIn(entity);
                }

                // The banner shows for voice rooms, when room_show_in is 1, or when a ward level
                // other than "0" is present. An ordinary user in a video room with room_show_in 0
                // and no ward data only gets the chat line.
                if (RoomController.getInstance().isVoice()
                        || entity.getRoom_show_in() == 1
                        || (entity.getWard_data() != null && !entity.getWard_data().getLevel().equalsIgnoreCase("0"))) {
                    Log.w("showLocalRoomIn", "showLocalRoomIn: showUserIn");
                    showUserIn(entity.getAvatar(), entity.getWealth_level(), entity.getSenderName(), entity.getVip_data(), entity.getWard_data());
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Padding is reset to zero whatever bottomMargin is. Only bottomMargin == 0 also hides the
     * list's input window.
     */
    public void setMessageListBottomMargin(int bottomMargin) {
        getMsgView().setPadding(0, 0, 0, 0);
        if (bottomMargin == 0) {
            getRoomMessageList().hideInputWindow();
        }
    }

    /**
     * display room user in container view  进入房间
     *
     * @param avatar
     * @param wealthLevel
     * @param senderName
     * @param vipData
     * @param wardData
     */
    public void showUserIn(String avatar, int wealthLevel, String senderName, Vip_data vipData, Ward_data wardData) {
        Log.w("showUserIn", "showUserIn: addUserInfo");
        // Nothing is added when the room_in_container view was not found.
        if (getRoomUserInContainerView() != null) {
            getRoomUserInContainerView().addUserInfo(avatar, wealthLevel, senderName, vipData, wardData);
        }
    }

    /**
     * Created on first use in showUserInfoPopWindow and reused afterwards.
     */
    private UserInfoPopwindow userInfoPopwindow;


    public void showUserInfoPopWindow(long userid, String nick_name, String avator) {
        // The input dialog is closed first so it does not cover the popup.
        hideInputWindow();
        if (userInfoPopwindow == null) {
            userInfoPopwindow = new UserInfoPopwindow(aRoomPresenter.getActivity(), aRoomPresenter.getActivity().getWindow().getDecorView());
            userInfoPopwindow.setRoomPresenter(aRoomPresenter);
        }
        userInfoPopwindow.show(userid, nick_name, avator, Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), null);
    }

    public void hideUserInfoPopWindow() {
        if (userInfoPopwindow != null) {
            userInfoPopwindow.dismiss();
        }
    }

    private PopupWindow roomAlertPop;
    private TextView tv_content;

    /**
     * The alert popup and its text view are built once and reused; later calls only replace the
     * text. Width and height -1 make it fill the whole window.
     */
    public void showAlert(String content) {
        hideInputWindow();
        if (roomAlertPop == null) {
            View contentView = LayoutInflater.from(aRoomPresenter.getActivity()).inflate(R.layout.room_alert_pop_layout, null);
            roomAlertPop = new PopupWindow(contentView, -1, -1, true);
            roomAlertPop.setFocusable(true);
            roomAlertPop.setBackgroundDrawable(new BitmapDrawable());
            tv_content = (TextView) contentView.findViewById(R.id.tv_content);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (roomAlertPop != null && roomAlertPop.isShowing() && !aRoomPresenter.getActivity().isFinishing()) {
                        roomAlertPop.dismiss();
                    }
                }
            };
            // Tapping the background or the OK button dismisses the popup, but only while it is
            // showing and the Activity is not finishing.
            contentView.findViewById(R.id.root).setOnClickListener(onClickListener);
            contentView.findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
        }
        tv_content.setText(content);
        // Nothing is shown while the Activity is finishing, though the text is still updated.
        if (!aRoomPresenter.getActivity().isFinishing()) {
            roomAlertPop.showAtLocation(aRoomPresenter.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void toggleMotionView() {

    }

    /**
     * Toggles on isVisible(). Opening from here passes uid 0 with an empty name and avatar, so no
     * recipient is preselected.
     */
    public void toggleGiftView() {
        if (getGiftPickerDialogFragment().isVisible()) {
            hideGiftPickerView();
        } else {
            showGiftView(0, "", "");
        }
    }

    public void showGiftView(long uid, String nick_name, String avator) {
        // Uses the platform FragmentManager, not the support one.
        getGiftPickerDialogFragment().show(aRoomPresenter.getActivity().getFragmentManager(), "", uid, nick_name, avator);
    }

    public void giftViewSlideShow() {
        // The padding becomes 0 before the slide runs; a non-zero value leaves the input window
        // alone.
        setMessageListBottomMargin(OtherUtils.dpToPx(260));
        // The message view starts 260 dp below its place and slides up to it over 500 ms after a
        // 100 ms delay; fill-after keeps the end position.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, OtherUtils.dpToPx(260),
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setStartOffset(100);
        getMsgView().startAnimation(translateAnimation);
    }

    public void giftViewSlideHide() {
        // Passing 0 also hides the message list's input window.
        setMessageListBottomMargin(OtherUtils.dpToPx(0));
        // The reverse move: the message view starts 260 dp above its place and slides down to it
        // over 200 ms with no delay.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, -OtherUtils.dpToPx(260),
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        getMsgView().startAnimation(translateAnimation);
    }

    public void hideGiftPickerView() {
        // dismiss() is called only while the fragment is attached.
        if (getGiftPickerDialogFragment().isAdded()) {
            getGiftPickerDialogFragment().dismiss();
        }
    }

    /**
     * Returns true only when a showing input dialog was dismissed by this call, and false when
     * there was nothing to close.
     */
    public boolean hideInputWindow() {
        boolean dismissed = false;
        if (getInputTextMsgDialog() != null && getInputTextMsgDialog().isShowing()) {
            getInputTextMsgDialog().dismiss();
            dismissed = true;
        }
        return dismissed;
    }
}
