/*
 * Keeps one shared MQTT connection for chat and room messages: getChatServer fetches the broker
 * details over HTTP, mqttConnect builds a fresh client and subscribes to the returned topics, and
 * each incoming payload is filtered and then posted to a main-looper Handler. On that handler,
 * room-topic messages are sent by their "type" field to the room's MsgHelper, the speed-dating
 * helper or the floating-window handling, and user-topic messages become chat, call or notice
 * events. topicFilters holds every topic the client should be subscribed to and is replayed in
 * full after each connect, while needTopicFilters holds the server-given topics that
 * unSubscribe(list) will not drop. Most failures end in reTry, which folds pending retries into
 * one delayed message that restarts the cycle from getChatServer; a failed connect instead repeats
 * only startConnect every two seconds.
 */
package com.pelvonor.chat.thridparty.LMQ;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomSystemMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKCustomTipMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ChatServerData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomOperaEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.MsgHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;
import com.zego.livedemo5.floating.FloatingLayer;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Lazily created singleton that owns the client, both topic collections and the two duplicate-id
 * windows; reSubscribe also reaches the state through getInstance rather than this.
 */
public class MqttReceiver {

    private static final String TAG = MqttReceiver.class.getSimpleName();

    private static MqttReceiver mInstance;

    /**
     * Message codes for MqttHandler: RETRY refetches the server data, CONNNECT re-runs
     * startConnect on the existing client, and ROOM_MSG and USER_MSG carry the payload in the
     * message Bundle under "data" (room messages also under "topic").
     */
    private static final int MESSAGE_WHAT_RETRY = 100;
    private static final int MESSAGE_WHAT_ROOM_MSG = 101;
    private static final int MESSAGE_WHAT_USER_MSG = 102;
    private static final int MESSAGE_WHAT_CONNNECT = 200;


    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized MqttReceiver getInstance() {
        if (mInstance == null) {
            mInstance = new MqttReceiver();
        }
        return mInstance;
    }

    /**
     * Null until the first successful mqttConnect, then replaced by a new client on every
     * mqttConnect; most paths test for null or isConnected before using it.
     */
    private MqttAndroidClient mqttAndroidClient;

    /**
     * The topics from the latest server response; unSubscribe(list) skips every entry listed here,
     * so reset and close clear it first when they need everything removed.
     */
    private ArrayList<String> needTopicFilters = new ArrayList<>();
    /**
     * The full set of topics this client should hold; a HashSet so repeated subscribe calls
     * collapse duplicates. subscribe() replays the whole set, and MqttHandler drops room messages
     * whose topic no longer matches any entry.
     */
    private HashSet<String> topicFilters = new HashSet<>();
    /**
     * Rebuilt by each mqttConnect and reused by startConnect for every connect attempt on the same
     * client.
     */
    private MqttConnectOptions connOpts;
    /**
     * Bound to the main looper, so retries, reconnects and all message dispatch, including the
     * popup in showAlert, run on the main thread.
     */
    private MqttHandler handler = new MqttHandler(Looper.getMainLooper());

    /**
     * Last 100 msg_id values seen, kept separately for room and user topics so an id on one kind
     * of topic never suppresses the other.
     */
    private LinkedList<String> mTempRoomHasMsgIdList = new LinkedList<>();
    private LinkedList<String> mTempUserHasMsgIdList = new LinkedList<>();

    /**
     * Default retry after one second.
     */
    private void reTry() {
        reTry(1000);
    }

    /**
     * Removing the pending retry first means a burst of failures yields one refetch: three
     * failures 100 ms apart with a 1000 ms delay give a single getChatServer about 1000 ms after
     * the last one.
     */
    private void reTry(int delayMillis) {
        handler.removeMessages(MESSAGE_WHAT_RETRY);
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_RETRY, delayMillis);
    }

    /**
     * Starts the connect cycle asynchronously; only a parsed server record leads to mqttConnect,
     * and a network error or a parse exception schedules a retry after five seconds.
     */
    public void getChatServer() {
        final String params = "chat_server_data";
        final String url = ApiUtils.getApiUserInfo(params);
        Log.e(TAG, "getChatServer: " + url);
        showLogMsg("getChatServer start:");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    boolean hasError = false;

                    // A response counts as failed only when "status" is present, is not "ok" and
                    // "err_code" is present; a non-ok status without err_code is treated as
                    // success. On a counted failure the method stops and schedules no retry.
                    if (jsonObject.has("status")) {
                        if (!jsonObject.getString("status").equals("ok") && jsonObject.has("err_code")) {
                            hasError = true;
                        }
                    }

                    if (!hasError) {
                        // getString throws when the key is absent, which lands in the catch below
                        // and retries after five seconds.
                        String chat_server_data = jsonObject.getString("chat_server_data");

                        ChatServerData chatServerData = JSON.parseObject(chat_server_data, ChatServerData.class);
                        showLogMsg("getChatServer : " + chatServerData.toString());
                        mqttConnect(chatServerData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reTry(5000);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                reTry(5000);
            }
        });
        // Five-second timeout with zero Volley retries, so repeating the request is left to reTry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                5 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Replaces any existing client with a new one built from the server record, then subscribes;
     * any exception here, such as a null password or topic list, ends in reTry.
     */
    private void mqttConnect(ChatServerData chatServerData) {
        try {
            // reset closes the previous client but keeps topicFilters, so topics added by callers
            // before this reconnect are subscribed again on the new client.
            reset();
            // The server value is used after a plain tcp scheme, and the same URI goes both into
            // the options and into the client constructor.
            String broker = "tcp://" + chatServerData.getServer();
            connOpts = new MqttConnectOptions();
            connOpts.setUserName(chatServerData.getUsername());
            connOpts.setServerURIs(new String[]{broker});
            connOpts.setPassword(chatServerData.getPassword().toCharArray());
            // Clean session with a 20-second keepalive and a 2-second connect timeout; automatic
            // reconnect is off, so reconnection depends on connectionLost calling reTry.
            connOpts.setCleanSession(true);
            connOpts.setKeepAliveInterval(20);
            connOpts.setConnectionTimeout(2);
            // 设置自动重连
            connOpts.setAutomaticReconnect(false);
            // MemoryPersistence keeps in-flight state only in memory, so nothing survives close.
            mqttAndroidClient = new MqttAndroidClient(MyApplication.applicationContext,
                    broker, chatServerData.getClient_id(), new MemoryPersistence());
            Log.e(TAG, "mqttConnect to broker: " + broker);

            // The callback is set before any connect so messages and loss events are seen from the
            // first connection on.
            mqttAndroidClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable throwable) {
                    String logMsg = "mqtt connectionLost";
                    Log.e(TAG, "connectionLost: " + "begin");
                    showLogMsg(logMsg);
                    // An EOFException cause is only logged with no retry; any other cause, or a
                    // null cause, schedules reTry after two seconds, which rebuilds the connection
                    // from getChatServer.
                    if (throwable != null) {
                        throwable.printStackTrace();
                        if (throwable instanceof EOFException) {
                            Log.e(TAG, "connectionLost: Exception: " + throwable.toString());
                        } else {
                            Log.e(TAG, "connectionLost: Exception: " + throwable.toString() + " : do retry");
                            reTry(2000);
                        }
                    } else {
                        Log.e(TAG, "connectionLost: Exception: " + "Unknown" + " : do retry");
                        reTry(2000);
                    }
                    Log.e(TAG, "connectionLost: " + "end");
                }

                @Override
                public void messageArrived(final String topic, MqttMessage mqttMessage) throws Exception {
                    try {
                        // The payload bytes are decoded with the platform default charset.
                        final String data = new String(mqttMessage.getPayload());
                        Log.i(TAG, "messageArrived: [ " + topic + " ] -- " + data);
                        // Routing is by substring and "room" is checked first, so a topic
                        // containing both words goes the room way; a topic containing neither word
                        // is dropped silently.
                        if (topic.contains("room")) {
                            // isRepeatMsg runs first and records the msg_id even when isValidMsg
                            // then rejects the payload, so a later copy with the same id is
                            // dropped as a repeat.
                            if (!isRepeatMsg(mTempRoomHasMsgIdList, data) && isValidMsg(data)) {
                                Message message = new Message();
                                message.what = MESSAGE_WHAT_ROOM_MSG;
                                Bundle bundle = new Bundle();
                                bundle.putString("topic", topic);
                                bundle.putString("data", data);
                                message.setData(bundle);
                                // The handler re-checks the topic against topicFilters when it
                                // runs, not when the message arrives.
                                handler.sendMessage(message);
                            }
                        } else if (topic.contains("user")) { // 个人消息
                            // User messages skip the visibility filter and are passed on whenever
                            // the id is new.
                            if (!isRepeatMsg(mTempUserHasMsgIdList, data)) {
                                Message message = Message.obtain();
                                message.what = MESSAGE_WHAT_USER_MSG;
                                Bundle bundle = new Bundle();
                                bundle.putString("data", data);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while routing, such as a non-object payload in
                        // isRepeatMsg, schedules reTry after one second and thus a full reconnect.
                        e.printStackTrace();
                        reTry();
                    }

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    // Only logs; this class never publishes.
                    Log.e(TAG, "deliveryComplete: " + iMqttDeliveryToken.getMessageId());
                }
            });

            // needTopicFilters is replaced by the server topics, and subscribe(list) merges them
            // into topicFilters; the fresh client is not yet connected, so that call goes to
            // startConnect, whose success subscribes the whole set.
            needTopicFilters.clear();
            needTopicFilters.addAll(chatServerData.getTopic());
            subscribe(needTopicFilters);
        } catch (Exception e) {
            e.printStackTrace();
            reTry();
        }
    }

    /**
     * Runs on the main looper and carries out the four message codes; the room and user branches
     * read the payload back from the Bundle.
     */
    class MqttHandler extends Handler {
        public MqttHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A retry always starts over with a new server fetch and a new client.
                case MESSAGE_WHAT_RETRY:
                    getChatServer();
                    break;
                // Reconnects the current client with the current options, without fetching server
                // data.
                case MESSAGE_WHAT_CONNNECT:
                    startConnect();
                    break;
                // A room message is handled only if its topic still matches an entry in
                // topicFilters by substring in either direction: filter "room/1" matches topic
                // "room/12" because "room/12" contains "room/1".
                case MESSAGE_WHAT_ROOM_MSG: {
                    Bundle bundle = msg.getData();
                    final String topic = bundle.getString("topic", "");
                    final String data = bundle.getString("data", "");
                    boolean isFind = false;
                    if (topicFilters != null) {
                        for (String filter : topicFilters) {
                            if (filter != null) {
                                if (filter.contains(topic) || topic.contains(filter)) {
                                    isFind = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isFind) {
                        handleCustomMsg(topic, data);
                    } else {
                        // A message from a topic no longer wanted unsubscribes that topic on the
                        // broker, but only while connected; an exception here triggers reTry.
                        try {
                            Log.e(TAG, "unsubscribe topic: " + topic);
                            if (!topic.isEmpty() && mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                                mqttAndroidClient.unsubscribe(topic);
                                Log.e(TAG, "unsubscribe topic: success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reTry();
                        }
                    }
                }
                break;
                // User messages are handed on with no topic check.
                case MESSAGE_WHAT_USER_MSG: {
                    String data = msg.getData().getString("data", "");
                    handleChatMsg(data);
                }
                break;
            }


        }
    }

    /**
     * Decides whether a room message is shown to the current user: with hide equal to 1 it shows
     * only to uids in show_uid, otherwise it shows to all but uids in hide_uid. Example: hide 1
     * and show_uid ["42"] gives true for user 42 and false for user 7. A null bean or a parse
     * failure leaves the result true.
     */
    private boolean isValidMsg(String data) {
        boolean isValidMsg = true;
        try {
            ValidMsgBean validMsgBean = JSON.parseObject(data, ValidMsgBean.class);
            if (validMsgBean != null) {
                if (validMsgBean.getHide() == 1) {
                    isValidMsg = false;
                    HashSet<String> show_uid = validMsgBean.getShow_uid();
                    if (show_uid != null && !show_uid.isEmpty()) {
                        if (show_uid.contains(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                            isValidMsg = true;
                        }

                    }
                } else {
                    isValidMsg = true;
                    HashSet<String> hide_uid = validMsgBean.getHide_uid();
                    if (hide_uid != null && !hide_uid.isEmpty()) {
                        if (hide_uid.contains(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                            isValidMsg = false;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValidMsg;
    }

    /**
     * Returns true only when the payload has a non-empty msg_id already in the window; a missing
     * msg_id, an empty one or the "typing" type returns false without recording anything.
     */
    private boolean isRepeatMsg(LinkedList<String> tempHasMsgIdList, String data) {
        boolean isRepeatMsg = false;
        JSONTokener jsonParser = new JSONTokener(data);
        try {
            JSONObject json = (JSONObject) jsonParser.nextValue();
            if (!json.has("msg_id")) {
                return isRepeatMsg;
            } else if ("typing".equals(json.getString("type"))) {
                // 如果是 正在输入中的话，不需要不考虑重复的消息
                return false;
            }

            String msg_id = json.getString("msg_id");
            if (TextUtils.isEmpty(msg_id)) {
                return isRepeatMsg;
            }
            // Linear search over at most 100 ids.
            if (tempHasMsgIdList.contains(msg_id)) {
                return isRepeatMsg = true;
            } else {
                // First-in first-out window: offer appends the new id and, once the size reaches
                // 101, poll drops the oldest, so after 101 distinct ids the first one is accepted
                // again if it reappears.
                tempHasMsgIdList.offer(msg_id);
                if (tempHasMsgIdList.size() > 100) {
                    tempHasMsgIdList.poll();
                }
                return isRepeatMsg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds topics to topicFilters and then brings the broker up to date: with no client it
     * refetches server data, with a disconnected client it connects and subscribes on success, and
     * with a connected client it replays the whole set. A null or empty list does nothing.
     */
    public void subscribe(final ArrayList<String> topicList) {
        if (topicList != null) {
            Log.e(TAG, "subscribe: " + topicList.toString());
            if (!topicList.isEmpty()) {
                for (String s : topicList) {
                    if (!topicFilters.contains(s)) {
                        topicFilters.add(s);
                    }
                }
                if (mqttAndroidClient == null) {
                    reTry();
                } else {
                    if (!mqttAndroidClient.isConnected()) {
                        startConnect();
                    } else {
                        subscribe();
                    }
                }
            }
        }
    }

    /**
     * With no client it falls back to a full reTry; otherwise it starts an asynchronous connect
     * whose success replays every topic in topicFilters.
     */
    private void startConnect() {
        if (mqttAndroidClient == null) {
            reTry();
        } else {
            try {
                Log.e(TAG, "startConnect start");
                mqttAndroidClient.connect(connOpts, MyApplication.applicationContext, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.e(TAG, "startConnect success");
                        subscribe();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG, "startConnect fail");
                        if (exception != null) {
                            exception.printStackTrace();
                        }
                        handler.removeMessages(MESSAGE_WHAT_CONNNECT);
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_CONNNECT, 2000);
                    }
                });
                Log.e(TAG, "startConnect connecting...");
            } catch (Exception e) {
                Log.e(TAG, "startConnect: Exception" + e.toString());
                e.printStackTrace();
                reTry();
            }
        }
    }

    /**
     * Replays the whole topicFilters set: it first unsubscribes every topic and only from that
     * callback subscribes them all again, so the subscribe never runs before the unsubscribe
     * finishes. An empty set does nothing.
     */
    public void subscribe() {
        try {
            if (!topicFilters.isEmpty()) {
                // Every topic is requested at QoS 0, at most once delivery.
                final int[] qos = new int[topicFilters.size()];
                for (int i = 0; i < topicFilters.size(); i++) {
                    qos[i] = 0;
                }

                // Snapshot of the set at call time; topics added while the unsubscribe is in
                // flight are not in this round.
                final String[] strings = topicFilters.toArray(new String[topicFilters.size()]);
                Log.e(TAG, "subscribe: " + topicFilters.toString());

                // Without a live connection the whole cycle restarts through reTry.
                if (mqttAndroidClient == null || !mqttAndroidClient.isConnected()) {
                    reTry();
                } else {
                    mqttAndroidClient.unsubscribe(strings, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.e(TAG, "unsubscribe onSuccess");
                            subscribe(strings, qos);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e(TAG, "unsubscribe onFailure" + ": " + asyncActionToken +
                                    " exception: " + ((exception != null) ? exception.toString() : "null"));
                            // A failed unsubscribe skips the subscribe step and restarts the
                            // cycle.
                            reTry();
                        }

                    });
                    Log.e(TAG, "subscribe: subscribing...");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "subscribe: " + e.toString());
            e.printStackTrace();
            reTry();
        }
    }

    /**
     * Subscribes the snapshot taken by subscribe(); strings and qos are expected to have equal
     * length.
     */
    private void subscribe(final String[] strings, int[] qos) {
        try {
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                mqttAndroidClient.subscribe(strings, qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.e(TAG, "subscribe onSuccess");
                        StringBuilder content = new StringBuilder();
                        content.append("subscribe succ topics:");
                        // Builds one line per topic for the log text.
                        for (int i = 0; i < strings.length; i++) {
                            content.append("\n[ ").append(strings[i]).append(" ]");
                        }
                        showLogMsg(content.toString());
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG, "subscribe onFailure" + ": " + asyncActionToken +
                                " exception: " + ((exception != null) ? exception.toString() : "null"));
                        StringBuilder content = new StringBuilder();
                        content.append("subscribe fail topics:");
                        for (int i = 0; i < strings.length; i++) {
                            content.append("\n[ ").append(strings[i]).append(" ]");
                        }
                        showLogMsg(content.toString());
                        // A failed subscribe restarts the cycle, which fetches server data and
                        // connects again.
                        reTry();
                    }
                });
            } else {
                reTry();
            }
        } catch (Exception e) {
            Log.e(TAG, "subscribe: " + e.toString());
            e.printStackTrace();
            reTry();
        }
    }

    /**
     * Removes topics from topicFilters and from the broker, except those in needTopicFilters.
     * Example: needTopicFilters [a] and topicList [a, b] give delTopic [b], and topicFilters {a,
     * b, c} becomes {a, c}.
     */
    public void unSubscribe(ArrayList<String> topicList) {
        if (topicList != null) {
            try {
                ArrayList<String> delTopic = new ArrayList<>();
                for (String s : topicList) {
                    if (!needTopicFilters.contains(s)) {
                        delTopic.add(s);
                    }
                }
                Log.e(TAG, "unSubscribe: " + delTopic.toString());
                if (!delTopic.isEmpty()) {
                    // topicFilters is reduced before the broker call, so even when disconnected
                    // the removed topics are not replayed by a later subscribe().
                    if (topicFilters != null && !topicFilters.isEmpty()) {
                        ArrayList<String> tempTopic = new ArrayList<>();
                        for (String s : topicFilters) {
                            if (!delTopic.contains(s)) {
                                tempTopic.add(s);
                            }
                        }
                        topicFilters.clear();
                        topicFilters.addAll(tempTopic);
                    }
                    String[] delTopicFilters = delTopic.toArray(new String[delTopic.size()]);

                    if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                        // The unsubscribe is sent without waiting for its result; the log below
                        // follows the call, not a confirmation.
                        mqttAndroidClient.unsubscribe(delTopicFilters);
                        Log.e(TAG, "unSubscribe: success");
                    } else {
                        // Disconnected: the set is already updated, and reTry rebuilds the
                        // connection.
                        reTry();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                reTry();
            }
        }
    }

    /**
     * Passes a copy so unSubscribe(list) can rebuild topicFilters while looping over the list;
     * topics in needTopicFilters are kept unless that list was cleared first.
     */
    public void unSubscribe() {
        ArrayList<String> tempList = new ArrayList<>(topicFilters);
        unSubscribe(tempList);
    }

    /**
     * Tears down the current client while keeping the wanted topics: it snapshots topicFilters,
     * clears needTopicFilters so unSubscribe drops every topic on the broker, closes and
     * unregisters the client, then restores topicFilters for the next client. With no client it
     * only logs.
     */
    private void reset() {
        try {
            if (mqttAndroidClient != null) {
                HashSet<String> tempTopicFilters = new HashSet<>();
                tempTopicFilters.addAll(topicFilters);

                needTopicFilters.clear();
                unSubscribe();
                mqttAndroidClient.close();
                mqttAndroidClient.unregisterResources();

                topicFilters.clear();
                topicFilters.addAll(tempTopicFilters);
            }
            Log.e(TAG, "reset");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like reset but topicFilters is not restored, so after close it is empty, and
     * unregisterResources is not called; the client field keeps the closed client.
     */
    public void close() {
        try {
            if (mqttAndroidClient != null) {
                needTopicFilters.clear();
                unSubscribe();
                mqttAndroidClient.close();
            }
            Log.e(TAG, "close");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLogMsg(String logMsg) {
    }

    /**
     * Dispatches a room payload by its "type" string; a missing type, a non-object payload or any
     * parse error is caught and the message is dropped.
     */
    private void handleCustomMsg(String topic, String customText) {
        try {
            JSONTokener jsonParser = new JSONTokener(customText);
            JSONObject json = (JSONObject) jsonParser.nextValue();
            if (json.get("type") != null && json.get("type") instanceof String) {
                String type = json.getString("type");
                String room_id = "";
                if (json.has("room_id")) {
                    room_id = json.getString("room_id");
                }

                // These three checks stand apart from the chain below, so a message of one of
                // these types that also carries "data" is then passed on again to
                // handleRoomCustomMsg.
                if (type.equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                    handleEndDating(customText);
                } else if (type.equalsIgnoreCase((MsgTypeEnum.ROOM_RANK_TOP.getKey()))) {
                    handleRoomRankTop(json.toString());
                } else if (type.equalsIgnoreCase((MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey()))) {
                    handleRoomGiftGroupMsg(type, room_id, json.toString());
                }

                String data = null;
                if (json.has("data")) {
                    // getString returns an object or array value as its JSON text, so nested data
                    // reaches the helpers as a string.
                    data = json.getString("data");
                }

                if (data != null) {
                    if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USERLIST.getKey())) {
                        // getInt throws when "count" is absent, which drops the message.
                        int count = json.getInt("count");
                        handleRoomUserList(count, customText);
                    } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_LIST.getKey())) {
                        handleRoomMicList(data);
                    } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_PRAISE.getKey())) {
                        handleRoomPraise(json);
                    } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_INVITE_MIC.getKey())) { // 您已被 XXX 邀请上麦
                        // uid and seat come from the nested data object; a missing seat here
                        // throws and drops the message.
                        handleRoomInviteMic(json.getJSONObject("data").getLong("uid"), json.getJSONObject("data").getInt("seat"));
                    } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_AGREE.getKey())) {
                        // Seat defaults to 0 when absent.
                        handleRoomMicAgree(json.getJSONObject("data").getLong("uid"), json.getJSONObject("data").has("seat") ? json.getJSONObject("data").getInt("seat") : 0);
                    } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN_QUEUE.getKey())) {
                        // The queue handlers receive the topic rather than the data.
                        handleRoomOpenQueue(topic);
                    } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_CLOSE_QUEUE.getKey())) {
                        handleRoomCloseQueue(topic);
                    } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_INFO.getKey())) {
                        handleRoomInfo(data);
                    } else {
                        handleRoomCustomMsg(type, room_id, data);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a user payload by "type"; for "text", data.data_type picks the model class, and
     * each known kind is saved through LKMessageSave and then sent to LKChatMessageEvent as the
     * saved form and to LKMessageEvent as the raw message. Unknown types and data_types are
     * ignored.
     */
    private void handleChatMsg(String customText) {
        try {
            JSONTokener jsonParser = new JSONTokener(customText);
            JSONObject json = (JSONObject) jsonParser.nextValue();
            if (json.get("type") != null && json.get("type") instanceof String) {
                String type = json.getString("type");

                if (type.equalsIgnoreCase("text")) {
                    try {
                        // Missing data or data_type throws into the inner catch, which logs and
                        // drops the message.
                        JSONObject jsonObject = json.getJSONObject("data");

                        if (jsonObject.getString("data_type").equalsIgnoreCase("text")) {
                            LKCustomTextMessage customTextMessage = new LKCustomTextMessage(json);
                            LKMessageSave messageSave = new LKMessageSave(customTextMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customTextMessage.getMessage());

                        } else if (jsonObject.getString("data_type").equalsIgnoreCase("audio")) {
                            LKVoiceMessage customVoiceMessage = new LKVoiceMessage(json);
                            LKMessageSave messageSave = new LKMessageSave(customVoiceMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customVoiceMessage.getMessage());

                        } else if (jsonObject.getString("data_type").equalsIgnoreCase("gif_face")) {
                            LKCustomGifFaceMessage customGifFaceMessage = new LKCustomGifFaceMessage(json);
                            LKMessageSave messageSave = new LKMessageSave(customGifFaceMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customGifFaceMessage.getMessage());

                        } else if (jsonObject.getString("data_type").equalsIgnoreCase("gift")) {
                            // Gifts also notify AVChatController before taking the common
                            // save-and-notify path.
                            AVChatController.getInstance().onNewMessageByGift(json);
                            LKCustomGiftMessage customGiftMessage = new LKCustomGiftMessage(json);
                            LKMessageSave messageSave = new LKMessageSave(customGiftMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customGiftMessage.getMessage());

                        } else if (jsonObject.getString("data_type").equalsIgnoreCase("picture")) {
                            LKCustomStaffPhotoMessage staffPhotoMessage = new LKCustomStaffPhotoMessage(json);
                            LKMessageSave messageSave = new LKMessageSave(staffPhotoMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(staffPhotoMessage.getMessage());

                        } else if (jsonObject.getString("data_type").equalsIgnoreCase("private_photo")) {
                            LKCustomPrivatePhotoMessage customPhotoMessage = new LKCustomPrivatePhotoMessage(json);
                            LKMessageSave messageSave = new LKMessageSave(customPhotoMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customPhotoMessage.getMessage());

                        } else if (jsonObject.getString("data_type").equalsIgnoreCase("private_video")) {
                            LKCustomPrivateVideoMessage customVideoMessage = new LKCustomPrivateVideoMessage(json);
                            LKMessageSave messageSave = new LKMessageSave(customVideoMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customVideoMessage.getMessage());

                        } else if (jsonObject.getString("data_type").equalsIgnoreCase("custom")) {
                            LKCustomSystemMessage customSystemMessage = new LKCustomSystemMessage(json);
                            LKMessageSave messageSave = new LKMessageSave(customSystemMessage.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(customSystemMessage.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "handleChatMsg Exception error");
                    }

                } else if (type.equalsIgnoreCase("typing")) {
                    // Typing notices go only to LKMessageEvent and are not saved.
                    LKCustomMessage customMessage = new LKCustomMessage(json);
                    LKMessageEvent.getInstance().onNewMessage(customMessage.getMessage());

                } else if (type.equalsIgnoreCase("photo_pay") || type.equalsIgnoreCase("video_pay")
                        || type.equalsIgnoreCase("user_relation")) {
                    // Payment and relation notices go only to LKMessageEvent and are not saved.
                    LKCustomNoticeMessage customNoticeMessage = new LKCustomNoticeMessage(json);
                    LKMessageEvent.getInstance().onNewMessage(customNoticeMessage.getMessage());

                } else if (type.equalsIgnoreCase("chat_to")) {
                    // Call signalling types go only to AVChatController, with the whole JSON
                    // object.
                    AVChatController.getInstance().onNewMessageByChatTo(json);
                } else if (type.equalsIgnoreCase("chat_cancel")) {
                    AVChatController.getInstance().onNewMessageByChatCancel(json);
                } else if (type.equalsIgnoreCase("chat_refuse")) {
                    AVChatController.getInstance().onNewMessageByChatRefuse(json);
                } else if (type.equalsIgnoreCase("chat_start")) {
                    AVChatController.getInstance().onNewMessageByChatStart(json);
                } else if (type.equalsIgnoreCase("chat_end")) {
                    AVChatController.getInstance().onNewMessageByChatEnd(json);
                } else if (type.equalsIgnoreCase("tip")) {
                    LKCustomTipMessage customTipMessage = new LKCustomTipMessage(json);
                    LKMessageEvent.getInstance().onNewMessage(customTipMessage.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleEndDating(String data) {
        // The raw payload text is passed through unchanged.
        SpeedDatingMsgHelper.getInstance().onNewMsg(data);
    }

    /**
     * The same raw payload goes both to the room helper, when a room is open, and to the
     * speed-dating helper, which is called even with no room.
     */
    private void handleRoomUserList(int count, String data) {
        if (getMsgHelper() != null) {
            getMsgHelper().refreshUserList(count, data);
        }
        SpeedDatingMsgHelper.getInstance().onNewMsg(data); // 极速约玩通知
    }

    public void handleRoomMicList(String data) {
        if (getMsgHelper() != null) {
            getMsgHelper().refreshMicList(data);
        }
    }

    /**
     * count defaults to 1 when the data object has none; a missing data object throws and is
     * caught.
     */
    private void handleRoomPraise(JSONObject json) {
        try {
            JSONObject data_object = json.getJSONObject("data");
            int count = 1;
            if (data_object.has("count")) {
                count = data_object.getInt("count");
            }
            if (getMsgHelper() != null) {
                getMsgHelper().refreshThumbUp(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the invited uid is the current user; invitations for others are ignored here.
     */
    private void handleRoomInviteMic(long uid, int seat) { // 您已被 XXX 邀请上麦
        if (uid == PreferenceManager.getInstance().getUserId()) {
            if (getMsgHelper() != null) {
                getMsgHelper().beInvitedMic(seat);
            }
        }
    }

    /**
     * Acts only when the agreed uid is the current user; seat is 0 when the payload had none.
     */
    private void handleRoomMicAgree(long uid, int seat) {
        if (uid == PreferenceManager.getInstance().getUserId()) {
            if (getMsgHelper() != null) {
                getMsgHelper().upUserMic(seat);
            }
        }
    }

    /**
     * Each of these room handlers does nothing when no room helper is open.
     */
    private void handleRoomOpenQueue(String topic) {
        if (getMsgHelper() != null) {
            getMsgHelper().openQueue(topic);
        }
    }

    private void handleRoomCloseQueue(String topic) {
        if (getMsgHelper() != null) {
            getMsgHelper().closeQueue(topic);
        }
    }

    private void handleRoomInfo(String data) {
        if (getMsgHelper() != null) {
            getMsgHelper().updateRoomInfo(data);
        }
    }

    /**
     * Receives the whole message JSON, not only its data field.
     */
    private void handleRoomRankTop(String data) {

        if (getMsgHelper() != null) {
            getMsgHelper().updateRoomRankTop(data);
        }
    }

    /**
     * Receives the whole message JSON as data.
     */
    private void handleRoomGiftGroupMsg(String type, String room_id, String data) {

        if (getMsgHelper() != null) {
            getMsgHelper().refreshMessage(type, room_id, data);
        }
    }

    /**
     * Handles types not caught in handleCustomMsg. Award and gift data are JSON arrays whose
     * elements are passed on one at a time: data with two objects makes two refreshMessage calls.
     * A parse failure drops the whole array.
     */
    private void handleRoomCustomMsg(String type, String room_id, String data) {
        if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey())) { // 中奖提示
            try {
                JSONArray jsonArray = JSONArray.parseArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (getMsgHelper() != null) {
                        getMsgHelper().refreshMessage(type, room_id, jsonArray.get(i).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) { // 礼物信息
            try {
                JSONArray jsonArray = JSONArray.parseArray(data);
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (getMsgHelper() != null) {
                        getMsgHelper().refreshMessage(type, room_id, jsonArray.get(i).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) { // 动态表情消息
            if (getMsgHelper() != null) {
                getMsgHelper().refreshMotion(type, room_id, data);
            }
        } else {

            /**
             * 浮窗状态下的房间消息处理
             * 踢人、开启直播、关闭直播、提醒、强制下麦
             * 这些消息不能走正常渠道，特殊处理下
             */
            if (RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat()) {
                if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey())) {
                    // Only a kick aimed at the current uid logs out, marks the room closed, closes
                    // the floating layer and clears the float flag; either way the message goes no
                    // further.
                    RoomOperaEntity roomOperaEntity = new RoomOperaEntity(CommonChatEntity.UIType.AUDIO, type, room_id, data);
                    if (roomOperaEntity.getUid() == PreferenceManager.getInstance().getUserId()) {
                        RoomController.getInstance().logoutBeforeRoom();
                        RoomController.getInstance().setClose(true);
                        FloatingLayer.getInstance(MyApplication.applicationContext).close();
                        RoomController.getInstance().setNeedFloat(false);
                    }
                    return;
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    // Only non-anchor roles react: the video view is ended, the room type becomes
                    // "live", and the room state takes the type, id and nickname of the user in
                    // the message.
                    if (roomManager != null && !"anchor".equals(roomManager.getRoomRole())) {
                        try {

                            Msg msg = new Msg();
                            Msg.DataBean dataBean = JSON.parseObject(data, Msg.DataBean.class);
                            msg.setData(dataBean);
                            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                            baseRoomHelper.beEndedVideo();
                            roomManager.setRoomType("live");
                            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();

                            roomStateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
                            roomStateInfo.setId(Long.valueOf(msg.getData().getUser().getId()));
                            roomStateInfo.setNickname(msg.getData().getUser().getNickname());

                            // reSubscribe must run before the new topic list is stored, since it
                            // diffs against the old list still held in roomStateInfo.
                            reSubscribe(roomStateInfo.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
                            roomStateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {

                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null && !"anchor".equals(roomManager.getRoomRole())) {
                        try {

                            Msg msg = new Msg();
                            Msg.DataBean dataBean = JSON.parseObject(data, Msg.DataBean.class);
                            msg.setData(dataBean);
                            // Unlike start live, ending live only switches the type to "voice" and
                            // updates state and topics, with no call on the room helper.
                            roomManager.setRoomType("voice");
                            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                            roomStateInfo.setRoom_type(msg.getData().getUser().getRoom_type());
                            roomStateInfo.setId(Long.valueOf(msg.getData().getUser().getId()));
                            roomStateInfo.setNickname(msg.getData().getUser().getNickname());

                            // Same order as above: the diff is computed before the stored list is
                            // replaced.
                            reSubscribe(roomStateInfo.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
                            roomStateInfo.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    // The alert is shown only when the current user id, as a string, equals the
                    // room id; the text shown is msg.content from the data.
                    if (roomManager != null && String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomManager.getRoomId())) {
                        try {
                            final com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
                            if (jsonObject != null) {
                                com.alibaba.fastjson.JSONObject msg = jsonObject.getJSONObject("msg");
                                if (msg != null) {
                                    final String msgContent = msg.getString("content");
                                    showAlert(msgContent);
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    return;
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) {
                    final RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null) {

                        RoomEndTalkEntity roomEndTalkEntity = new RoomEndTalkEntity(CommonChatEntity.UIType.VIDEO, room_id, data);

                        // Only a forced mic-off aimed at the current user, with a non-blank
                        // message, reaches beOffMic with that message and title.
                        if (roomEndTalkEntity.getTo_id() == PreferenceManager.getInstance().getUserId()) {
                            final String msg = roomEndTalkEntity.getTo_user_msg();
                            final String title = roomEndTalkEntity.getTitle();

                            if (msg != null && !msg.trim().isEmpty()) {
                                RoomController.getInstance().getBaseRoomHelper().beOffMic(msg, title);
                            }
                        }

                    }
                    return;
                }

            }


            // Every other type, and the five above when not floating, goes to the room helper when
            // one exists.
            if (getMsgHelper() != null) {
                getMsgHelper().refreshMessage(type, room_id, data);
            }
        }
    }

    /**
     * Null when no base room helper is set, which makes every handler above skip its room update.
     */
    private MsgHelper getMsgHelper() {
        return RoomController.getInstance().getBaseRoomHelper() == null ? null :
                RoomController.getInstance().getBaseRoomHelper().getMsgHelper();
    }

    /**
     * Moves subscriptions from one list to another by difference: old [a, b] and new [b, c]
     * unsubscribe [a] and subscribe [c]. A null old list subscribes all of new, a null new list
     * drops all of old, and a list that is not an ArrayList fails the cast and is caught with no
     * change.
     */
    private void reSubscribe(List<String> oldTopic, List<String> newTopic) {

        try {
            if (oldTopic == null) {
                if (newTopic != null) {
                    getInstance().subscribe((ArrayList<String>) newTopic);
                }
            } else if (newTopic == null) {
                getInstance().unSubscribe((ArrayList<String>) oldTopic);
            } else {

                ArrayList<String> delTopic = new ArrayList<>();
                for (String s : oldTopic) {
                    if (!newTopic.contains(s)) {
                        delTopic.add(s);
                    }
                }

                // Topics in needTopicFilters are kept by unSubscribe even if they left the new
                // list; empty lists make both calls do nothing.
                getInstance().unSubscribe(delTopic);

                ArrayList<String> addTopic = new ArrayList<>();
                for (String s : newTopic) {
                    if (!oldTopic.contains(s)) {
                        addTopic.add(s);
                    }
                }

                getInstance().subscribe(addTopic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a full-screen focusable popup with the text over the top activity; with no top
     * activity it does nothing.
     */
    private void showAlert(String content) {
        try {
            final Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
            if (topActivityStance != null) {
                View root = LayoutInflater.from(topActivityStance).inflate(R.layout.room_alert_pop_layout, null);
                final PopupWindow roomAlertPop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                roomAlertPop.setFocusable(true);
                roomAlertPop.setBackgroundDrawable(new BitmapDrawable());
                TextView tv_content = (TextView) root.findViewById(R.id.tv_content);
                // Tapping the background or the OK view dismisses the popup, but only while it is
                // showing and the activity is not finishing.
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (roomAlertPop.isShowing()) {
                                if (!topActivityStance.isFinishing()) {
                                    roomAlertPop.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                root.findViewById(R.id.root).setOnClickListener(l);
                root.findViewById(R.id.tv_ok).setOnClickListener(l);
                tv_content.setText(content);
                // Showing a window on a finishing activity would fail, so the popup is shown only
                // while the activity is still active.
                if (!topActivityStance.isFinishing()) {
                    roomAlertPop.showAtLocation(topActivityStance.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
