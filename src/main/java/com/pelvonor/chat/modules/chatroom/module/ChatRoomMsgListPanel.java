package com.pelvonor.chat.modules.chatroom.module;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.adapter.ChatMsgListAdapter;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.AwardChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntityFactory;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.DelayEndLiveEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAlertEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnnEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomTextEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserAtEntity;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoomMsgListPanel {
    private static final int WHAT_REFRESH_LIST_VIEW = 5;
    private static final int WHAT_PUSH_ONE_HISTORY = 6;
    private static final int WHAT_VOICE_UI_HIDE = 7;
    //每一条推送的时间间隔
    private static final int PUSH_HISTORY_INTERVAL = 1000;
    //点击屏幕后隐藏语音房的显示分类按钮间隔
    private static final int VOICE_UI_HIDE_DELAY = 2000;
    /**
     * Minimum gap between adapter reloads, enforced by the tick loop in doRefreshListView.
     */
    private static final int MIN_FRESH_INTERVAL = 500;   //刷新最小间隔
    /**
     * Trim threshold; a list is cut back to half of this once it is exceeded.
     */
    private static final int MESSAGE_CAPACITY = 200;

    private final Timer mTimer = new Timer();
    private TimerTask mTimerTask = null;
    private TimerTask mVoiceUiHideTask = null;
    private TContainer container;
    private View rootView;
    private ARoomPresenter roomPresenter;
    //消息列表
    private RecyclerView messageListView;
    /**
     * Three views of the same entries. The full list. The subset for this room or "broadcast",
     * rebuilt from the full list. And the text, bullet and speaker entries, kept separately and
     * trimmed on their own.
     */
    private ArrayList<ChatEntity> mArrayListChatEntity = new ArrayList<>();    //完整列表
    private ArrayList<ChatEntity> mArrayListChatEntitySys = new ArrayList<>(); //本房间及广播消息列表
    private ArrayList<ChatEntity> mArrayListChatEntityTxt = new ArrayList<>(); //文字消息列表
    private ChatMsgListAdapter adapter;
    private Handler uiHandler;
    private View linear_unread;
    private TextView textView_unread;
    private int unread_count;
    private boolean isBottom;
    private String msgTypeSelect = "all";
    private View iv_tip_at;

    // 音频房按钮
    private RadioGroup mVoiceRg;

    /**
     * Throttle state. The lock is on while a 500 ms tick is pending. The need flag marks data that
     * changed since the last reload.
     */
    private boolean mBoolRefreshLock = false;
    private boolean mBoolNeedRefresh = false;

    private boolean isCancel = false;

    public ChatRoomMsgListPanel(TContainer container, View view, ARoomPresenter presenter) {
        this.isBottom = true;
        this.container = container;
        this.rootView = view;
        this.roomPresenter = presenter;
        init();
    }

    /**
     * Rebinds to a new view and presenter and reruns init, which replaces uiHandler and rewires
     * the views. The three lists keep their contents.
     */
    public void updateMsgList(TContainer container, View view, ARoomPresenter presenter) {
        this.container = container;
        this.rootView = view;
        this.roomPresenter = presenter;
        init();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        isCancel = true;
        // Drops pending reload ticks, history pushes, hide messages and the delayed scroll.
        uiHandler.removeCallbacksAndMessages(null);

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mVoiceUiHideTask != null) {
            mVoiceUiHideTask.cancel();
        }
        // A cancelled Timer throws IllegalStateException on any later schedule call. mTimer is
        // final and is never replaced, so nothing may schedule on it after this point.
        mTimer.cancel();
        mTimer.purge();
    }

    public boolean onBackPressed() {
        return false;
    }

    private void init() {
        isCancel = false;
        // The constructor without a looper binds to the calling thread's looper, so init must run
        // on the UI thread. All Timer tasks post through this handler to reach the views.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_REFRESH_LIST_VIEW:
                        doRefreshListView();
                        break;
                    // Shows one history message per second: take the head, show it, remove it,
                    // schedule the next. The room state's history list is consumed in place and
                    // ends empty. An empty or missing list ends the chain.
                    case WHAT_PUSH_ONE_HISTORY:
                        if (getRoomStateInfo() != null) {
                            ArrayList<RoomMsgHistory> room_msg_history = getRoomStateInfo().getRoom_msg_history();
                            if (room_msg_history == null || room_msg_history.size() == 0)
                                break;
                            notifyRefreshListView(room_msg_history.get(0), true);
                            room_msg_history.remove(0);
                            Message msg2 = Message.obtain();
                            msg2.what = WHAT_PUSH_ONE_HISTORY;
                            uiHandler.sendEmptyMessageDelayed(WHAT_PUSH_ONE_HISTORY, PUSH_HISTORY_INTERVAL);
                        }
                        break;
                    case WHAT_VOICE_UI_HIDE:
                        if (mVoiceRg != null) {
                            mVoiceRg.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning false passes the message on to Handler.handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
        initListView();
    }

    private void initListView() {
        messageListView = (RecyclerView) rootView.findViewById(R.id.messageListView);
        iv_tip_at = rootView.findViewById(R.id.iv_tip_at);

        // Non-voice rooms get the three-tab selector. Voice rooms get a two-button bar that hides
        // after 2 s without touch; its "room" button maps to "all" and its "all" button maps to
        // "txt".
        if (!(roomPresenter instanceof VoiceRoomPresenter)) {
            rootView.findViewById(R.id.rg_msg).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.linear_red_dot).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.rb_msg_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("all");
                }
            });
            rootView.findViewById(R.id.rb_msg_sys).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("sys");
                }
            });
            rootView.findViewById(R.id.rb_msg_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msgSelect("txt");
                    iv_tip_at.setVisibility(View.GONE);
                }
            });
        } else {
            //语音房顶部分类按钮
            mVoiceRg = (RadioGroup) rootView.findViewById(R.id.rg_voice_msg);

            rootView.findViewById(R.id.rb_voice_msg_room).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTimer();
                    msgSelect("all");
                }
            });
            rootView.findViewById(R.id.rb_voice_msg_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTimer();
                    msgSelect("txt");
                }
            });
            rootView.findViewById(R.id.messageActivityLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTimer();
                    if (mVoiceRg.getVisibility() != View.VISIBLE) {
                        mVoiceRg.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Touching the list keeps the voice bar alive. Any move restarts the hide timer, and a
            // move over 10 px from the last point shows the bar. Returning false leaves the touch
            // to the list.
            messageListView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                float x = 0.0f;
                float y = 0.0f;

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = e.getX();
                            y = e.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            setTimer();
                            if (Math.abs(x - e.getX()) > 10 || Math.abs(y - e.getY()) > 10) {
                                if (mVoiceRg.getVisibility() != View.VISIBLE) {
                                    mVoiceRg.setVisibility(View.VISIBLE);
                                }
                            }
                            x = e.getX();
                            y = e.getY();
                            break;
                    }
                    return false;
                }
            });
        }

        ViewGroup.LayoutParams layoutParams = messageListView.getLayoutParams();

        // The list is three quarters of the screen wide, e.g. 1080 px gives 810 px.
        layoutParams.width = Resources.getSystem().getDisplayMetrics().widthPixels * 3 / 4;
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        messageListView.setLayoutParams(layoutParams);
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) being false means nothing is below, i.e. the user reached
                // the bottom. That clears the badge and shows anything held back while scrolled
                // up.
                isBottom = false;
                boolean isSlideToBottom = messageListView.canScrollVertically(1);
                if (!isSlideToBottom) {
                    isBottom = true;
                    unread_count = 0;
                    linear_unread.setVisibility(View.GONE);
                    notifyRefreshListView(null, true);
                }
            }
        });
        textView_unread = (TextView) rootView.findViewById(R.id.textView_unread);
        linear_unread = rootView.findViewById(R.id.linear_unread);
        linear_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
                notifyRefreshListView(null, true);
            }
        });
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new ChatMsgListAdapter(container.activity);
        adapter.setLiveRoomPresenter(roomPresenter);
        messageListView.setAdapter(adapter);
        scrollToBottom();
        msgSelect("all");
        ((RadioButton) rootView.findViewById(R.id.rb_msg_all)).setChecked(true);
        ((RadioButton) rootView.findViewById(R.id.rb_voice_msg_room)).setChecked(true);
    }

    //音频房隐藏分类按钮时间重置
    private void setTimer() {
        // Restarts the 2 s countdown after which the voice bar hides, cancelling the previous one.
        // Outside voice rooms mVoiceRg is null, and the hide message checks for that.
        if (mVoiceUiHideTask != null) {
            mVoiceUiHideTask.cancel();
        }
        mVoiceUiHideTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(WHAT_VOICE_UI_HIDE);
            }
        };
        mTimer.schedule(mVoiceUiHideTask, VOICE_UI_HIDE_DELAY);
    }

    public void initData() {
        mArrayListChatEntity.clear();
        mArrayListChatEntitySys.clear();
        mArrayListChatEntityTxt.clear();
        notifyRefreshListView(null, true);

        // Lists are reset before the announcement and history are added. getRoomStateInfo must be
        // non-null here.
        if (getRoomStateInfo().getRoom_ann() != null) {
            RoomAnnEntity roomAnnEntity = new RoomAnnEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, getRoomStateInfo().getRoom_ann());
            notifyRefreshListView(roomAnnEntity, true);
        }

        // History entries take the UI type of the current room kind before they are shown.
        ArrayList<RoomMsgHistory> historyArrayList = getRoomStateInfo().getRoom_msg_history();
        if (historyArrayList != null) {
            for (RoomMsgHistory roomMsgHistory : historyArrayList) {
                roomMsgHistory.setUi_type(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO);
            }
        }

        if (historyArrayList != null && historyArrayList.size() > 0) {
            if (RoomController.getInstance().isAnchor()) {     //如是主播进入房间就直接加载全部历史消息
                if (historyArrayList.size() > 0) {
                    for (RoomMsgHistory roomMsgHistory : historyArrayList) {
                        notifyRefreshListView(roomMsgHistory, true);
                        scrollToBottom();
                    }
                }
            } else {     //如不是主播，就模拟一秒推送一条的缓慢输出
                // The drip reads the room state's list on each tick, so history appears in stored
                // order.
                uiHandler.sendEmptyMessageDelayed(WHAT_PUSH_ONE_HISTORY, PUSH_HISTORY_INTERVAL);
            }
        }
    }

    public void scrollToBottom() {
        linear_unread.setVisibility(View.GONE);
        unread_count = 0;
        isBottom = true;
        // The 200 ms delay lets the scroll run after pending adapter updates. With 0 or 1 items
        // the target is position 0.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = 0;
                if ((messageListView.getAdapter().getItemCount() - 1) > 0) {
                    position = messageListView.getAdapter().getItemCount() - 1;
                }
                messageListView.smoothScrollToPosition(position);
            }
        }, 200);
    }

    /**
     * Entry point for pushed room messages. Gifts marked "hide" are dropped. Bullets, speaker
     * messages and gift awards are listed only when in_room equals this room's id.
     */
    public void refreshTextListView(String type, String room_id, String data) {
        ChatEntity chatEntity = getChatEntity(type, room_id, data);
        if (chatEntity == null) return;
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            if ("hide".equalsIgnoreCase(((GiftChatEntity) chatEntity).getGiftModel().getMsg_show()))
                return;
        }
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())) {
            if (!((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID())))
                return;
        }
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            if (!((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID())))
                return;
        }
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
            if (!((CommonChatEntity) chatEntity).getIn_room().equalsIgnoreCase(String.valueOf(getRoomID())))
                return;
        }
        // A reload is requested only at the bottom. Otherwise the entry is stored and counted on
        // the badge.
        notifyRefreshListView(chatEntity, isBottom);

        // Only messages visible in the current tab are counted. Text, bullet and speaker messages
        // count for "txt", everything else for "sys", and all messages for "all".
        if (!isBottom) {
            switch (msgTypeSelect) {
                case "all":
                    unread_count++;
                    break;
                case "sys":
                    if (!(chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) ||
                            chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) ||
                            chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey()))) {
                        unread_count++;
                    }
                    break;
                case "txt":
                    if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) ||
                            chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) ||
                            chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
                        unread_count++;
                    }
                    break;
                default:
                    unread_count++;
            }
        }
        if (unread_count > 0) {
            linear_unread.setVisibility(View.VISIBLE);
            // The badge text caps at "99+", while the count itself keeps growing.
            textView_unread.setText((unread_count > 99 ? "99+" : unread_count) + container.activity.getResources().getString(R.string.unread_tip));
        }
    }

    /**
     * Builds the entity for a pushed message and runs its side effects: gift effects, coin and
     * rank updates, floating notices, kick and stream switching. Returning null means "do not
     * list"; most null returns come after the side effects have already run. Any exception (cast,
     * parse, missing state) is caught and also yields null, so the message is dropped silently.
     */
    private ChatEntity getChatEntity(String type, String room_id, String data) {
        try {
            ChatEntity chatEntity;
            CommonChatEntity.UIType uiType = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
            chatEntity = ChatEntityFactory.createChatEntity(uiType, type, room_id, data);
            if (chatEntity == null) {
                return null;
            }
            // Gift side effects run before the hide and firework checks. Hidden and firework gifts
            // therefore still play effects and update money and rank.
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey()) && ((GiftChatEntity) chatEntity).getGiftModel() != null) {
                if (((GiftChatEntity) chatEntity).getGiftModel().getVideo_effect() == 1) {//如果送的礼物带动画，就播放动画
                    RoomController.getInstance().getBaseRoomHelper().startVideoEffect(container.activity, ((GiftChatEntity) chatEntity).getGiftModel());
                }
                if (!"1".equalsIgnoreCase(((GiftChatEntity) chatEntity).getGiftModel().getPack())) {//如果是背包礼物，就不显示在屏幕上
                    if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
                        RoomGiftsManager.getInstance().addGiftInfo(container.activity, ((GiftChatEntity) chatEntity).getGiftModel());
                    }
                }
                // room_money is applied only when the recipient id equals the room id. Otherwise a
                // to_uid_has_coins of -1 carries no balance. Any other value becomes the local
                // user's balance when the local user is the recipient.
                if (((GiftChatEntity) chatEntity).getGiftModel().getRoom_money() != 0 && ((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == getRoomID()) {
                    updateRoomMoney(((GiftChatEntity) chatEntity).getGiftModel().getRoom_money());
                } else if (((GiftChatEntity) chatEntity).getTo_uid_has_coins() != -1 && ((GiftChatEntity) chatEntity).getGiftModel().getTo_uid() == PreferenceManager.getInstance().getUserId()) {
                    //更新钱包
                    UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), ((GiftChatEntity) chatEntity).getTo_uid_has_coins());
                    updateMyCoins(((GiftChatEntity) chatEntity).getTo_uid_has_coins(), ((GiftChatEntity) chatEntity).getUpdated_at());
                }
                updateRoomRankAndIntegral(((GiftChatEntity) chatEntity).getGiftModel());
                // Firework gifts never reach the list, but the updates above have already been
                // applied.
                if (((GiftChatEntity) chatEntity).getGiftModel().getEffect() != null && ((GiftChatEntity) chatEntity).getGiftModel().getEffect().equals("firework")) {
                    return null;
                }
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                //全麦礼物
                RoomGiftsManager.getInstance().startAllMicGift(((GiftChatEntity) chatEntity).getGiftModel());
                updateRoomRankAndIntegral(((GiftChatEntity) chatEntity).getGiftModel());
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                //中奖信息
                if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
                    RoomGiftsManager.getInstance().addAwardInfo(((AwardChatEntity) chatEntity).getAwardModel());
                }
                if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    // The award is added to the locally held balance. For example, 500 coins plus
                    // win_coin 120 sends 620 as the new balance.
                    long new_coins = UserHelper.getInstance().getUser().getCoins() + ((AwardChatEntity) chatEntity).getAwardModel().getWin_coin();
                    UserHelper.getInstance().sendRefreshCoinsMsgReceive(PreferenceManager.getInstance().getUserId(), new_coins);
                    updateMyCoins(new_coins, ((AwardChatEntity) chatEntity).getUpdated_at());
                }
            }
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                // Only an end-live whose sender id equals the room id is listed; others are
                // dropped. Non-anchor roles switch to the voice-audience view, using the payload
                // parsed as Msg.DataBean.
                if (chatEntity.getUid() == getRoomID()) {
                    if (!"anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) { //观众
                        Msg msg = new Msg();
                        Msg.DataBean dataBean = JSON.parseObject(data, Msg.DataBean.class);
                        msg.setData(dataBean);
                        RoomController.getInstance().getBaseRoomHelper().changeToVoiceAudience(msg);
                    }
                    return chatEntity;
                } else {
                    return null;
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey())) {

                //收到自己另一个端的粉丝弹幕，就不显示在自己的手机上
                if ((chatEntity.getUid() == PreferenceManager.getInstance().getUserId())) {
                    return null;
                }

                if (chatEntity instanceof RoomBulletEntity && (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat())) {
                    showFlyScreen((RoomBulletEntity) chatEntity);
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {   //收到喇叭
                if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    return null;
                }
                if (chatEntity instanceof RoomHornEntity) {
                    RoomHornEntity roomHornEntity = (RoomHornEntity) chatEntity;
                    // The horn's end_in is forced to 60 whatever the payload says.
                    roomHornEntity.setEnd_in(60);
                    showHorn(roomHornEntity);
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                if (chatEntity instanceof RoomInEntity) {
                    //普通房间和音频房或者挂件的进房间消息会飘过去
                    if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())|| ((RoomInEntity) chatEntity).getRoom_show_in() == 1 || ((chatEntity.getWard_data() != null) && !chatEntity.getWard_data().getLevel().equalsIgnoreCase("0"))) {
                        if (PreferenceManager.getInstance().getUserId() != chatEntity.getUid()) {
                            showUserIn(chatEntity.getAvatar(), chatEntity.getWealth_level(), chatEntity.getSenderName(), chatEntity.getVip_data(), chatEntity.getWard_data());
                        }
                    }
                }
                // In voice rooms the entry notice may float (above) but is never listed.
                if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {   //语音房进房不显示在列表
                    return null;
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {   //收到开播消息
                if (chatEntity.getUid() != PreferenceManager.getInstance().getUserId()) {  //如果是自己切后台不需要重新拉流
                    rePullStream();
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_LEVEL_UP.getKey())) {   //收到升级
                // Rejecting levels at or below the stored one means an older level arriving late
                // never lowers it.
                if (getRoomStateInfo().getLive_level() >= chatEntity.getLive_level()) {  //如果是消息小于当前等级不更新
                    return null;
                }
                getRoomStateInfo().setLive_level(chatEntity.getLive_level());
                if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                    UserHelper.getInstance().getUser().setLive_level(chatEntity.getLive_level());
                }
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey())) { //收到延迟停播消息
                // Delay-end and road messages are handled here and never listed.
                delayEndLive(((DelayEndLiveEntity) chatEntity).getDelay());
                return null;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ROAD.getKey())) { //攻略
                showRoad((RoomRoadEntity) chatEntity);
                return null;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {  //警告
                // The alert shows only when the local user id equals the room id. It is never
                // listed.
                if (getRoomID() == PreferenceManager.getInstance().getUserId()) {
                    showAlert(((RoomAlertEntity) chatEntity).getMsgContent());
                }
                return null;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USER_AT.getKey())) {
                // @-mentions are never listed. They only show the tip icon, and not while the text
                // tab is showing. to_uid is compared as a string with the local user id.
                if (((RoomUserAtEntity) chatEntity).getTo_uid().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    if (!msgTypeSelect.equalsIgnoreCase("txt")) {
                        iv_tip_at.setVisibility(View.VISIBLE);
                    }
                }
                return null;
            } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) { //被强制下麦
                RoomEndTalkEntity roomEndTalkEntity = (RoomEndTalkEntity) chatEntity;
                if (roomEndTalkEntity.getTo_id() == PreferenceManager.getInstance().getUserId()) {
                    String user_msg = roomEndTalkEntity.getTo_user_msg();
                    String title = roomEndTalkEntity.getTitle();
                    if (user_msg != null && !user_msg.trim().isEmpty() && container.activity instanceof BaseRoomActivity) {
                        RoomController.getInstance().getBaseRoomHelper().beOffMic(user_msg, title);
                    }
                }
            }

            // Kick handling has its own try, so a failure here is logged while the entity is still
            // returned and listed.
            try {
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey())) { //被踢
                    if (chatEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                        ToastUtils.getInstance().showToast(container.activity, chatEntity.getContent());
                        if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
                            RoomController.getInstance().getBaseRoomHelper().closeUserMic(PreferenceManager.getInstance().getUserId());        //关闭自己的麦克风
                        }
                        onKick();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Start-live is handled in two places. Other senders trigger rePullStream above, and
            // here every non-anchor role switches to the live-audience view.
            if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                if (!"anchor".equals(RoomController.getInstance().getRoomManager().getRoomRole())) {//观众
                    Msg msg = new Msg();
                    Msg.DataBean dataBean = JSON.parseObject(data, Msg.DataBean.class);
                    msg.setData(dataBean);
                    RoomController.getInstance().getBaseRoomHelper().changeToLiveAudience(msg);
                }
            }

            //隐藏没有说话内容的motion
            if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {
                RoomMotionEntity roomTextEntity = (RoomMotionEntity) chatEntity;
                // A null text throws here, and the outer catch drops the message.
                if (roomTextEntity.getText().isEmpty()) {
                    return null;
                }
            }

            return chatEntity;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds an entry to the full list, merging or reordering some types, rebuilds the
     * room/broadcast list, and reloads the adapter unless the throttle lock is on. A null entity
     * only asks for a reload. A skipped reload is not lost: mBoolNeedRefresh carries it to the
     * next tick or forced reload.
     */
    private void notifyRefreshListView(ChatEntity chatEntity, boolean needRefresh) {
        if (chatEntity != null) {
            mBoolNeedRefresh = true;
            //先分析消息完整列表的最后n条消息
            if (mArrayListChatEntity.size() == 0) {
                mArrayListChatEntity.add(chatEntity);
                addMsgTxt(chatEntity);
                if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) && chatEntity instanceof RoomTextEntity) {
                    refreshThumbUp(Integer.parseInt(((RoomTextEntity) chatEntity).getLike_Count() == null ? "0" : ((RoomTextEntity) chatEntity).getLike_Count()));
                }
            } else {
                // Holds up to the last four entries as merge candidates. With fewer entries the
                // missing ones stay null, which both merge checks treat as no match.
                ChatEntity last_chatEntity = mArrayListChatEntity.get(mArrayListChatEntity.size() - 1);
                ChatEntity last_but_one_chatEntity = null;
                ChatEntity last_but_two_chatEntity = null;
                ChatEntity last_but_three_chatEntity = null;
                if (mArrayListChatEntity.size() >= 2) {
                    last_but_one_chatEntity = mArrayListChatEntity.get(mArrayListChatEntity.size() - 2);
                }
                if (mArrayListChatEntity.size() >= 3) {
                    last_but_two_chatEntity = mArrayListChatEntity.get(mArrayListChatEntity.size() - 3);
                }
                if (mArrayListChatEntity.size() >= 4) {
                    last_but_three_chatEntity = mArrayListChatEntity.get(mArrayListChatEntity.size() - 4);
                }

                //进房
                if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                    // A run of entry notices with room_show_in 0 collapses to one line, because
                    // the newest replaces the previous one. Notices with any other room_show_in
                    // value stay.
                    if (last_chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey()) && ((RoomInEntity) last_chatEntity).getRoom_show_in() == 0) {
                        mArrayListChatEntity.remove(mArrayListChatEntity.size() - 1);
                    }
                    mArrayListChatEntity.add(chatEntity);
                    if (chatEntity instanceof RoomInEntity) {
                        // The like count arrives as a string. A null count is taken as 0, and a
                        // non-numeric value makes parseInt throw out of this method.
                        refreshThumbUp(Integer.parseInt(((RoomInEntity) chatEntity).getLike_Count() == null ? "0" : ((RoomInEntity) chatEntity).getLike_Count()));
                        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateAllOnline(((RoomInEntity) chatEntity).getView_count());
                        }
                    }
                } else if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                    if (chatEntity instanceof GiftChatEntity) {
                        // Only gifts with is_group "0" are added here. Gift messages with any
                        // other is_group value do not enter the full list in this branch.
                        if ("0".equals(((GiftChatEntity) chatEntity).getGiftModel().getIs_group())) {        //单发礼物
                            //判断是否有合并
                            if (isSameUserGiftMsg(last_chatEntity, chatEntity)) {
                                // A combo continuation from the same sender replaces the matching
                                // entry in place. The search runs over the last four entries,
                                // newest first, so a streak shows as one line with the latest data
                                // instead of one line per send.
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 1, chatEntity);
                            } else if (isSameUserGiftMsg(last_but_one_chatEntity, chatEntity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 2, chatEntity);
                            } else if (isSameUserGiftMsg(last_but_two_chatEntity, chatEntity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 3, chatEntity);
                            } else if (isSameUserGiftMsg(last_but_three_chatEntity, chatEntity)) {
                                mArrayListChatEntity.set(mArrayListChatEntity.size() - 4, chatEntity);
                            } else {
                                mArrayListChatEntity.add(chatEntity);
                            }
                            refreshThumbUp(Integer.parseInt(((GiftChatEntity) chatEntity).getGiftModel().getLike_Count() == null ? "0" : ((GiftChatEntity) chatEntity).getGiftModel().getLike_Count()));
                        }
                    }
                } else if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                    if (isSameAllUserGiftMsg(last_chatEntity, chatEntity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 1, chatEntity);
                    } else if (isSameAllUserGiftMsg(last_but_one_chatEntity, chatEntity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 2, chatEntity);
                    } else if (isSameAllUserGiftMsg(last_but_two_chatEntity, chatEntity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 3, chatEntity);
                    } else if (isSameAllUserGiftMsg(last_but_three_chatEntity, chatEntity)) {
                        mArrayListChatEntity.set(mArrayListChatEntity.size() - 4, chatEntity);
                    } else {
                        mArrayListChatEntity.add(chatEntity);
                    }
                    if (chatEntity instanceof GiftChatEntity) {
                        refreshThumbUp(Integer.parseInt(((GiftChatEntity) chatEntity).getGiftModel().getLike_Count() == null ? "0" : ((GiftChatEntity) chatEntity).getGiftModel().getLike_Count()));
                    }
                } else {          //其他消息，排在最后一条进房消息之前
                    // Other entries go in front of a trailing entry notice, so the notice stays
                    // the last line. For example, [A, In] plus B gives [A, B, In].
                    if (last_chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_IN.getKey())) {
                        mArrayListChatEntity.add(mArrayListChatEntity.size() - 1, chatEntity);
                        addMsgTxt(chatEntity);
                    } else {
                        mArrayListChatEntity.add(chatEntity);
                        addMsgTxt(chatEntity);
                    }

                    if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) {
                        if (chatEntity instanceof AwardChatEntity) {
                            if (((AwardChatEntity) chatEntity).getAwardModel().getRoomid() == getRoomStateInfo().getId()) {
                                refreshThumbUp(Integer.parseInt(((AwardChatEntity) chatEntity).getAwardModel().getLike_Count() == null ? "0" : ((AwardChatEntity) chatEntity).getAwardModel().getLike_Count()));
                            }
                        }
                    }
                    if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey())) {
                        if (chatEntity instanceof RoomTextEntity) {
                            refreshThumbUp(Integer.parseInt(((RoomTextEntity) chatEntity).getLike_Count() == null ? "0" : ((RoomTextEntity) chatEntity).getLike_Count()));
                        }
                    }
                }

                // Trims in a batch. Once the list exceeds 200 entries, the oldest are dropped
                // until 100 remain (201 entries, 101 removed), so removals happen about once per
                // 100 additions rather than on every add.
                if (mArrayListChatEntity.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntity.size() > (MESSAGE_CAPACITY / 2)) {
                        mArrayListChatEntity.remove(0);
                    }
                }

                // The text list is trimmed by the same rule but independently of the full list.
                if (mArrayListChatEntityTxt.size() > MESSAGE_CAPACITY) {
                    while (mArrayListChatEntityTxt.size() > (MESSAGE_CAPACITY / 2)) {
                        mArrayListChatEntityTxt.remove(0);
                    }
                }
            }
            //清理出系统消息
            mArrayListChatEntitySys.clear();
            // Rebuilt on every added entry so it mirrors the full list after trimming. It keeps
            // only entries whose room_id is this room's id or "broadcast", which is why it needs
            // no trimming of its own.
            for (ChatEntity chatEntity2:mArrayListChatEntity){
                if((String.valueOf(getRoomID()).equals(chatEntity2.getRoom_id())) || ("broadcast".equals(chatEntity2.getRoom_id()))){
                    mArrayListChatEntitySys.add(chatEntity2);
                }
            }
        }

        //限制刷新频率
        if (!mBoolRefreshLock && needRefresh) {
            doRefreshListView();
        }
    }

    //替换更新的礼物消息
    private ChatEntity getChatGiftMsg(ChatEntity last_chatEntity, ChatEntity chatEntity) {
        GiftChatEntity msg_new = (GiftChatEntity) chatEntity;
        GiftChatEntity msg_old = (GiftChatEntity) last_chatEntity;
        if (Math.abs(msg_old.getGiftModel().getCreated_at() - msg_new.getGiftModel().getCreated_at()) < 5) {
            if (msg_old.getGiftModel().getSeq() > msg_new.getGiftModel().getSeq()) {
                return last_chatEntity;
            }
        }
        return chatEntity;
    }

    private void addMsgTxt(ChatEntity chatEntity) {
        if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.TEXT_TYPE.getKey()) ||
                chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_BULLET.getKey()) ||
                chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SPEAKER.getKey())) {
            mArrayListChatEntityTxt.add(chatEntity);
        }
    }

    /**
     * Switching tabs resets the badge, returns to the bottom and reloads at once, bypassing the
     * throttle lock. doRefreshListView then re-arms the tick.
     */
    private void msgSelect(String type) {
        msgTypeSelect = type;
        unread_count = 0;
        linear_unread.setVisibility(View.GONE);
        isBottom = true;
        mBoolNeedRefresh = true;
        doRefreshListView();
    }

    /**
     * Throttled reload. The lock is cleared first and set again only when a reload is pending. A
     * reload runs now, then a tick 500 ms later calls this method again. If entries arrived in
     * between, they set the need flag while the lock blocked them, and they are shown on that
     * tick. Otherwise the lock stays off and the ticks stop, so a burst causes at most one adapter
     * reload per 500 ms.
     */
    private void doRefreshListView() {
        mBoolRefreshLock = false;
        if (mBoolNeedRefresh) {
            mBoolRefreshLock = true;
            mBoolNeedRefresh = false;

            int select = -1;
            switch (msgTypeSelect) {
                case "all":
                    select = 0;
                    break;
                case "sys":
                    select = 1;
                    break;
                case "txt":
                    select = 2;
                    break;
            }
            // Reached only when msgTypeSelect is not one of the three tab keys; the full list is
            // shown.
            switch (select) {
                case 0:
                    adapter.setData(mArrayListChatEntity);
                    break;
                case 1:
                    adapter.setData(mArrayListChatEntitySys);
                    break;
                case 2:
                    adapter.setData(mArrayListChatEntityTxt);
                    break;
                default:
                    adapter.setData(mArrayListChatEntity);
            }
            adapter.notifyDataSetChanged();
            if (isBottom) {
                // Stays pinned to the newest entry only while the user is at the bottom. Otherwise
                // the position is left alone and the unread badge counts new entries.
                messageListView.getLayoutManager().scrollToPosition(messageListView.getAdapter().getItemCount() - 1);
            }

            // After onDestroy no tick is scheduled, so the reload loop ends.
            if (!isCancel) {
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                // The task runs on the Timer thread, so it only posts to uiHandler, and the views
                // are touched on the handler's thread. Cancelling the previous task keeps a single
                // pending tick, for example when msgSelect forces a reload mid-interval.
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(WHAT_REFRESH_LIST_VIEW);
                    }
                };
                mTimer.schedule(mTimerTask, MIN_FRESH_INTERVAL);
            }
        }

    }

    //判断当前消息是否是之前一条的礼物消息有无合并的意义
    private boolean isSameUserGiftMsg(ChatEntity chatEntity1, ChatEntity chatEntity2) {
        // Two gifts merge when they have the same sender, both are ROOM_GIFT_MSG, and they share
        // recipient and gift id. The newer one must also be a combo continuation (combo 1,
        // combo_new "0"). The casts rely on ROOM_GIFT_MSG entries being GiftChatEntity.
        if (chatEntity1 != null && chatEntity2 != null && chatEntity1.getUid() == chatEntity2.getUid()
                && chatEntity1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())
                && chatEntity2.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
            if (((GiftChatEntity) chatEntity2).getGiftModel().getCombo_new().equals("0")
                    && ((GiftChatEntity) chatEntity2).getGiftModel().getCombo() == 1
                    && ((GiftChatEntity) chatEntity2).getGiftModel().getTo_uid() == ((GiftChatEntity) chatEntity1).getGiftModel().getTo_uid()
                    && ((GiftChatEntity) chatEntity2).getGiftModel().getGift_id() == ((GiftChatEntity) chatEntity1).getGiftModel().getGift_id()) {
                return true;
            }
        }
        return false;
    }

    private boolean isSameAllUserGiftMsg(ChatEntity msg1, ChatEntity msg2) {
        // Same rule for group gifts, except that the recipient group is compared with isGroupSame
        // instead of to_uid.
        if (msg1 != null && msg2 != null && msg1.getUid() == msg2.getUid()
                && msg1.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())
                && msg2.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
            if (((GiftChatEntity) msg2).getGiftModel().getCombo_new().equals("0")
                    && ((GiftChatEntity) msg2).getGiftModel().getCombo() == 1
                    && isGroupSame(((GiftChatEntity) msg1).getGiftModel().getGroup(), ((GiftChatEntity) msg2).getGiftModel().getGroup())
                    && ((GiftChatEntity) msg2).getGiftModel().getGift_id() == ((GiftChatEntity) msg1).getGiftModel().getGift_id()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order-insensitive comparison using Group.equals. Both null counts as the same; one null or
     * different sizes count as different. Equal sizes where every element of the second is in the
     * first count as the same, e.g. [a, b] and [b, a].
     */
    private boolean isGroupSame(List<Group> groupList1, List<Group> groupList2) {
        if (groupList1 == null || groupList2 == null) {
            return groupList1 == groupList2;
        }
        if (groupList1.size() == groupList2.size()) {
            for (Group group : groupList2) {
                if (!groupList1.contains(group)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void showLocalGiftEffect(GiftChatEntity chatEntity) {
        if (chatEntity != null) {
            // For the local user's own gift, backpack gifts (pack "1") skip the floating display.
            // Fireworks and hidden gifts are not listed.
            if (!"1".equalsIgnoreCase(chatEntity.getGiftModel().getPack())) {
                RoomGiftsManager.getInstance().startMyGiftInfo(container.activity, chatEntity.getGiftModel());
            }
            //本地自己送的烟花不刷屏
            if (chatEntity.getGiftModel().getEffect() != null && chatEntity.getGiftModel().getEffect().equals("firework")) {
                return;
            }
            if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) {
                //礼物隐藏
                if ("hide".equalsIgnoreCase(chatEntity.getGiftModel().getMsg_show())) {
                    return;
                }
            }
            notifyRefreshListView(chatEntity, true);
        }
    }


    //显示全麦礼物特效
    public void showAllMicGiftEffect(GiftChatEntity chatEntity) {
        // The all-mic effect always plays; "hide" only affects the list entry.
        if (chatEntity != null) {
            RoomGiftsManager.getInstance().startAllMicGift(chatEntity.getGiftModel());
            //礼物隐藏
            if (chatEntity.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                if ("hide".equalsIgnoreCase(chatEntity.getGiftModel().getMsg_show())) {
                    return;
                }
            }
            notifyRefreshListView(chatEntity, true);
        }
    }

    public void showLocalRoomInEffect(RoomInEntity roomInEntity) {
        if (roomInEntity != null) {
            notifyRefreshListView(roomInEntity, true);
        }
    }

    public void showLocalBullet(RoomBulletEntity roomBulletEntity){
        if(roomBulletEntity != null){
            notifyRefreshListView(roomBulletEntity,true);
        }
    }

    public void showLocalHorn(RoomHornEntity roomHornEntity){
        if(roomHornEntity != null){
            notifyRefreshListView(roomHornEntity,true);
        }
    }

    private long getRoomID() {
        // The room id is held as a string, so a non-numeric value throws NumberFormatException
        // here.
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    //更新房间魅力值
    private void updateRoomMoney(long room_money) {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(room_money);
        }
    }

    //更新榜单和积分
    private void updateRoomRankAndIntegral(GiftModel giftModel) {
        if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getVoiceRoomSeatView().updateRankAndIntegral(giftModel);
        }
    }

    private void updateMyCoins(long new_coins, long updated_at) {
        roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment().updateMycoins(new_coins, updated_at);
    }

    private void showFlyScreen(RoomBulletEntity chatEntity){
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showFlyScrren(chatEntity);
        }
    }

    private void showHorn(RoomHornEntity chatEntity){
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showHorn(chatEntity);
        }
    }

    //显示进房间特效
    private void showUserIn(String avatar, int wealth_level, String username, Vip_data vip_data, Ward_data ward_data) {
        roomPresenter.getWidgetsHelper().showUserIn(avatar, wealth_level, username, vip_data,ward_data);
    }

    //自己被踢
    private void onKick() {
        roomPresenter.onKick();
    }

    //延迟停播
    private void delayEndLive(int delay) {
    }

    //请求攻略内容
    private void showRoad(RoomRoadEntity chatEntity) {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).showRoad(chatEntity);
        }
    }

    //警告
    private void showAlert(String msg) {
        roomPresenter.getWidgetsHelper().showAlert(msg);
    }

    //刷新直播间点赞总数
    private void refreshThumbUp(int arrive_like_count) {
        // The like total is not refreshed while the room is floated, and only a WidgetsHelper
        // shows it.
        if (RoomController.getInstance() == null || !RoomController.getInstance().isNeedFloat()) {
            if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
                ((WidgetsHelper) roomPresenter.getWidgetsHelper()).refreshThumbUp(arrive_like_count);
            }
        }
    }

    //重新拉流
    private void rePullStream() {
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).rePullStream();
        }
    }
}
