/*
 * Drives the voice-room screen on top of the room state held by RoomController's RoomManager. On
 * first entry (initData) or on a switch from a live room (fromLive), it updates that shared
 * RoomStateInfo and the MQTT topic subscriptions, then initialises the seat, top, message list,
 * input and gift widgets in a fixed order. Room message history is fetched over Volley and fed
 * into the message list when the reply arrives. Back, kick and logout all go through
 * RoomController's BaseRoomHelper to close the room and finish its activity. getActivity returns
 * null until setActivity has been called.
 */
package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomMsgHistory;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoiceRoomPresenter extends ARoomPresenter {

    /**
     * Built once in the constructor with this presenter, so every widget lookup goes through the
     * same helper.
     */
    private final VoiceWidgetsHelper voiceWidgetsHelper;
    private Activity activity;

    public VoiceRoomPresenter() {
        voiceWidgetsHelper = new VoiceWidgetsHelper(this);
    }

    @Override
    public VoiceWidgetsHelper getWidgetsHelper() {
        return voiceWidgetsHelper;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public void init() {

    }

    /**
     * Releases only the seat view; the other widgets are left as they are.
     */
    public void unInit() {
        getWidgetsHelper().getVoiceRoomSeatView().release();
    }

    /**
     * Gift music is stopped and the gift queue cleared before anything else, so effects from the
     * previous room do not carry over. Only an anchor switches the room state to ROOM_VOICE and
     * tells the base helper; viewers skip that step.
     */
    public void fromLive(Msg msg) {
        GiftEffectMusicManager.getInstance().stop();
        RoomGiftsManager.getInstance().clear();//清除队列
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && "anchor".equals(roomManager.getRoomRole())) {
            roomManager.setRoomStateType(RoomStateType.ROOM_VOICE);
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                baseRoomHelper.anchorEnterVoice();
            }
        }

        // Without a room manager the method ends here, after the gift cleanup, and no widget is
        // touched.
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();//用新room的数据部分替换当前的数据部分
        roomStateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
        roomStateInfo.setId(Long.valueOf(msg.getData().getUser().getId()));//主播id
        roomStateInfo.setNickname(msg.getData().getUser().getNickname());//主播名字
        // Must run before setRoom_chat_topic, because the diff needs the old topic list, which
        // that call replaces.
        reSubscribe(roomStateInfo.getRoom_chat_topic(),msg.getData().getUser().getRoom_chat_topic());
        roomStateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());//订阅

        if (getWidgetsHelper().getIvVoiceRoomBg() != null) {
            OtherUtils.displayImage(getActivity(), roomStateInfo.getRoom_background(), getWidgetsHelper().getIvVoiceRoomBg(), R.color.black);
        }
        if (getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getWidgetsHelper().getVoiceRoomSeatView().init();
        }
        if (getWidgetsHelper().getVoiceRoomTopView() != null) {
            getWidgetsHelper().getVoiceRoomTopView().init();
        }
        // The message list is set up before the history request, so the list is ready when the
        // reply calls initData on it.
        getWidgetsHelper().getRoomMessageList().init();
        getHistoryMsg();
        getWidgetsHelper().initInputTextMsgDialog(this);
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        getWidgetsHelper().showLocalRoomIn(roomStateInfo);
        getWidgetsHelper().initRoomGiftsManager();
    }

    /**
     * A start_type of "1" (any case) is a refresh: it calls updateView without subscribing again
     * and skips the history reload and local room-in notice further down. Any other value,
     * including null, subscribes and calls doBusiness. The room manager is assumed to exist here.
     */
    public void initData(String start_type) {
        //after init widgets ,initData
        if (start_type != null && "1".equalsIgnoreCase(start_type)) {//更新接口不需要再次订阅
            RoomController.getInstance().getRoomManager().updateView();
        } else {
            subscribe();
            RoomController.getInstance().getRoomManager().doBusiness();
        }

        if (getWidgetsHelper().getIvVoiceRoomBg() != null) {
            OtherUtils.displayImage(getActivity(), RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_background(), getWidgetsHelper().getIvVoiceRoomBg(), R.color.black);
        }
        if (getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getWidgetsHelper().getVoiceRoomSeatView().init();
        }
        if (getWidgetsHelper().getVoiceRoomTopView() != null) {
            getWidgetsHelper().getVoiceRoomTopView().init();
        }
        getWidgetsHelper().getRoomMessageList().init();
        // Inverse of the refresh test above, so only a full entry loads the message data and shows
        // the local room-in notice.
        if (start_type == null || !"1".equalsIgnoreCase(start_type)) {
            getWidgetsHelper().getRoomMessageList().initData();
            getWidgetsHelper().showLocalRoomIn(RoomController.getInstance().getRoomManager().getRoomStateInfo());
        }
        getWidgetsHelper().initInputTextMsgDialog(this);
        getWidgetsHelper().getGiftPickerDialogFragment().init();
        getWidgetsHelper().initRoomGiftsManager();
    }

    /**
     * Does nothing if the manager, the state or its topic list is null. The cast requires the
     * stored list to be an ArrayList, otherwise it throws ClassCastException.
     */
    public void subscribe() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                List<String> subscribe_list = roomStateInfo.getRoom_chat_topic();
                if (subscribe_list != null) {
                    MqttReceiver.getInstance().subscribe((ArrayList<String>) subscribe_list);
                }
            }
        }
    }

    /**
     * Subscribes and unsubscribes only the difference between the two lists. For example, old [a,
     * b] and new [b, c] unsubscribe [a] and subscribe [c], leaving b untouched. A null old list
     * subscribes all new topics, and a null new list unsubscribes all old ones. When the lists
     * match, empty lists are passed on.
     */
    private void reSubscribe(List<String> oldTopic, List<String> newTopic) {
        if (oldTopic == null) {
            if (newTopic != null) {
                MqttReceiver.getInstance().subscribe((ArrayList<String>) newTopic);
            }
            return;
        } else {
            if (newTopic == null) {
                MqttReceiver.getInstance().unSubscribe((ArrayList<String>) oldTopic);
            } else {
                ArrayList<String> delTopic = new ArrayList<>();
                for (String topic : oldTopic) {
                    if (!newTopic.contains(topic)) {
                        delTopic.add(topic);
                    }
                }
                MqttReceiver.getInstance().unSubscribe(delTopic);
                ArrayList<String> addTopic = new ArrayList<>();
                for (String topic : newTopic) {
                    if (!oldTopic.contains(topic)) {
                        addTopic.add(topic);
                    }
                }
                MqttReceiver.getInstance().subscribe(addTopic);
            }
        }
    }

    /**
     * Asks the API for the current room id's history, parses the "room_msg_history" array with
     * fastjson, stores it on the room state and refreshes the message list. A parse failure is
     * only printed, which leaves the previous history in place. A network error is shown through
     * the activity.
     */
    private void getHistoryMsg() {
        String path = "room_msg_history&uid=" + RoomController.getInstance().getRoomManager().getRoomId();
        String url = ApiUtils.getApiUserInfo(path);
        JsonObjectRequest request = new JsonObjectRequest(url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<RoomMsgHistory> list = JSON.parseArray(response.getString("room_msg_history"), RoomMsgHistory.class);

                    RoomController.getInstance().getRoomManager().getRoomStateInfo().setRoom_msg_history((ArrayList<RoomMsgHistory>) list);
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
        // 5000 ms timeout, up to 3 retries and a backoff multiplier of 1.0, so each of up to 4
        // attempts keeps the same 5 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onKick() {
        logout();
    }

    /**
     * Closes the room first, then finishes the activity held by the base helper, not this
     * presenter's field. The reference is cleared last so that activity is not used again.
     */
    public void logout() {
        RoomController.getInstance().getBaseRoomHelper().onClose();
        Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();
        if (activity != null) {
            activity.finish();
        }
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }

    /**
     * If the widget helper takes the press, nothing else runs. Otherwise, a visible start-live
     * layout means the press closes the voice room back to it. If not, the result is whatever
     * finishActivity returns.
     */
    public boolean onBackPressed() {
        if (getWidgetsHelper().onBackPressed()) {
            return true;
        } else {
            StartLiveLayout startLiveLayout = RoomController.getInstance().getBaseRoomHelper()
                    .getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout();
            if (startLiveLayout.getVisibility() == View.VISIBLE) {
                RoomController.getInstance().getBaseRoomHelper().closeFromVoice();
                return true;
            } else {
                return RoomController.getInstance().getBaseRoomHelper().finishActivity();
            }
        }
    }

    public void showBG() {
        ImageView ivVoiceRoomBg = getWidgetsHelper().getIvVoiceRoomBg();
        if (ivVoiceRoomBg != null) {
            if (ivVoiceRoomBg.getVisibility() != View.VISIBLE) {
                ivVoiceRoomBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the background's layout space. Like showBG, it only sets
     * visibility when the value would change.
     */
    public void hideBG() {
        ImageView ivVoiceRoomBg = getWidgetsHelper().getIvVoiceRoomBg();
        if (ivVoiceRoomBg != null) {
            if (ivVoiceRoomBg.getVisibility() != View.INVISIBLE) {
                ivVoiceRoomBg.setVisibility(View.INVISIBLE);
            }
        }
    }
}
