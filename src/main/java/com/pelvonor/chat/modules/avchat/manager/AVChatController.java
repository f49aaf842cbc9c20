package com.pelvonor.chat.modules.avchat.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.other.LKMessageSend;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

/**
 * Runs one-to-one video and voice calls: starting a call through the server, the incoming call
 * and its answer, the per-minute keep-alive while talking, and every way a call ends (cancel,
 * refuse, hang up, or the other side doing so, told through MQTT). The call screen is
 * AVChatActivity; the call's parties are in AVChatHelper and its streams in AVChatManager.
 * <p>
 * The caller is the call's host: hostId is the caller, identifier the one called.
 */
public class AVChatController {

    public static final String TAG = AVChatController.class.getSimpleName();

    /** A call nobody answers is cancelled after this long. */
    private static final long CALL_TIMEOUT_MS = 60 * 1000;
    /** The server is told the call goes on once a minute. */
    private static final long CHAT_IN_PERIOD_MS = 60 * 1000;

    private static final String CHAT_TYPE_VIDEO = "video";
    private static final String CHAT_TYPE_VOICE = "voice";

    /** What a call needs from the device. */
    public static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK
    };

    public enum AVChatStatus {
        eAVChatIdle,
        /** Calling out, not answered yet. */
        eAVChatCalling,
        /** Ringing here, not answered yet. */
        eAVChatIncoming,
        /** Answered: both sides talk. */
        eAVChatEstablish
    }

    /**
     * Why a call is refused, as the server takes it.
     */
    public enum RefuseAction {
        DEFAULT("default"),
        NO_COIN("no_coin");

        private final String value;

        RefuseAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The server's answer to starting a call.
     */
    public interface ApiCallBack {
        void onResponse(JSONObject jsonObject);

        void onErrorResponse(VolleyError volleyError);
    }

    /**
     * What the open call screen is told besides the call's state: gifts sent during the call.
     */
    public interface AVChatCallBack {
        void onNewMessageByGift(JSONObject jsonObject);
    }

    private static AVChatController sInstance;

    public AVChatStatus mAvChatStatus = AVChatStatus.eAVChatIdle;

    private final AVChatHelper avChatHelper = new AVChatHelper();
    private AVChatManager avChatManager;
    private AVChatCallBack avChatCallBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean isSpeedDating;
    /** The other party, for the call record. */
    private String peerNickname = "";
    private String peerAvatar = "";
    private String coinChatId;
    private long establishTime;

    private AVChatController() {
    }

    public static synchronized AVChatController getInstance() {
        if (sInstance == null) {
            sInstance = new AVChatController();
        }
        return sInstance;
    }

    public AVChatHelper getAvChatHelper() {
        return avChatHelper;
    }

    public AVChatManager getAvChatManager() {
        if (avChatManager == null) {
            avChatManager = new AVChatManager();
        }
        return avChatManager;
    }

    public void setAVChatCallBack(AVChatCallBack avChatCallBack) {
        this.avChatCallBack = avChatCallBack;
    }

    /**
     * Whether the speed-dating screen is open: a call coming in then comes from a date and is
     * answered at once.
     */
    public void setSpeedDating(boolean speedDating) {
        isSpeedDating = speedDating;
    }

    // ------------------------------------------------------------------ calling out

    public void startVideoChat(Context context, String uid, String created_from, ApiCallBack callBack) {
        startChat(context, uid, created_from, CHAT_TYPE_VIDEO, callBack);
    }

    public void startAudioChat(Context context, String uid, String created_from, ApiCallBack callBack) {
        startChat(context, uid, created_from, CHAT_TYPE_VOICE, callBack);
    }

    /**
     * Asks the server to call uid; once it agrees the call screen opens as the caller's.
     */
    private void startChat(final Context context, final String uid, final String created_from, final String chatType, final ApiCallBack callBack) {
        if (mAvChatStatus != AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(context, "正在通话中");
            return;
        }
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(uid)) {
            return;
        }
        String params = "&uid=" + uid + "&type=" + chatType + "&created_from=" + (created_from == null ? "" : created_from);
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiCoinChatTo(params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        JSONObject user = response.optJSONObject("user");
                        peerNickname = user != null ? user.optString("nickname") : "";
                        peerAvatar = user != null ? user.optString("avatar") : "";
                        coinChatId = response.optString("coin_chat_id", null);
                        avChatHelper.init(chatType, String.valueOf(PreferenceManager.getInstance().getUserId()), uid, created_from);
                        newManager(response.optString("stream_id"));
                        mAvChatStatus = AVChatStatus.eAVChatCalling;
                        handler.postDelayed(callTimeout, CALL_TIMEOUT_MS);
                        openCallScreen(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
                if (callBack != null) {
                    callBack.onErrorResponse(error);
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private final Runnable callTimeout = new Runnable() {
        @Override
        public void run() {
            if (mAvChatStatus == AVChatStatus.eAVChatCalling) {
                ToastUtils.getInstance().showToast(MyApplication.applicationContext, "对方无应答");
                chatCancel(avChatHelper.getChatType(), avChatHelper.getIdentifier());
            }
        }
    };

    // ------------------------------------------------------------------ calls coming in

    /**
     * A call for this user. It rings unless another call, a live or mic or a date is running, in
     * which case it is refused at once.
     */
    public void onNewMessageByChatTo(JSONObject json) {
        JSONObject data = dataOf(json);
        String uid = data.optString("uid");
        String chatType = data.optString("chat_type", CHAT_TYPE_VIDEO);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        boolean fromDating = isSpeedDating;
        if (mAvChatStatus != AVChatStatus.eAVChatIdle || !RoomController.getInstance().enableAVChat()
                || (!fromDating && MyApplication.SpeedDatingState != 0)) {
            Log.w(TAG, "onNewMessageByChatTo: busy, refusing " + uid);
            request(ApiUtils.getApiCoinChatRefuse("&uid=" + uid + "&type=" + chatType + "&action=" + RefuseAction.DEFAULT.getValue()));
            return;
        }
        peerNickname = data.optString("nickname");
        peerAvatar = data.optString("avatar");
        coinChatId = data.optString("coin_chat_id", null);
        // How the screen logs in: at once, after leaving the room it is in, or answering a date
        // by itself.
        String createdFrom = fromDating ? "dating" : (RoomController.getInstance().isInRoom() ? "room" : "");
        avChatHelper.init(chatType, uid, String.valueOf(PreferenceManager.getInstance().getUserId()), createdFrom);
        newManager(data.optString("stream_id"));
        mAvChatStatus = AVChatStatus.eAVChatIncoming;
        openCallScreen(MyApplication.applicationContext);
    }

    /**
     * Answers the ringing call from hostId.
     */
    public void acceptCall(String chatType, String hostId) {
        if (mAvChatStatus != AVChatStatus.eAVChatIncoming) {
            return;
        }
        final Context context = contextOf();
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiCoinChatStart("&uid=" + hostId + "&type=" + chatType), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mAvChatStatus != AVChatStatus.eAVChatIncoming) {
                    return;
                }
                try {
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("coin_chat_id")) {
                            coinChatId = response.optString("coin_chat_id");
                        }
                        establish();
                    } else {
                        finishChat();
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The one called has answered (caller's side).
     */
    public void onNewMessageByChatStart(JSONObject json) {
        if (mAvChatStatus == AVChatStatus.eAVChatCalling && isAboutThisCall(json)) {
            JSONObject data = dataOf(json);
            if (data.has("coin_chat_id")) {
                coinChatId = data.optString("coin_chat_id");
            }
            establish();
        }
    }

    private void establish() {
        handler.removeCallbacks(callTimeout);
        mAvChatStatus = AVChatStatus.eAVChatEstablish;
        establishTime = System.currentTimeMillis();
        AVChatSoundPlayer.instance().stop();
        if (!avChatHelper.isHost()) {
            // The caller published at login; the one called does once the call is on.
            getAvChatManager().startPublish();
        }
        Activity activity = avChatHelper.getActivity();
        if (activity instanceof AVChatActivity) {
            ((AVChatActivity) activity).onCallEstablish();
        }
        startTimer();
    }

    // ------------------------------------------------------------------ ending

    /** The caller gives up before an answer. */
    public void chatCancel(String chatType, String uid) {
        report("已取消", "cancel");
        request(ApiUtils.getApiCoinChatCancel("&uid=" + uid + "&type=" + chatType));
        finishChat();
    }

    /** The one called declines. */
    public void chatRefuse(String chatType, String uid, String action) {
        report("已拒绝", "refuse");
        request(ApiUtils.getApiCoinChatRefuse("&uid=" + uid + "&type=" + chatType + "&action=" + action));
        finishChat();
    }

    /** The caller hangs up a call in progress. */
    public void chatEnd(String chatType, String uid, ApiCallBack callBack) {
        endChat(chatType, uid, callBack);
    }

    /** The one called hangs up a call in progress. */
    public void chatEndAnswer(String chatType, String uid, ApiCallBack callBack) {
        endChat(chatType, uid, callBack);
    }

    private void endChat(String chatType, String uid, final ApiCallBack callBack) {
        report("通话时长 " + OtherUtils.getTimeStr(talkSeconds()), "end");
        String params = "&uid=" + uid + "&type=" + chatType + (coinChatId != null ? "&coin_chat_id=" + coinChatId : "");
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiCoinChatEnd(params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callBack != null) {
                    callBack.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callBack != null) {
                    callBack.onErrorResponse(error);
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
        finishChat();
    }

    public void onNewMessageByChatCancel(JSONObject json) {
        endedByPeer(json, "对方已取消");
    }

    public void onNewMessageByChatRefuse(JSONObject json) {
        endedByPeer(json, "对方已拒绝");
    }

    public void onNewMessageByChatEnd(JSONObject json) {
        endedByPeer(json, "通话已结束");
    }

    private void endedByPeer(JSONObject json, String tip) {
        if (mAvChatStatus != AVChatStatus.eAVChatIdle && isAboutThisCall(json)) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, tip);
            finishChat();
        }
    }

    /**
     * A gift sent during the call goes to the call screen.
     */
    public void onNewMessageByGift(JSONObject json) {
        if (avChatCallBack != null && mAvChatStatus == AVChatStatus.eAVChatEstablish) {
            avChatCallBack.onNewMessageByGift(json);
        }
    }

    /**
     * Leaves the call: streams, the SDK room, the tones, the timers and the screen.
     */
    private void finishChat() {
        mAvChatStatus = AVChatStatus.eAVChatIdle;
        handler.removeCallbacks(callTimeout);
        stopTimer();
        AVChatSoundPlayer.instance().stop();
        if (avChatManager != null) {
            avChatManager.stopAllStream();
            avChatManager.logoutRoom();
            avChatManager.release();
        }
        Activity activity = avChatHelper.getActivity();
        avChatHelper.setActivity(null);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        avChatCallBack = null;
        coinChatId = null;
        establishTime = 0;
    }

    // ------------------------------------------------------------------ keep-alive

    private final Runnable chatInTick = new Runnable() {
        @Override
        public void run() {
            if (mAvChatStatus != AVChatStatus.eAVChatEstablish) {
                return;
            }
            String peer = avChatHelper.isHost() ? avChatHelper.getIdentifier() : avChatHelper.getHostId();
            final String chatType = avChatHelper.getChatType();
            String params = "&uid=" + peer + "&type=" + chatType + (coinChatId != null ? "&coin_chat_id=" + coinChatId : "");
            JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiCoinChatIn(params), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (MySingleton.showErrorCode(contextOf(), response)) {
                            // The server will not go on (no coins left, call gone): hang up.
                            String peer = avChatHelper.isHost() ? avChatHelper.getIdentifier() : avChatHelper.getHostId();
                            endChat(chatType, peer, null);
                            return;
                        }
                        Activity activity = avChatHelper.getActivity();
                        if (response.has("coins") && activity instanceof AVChatActivity) {
                            ((AVChatActivity) activity).setCoin(response.getLong("coins"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.w(TAG, "chat-in: " + error);
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(request);
            handler.postDelayed(this, CHAT_IN_PERIOD_MS);
        }
    };

    private void startTimer() {
        handler.removeCallbacks(chatInTick);
        handler.postDelayed(chatInTick, CHAT_IN_PERIOD_MS);
    }

    public void stopTimer() {
        handler.removeCallbacks(chatInTick);
    }

    // ------------------------------------------------------------------ helpers

    private void newManager(String streamId) {
        if (avChatManager != null) {
            avChatManager.release();
        }
        avChatManager = new AVChatManager();
        if (TextUtils.isEmpty(streamId)) {
            // One stream per user and call.
            streamId = "s-" + PreferenceManager.getInstance().getUserId() + "-" + System.currentTimeMillis();
        }
        avChatManager.setStreamId(streamId);
    }

    private void openCallScreen(Context context) {
        Context from = context instanceof Activity ? context : MyApplication.getInstance().getTopActivityStance();
        if (from == null) {
            from = MyApplication.applicationContext;
        }
        Intent intent = new Intent(from, AVChatActivity.class);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    private Context contextOf() {
        Activity activity = avChatHelper.getActivity();
        return activity != null ? activity : MyApplication.applicationContext;
    }

    private static JSONObject dataOf(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : json;
    }

    /**
     * A message names the other party of this call in its uid, when it names one.
     */
    private boolean isAboutThisCall(JSONObject json) {
        String uid = dataOf(json).optString("uid");
        if (TextUtils.isEmpty(uid)) {
            return true;
        }
        String peer = avChatHelper.isHost() ? avChatHelper.getIdentifier() : avChatHelper.getHostId();
        return uid.equals(peer);
    }

    private long talkSeconds() {
        return establishTime == 0 ? 0 : (System.currentTimeMillis() - establishTime) / 1000;
    }

    /**
     * Leaves a record of how the call went in the chat with the other party.
     */
    private void report(String content, String status) {
        String peer = avChatHelper.isHost() ? avChatHelper.getIdentifier() : avChatHelper.getHostId();
        int uid;
        try {
            uid = Integer.parseInt(peer);
        } catch (NumberFormatException e) {
            return;
        }
        LKMessageSend.getInstance().sendCustomaAvMessage(content, avChatHelper.isVideo() ? 1 : 0, uid,
                peerNickname, peerAvatar, avChatHelper.isHost(), status, coinChatId);
    }

    /** Tells the server, with no answer awaited. */
    private void request(String url) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.w(TAG, "onResponse: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "onErrorResponse: " + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
