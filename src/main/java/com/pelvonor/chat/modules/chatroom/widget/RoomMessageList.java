package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMsgListPanel;
import com.pelvonor.chat.modules.chatroom.module.TContainer;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Bottom bar over a room's message list with chat, gift, share, beauty, camera and mic controls
 * for both voice and video rooms. Most actions go to the room presenter or the shared
 * RoomController.
 */
public class RoomMessageList extends CustomBaseViewLinear {

    private NoDoubleClickListener noDoubleClickListener;

    private ImageButton shareImageButton;
    private TextView unReadNumTip;
    private ImageView unReadNumTipMic;
    private ImageButton beautyImageButton;
    private ImageButton switchCamImageButton;
    private View mBtnBeautyVoice;
    private ToggleButton micToggleBtn;
    private ToggleButton micToggleBtnVoice;
    private ToggleButton speakerToggleBtn;
    private ARoomPresenter roomPresenter;
    private ImageButton motionImageButton;
    private PopupWindow mShare_window;
    private int bullet_price;
    private int broadcast_bullet_price;
    private int speaker_price;
    private TextView unReadNumTipVoice;
    private View rlConnect;
    private View action_bar;

    private List<TalkUserList.TalkUser> mWantTalkList;

    public RoomMessageList(Context context) {
        super(context);
    }

    public RoomMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks the voice or the video action bar. showInputWindow and hideInputWindow use that bar,
     * so this must run before either of them.
     */
    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;

        selectActionBar();
    }

    /**
     * One listener serves both action bars and the share popup rows, which showSharePopWindow
     * wires to it, so every click is routed by view id below.
     */
    private void initNoDoubleClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.imageButton_chat:
                    case R.id.btn_chat_voice:
                        initBulletPrice();
                        showInputWindow("", "", "");
                        break;
                    case R.id.btn_motion:
                        toggleMotionView();
                        break;
                    case R.id.imageButton_gift:
                    case R.id.btn_gift_voice:
                        toggleGiftView();
                        break;
                    case R.id.imageButton_message:
                    case R.id.imageButton_message_voice:
                        hideGiftView();
                        if (roomPresenter.getActivity() instanceof BaseRoomActivity) {
                            ((BaseRoomActivity) roomPresenter.getActivity()).toggleRoomMessageView();
                        }
                        break;
                    case R.id.imageButton_share:
                        showSharePopWindow();
                        break;
                    case R.id.ll_share_wechat:
                    case R.id.ll_share_qq:
                    case R.id.ll_share_qqzone:
                    case R.id.ll_share_moments:
                        share(v.getId());
                        break;
                    case R.id.beauty_btn:
                    case R.id.btn_beauty_voice:
                        hideGiftView();
                        showBeautyPanel();
                        break;
                    case R.id.switch_cam:
                        switchCamera();
                        break;
                    case R.id.imageButton_connect:
                        // Opening the mic-link control counts as having seen the pending requests,
                        // so the dot is cleared.
                        onClickMic();
                        setMicLinkConnectUnread(false);
                        break;
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_message_fragment;
    }

    private void selectActionBar() {
        if (roomPresenter instanceof VoiceRoomPresenter) {
            action_bar = findViewById(R.id.action_bar_voice);
        } else {
            action_bar = findViewById(R.id.action_bar);
        }
        action_bar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        rlConnect = findViewById(R.id.rl_connect);

        motionImageButton = (ImageButton) findViewById(R.id.btn_motion);

        LinearLayout imbChat = (LinearLayout) findViewById(R.id.imageButton_chat);
        ImageButton imbMessage = (ImageButton) findViewById(R.id.imageButton_message);
        unReadNumTip = (TextView) findViewById(R.id.unread_number_tip);
        unReadNumTipVoice = (TextView) findViewById(R.id.unread_number_tip_voice);
        unReadNumTipMic = (ImageView) findViewById(R.id.unread_number_connect);
        ImageButton imbGift = (ImageButton) findViewById(R.id.imageButton_gift);
        shareImageButton = (ImageButton) findViewById(R.id.imageButton_share);
        beautyImageButton = (ImageButton) findViewById(R.id.beauty_btn);
        switchCamImageButton = (ImageButton) findViewById(R.id.switch_cam);
        ImageButton imbMicConnect = (ImageButton) findViewById(R.id.imageButton_connect);
        speakerToggleBtn = (ToggleButton) findViewById(R.id.toggleBtn_speaker);
        micToggleBtnVoice = (ToggleButton) findViewById(R.id.toggleBtn_mic_voice);
        micToggleBtn = (ToggleButton) findViewById(R.id.toggleBtn_mic);
        mBtnBeautyVoice = findViewById(R.id.btn_beauty_voice);

        initNoDoubleClickListener();

        findViewById(R.id.btn_chat_voice).setOnClickListener(noDoubleClickListener);
        findViewById(R.id.btn_gift_voice).setOnClickListener(noDoubleClickListener);
        findViewById(R.id.imageButton_message_voice).setOnClickListener(noDoubleClickListener);

        motionImageButton.setOnClickListener(noDoubleClickListener);
        imbChat.setOnClickListener(noDoubleClickListener);
        imbMessage.setOnClickListener(noDoubleClickListener);
        imbGift.setOnClickListener(noDoubleClickListener);
        shareImageButton.setOnClickListener(noDoubleClickListener);
        beautyImageButton.setOnClickListener(noDoubleClickListener);
        switchCamImageButton.setOnClickListener(noDoubleClickListener);
        imbMicConnect.setOnClickListener(noDoubleClickListener);
        mBtnBeautyVoice.setOnClickListener(noDoubleClickListener);

        resetButtonVisibility();
        setUnReadNum(hasUnReadMessage());

        setSpeakerClickListener();

        setVoiceMicClickListener();

        setLiveMicClickListener();

    }

    public void setSpeakerClickListener() {
        speakerToggleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRoomHelper mRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (mRoomHelper != null) {
                    // Toggles only when the button and the helper disagree, so a click matching
                    // the current speaker state sends nothing.
                    if (speakerToggleBtn.isChecked() != mRoomHelper.isbSpeakerOn()) {
                        mRoomHelper.toggleSpeaker(speakerToggleBtn.isChecked());
                    }
                }
            }
        });
    }

    public void setVoiceMicClickListener() {
        micToggleBtnVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRoomHelper mRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (mRoomHelper != null) {
                    // Toggles only when the button and the helper disagree, so a click that
                    // matches the current state changes nothing in the helper.
                    if (micToggleBtnVoice.isChecked() != mRoomHelper.isMicOn()) {
                        mRoomHelper.toggleMic(micToggleBtnVoice.isChecked());
                        if (mRoomHelper.isMicOn()) {
                            mRoomHelper.closeMicVoice();
                        } else {
                            mRoomHelper.openMicVoice();
                        }
                    }
                    // 状态维护
                    mRoomHelper.setUserMicToggle(micToggleBtnVoice.isChecked());
                }
            }
        });
    }

    public void setLiveMicClickListener() {
        micToggleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRoomHelper mRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (mRoomHelper != null) {
                    if (micToggleBtn.isChecked() != mRoomHelper.isMicOn()) {
                        mRoomHelper.toggleMic(micToggleBtn.isChecked());
                    }
                    // 状态维护
                    mRoomHelper.setUserMicToggle(micToggleBtn.isChecked());
                }
            }
        });
    }

    /**
     * The connect area and the live mic toggle are shown one at a time.
     */
    public void showConnect() {
        if (rlConnect != null) {
            rlConnect.setVisibility(View.VISIBLE);
            if (micToggleBtn != null) {
                micToggleBtn.setVisibility(View.GONE);
            }
        }
    }

    public void hideConnect() {
        if (rlConnect != null) {
            rlConnect.setVisibility(View.GONE);
            if (micToggleBtn != null) {
                micToggleBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Anchors get beauty and camera switch but no share. Everyone else gets share, with beauty
     * only while publishing video. Past the role check, this needs a BaseRoomHelper to exist.
     */
    public void resetButtonVisibility() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            if ("anchor".equals(roomManager.getRoomRole())) {
                shareImageButton.setVisibility(GONE);
                beautyImageButton.setVisibility(VISIBLE);
                switchCamImageButton.setVisibility(VISIBLE);
                if (RoomController.getInstance().isVoice()) {
                    setBeautyVoice(roomManager.isPublishingVideo() ? VISIBLE : GONE);
                }
            } else {
                shareImageButton.setVisibility(VISIBLE);
                beautyImageButton.setVisibility(GONE);
                switchCamImageButton.setVisibility(View.GONE);
                if (RoomController.getInstance().isVoice()) {
                    setBeautyVoice(roomManager.isPublishingVideo() ? VISIBLE : GONE);
                } else {
                    setBeauty(roomManager.isPublishingVideo() ? VISIBLE : GONE);
                }
            }
        }

        BaseRoomHelper mRoomHelper = RoomController.getInstance().getBaseRoomHelper();

        // Mic toggling and the motion button are offered only while the user is on mic.
        setMicEnabled(isOnMic());
        setMicChecked(mRoomHelper.isMicOn());
        setSpeakerChecked(mRoomHelper.isbSpeakerOn());
        setMotionVisibility(isOnMic() ? VISIBLE : GONE);
    }

    private boolean isOnMic() {
        return RoomController.getInstance().getBaseRoomHelper().isOnMic();
    }

    public void setMicEnabled(boolean bEnabled) {
        if (micToggleBtnVoice != null) {
            micToggleBtnVoice.setEnabled(bEnabled);
        }
    }

    public void setSpeakerChecked(boolean isChecked) {
        if (speakerToggleBtn != null) {
            speakerToggleBtn.setChecked(isChecked);
        }
    }

    /**
     * Both mic toggles mirror the same state, while setMicEnabled enables or disables only the
     * voice one.
     */
    public void setMicChecked(boolean isChecked) {
        if (micToggleBtnVoice != null) {
            micToggleBtnVoice.setChecked(isChecked);
        }

        if (micToggleBtn != null) {
            micToggleBtn.setChecked(isChecked);
        }
    }

    public void setMotionVisibility(int visibility) {
        if (motionImageButton != null) {
            motionImageButton.setVisibility(visibility);
        }
    }

    public void setBeautyVoice(int visibility) {
        if (mBtnBeautyVoice != null) {
            mBtnBeautyVoice.setVisibility(visibility);
        }
    }

    public void setBeauty(int visibility) {
        if (beautyImageButton != null) {
            beautyImageButton.setVisibility(visibility);
        }
    }

    /**
     * Touches go to the message list inside this view rather than to the view itself.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        findViewById(R.id.messageListView).setOnTouchListener(l);
    }

    public void onPause() {
        hideInputDialog();

        if (getChatRoomMsgListPanel() != null){
            getChatRoomMsgListPanel().onPause();
        }
    }

    public void onResume() {
        if (getChatRoomMsgListPanel() != null){
            getChatRoomMsgListPanel().onResume();
        }
    }

    /**
     * The share popup is always closed. Back counts as handled if an input was hidden, or else if
     * the panel consumed it; the panel is asked only when no input was open.
     */
    public boolean onBackPressed() {
        hideSharePopWindow();
        return hideInputDialog() || ((getChatRoomMsgListPanel() != null) && getChatRoomMsgListPanel().onBackPressed());
    }

    /**
     * The panel is held by the room's message helper, so the reference there is cleared too and
     * the next init builds a new one.
     */
    public void onDestroy() {
        if (getChatRoomMsgListPanel() != null) {
            getChatRoomMsgListPanel().onDestroy();
            setChatRoomMsgListPanel(null);
        }
    }

    //初始化聊天消息
    public void init() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            TContainer container = new TContainer(activity, getRoomId() + "");

            // An existing panel is pointed at the new container and presenter instead of being
            // rebuilt.
            if (getChatRoomMsgListPanel() == null) {
                setChatRoomMsgListPanel(new ChatRoomMsgListPanel(container, this, roomPresenter));
            } else {
                getChatRoomMsgListPanel().updateMsgList(container, this, roomPresenter);
            }
        }
        resetButtonVisibility();

        setUnReadNum(hasUnreadMessage());
    }

    private boolean hasUnreadMessage() {
        List<LKChatMessage> listByUnreadNoSystem = ChatRepository.getInstance().getListByUnreadNoSystem();
        return listByUnreadNoSystem != null && listByUnreadNoSystem.size() > 0;
    }

    //拉取消息
    public void initData() {
        if (getChatRoomMsgListPanel() != null) {
            getChatRoomMsgListPanel().initData();
        }
    }

    public void initBulletPrice() {
        // Prices are cached only once all three are non-zero, so if the server reports any price
        // as 0, every opening of the input fetches them again.
        if (bullet_price != 0 && broadcast_bullet_price != 0 && speaker_price != 0) {
            if (getInputTextMsgDialog() != null) getInputTextMsgDialog().setBulletPrice(bullet_price, broadcast_bullet_price, speaker_price);
            return;
        }
        String params = "bullet_price|broadcast_bullet_price|speaker_price";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response with no status field counts as success. A token error stays
                    // silent; other errors show the server's message.
                    if (!response.has("status") || response.getString("status").equalsIgnoreCase("ok")) {
                        bullet_price = response.getInt("bullet_price");
                        broadcast_bullet_price = response.getInt("broadcast_bullet_price");
                        speaker_price = response.getInt("speaker_price");
                        // The dialog may not exist when the reply arrives; the prices stay cached,
                        // so the next opening applies them.
                        if (getInputTextMsgDialog() != null)
                            getInputTextMsgDialog().setBulletPrice(bullet_price, broadcast_bullet_price, speaker_price);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        // Volley's DefaultRetryPolicy with multiplier 1 doubles the timeout on each retry: 5 s,
        // then 10, 20 and 40 s, for up to four attempts in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The popup is dropped so the next share tap inflates a fresh one. The room id is captured up
     * front because the callback runs later.
     */
    private void share(final int id) {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                mShare_window.dismiss();
            }
            mShare_window = null;
            final long uid = getRoomId();
            final String appName = context.getResources().getString(R.string.app_name);
            String params = "share_info&uid=" + getRoomId();
            String url = ApiUtils.getApiUserInfo(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ShareInfo shareInfo = JSON.parseObject(response.toString(), ShareInfo.class);
                        if (shareInfo != null && shareInfo.getShare_info() != null) {
                            shareInfo.getShare_info();
                            // The int argument picks the target within one service: 0 for the
                            // WeChat and QQ rows, 1 for the moments and qzone rows. The QQ targets
                            // need a BaseRoomActivity for its login helper.
                            switch (id) {
                                case R.id.ll_share_wechat:
                                    shareHelper.shareToWechat(getContext(), uid, 0, shareInfo);
                                    break;
                                case R.id.ll_share_qq:
                                    if(getContext() instanceof  BaseRoomActivity) {
                                        BaseRoomActivity baseRoomActivity = (BaseRoomActivity) getContext();
                                        shareHelper.shareToQQ(baseRoomActivity.getQqLoginHelper(), uid, 0, appName, shareInfo);
                                    }
                                    break;
                                case R.id.ll_share_qqzone:
                                    if(getContext() instanceof  BaseRoomActivity) {
                                        BaseRoomActivity baseRoomActivity = (BaseRoomActivity) getContext();
                                        shareHelper.shareToQQ(baseRoomActivity.getQqLoginHelper(), uid, 1, appName, shareInfo);
                                    }
                                    break;
                                case R.id.ll_share_moments:
                                    shareHelper.shareToWechat(getContext(), uid, 1, shareInfo);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    private void showSharePopWindow() {
        hideGiftView();
        // Built once and reused until share or hideSharePopWindow drops it.
        if (mShare_window == null) {
            View root_view = LayoutInflater.from(getContext()).inflate(R.layout.room_share_popwindow_layout, null);
            LinearLayout mLl_wechat = (LinearLayout) root_view.findViewById(R.id.ll_share_wechat);
            LinearLayout mLl_qq = (LinearLayout) root_view.findViewById(R.id.ll_share_qq);
            LinearLayout mLl_qqzone = (LinearLayout) root_view.findViewById(R.id.ll_share_qqzone);
            LinearLayout mLl_moments = (LinearLayout) root_view.findViewById(R.id.ll_share_moments);
            mLl_wechat.setOnClickListener(noDoubleClickListener);
            mLl_qq.setOnClickListener(noDoubleClickListener);
            mLl_qqzone.setOnClickListener(noDoubleClickListener);
            mLl_moments.setOnClickListener(noDoubleClickListener);

            mShare_window = new PopupWindow(root_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mShare_window.setAnimationStyle(R.anim.bottom_in);
            // A non-null background drawable lets older Android versions dismiss the popup on
            // outside touches.
            mShare_window.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mShare_window.setOutsideTouchable(true);
            mShare_window.setFocusable(true);

            mShare_window.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Dismissing the popup makes this view visible again.
                    setVisibility(VISIBLE);
                }
            });
        }
        // Casts without a type check, so the context must be an Activity here.
        if (!((Activity) context).isFinishing()) {
            mShare_window.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideSharePopWindow() {
        try {
            if (!(context instanceof Activity)) {
                return;
            }
            // Nothing is dismissed while the activity is finishing, and any failure is only
            // logged.
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (mShare_window != null) {
                mShare_window.dismiss();
                mShare_window = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        if (getChatRoomMsgListPanel() != null){
            getChatRoomMsgListPanel().showLocalGiftEffect(giftChatEntity);
        }
    }

    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        if (getChatRoomMsgListPanel() != null){
            getChatRoomMsgListPanel().showAllMicGiftEffect(giftChatEntity);
        }
    }

    public void showLocalRoomIn(RoomInEntity roomInEntity) {
        if (getChatRoomMsgListPanel() != null){
            getChatRoomMsgListPanel().showLocalRoomInEffect(roomInEntity);
        }
    }

    public void showLocalBullet(RoomBulletEntity bulletEntity) {
        if (getChatRoomMsgListPanel() != null){
            getChatRoomMsgListPanel().showLocalBullet(bulletEntity);
        }
    }

    public void showLocalHorn(RoomHornEntity hornEntity) {
        if (getChatRoomMsgListPanel() != null){
            getChatRoomMsgListPanel().showLocalHorn(hornEntity);
        }
    }

    public void refreshMessage(String type,String room_id,String data){
        if (getChatRoomMsgListPanel() != null){
            getChatRoomMsgListPanel().refreshTextListView(type,room_id,data);
        }
    }

    // 显示文本消息输入框
    public void showInputWindow(String userId, String name, String avatar) {
        hideGiftView();
        action_bar.setVisibility(GONE);

        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            // 设置宽度
            if (getInputTextMsgDialog() != null) {
                // The dialog is widened to the full display width and given a new room container
                // on every show.
                WindowManager.LayoutParams lp = getInputTextMsgDialog().getWindow().getAttributes();
                lp.width = display.getWidth();
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getInputTextMsgDialog().getWindow().setAttributes(lp);
                getInputTextMsgDialog().setCancelable(true);
                getInputTextMsgDialog().setCanceledOnTouchOutside(true);
                getInputTextMsgDialog().init(userId, name, avatar);
                getInputTextMsgDialog().setContainer(new TContainer(activity, getRoomId() + ""));
                getInputTextMsgDialog().show();
            }
        }
    }

    /**
     * Always reports the input as handled.
     */
    public boolean hideInputWindow() {
        action_bar.setVisibility(VISIBLE);
        return true;
    }

    /**
     * With nothing unread, both dots hide and a "read_all_message" broadcast goes out app-wide on
     * every such call.
     */
    public void setUnReadNum(boolean hasUnread) {
        if (!hasUnread) {
            unReadNumTip.setVisibility(View.INVISIBLE);
            unReadNumTipVoice.setVisibility(View.INVISIBLE);
            Intent intent = new Intent();
            intent.setAction("read_all_message");
            MyApplication.applicationContext.sendBroadcast(intent);
        } else {
            unReadNumTip.setVisibility(View.VISIBLE);
            unReadNumTipVoice.setVisibility(View.VISIBLE);
            unReadNumTip.setBackgroundResource(R.drawable.point1);
            unReadNumTipVoice.setBackgroundResource(R.drawable.point1);
        }
    }

    public void setMicLinkConnectUnread(boolean hasUnread) {
        unReadNumTipMic.setVisibility(hasUnread ? View.VISIBLE : View.INVISIBLE);
    }

    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    /**
     * 弹幕消息列表
     */
    public ChatRoomMsgListPanel getChatRoomMsgListPanel() {
        // The panel is held by the message helper, not by this view, so every accessor here reads
        // and writes it there.
        return RoomController.getInstance().getBaseRoomHelper().getMsgHelper().getMessageListPanel();
    }

    public void setChatRoomMsgListPanel(ChatRoomMsgListPanel messageListPanel) {
        RoomController.getInstance().getBaseRoomHelper().getMsgHelper().setMessageListPanel(messageListPanel);
    }

    private void hideGiftView() {
        roomPresenter.getWidgetsHelper().hideGiftPickerView();
    }

    /**
     * A visible dialog takes priority; otherwise the widgets helper decides.
     */
    private boolean hideInputDialog() {
        if (getInputTextMsgDialog() != null && getInputTextMsgDialog().isShowing()) {
            getInputTextMsgDialog().dismiss();
            return true;
        }
        return roomPresenter.getWidgetsHelper().hideInputWindow();
    }

    private void toggleGiftView() {
        roomPresenter.getWidgetsHelper().toggleGiftView();
    }

    private void toggleMotionView() {
        roomPresenter.getWidgetsHelper().toggleMotionView();
    }

    public boolean hideRoomMessageView() {
        return roomPresenter.getActivity() instanceof BaseRoomActivity ? ((BaseRoomActivity) roomPresenter.getActivity()).hideRoomMessageView() : false;
    }

    private InputTextMsgDialog getInputTextMsgDialog() {
        return roomPresenter.getWidgetsHelper().getInputTextMsgDialog();
    }

    private void onClickMic() {
        roomPresenter.onClickMic();
    }

    private void showBeautyPanel() {
        BaseRoomHelper mRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (mRoomHelper != null) {
            mRoomHelper.getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
        }
    }

    private void switchCamera() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomManager.switchCamera();
        }
    }

    /**
     * A conversation counts as unread only if it has unread messages and a non-zero uid. This
     * check runs at view setup; init uses the repository's unread list without system messages
     * instead. The repository list must not be null here.
     */
    private boolean hasUnReadMessage() {
        List<LKChatMessage> chatMesageList = ChatRepository.getInstance().getChatMesageList();
        boolean hasUnreadMsg = false;
        for (LKChatMessage message : chatMesageList) {
            if (message.getUnreads() != 0 && message.getUid() != 0) {
                hasUnreadMsg = true;
                break;
            }
        }
        return hasUnreadMsg;
    }

    /**
     * Only the anchor tracks mic-link requests. The dot is raised when a user appears who was not
     * in the previous list. For example, previous [A, B] and new [B, C] raises it for C, while new
     * [A] leaves the dot as it was. A count of 0 clears both the list and the dot.
     */
    public void updateMicLinkConnecting(TalkUserList talkUserList) {
        if (talkUserList != null && RoomController.getInstance().isAnchor()) {
            // The first update has nothing to compare against, so any non-zero count raises the
            // dot.
            if (mWantTalkList == null) {
                setMicLinkConnectUnread(talkUserList.getWant_talk_user_count() != 0);
                mWantTalkList = talkUserList.getWant_talk_user();
            } else {
                if (talkUserList.getWant_talk_user_count() == 0) {
                    mWantTalkList.clear();
                    setMicLinkConnectUnread(false);
                } else {
                    // A non-zero count with a null user list leaves both the stored list and the
                    // dot untouched.
                    if (talkUserList.getWant_talk_user() != null) {
                        for (TalkUserList.TalkUser user : talkUserList.getWant_talk_user()) {
                            if (!mWantTalkList.contains(user)) {
                                setMicLinkConnectUnread(true);
                                break;
                            }
                        }
                        mWantTalkList = talkUserList.getWant_talk_user();
                    }
                }
            }
        }
    }

    /**
     * The list stays non-null but empty, so on the next update every requesting user counts as new
     * and raises the dot.
     */
    public void clearMicLinkConnecting() {
        if (mWantTalkList != null) {
            mWantTalkList.clear();
        }
        setMicLinkConnectUnread(false);
    }
}
