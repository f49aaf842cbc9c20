/*
 * Runs the host side of a speed-dating live session on a ZegoLiveRoom instance. initData fetches a
 * push URL, takes its last path segment as the stream id, then registers room and publisher
 * callbacks and logs into a room whose id is derived from the user id. A successful login checks
 * camera and microphone permission and starts a muted front-camera preview, then notifies
 * PublishCallBack. Actual publishing begins only when startPublishing is called, and publish-state
 * callbacks update mIsPublishing. logoutRoom stops preview and publishing, detaches the callbacks
 * and leaves the room; subscribe and unSubscribe join or leave MQTT topics for the chat group.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Surface;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment3;
import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约会主播端
 */
public class SpeedDatingPushHelper {

    public static final String TAG = SpeedDatingPushHelper.class.getSimpleName();

    private String roomId;
    private String room_chat_server;
    /**
     * MQTT topics set from outside; subscribe and unSubscribe do nothing while this is null or
     * empty.
     */
    private ArrayList<String> dating_server_topic;
    private boolean wtEnabled = MyApplication.wtEnabled;

    private final Activity activity;
    private PublishCallBack publishCallBack;
    private ViewLive viewLive;

    /**
     * Never reassigned in this class, so initView always takes the portrait branch.
     */
    private int mAppOrientation = 0;

    private ZegoLiveRoom mZegoLiveRoom;
    /**
     * Set to the last URL segment by setData, then replaced by the id passed to startPublishing.
     */
    private String mPublishStreamID;
    private int mPublishFlag;
    /**
     * True after a publish-state callback with code 0, false after any other code.
     */
    private boolean mIsPublishing;

    public String getRoomId() {
        return roomId;
    }

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    public void setPublishCallBack(PublishCallBack publishCallBack) {
        this.publishCallBack = publishCallBack;
    }

    public SpeedDatingPushHelper(Activity activity) {
        this.activity = activity;
        initVariables();
    }

    /**
     * Must be called with a non-null view before login succeeds, because publishStream and
     * startPreview use viewLive without a null check.
     */
    public void initView(ViewLive viewLive) {
        this.viewLive = viewLive;
        if (viewLive != null) {
            viewLive.setZegoLiveRoom(mZegoLiveRoom);
            if (mAppOrientation == Surface.ROTATION_90 ||
                    mAppOrientation == Surface.ROTATION_270) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Binds the preview target now so a preview started later renders into this view's
            // texture.
            mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
        }
    }

    private void initVariables() {
        mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
        // Room id is the user id combined with 1000000000, the int value of (int) Math.pow(10, 9).
        roomId = String.valueOf(PreferenceManager.getInstance().getUserId() + (int) Math.pow(10, 9));
    }

    public void initData() {
        String params = "dating_push_url";
        String url = ApiUtils.getApiUserInfo(params);
        // The response runs setData only if MySingleton.showErrorCode returns false and the
        // dating_push_url key is present; otherwise nothing further happens and the room is never
        // joined.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        if (response.has("dating_push_url")) {
                            String dating_push_url = response.getString("dating_push_url");
                            setData(dating_push_url);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON parse failure is only printed; login is not attempted.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // 5000 ms timeout, up to 3 retries, using Volley's default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void setData(String dating_push_url) {
        String temp_push_url = dating_push_url;
        String[] split_push = temp_push_url.split("/");
        if (split_push.length > 0) {
            temp_push_url = split_push[split_push.length - 1];
        }
        mPublishStreamID = temp_push_url;
        // Continues straight into callback setup and room login, so the stream id is set before
        // any login result arrives.
        doBusiness();
    }

    /**
     * 入口函数
     */
    public void doBusiness() {
        // Callbacks are registered before loginRoom so the login's stream and publish events reach
        // the handlers below.
        setZegoRoomCallback();
        setZegoLivePublisherCallback();
        loginRoom();
    }

    /**
     * 登录多人直播间
     */
    private void loginRoom() {
        // 以主播角色登录房间
        int role = 1;
        Log.w(TAG, "loginRoom: " + roomId);
        boolean loginRoom = mZegoLiveRoom.loginRoom(roomId, role, new IZegoLoginCompletionCallback() {
            /**
             * 登录房间回调
             * @param errorCode     error为0时登录成功，非0表示不成功
             * @param listStream   房间内已推流的流列表
             */
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] listStream) {
                Log.w(SpeedDatingPushHelper.TAG, "onLoginCompletion: errorCode: " + errorCode);
                if (errorCode == 0) {
                    handleAnchorLoginRoomSuccess(listStream);
                } else {
                    handleAnchorLoginRoomFail(errorCode);
                }
            }
        });
        // When the login call is rejected synchronously and Zego user info was never initialised,
        // it starts that initialisation. The login is not retried here, so doBusiness must be
        // called again.
        if (!loginRoom && !UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
            UserHelper.getInstance().initZegoUserInfo();
        }
        Log.w(TAG, "loginRoom: " + loginRoom);
    }

    private void setZegoLivePublisherCallback() {
        mZegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> info) {
                if (stateCode == 0) {
                    handlePublishSucc(streamID, info);
                } else {
                    handlePublishStop(stateCode, streamID);
                }
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoStreamQuality quality) {

            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String mixStream, HashMap<String, Object> info) {

            }
        });
    }

    private void setZegoRoomCallback() {
        mZegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID) {

            }

            /**
             * 断连通知
             */
            @Override
            public void onDisconnect(int errorCode, String roomID) {
                handleDisconnect(errorCode, roomID);
            }

            @Override
            public void onReconnect(int errorCode, String roomID) {

            }

            @Override
            public void onTempBroken(int errorCode, String roomID) {

            }

            /**
             * 流通知
             */
            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomID) {
                if (listStream == null || listStream.length <= 0) {
                    return;
                }
                switch (type) {
                    // 新增流
                    case 2001:
                        handleStreamAdded(listStream, roomID);
                        break;
                    // 删除流
                    case 2002:
                        handleStreamDeleted(listStream, roomID);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] listStream, String roomID) {

            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {

            }
        });
    }

    /**
     * 主播登陆房间成功
     */
    private void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] listStream) {
        // Sets the app-wide speed-dating state to 2 before starting the preview.
        MyApplication.SpeedDatingState = 2;
        startPublish();
        // Reads listStream.length, so a null list here would throw.
        Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + listStream.length);
    }

    /**
     * 主播登陆房间失败
     */
    private void handleAnchorLoginRoomFail(int error) {
        Log.w(TAG, ": onLoginRoom fail(" + roomId + "), errorCode:" + error);
    }


    /**
     * 开始推流
     */
    private void startPublish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both CAMERA and RECORD_AUDIO must be granted before the preview starts. Otherwise
            // they are requested with request code 0x65, and the preview waits for another
            // startPublish path because no result handler exists in this class.
            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                publishStream();
            } else if (activity != null) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0x65);
            }
        } else {
            publishStream();
        }
    }

    private void publishStream() {
        // Preview setup; no stream is pushed until startPublishing is called.
        viewLive.setPublishView(true);

        // This flag is later passed unchanged to ZegoLiveRoom.startPublishing.
        mPublishFlag = 4;

        // 流量控制：自适应帧率与分辨率
        int properties = 3;
        mZegoLiveRoom.enableTrafficControl(properties, true);

        // 打开前置摄像头
        mZegoLiveRoom.setFrontCam(true);
        mZegoLiveRoom.enableCamera(true);

        // 先关闭麦克风
        mZegoLiveRoom.enableMic(false);

        // 设置预览view
        mZegoLiveRoom.setPreviewViewMode(1);
        mZegoLiveRoom.setPreviewView(viewLive.getTextureView());

        // 开启预览
        mZegoLiveRoom.startPreview();

        // Fires once the preview has started, which is before the publish-state callback, not
        // after a stream is live.
        if (publishCallBack != null) {
            publishCallBack.onPublishSucc();
        }
    }

    public void startPublishing(String streamId, boolean onMic) {
        // Logs the stream id held before this call, then overwrites it with streamId.
        Log.w(TAG, ": start publishing(" + mPublishStreamID + ") mPublishFlag: " + mPublishFlag);
        mPublishStreamID = streamId;
        // An empty or null streamId skips publishing, including the mic, AEC and beauty settings.
        if (!TextUtils.isEmpty(mPublishStreamID)) {
            mZegoLiveRoom.enableMic(onMic);
            mZegoLiveRoom.enableAEC(true);
            // Beauty levels are applied just before the push so the published video uses them.
            BeautyDialogFragment3.applyLevels(MyApplication.applicationContext);
            mZegoLiveRoom.startPublishing(mPublishStreamID, "mPublishTitle", mPublishFlag);
        }
    }

    public void stopPublishing() {
        mZegoLiveRoom.stopPublishing();
    }

    private void handlePublishSucc(String streamID, HashMap<String, Object> info) {
        Log.w(TAG, "handlePublishSucc: streamID: " + streamID);
        List<String> listUrls = getShareUrlList(info);
        // getShareUrlList adds at most one HLS URL and then at most one RTMP URL, so a size of 2
        // means both exist: index 0 is HLS and index 1 is RTMP. The extra info is then sent as
        // JSON, e.g. {"first":"true","Hls":"...","rtmp":"..."}.
        if (viewLive != null && listUrls.size() >= 2) {
            Map<String, String> mapUrls = new HashMap<>();
            mapUrls.put("first", String.valueOf(true));
            mapUrls.put("Hls", listUrls.get(0));
            mapUrls.put("rtmp", listUrls.get(1));
            String json = JSON.toJSONString(mapUrls);
            mZegoLiveRoom.updateStreamExtraInfo(json);
        }
        // Marked as publishing even when the extra info was not sent.
        mIsPublishing = true;
    }

    /**
     * Every non-zero state code counts as stopped; the stream is not restarted here.
     */
    private void handlePublishStop(int error, String streamID) {
        mIsPublishing = false;
        Log.w(TAG, ": onPublishStop(" + streamID + ") --stateCode:" + error);
    }

    private List<String> getShareUrlList(HashMap<String, Object> info) {
        List<String> listUrls = new ArrayList<>();
        if (info != null) {
            // Casts assume these keys hold String arrays; any other type throws
            // ClassCastException. A missing info map or key yields a shorter list.
            String[] hlsList = (String[]) info.get("hlsList");
            if (hlsList != null && hlsList.length > 0) {
                listUrls.add(hlsList[0]);
            }
            String[] rtmpList = (String[]) info.get("rtmpList");
            if (rtmpList != null && rtmpList.length > 0) {
                listUrls.add(rtmpList[0]);
            }
        }
        return listUrls;
    }

    /**
     * Only logs; there is no reconnect or rejoin logic here.
     */
    private void handleDisconnect(int error, String roomID) {
        Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + error);
    }

    private void handleStreamAdded(ZegoStreamInfo[] listStream, String roomID) {
        // Repeats the caller's empty check so the method is safe to call directly with a null or
        // empty array.
        if (listStream == null || listStream.length <= 0) {
            return;
        }
        for (ZegoStreamInfo aListStream : listStream) {
            Log.w(TAG, aListStream.userName + ": added stream(" + aListStream.streamID + ")");
        }
    }

    private void handleStreamDeleted(ZegoStreamInfo[] listStream, String roomID) {
        if (listStream == null || listStream.length <= 0) {
            return;
        }
        for (ZegoStreamInfo aListStream : listStream) {
            Log.w(TAG, aListStream.userName + ": deleted stream(" + aListStream.streamID + ")");
        }
    }

    /**
     * 加入聊天组
     */
    public void subscribe() {
        if (!(getDating_server_topic() == null || getDating_server_topic().isEmpty())) {
            // Subscribes to every topic in dating_server_topic at once.
            MqttReceiver.getInstance().subscribe(getDating_server_topic());
        }
    }

    /**
     * 离开聊天组
     */
    public void unSubscribe() {
        if (!(getDating_server_topic() == null || getDating_server_topic().isEmpty())) {
            // The null/empty check mirrors subscribe, but no topics are passed, so MqttReceiver
            // decides what gets unsubscribed.
            MqttReceiver.getInstance().unSubscribe();
        }
    }

    /**
     * 登出多人连麦直播间
     */
    public void logoutRoom() {
        // Preview and publishing stop before the view is cleared and the callbacks are removed, so
        // the final stop events cannot reach handlers that point at a released view.
        mZegoLiveRoom.stopPreview();
        mZegoLiveRoom.stopPublishing();

        mZegoLiveRoom.setPreviewView(null);
        mZegoLiveRoom.enableLoopback(false);

        // Detaches every listener from the shared ZegoLiveRoom, so events after logout are no
        // longer sent to this helper; doBusiness must register them again.
        mZegoLiveRoom.setZegoLivePublisherCallback(null);
        mZegoLiveRoom.setZegoLivePlayerCallback(null);
        mZegoLiveRoom.setZegoRoomCallback(null);

        mZegoLiveRoom.logoutRoom();
        Log.w(TAG, "logoutRoom");
    }


    /**
     * Rebinds the texture first, because logoutRoom or another user of the shared engine may have
     * replaced the preview view.
     */
    public void startPreview() {
        mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
        mZegoLiveRoom.startPreview();
    }

    public void stopPreview() {
        mZegoLiveRoom.stopPreview();
    }

    /**
     * Rebinds the preview to the current texture when the host activity resumes; it does nothing
     * if initView was never given a view.
     */
    public void onResume() {
        if (viewLive != null) {
            mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
        }
    }

    /**
     * Called by publishStream once the local preview is running.
     */
    public interface PublishCallBack {
        void onPublishSucc();
    }
}
