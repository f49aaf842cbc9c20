/*
 * Coordinates how the app enters, switches and leaves live and voice rooms, through one lazily
 * created controller that holds the current RoomManager and BaseRoomHelper plus flags for closed,
 * floating, existing engine room and entered state. The public entry methods (startLiveRoom, the
 * startVoiceRoom overloads, reStartActivity) read those flags and the current room id, then ask
 * for confirmation or a password where needed. They tear the previous room down with
 * logoutBeforeRoom and launch BaseRoomActivity through the public startActivity, which initializes
 * the manager before the private startActivity starts the page. When a room page is already open,
 * restartRoomIn first fetches room state from the server through roomIn and only tears down and
 * reinitializes once that succeeds. Voice-room passwords go through showPassword and
 * apiRoomVoiceCheckPwd, which caches the accepted password, and the query helpers at the end
 * derive their answers from the same shared fields.
 */
package com.pelvonor.chat.modules.room.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.room.CheckPwdCallBack;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.social.weight.EnterPasswordDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.zego.livedemo5.floating.FloatingLayer;

import org.json.JSONObject;

/**
 * 房间管理器
 */
public class RoomController {
    /**
     * Log tag used by the room-entry request logging in roomIn.
     */
    public static final String TAG = RoomController.class.getSimpleName();
    /**
     * Created on the first call to the public startActivity and reused for every later room;
     * initData overwrites its room id, type and role each time. Methods that check it treat null
     * as no room ever entered.
     */
    private RoomManager roomManager;
    /**
     * Created alongside roomManager on first entry and then reused; restartRoomIn resets its seat
     * and video flags instead of replacing it.
     */
    private BaseRoomHelper baseRoomHelper;

    private String room_cover;//房间封面
    /**
     * Copied from the current user's profile by startLiveRoom and startVoiceRoom, like room_cover.
     */
    private String room_enter_cover;
    private String myRoomCover;//我的房间封面

    /**
     * Starts true, so on a fresh controller the start methods skip every switch check and go
     * straight to launching.
     */
    private boolean isClose = true; // 是否已关闭
    /**
     * Starts false; together with isAnchor it blocks an anchor whose own room still exists from
     * entering other rooms.
     */
    private boolean isExistZegoRoom = false; // 是否已有房间 还存在房间

    private boolean needFloat = false; // 是否需要悬浮
    private boolean isRoomIn = false; // 是否已进入房间
    /**
     * Written by apiRoomVoiceCheckPwd only after the server accepts the password.
     */
    private String roomInPassword;//缓存的房间密码
    /**
     * Shared by checkPushPermissions and checkPushVoicePermissions; checkAudioPermissions builds
     * its own one-entry array with just RECORD_AUDIO.
     */
    private static final String[] permissionManifest = { // 直播需要的权限
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Each check passes its own number to permissionCheck (1 here, 2 for push, 5 for push voice)
     * and returns that call's result unchanged.
     */
    public static boolean checkAudioPermissions(BaseActivity context) {
            String[] permissionManifest = {
                    Manifest.permission.RECORD_AUDIO
            };
        return context.permissionCheck(permissionManifest, 1);
    }

    public static boolean checkPushPermissions(BaseActivity context) {
        return context.permissionCheck(permissionManifest, 2);
    }

    public static boolean checkPushVoicePermissions(BaseActivity context) {
        return context.permissionCheck(permissionManifest, 5);
    }

    /**
     * Holder idiom: the JVM initializes RoomProviderHolder on first access, so the single instance
     * is created lazily and thread-safely without explicit locking.
     */
    public static RoomController getInstance() {
        return RoomController.RoomProviderHolder.sInstance;
    }

    private static class RoomProviderHolder {
        private static final RoomController sInstance = new RoomController();
    }

    /**
     * Private so getInstance is the only way to obtain a controller, and every caller shares its
     * room state.
     */
    private RoomController() {
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getMyRoomCover() {
        return myRoomCover;
    }

    public void setMyRoomCover(String myRoomCover) {
        this.myRoomCover = myRoomCover;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    public boolean isExistZegoRoom() {
        return isExistZegoRoom;
    }

    public void setExistZegoRoom(boolean existZegoRoom) {
        isExistZegoRoom = existZegoRoom;
    }

    public boolean isNeedFloat() {
        return needFloat;
    }

    /**
     * The private startActivity calls this with false before each launch of the room page, which
     * also closes the floating layer.
     */
    public void setNeedFloat(boolean needFloat) {
        this.needFloat = needFloat;
        // The floating window is shown exactly while the room floats.
        if (needFloat) {
            FloatingLayer.getInstance(MyApplication.applicationContext).show();
        } else {
            FloatingLayer.getInstance(MyApplication.applicationContext).close();
        }
    }

    public boolean isRoomIn() {
        return isRoomIn;
    }

    public void setRoomIn(boolean roomIn) {
        isRoomIn = roomIn;
    }

    public String getRoomInPassword() {
        return roomInPassword;
    }

    public void setRoomInPassword(String roomInPassword) {
        this.roomInPassword = roomInPassword;
    }

    /********************************  直播相关开始  *******************************************/
    //自己开启直播
    public void startLiveRoom(Context context) {
        // Both room_cover and myRoomCover take the user's room cover, and the enter cover is
        // refreshed too, before any branch is chosen.
        getInstance().setRoom_cover(UserHelper.getInstance().getUser().getRoom_cover());
        getInstance().setRoom_enter_cover(UserHelper.getInstance().getUser().getRoom_enter_cover());
        getInstance().setMyRoomCover(UserHelper.getInstance().getUser().getRoom_cover());
        // With no engine room or a closed room, the user opens their own live room as anchor; the
        // room id is the user id as a string, e.g. user 42 opens room "42".
        if (!isExistZegoRoom() || isClose()) {
            startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);
            return;
        }
        // 已有房间 （悬浮或正常）
        if (isAnchor()) {
            // 以主播进入情况 打开房间
            startActivityFromFloat(context);
        } else {
            // 以观众进入当前直播/语聊房间
            if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                    public void onNoDoubleClick(View v) {
                            logoutBeforeRoom();
                        startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);
                    }
                }).show(context);
            } else {
                // 先销毁之前房间
                logoutBeforeRoom();
                startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live", "anchor", null);
            }
        }
    }

    // 进入房间前，关闭预览和推拉流，退出房间且逻辑关闭
    public void logoutBeforeRoom() {
        // Order matters: streams stop before the room logout, then the helper unsubscribes video
        // and leaves. Each part is null-checked, so this can run before any room was ever entered.
        if (roomManager != null) {
            roomManager.stopAllStream();
            roomManager.logoutRoom();
        }
        if (baseRoomHelper != null) {
            baseRoomHelper.unsubscribe();//关闭video
            baseRoomHelper.roomOut();
        }
        if (roomManager != null) {
            // Resetting to STATE_UNKNOWN makes ROOM_TALK checks and isLiving stop seeing the old
            // room, and lets enableAVChat return true for a non-anchor.
            roomManager.setRoomStateType(RoomStateType.STATE_UNKNOWN);
        }
    }
    /********************************  直播相关结束  *******************************************/

    /********************************  语聊相关开始  *******************************************/
    // 自己开启语聊
    public void startVoiceRoom(Context context) {
        getInstance().setRoom_cover(UserHelper.getInstance().getUser().getRoom_cover());
        getInstance().setRoom_enter_cover(UserHelper.getInstance().getUser().getRoom_enter_cover());
        getInstance().setMyRoomCover(UserHelper.getInstance().getUser().getRoom_cover());
        // 未存在房间
        if (isClose()) {
            startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
            return;
        }
        // 正在直播中且没有悬浮,直接开房间
        if (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
            reStartActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
            return;
        }

        // 已创建过房间，但未正常进入房间
        if (isExistZegoRoom()) {
            // 先判断是否为当前房间
            if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomManager.getRoomId())) {
                startActivity(context, "1");
            } else {
                if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                    // 是否离开
                    PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                        public void onNoDoubleClick(View v) {
                                logoutBeforeRoom();
                            startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
                        }
                    }).show(context);
                } else {
                    // 先销毁之前房间
                    logoutBeforeRoom();
                    startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
                }

            }
        } else {
            // 未创建过房间
            startActivity(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice", "anchor", null);
        }
    }

    //去看某些人语聊
    public void startVoiceRoom(Context context, String roomId) {
        // Delegates with hasPasswrod false, so no password dialog is shown.
        startVoiceRoom(context, roomId, false);
    }

    //去看某些人语聊，增加房间是否需要密码参数
    public void startVoiceRoom(Context context, String roomId, boolean hasPasswrod) {
        // Entering one's own room id is redirected to the anchor path of startVoiceRoom(Context).
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equalsIgnoreCase(roomId)) {
            startVoiceRoom(context);
            return;
        }
        // 已存在自己的房间，不能进其它房间
        if (isAnchor() && isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(context, "当前正在直播/语聊中");
            return;
        }

        // 当前房间关闭状态
        if (isClose()) {
            // 判断是否需要密码
            if (hasPasswrod) {
                showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                    @Override
                    public void onPwdOK() {
                        startActivity(context, roomId, "voice", "audience", null);
                    }
                });
            } else {
                startActivity(context, roomId, "voice", "audience", null);
            }
            return;
        }

        // 正在直播中且没有悬浮,直接开房间
        if (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())) {
            reStartActivity(context, roomId, "voice", "audience", null);
            return;
        }

        // 已创建过房间
        if (isExistZegoRoom()) {
            // 判断是否当前房间
            if (!roomId.equalsIgnoreCase(roomManager.getRoomId())) {
                if (isAnchor() && isVoice()) {  //房主正在语聊
                    PopConfirmView.getInstance().setTitle("当前正在语聊中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                        public void onNoDoubleClick(View v) {
                            if (hasPasswrod) {
                                    showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                    @Override
                                    public void onPwdOK() {
                                            logoutBeforeRoom();
                                            startActivity(context, roomId, "voice", "audience", null);
                                    }
                                });
                            } else {
                                    logoutBeforeRoom();
                                    startActivity(context, roomId, "voice", "audience", null);
                            }
                        }
                    }).show(context);
                } else {
                    // 是否连麦中
                    if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                        // 是否离开
                        PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                            public void onNoDoubleClick(View v) {
                                if (hasPasswrod) {
                                    showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                        @Override
                                        public void onPwdOK() {
                                            logoutBeforeRoom();
                                            startActivity(context, roomId, "voice", "audience", null);
                                        }
                                    });
                                } else {
                                    logoutBeforeRoom();
                                    startActivity(context, roomId, "voice", "audience", null);
                                }
                            }
                        }).show(context);
                    } else {
                        // 先销毁之前房间
                        if (hasPasswrod) {
                            showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                                @Override
                                public void onPwdOK() {
                                    logoutBeforeRoom();
                                    startActivity(context, roomId, "voice", "audience", null);
                                }
                            });
                        } else {
                            logoutBeforeRoom();
                            startActivity(context, roomId, "voice", "audience", null);
                        }
                    }
                }
            } else {
                // Same room as the current one: reopen it with start type "1" and keep its state.
                startActivity(context, "1");
            }
        } else {
            // 未创建过房间
            if (hasPasswrod) {
                showPassword(roomId, "需要密码", new CheckPwdCallBack() {
                    @Override
                    public void onPwdOK() {
                        startActivity(context, roomId, "voice", "audience", null);
                    }
                });
            } else {
                startActivity(context, roomId, "voice", "audience", null);
            }
        }
    }

    //从悬浮进入房间
    public void startActivityFromFloat(Context context) {
        // Reopens only when the manager has a non-empty room id; otherwise the call does nothing.
        RoomManager manager = RoomController.getInstance().getRoomManager();
        //有数据可以进房间
        if (manager != null && manager.getRoomId() != null && !manager.getRoomId().isEmpty()) {
            startActivity(context, "1");
        }
    }

    /**
     * 外部进房间
     * @param context
     * @param roomId    进入房间的id
     * @param roomType  房间类型 live  voice
     * @param roomRole
     * @param extraInfo
     */
    public void startActivity(Context context, String roomId, String roomType, String roomRole, String extraInfo) {
        // roomId, roomType and roomRole are stored through initData before launch; the private
        // overload is then called with a null start type, so no extra is added.
        if (roomManager == null) {
            roomManager = new RoomManager();
        }
        roomManager.initData(roomId, roomType, roomRole);
        if (baseRoomHelper == null) {
            baseRoomHelper = new BaseRoomHelper();
        }
        startActivity(context, null);
    }

    // 内部进房间
    private void startActivity(Context context, String start_type) {
        // Without a manager or helper there is no room state for the page, so nothing is launched.
        if (getRoomManager() == null || getBaseRoomHelper() == null) {
            return;
        }
        getInstance().setNeedFloat(false);
        Intent intent = new Intent(context, BaseRoomActivity.class);
        // Start type "1" is passed when reopening the current room and "2" after restartRoomIn has
        // already loaded room state; null or empty adds no extra.
        if (start_type != null && !start_type.isEmpty()) {
            intent.putExtra("start_type", start_type);
        }
        context.startActivity(intent);
    }

    /**
     * 已打开房间页面时，切换到其它房间
     */
    public void reStartActivity(Context context, String roomId, String roomType, String roomRole, String start_type) {
        // 不能在房主的直播中进行进出其它房间
        if (isAnchor() && isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(context, "当前正在直播/语聊中");
            return;
        }
        // 判断是否当前房间
        if (roomId.equalsIgnoreCase(roomManager.getRoomId())) {
            startActivity(context, "1");
        } else {
            if (isAnchor() && isVoice()) {  //房主正在语聊
                PopConfirmView.getInstance().setTitle("当前正在语聊中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                    public void onNoDoubleClick(View v) {
                        restartRoomIn(context, roomId, roomType, roomRole, null);
                    }
                }).show(context);
            } else {
                // 是否连麦中
                if (RoomStateType.ROOM_TALK == roomManager.getRoomStateType()) {
                    // 是否离开
                    PopConfirmView.getInstance().setTitle("当前正在连麦中").setText("确定需要离开？").setYesClickListener(new NoDoubleClickListener(1000) {
                        public void onNoDoubleClick(View v) {
                            restartRoomIn(context, roomId, roomType, roomRole, null);
                        }
                    }).show(context);
                } else {
                    // 先销毁之前房间
                    restartRoomIn(context, roomId, roomType, roomRole, null);
                }
            }
        }
    }

    /**
     * roomId is parsed with Long.valueOf, so a non-numeric id throws before any request is sent.
     * roomType is passed to roomIn as null, so no room_type parameter is added. The old room is
     * torn down only inside onSuccess, after the server has confirmed entry, so a failed entry
     * leaves it running.
     */
    private void restartRoomIn(Context context, String roomId, String roomType, String roomRole, String password) {
        roomIn(context, Long.valueOf(roomId), password, null, new BaseRoomHelper.RoomInCallback() {
            @Override
            public void onSuccess(RoomStateInfo roomStateInfo) {
                try {
                    // 先销毁之前房间
                    logoutBeforeRoom();
                    BaseRoomHelper currHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (currHelper != null) {
                        // The helper instance is reused across rooms, so its per-room seat and
                        // video-playing flags are reset here, and the gift picker is cleared as
                        // well.
                        currHelper.seat = 0;
                        currHelper.isVideoPlaying = false;
                        GiftPickerView.clear();
                    }
                    roomManager.initData(roomId, roomType, roomRole);
                    // The manager is reinitialized for the new room and fed the server's room
                    // state before the page is launched with "2".
                    roomManager.roomIn(roomStateInfo);
                    startActivity(context, "2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(JSONObject response) {
                try {
                    // Missing err_code or err_msg makes getString throw, which the catch below
                    // swallows. Only need_password and password_error open a dialog; other codes
                    // end the flow here.
                    String err_code = response.getString("err_code");
                    String err_msg = response.getString("err_msg");
                    if (err_code.equalsIgnoreCase("need_password")) {
                        // Context must be an Activity for the dialog; the entered password retries
                        // restartRoomIn, so the user can keep retrying until entry succeeds or
                        // another error code comes back.
                        new EnterPasswordDialog((Activity) context, err_msg, false, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String password) {
                                restartRoomIn(context, roomId, roomType, roomRole, password);
                            }
                        });
                    } else if (err_code.equalsIgnoreCase("password_error")) {
                        new EnterPasswordDialog((Activity) context, err_msg, false, new EnterPasswordDialog.IEnterPasswordCallBack() {
                            @Override
                            public void onPassword(String password) {
                                restartRoomIn(context, roomId, roomType, roomRole, password);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 进入房间
     *
     * @param context
     * @param id            房间id
     * @param password
     * @param roomType
     * @param callback
     */
    private void roomIn(final Context context, long id, String password, String roomType, final BaseRoomHelper.RoomInCallback callback) {

        // The loading popup is hidden at the start of both the success and error listeners.
        PopLoading.getInstance().setText("加载中").show(context);

        // Parameters form a query fragment starting with "&"; only the password is URI-encoded.
        // Example: id 1001 with password "a b" gives "&id=1001&password=a%20b".
        String params = "&id=" + id;
        if (password != null && !password.isEmpty()) {
            params += "&password=" + Uri.encode(password);
        }
        if (roomType != null && !roomType.isEmpty()) {
            params += "&room_type=" + roomType;
        }
        String url = ApiUtils.getApiRoomIn(params);
        // 不记录带密码的地址
        Log.w(TAG, "roomIn: id=" + id);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(context);
                            Log.w(TAG, "roomIn: onResponse: " + response.toString());
                            // If showErrorCode returns false, the response is taken as success:
                            // user info is refreshed, the JSON is parsed with fastjson into
                            // RoomStateInfo, and onSuccess runs. Otherwise the raw JSON goes to
                            // onFail.
                            if (!MySingleton.showErrorCode(context, response)) {
                                UserHelper.getInstance().refreshUserInfo();
                                RoomStateInfo room_state_info = com.alibaba.fastjson.JSON.parseObject(response.toString(), RoomStateInfo.class);
                                if (callback != null) {
                                    callback.onSuccess(room_state_info);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail(response);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors only show a message; the callback is not called, so no
                        // teardown or password dialog follows.
                        PopLoading.getInstance().hide(context);
                        MySingleton.showVolleyError(context, error);
                    }
                });
        // Volley waits 5000 ms on the first try and allows up to 3 retries; with the default
        // multiplier of 1 each retry doubles the timeout (5000, 10000, 20000, 40000 ms).
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * The dialog attaches to the top activity rather than a passed context, and content is the
     * prompt text shown to the user.
     */
    private void showPassword(final String roomId, String content, final CheckPwdCallBack checkPwdCallBack) {
        new EnterPasswordDialog(MyApplication.getInstance().getTopActivityStance(), content, false, true, new EnterPasswordDialog.IEnterPasswordCallBack() {
            @Override
            public void onPassword(String password) {
                apiRoomVoiceCheckPwd(roomId, password, checkPwdCallBack);
            }
        });
    }
    /**
     * On acceptance, the password is cached before onPwdOK runs. On rejection, the dialog reopens
     * with the wrong-password text and the same callback, so the prompt repeats until the password
     * is accepted or the dialog is abandoned. A network error shows a message and ends the flow
     * without a callback.
     */
    private void apiRoomVoiceCheckPwd(final String roomId, final String password, final CheckPwdCallBack checkPwdCallBack) {
        // roomId is inserted as given and only the password is URI-encoded.
        String params = "&id=" + roomId + "&password=" + Uri.encode(password);
        String url = ApiUtils.getApiRoomVoiceCheckPwd(params);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopActivityStance(), response)) {
                                RoomController.getInstance().setRoomInPassword(password);
                                if (checkPwdCallBack != null) {
                                    checkPwdCallBack.onPwdOK();
                                }
                            } else {
                                showPassword(roomId, "密码错误", checkPwdCallBack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MySingleton.showVolleyError(MyApplication.getInstance().getTopActivityStance(), error);
                    }
                });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }
    /********************************  语聊相关结束  *******************************************/

    // 房间管理器
    public RoomManager getRoomManager() {
        return roomManager;
    }

    public BaseRoomHelper getBaseRoomHelper() {
        return baseRoomHelper;
    }

    /**
     * Compares the user id with the current room id as strings; e.g. user 42 and room "42" give
     * true, while a missing manager or room id gives false.
     */
    public boolean isAnchor() {  //判断是否是当前用户是主播，即属于当前用户的房间
        boolean isAnchor = false;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null && roomManager.getRoomId() != null &&
                String.valueOf(PreferenceManager.getInstance().getUserId()).equals(roomManager.getRoomId())) {
            isAnchor = true;
        }
        return isAnchor;
    }

    /**
     * 是否正在直播或语聊
     *
     * @return
     */
    public boolean isLiving() {
        // Requires role "anchor" and state ROOM_LIVE or ROOM_VOICE; co-hosting (ROOM_TALK) or
        // STATE_UNKNOWN counts as not living.
        RoomManager roomManager = getRoomManager();
        return roomManager != null && "anchor".equals(roomManager.getRoomRole())
                && (RoomStateType.ROOM_LIVE == roomManager.getRoomStateType() ||
                RoomStateType.ROOM_VOICE == roomManager.getRoomStateType());
    }

    //语聊判断
    public boolean isVoice() {
        RoomManager roomManager = getRoomManager();
        // Matches the room type case-insensitively, so "Voice" also counts; false when no manager
        // exists.
        return roomManager != null && "voice".equalsIgnoreCase(roomManager.getRoomType());
    }

    //判断是否在房间内
    public boolean isInRoom() {
        // True only with a manager, with either the room page open or an engine room present, and
        // with the room not closed.
        RoomManager roomManager = getRoomManager();
        return roomManager != null && (MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName())
                || isExistZegoRoom()) && !isClose();
    }

    /**
     * 未在 直播推拉流/语聊连麦聊天 的时候可以接收通话,或语聊房间收听其它房间
     * @return
     */
    public boolean enableAVChat() {
        // Returns true with no manager, with neither a room page nor an engine room, or with the
        // room closed. It also returns true for a non-anchor in STATE_UNKNOWN, such as after
        // logoutBeforeRoom. An anchor in an open room, or an audience member in any known state
        // such as ROOM_TALK, gets false.
        RoomManager roomManager = getRoomManager();
        if (roomManager == null) {
            return true;
        }
        if (!MyApplication.getInstance().hasActivity(BaseRoomActivity.class.getSimpleName()) && !isExistZegoRoom()) {
            return true;
        } else if (isClose()) {
            return true;
        }
        if (!"anchor".equals(roomManager.getRoomRole())
                && RoomStateType.STATE_UNKNOWN == roomManager.getRoomStateType()) {
            return true;
        }
        return false;
    }

    /**
     * 更新未读消息
     * @param uid  需要更新的用户
     * @param hasUnreadMessage
     */
    public void updateUread(long uid, boolean hasUnreadMessage) {

        // A uid of 0 returns without touching any message list.
        if (uid == 0 ) {
            return;
        }

        if (RoomController.getInstance().getBaseRoomHelper() == null) {
            return;
        }
        // The flag is applied to both the voice and the live presenter's message list, whichever
        // exist; each step of the chain is null-checked first.
        RoomMessageList roomMessageList;
        if (RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter() != null &&
                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper() != null) {
            roomMessageList = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList();
            if (roomMessageList != null) {
                roomMessageList.setUnReadNum(hasUnreadMessage);
            }
        }

        if (RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null &&
                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper() != null) {
            roomMessageList = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
            if (roomMessageList != null) {
                roomMessageList.setUnReadNum(hasUnreadMessage);
            }
        }
    }
}
