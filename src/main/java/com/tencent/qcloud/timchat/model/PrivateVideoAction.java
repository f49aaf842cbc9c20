/*
 * Lets a chat screen send a private video, either a new recording or one picked from the sender's
 * video library. onClick shows the menu; the record path checks free space, picks a cache file,
 * ends any speed-dating session and then opens the capture screen. onActivityResult chains the
 * steps: a captured file goes to the cover screen, and the id it returns is sent by sendVideo. A
 * library pick sends its first id directly. videoFile is the state shared between the menu and the
 * capture result, so the same instance must receive both.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torvalia.huakui.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.common.util.storage.StorageType;
import com.pelvonor.chat.common.util.storage.StorageUtil;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.CaptureVideoActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PrivateVideoAction {
    /**
     * Request codes routed back through onActivityResult; they differ from the photo action's 110
     * and 111.
     */
    public static final int GET_REMOTE_VIDEO = 112;
    public static final int CAPTURE_VIDEO = 113;
    public static final int REQUEST_CODE_SET_COVER = 114;

    /**
     * File for the current recording; set when the record entry is chosen and read again when
     * CAPTURE_VIDEO returns.
     */
    private File videoFile;

    private User user;
    private Activity activity;

    public PrivateVideoAction(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    /**
     * Create a File in the external cache dir for saving a captured video
     */
    private File getOutputMediaFile() {
        // The name is the local time to the second plus ".mp4", so two recordings started within
        // the same second get the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(activity.getExternalCacheDir().getAbsolutePath() + "/" + timeStamp + ".mp4");
    }

    public void onClick() {
        PopMenuView.getInstance()
                .addMenu("拍摄", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the space check fails nothing further happens here and no file is
                        // chosen.
                        if (StorageUtil.hasEnoughSpaceForWrite(activity, StorageType.TYPE_VIDEO, true)) {
                            videoFile = getOutputMediaFile();
                            // Any non-zero SpeedDatingState means the session is ended first, and
                            // recording starts only from the endDatingSuccess callback.
                            if (MyApplication.SpeedDatingState == 0) {
                                captureVideo();
                            } else {
                                SpeedDatingConstants.endDating(activity, new SpeedDatingCallBack() {
                                    @Override
                                    public void endDatingSuccess() {
                                        captureVideo();
                                    }
                                });
                            }
                        }
                    }
                })
                .addMenu("视频库选取", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, VideoListActivity.class);
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        activity.startActivityForResult(intent, GET_REMOTE_VIDEO);
                    }
                })
                .show(activity);
    }

    private void captureVideo() {
        // The capture screen writes to videoFile's path and reports back under CAPTURE_VIDEO.
        CaptureVideoActivity.start(activity, videoFile.getPath(), CAPTURE_VIDEO, "");
    }

    /**
     * Opens the video library picker without the menu; the chosen ids come back under
     * GET_REMOTE_VIDEO as an "ids" int array.
     */
    public void navToPrivateVideoList() {
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("type", "select");
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        activity.startActivityForResult(intent, GET_REMOTE_VIDEO);
    }

    /**
     * A zero uid stops with the no-network toast before any message or request is made.
     */
    public static void sendVideo(final Activity activity, User userInfo, int video_id) {
        if (userInfo.getUid() == 0) {
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
            return;
        }

        // Example: video 7 to uid 1001 gives "&id=7&to_uid=1001" for the video-send URL.
        String params = "&id=" + video_id + "&to_uid=" + userInfo.getUid();
        String url = ApiUtils.getApiVideoSend(params);

        final LKCustomPrivateVideoMessage privateVideoMessage = new LKCustomPrivateVideoMessage(userInfo.getNickname(), userInfo.getAvatar(), userInfo.getUid());
        final LKMessage message = privateVideoMessage.getMessage();
        message.setState(LKMessageStatus.Sending);
        // Both callbacks set the video message's final status, post null to LKMessageEvent, then
        // save and publish the chat message; error code 4 also shows the network-unavailable
        // toast.
        LkMessageUtil.sendLKMessage(activity, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (errorCode == 4) {
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_is_not_available));
                }
                privateVideoMessage.setLKCustomVideoFail();
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                privateVideoMessage.setLKCustomVideoSuccess(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }
        });
        // Publishes the Sending message once the request has been handed to sendLKMessage.
        LKMessageEvent.getInstance().onNewMessage(message);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_REMOTE_VIDEO:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                if (data != null) {
                    int video_ids[] = data.getIntArrayExtra("ids");
                    // Only the first id is used, and it must be positive; an id of 0 or less sends
                    // nothing.
                    if (video_ids != null && video_ids.length > 0 && video_ids[0] > 0) {
                        payChat(video_ids[0]);
                    }
                }
                break;
            case CAPTURE_VIDEO:
                // The capture result code is not checked; the outcome depends on the file: a
                // non-empty file goes to the cover screen, an empty one is deleted, and a missing
                // one is ignored.
                if (videoFile != null && videoFile.exists()) {
                    if (videoFile.length() > 0) {
                        Intent intent = new Intent(activity, VideoSetCoverActivity.class);
                        intent.putExtra("path", videoFile.getPath());
                        intent.putExtra("from", "chat");
                        activity.startActivityForResult(intent, REQUEST_CODE_SET_COVER);
                    } else videoFile.delete();
                }
                break;
            case REQUEST_CODE_SET_COVER:
                // The cover screen returns the created video's "id"; the default 0, or any id not
                // above 0, sends nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int video_id = data.getIntExtra("id", 0);
                    if (video_id > 0) {
                        sendVideo(activity, user, video_id);
                    }
                }
                break;
        }
    }

    /**
     * Sends the chosen library video to this action's user through the static sendVideo.
     */
    private void payChat(int video_id) {
        sendVideo(activity, user, video_id);
    }
}
