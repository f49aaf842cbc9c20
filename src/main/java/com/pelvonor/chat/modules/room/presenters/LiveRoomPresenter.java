/*
 * Runs a live room screen by driving the shared RoomController's room manager and base room
 * helper, and by updating widgets through its own WidgetsHelper. fromVoice and initData reset the
 * room's widgets, lists and chat topic subscriptions when a room is entered or switched. The mic
 * methods send Volley requests and read the server's status and err_code to show popups or set the
 * room state. onBackPressed, onClose and logout choose between letting the widgets consume the
 * event, logging out, asking for confirmation, or finishing through the helper. setActivity must
 * be called before any response callback runs, because those callbacks use the activity field,
 * which starts out null.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.module.RoomActivityList;
import com.pelvonor.chat.modules.chatroom.module.RoomMicList;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveRoomPresenter extends ARoomPresenter {

    /**
     * Starts as STATE_UNKNOWN. It is protected so that subclasses can read and change it.
     */
    protected RoomStateType state = RoomStateType.STATE_UNKNOWN;

    /**
     * Null until setActivity is called. Every request callback below reads this field when the
     * response arrives.
     */
    private Activity activity;
    private final WidgetsHelper widgetsHelper;

    {
        // Runs before any constructor body, so the final helper exists, already bound to this
        // presenter, before any other method can call getWidgetsHelper.
        widgetsHelper = new WidgetsHelper(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public WidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }

    /**
     * Does nothing here. Subclasses may override it.
     */
    public void init() {

    }

    /**
     * Switches the shared room state to the room described by msg. It first stops gift music and
     * clears queued gifts, then copies the room type, id, nickname and view count into
     * RoomStateInfo. It then rebuilds the widgets the same way initData does, except that message
     * history is loaded by getHistoryMsg over the network.
     */
    public void fromVoice(Msg msg) {
        GiftEffectMusicManager.getInstance().stop();
        RoomGiftsManager.getInstance().clear();

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();

        roomStateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
        roomStateInfo.setId(Long.valueOf(msg.getData().getUser().getId()));
        roomStateInfo.setNickname(msg.getData().getUser().getNickname());
        roomStateInfo.setView_count(msg.getData().getView_count());

        //reSubscribe
        reSubscribe(roomStateInfo.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
        // Stored only after reSubscribe has compared the new topics with the old ones. Storing
        // them first would make both lists equal, and no topic would change.
        roomStateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());

        // Each link in the chain may be null, so the big view of the base presenter is shown only
        // when all of them exist.
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            BaseRoomPresenter baseRoomPresenter = baseRoomHelper.getBaseRoomPresenter();
            if (baseRoomPresenter != null){
                BaseWidgetsHelper widgetsHelper = baseRoomPresenter.getWidgetsHelper();
                if (widgetsHelper != null) {
                    widgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
                }
            }
        }

        // The user list is emptied before it is refilled, so entries from the previous room do not
        // carry over.
        getWidgetsHelper().getRoomUserList().clearData();
        getWidgetsHelper().getRoomUserList().initData();
        getWidgetsHelper().getRoomMessageList().init();
        // Asynchronous: the message list is refilled only when the history response arrives, after
        // the rest of this method has run.
        getHistoryMsg();

        getWidgetsHelper().ivRoomKeeperVisibility();
        getWidgetsHelper().sdvProtectVisibility();
        getWidgetsHelper().initInputTextMsgDialog(this);
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        getWidgetsHelper().initRoadView(roomStateInfo);
        getWidgetsHelper().initHornView(roomStateInfo);

        RoomActivityList roomActivityList = getWidgetsHelper().getRoomActivityList();
        if (roomActivityList != null) roomActivityList.init();

        getWidgetsHelper().showLocalRoomIn(roomStateInfo);//进入房间页面显示动画
        getWidgetsHelper().initRoomGiftsManager();

        // Talk users and mic animations from the previous room are dropped.
        getWidgetsHelper().getRoomMicList().clearTalkUserList();
        getWidgetsHelper().getRoomMicList().clearAnimation();
    }

    /**
     * Changes the MQTT subscriptions from oldTopic to newTopic and touches only the difference.
     * For example, old [a, b] and new [b, c] unsubscribe [a] and subscribe [c], while b stays
     * subscribed. If only one list is null, the other list is subscribed or unsubscribed in full.
     * If both are null, nothing happens. When both exist, subscribe and unSubscribe are still
     * called even if their lists come out empty.
     */
    private void reSubscribe(List<String> oldTopic, List<String> newTopic) {
        if (oldTopic == null) {
            if (newTopic != null) MqttReceiver.getInstance().subscribe((ArrayList<String>) newTopic);
        } else {
            if (newTopic == null) {
                MqttReceiver.getInstance().unSubscribe((ArrayList<String>) oldTopic);
            } else {
                ArrayList<String> delTopic = new ArrayList<>();
                for (String s : oldTopic) {
                    if (!newTopic.contains(s)) delTopic.add(s);
                }

                MqttReceiver.getInstance().unSubscribe(delTopic);

                ArrayList<String> addTopic = new ArrayList<>();
                for (String s : newTopic) {
                    if (!oldTopic.contains(s)) addTopic.add(s);
                }

                MqttReceiver.getInstance().subscribe(addTopic);
            }
        }
    }

    /**
     * With start_type "1", the room manager only refreshes its view. Any other value, null
     * included, subscribes to the room topics, runs doBusiness and loads the talk user list. The
     * widget reset after that needs both a room manager and a RoomStateInfo; if either is null, no
     * widgets are touched.
     */
    public void initData(String start_type) {
        if (start_type != null && "1".equalsIgnoreCase(start_type)) {
            RoomController.getInstance().getRoomManager().updateView();
        } else {
            subscribe();
            RoomController.getInstance().getRoomManager().doBusiness();

            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                baseRoomHelper.initTalkUserList();
            }
        }

        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                if (baseRoomHelper != null) {
                    BaseRoomPresenter baseRoomPresenter = baseRoomHelper.getBaseRoomPresenter();
                    if (baseRoomPresenter != null){
                        BaseWidgetsHelper widgetsHelper = baseRoomPresenter.getWidgetsHelper();
                        if (widgetsHelper != null) {
                            widgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
                        }
                    }
                }

                getWidgetsHelper().getRoomUserList().clearData();
                getWidgetsHelper().getRoomUserList().initData();
                getWidgetsHelper().getRoomMessageList().init();

                // Only the path that is not "1" reloads the message data. The same holds for the
                // horn view and the entry animation below.
                if (start_type == null || !"1".equalsIgnoreCase(start_type)) {
                    getWidgetsHelper().getRoomMessageList().initData();
                }

                getWidgetsHelper().ivRoomKeeperVisibility();
                getWidgetsHelper().sdvProtectVisibility();
                getWidgetsHelper().initInputTextMsgDialog(this);
                getWidgetsHelper().getGiftPickerDialogFragment().init();
                getWidgetsHelper().initRoadView(roomStateInfo);

                if (start_type == null || !"1".equalsIgnoreCase(start_type)) {
                    getWidgetsHelper().initHornView(roomStateInfo);
                    getWidgetsHelper().showLocalRoomIn(roomStateInfo);//进入房间页面显示动画
                }

                RoomActivityList roomActivityList = getWidgetsHelper().getRoomActivityList();
                if (roomActivityList != null) roomActivityList.init();

                getWidgetsHelper().initRoomGiftsManager();

                RoomMicList roomMicList = getWidgetsHelper().getRoomMicList();
                roomMicList.clearTalkUserList();
                roomMicList.clearAnimation();
            }
        }
    }

    /**
     * Subscribes the current room's whole topic list without comparing it to anything. It does
     * nothing if the room manager, the state info or the topic list is null.
     */
    public void subscribe() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                List<String> room_chat_topic = roomStateInfo.getRoom_chat_topic();
                if (room_chat_topic != null) {
                    MqttReceiver.getInstance().subscribe((ArrayList<String>) room_chat_topic);
                }
            }
        }
    }

    /**
     * Requests the room's message history by room id. It parses the room_msg_history array into
     * RoomMsgHistory items, stores them on the shared RoomStateInfo, and then tells the message
     * list to load them. The list can only read the history once it has been stored.
     */
    private void getHistoryMsg() {
        String params = "room_msg_history&uid="+RoomController.getInstance().getRoomManager().getRoomId();
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing key or unparsable JSON throws here. The catch below prints it, and
                    // the message list keeps its empty state.
                    List<RoomMsgHistory> roomMsgHistories = JSON.parseArray(response.getString("room_msg_history"), RoomMsgHistory.class);
                    RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_msg_history((ArrayList<RoomMsgHistory>) roomMsgHistories);
                    getWidgetsHelper().getRoomMessageList().initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        // A 5000 ms first timeout with up to 3 retries. With a multiplier of 1.0, Volley adds the
        // full current timeout on each retry, so successive attempts wait 5000, 10000, 20000 and
        // 40000 ms.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Starts publishing, hides the base presenter's container and shows its start-live layout. The
     * chain of calls has no null checks, so the base room helper and its presenter must already
     * exist.
     */
    public void showSetCover() {
        RoomController.getInstance().getRoomManager().startPublish();

        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.INVISIBLE);
        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.VISIBLE);

        getWidgetsHelper().hideAllLoading();//显示设置封面时取消正在跳转房间的等待；
    }

    /**
     * The anchor opens or closes the connect dialog. Any other user sends a mic request, but only
     * if the audio permission check passes, which requires the activity to be a BaseActivity.
     */
    @Override
    public void onClickMic() {
        boolean isAnchor = RoomController.getInstance().isAnchor();
        if (isAnchor) {
            getWidgetsHelper().toggleConnectDialogFragment();
        }else {
            if (RoomController.checkAudioPermissions((BaseActivity) getActivity())) {
                // The room id is converted with Long.valueOf, and the user id comes from the saved
                // preferences.
                doRequestMic(Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId()), PreferenceManager.getInstance().getUserId());
            }
        }
    }

    /**
     * Asks the server to put uid on the mic queue of room_id. Status "ok" shows a success popup
     * and sets the room state to ROOM_WANT_TALK. Otherwise err_code chooses the popup: no_talk
     * shows err_msg, wait offers to keep or cancel the request, need_vip offers the recharge
     * screen, in_talk offers to leave the mic, and any other code shows a long toast.
     */
    public void doRequestMic(final long room_id, final long uid){
        String params = "&id=" + room_id + "&uid="+uid;
        String url = ApiUtils.getApiRoomWantTalk(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws when status is missing. The catch at the end prints the
                    // error and shows nothing to the user.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        String content = activity.getResources().getString(R.string.room_mic_request_send_succ);
                        // A missing msg key reads as blank here, so the default text is
                        // shown.
                        if (response.optString("msg") != null && !response.optString("msg").trim().isEmpty()){
                            content = response.optString("msg");
                        }
                        String title = activity.getResources().getString(R.string.room_mic_request_send_succ_title);
                        PopInfoView.getInstance().setText(content).setTitle(title).show(activity);
                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);

                    } else {
                        // Both keys must be present. If either is missing, the branch ends in the
                        // catch below without showing any popup.
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (err_code.equalsIgnoreCase("no_talk")) { // 禁止连麦
                            PopInfoView.getInstance().setText(err_msg).show(activity);
                        } else if (err_code.equalsIgnoreCase("wait")) { // 继续申请或取消申请
                            String title = activity.getResources().getString(R.string.room_mic_in_request_title);
                            PopConfirmView.getInstance().setTitle(title).setText(err_msg)
                                    .setYesText(activity.getResources().getString(R.string.room_mic_in_request_continue))
                                    .setNoText(activity.getResources().getString(R.string.room_mic_in_request_cancel))
                                    .setYesClickListener(new View.OnClickListener() {
                                        // Keeping the request sends nothing to the server.
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                                    .setOnNoClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Choosing cancel sends the end-want-talk request for
                                            // the same room and user that made this request.
                                            cancelRequestMic(room_id, uid);
                                        }
                                    }).show(activity);
                        } else if (err_code.equalsIgnoreCase("need_vip")) { // 止麦序满了，请开通会员升维VIP
                            String title = activity.getResources().getString(R.string.room_mic_in_request_title);
                            PopConfirmView.getInstance().setTitle(title).setText(err_msg)
                                    .setYesText(activity.getResources().getString(R.string.room_mic_request_full_ok))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent2 = new Intent(activity, RechargeActivity.class);
                                            // The recharge screen is opened with pagerPosition set
                                            // to 1.
                                            intent2.putExtra("pagerPosition", 1);
                                            activity.startActivity(intent2);
                                        }
                                    })
                                    .show(activity);
                        } else if (err_code.equalsIgnoreCase("in_talk")) { // 正在连麦中
                            String title = activity.getResources().getString(R.string.room_mic_query_down_title);
                            PopConfirmView.getInstance().setTitle(title)
                                    .setText(activity.getResources().getString(R.string.room_mic_query_down))
                                    .setYesText(activity.getResources().getString(R.string.room_mic_down))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The server reported that this user is already
                                            // talking, so confirming closes this user's own mic
                                            // through the base room helper.
                                            RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                                        }
                                    })
                                    .show(activity);
                        } else{
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Withdraws the mic request of uid in room_id. When showErrorCode returns false, the whole
     * response is parsed as a TalkUserList and handed to the base room helper to refresh the mic
     * list, and the room state goes back to STATE_UNKNOWN. When it returns true, neither the mic
     * list nor the state changes.
     */
    private void cancelRequestMic(final long room_id, final long uid) {
        String params = "&id=" + room_id + "&uid=" + uid;
        String url = ApiUtils.getApiRoomEndWantTalk(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        // The response object itself is parsed as the list, not a nested field. A
                        // null parse result skips the mic list update, but the room state is still
                        // reset.
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (talkUserList != null) {
                            Log.e("cancelRequestMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
                        }
                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Sends the on-talk request when open is true and the off-talk request otherwise, for the
     * current room. The response is only passed to showErrorCode, so no local state changes here.
     */
    public void setMicState(boolean open) {
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId();
        String url;
        if (open) {
            url = ApiUtils.getApiRoomOnTalk(params);
        }else {
            url = ApiUtils.getApiRoomOffTalk(params);
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(activity, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * A kick leaves the room the same way a voluntary exit does.
     */
    @Override
    public void onKick() {
        logout();
    }

    /**
     * Closes the room through the base room helper and finishes that helper's activity if it has
     * one. The helper's activity is read before it is cleared; clearing it first would leave
     * nothing to finish.
     */
    public void logout() {
        RoomController.getInstance().getBaseRoomHelper().onClose();
        Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();
        if (activity != null){
            activity.finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    /**
     * Returns true when the event is consumed. Widgets such as open dialogs get the event first.
     * Next, a visible start-live layout means the user is still on the screen before going live,
     * so the room is logged out. Otherwise the result of the helper's finishActivity is returned.
     */
    public boolean onBackPressed() {
        if(getWidgetsHelper().onBackPressed()) {
            return true;
        }
        //如果首页可见，则关闭直播
        StartLiveLayout startLiveLayout = RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout();
        if (startLiveLayout.getVisibility() == View.VISIBLE) {
            logout();
            return true;
        }

        return RoomController.getInstance().getBaseRoomHelper().finishActivity();
    }

    /**
     * Always returns true. Widgets get the event first. An anchor on the start-live screen logs
     * out directly. An anchor who is live gets a confirmation popup, which is skipped if there is
     * no activity. Every other role, including a null role, logs out at once.
     */
    public boolean onClose() {
        if(getWidgetsHelper().onBackPressed()) {
            return true;
        }

        // 退出房间或直播
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        String role = roomManager.getRoomRole();
        // Calling equals on the constant means a null role compares as not anchor instead of
        // throwing.
        if ("anchor".equals(role)) {
            StartLiveLayout startLiveLayout = RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout();
            if (startLiveLayout.getVisibility() == View.VISIBLE) {
                logout();
            } else {
                if (getActivity() != null) {
                    PopConfirmView.getInstance()
                            .setTitle(getActivity().getString(R.string.room_close_title))
                            .setText(getActivity().getString(R.string.room_close_confirm))
                            .setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    RoomController.getInstance().getBaseRoomHelper().changeToVoice();
                                }
                            })
                            .setOnNoClickListener(new NoDoubleClickListener(1000) {
                                // The cancel handler is empty, so the anchor stays live.
                                @Override
                                public void onNoDoubleClick(View v) {

                                }
                            })
                            .show(getActivity());
                }
            }
        } else {
            logout();
        }

        return true;
    }
}
