/*
 * Lets a chat screen send a private photo to the other user, either a new camera shot or one
 * chosen from the sender's own photo library. onClick shows a two-entry menu, and both entries
 * start activities whose results come back only if the host activity forwards them to
 * onActivityResult. A camera result is uploaded by UploadTaskManager, registered with the
 * photo-create API, and the returned photos are passed through MyHandler to the static sendPhoto
 * one by one. A library result goes straight to the static sendPhoto with the first chosen id. The
 * static sendPhoto publishes a Sending message at once and updates it when the send request
 * reports success or failure.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvalia.huakui.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.PhotoList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivatePhotoAction {
    /**
     * Request codes that come back through onActivityResult; they differ from the video action's
     * 112 to 114, so one host can forward results to both actions.
     */
    public static final int PRIVATE_PHOTO_CAMERA = 110;
    public static final int PRIVATE_PHOTO_LIBRARY = 111;

    /**
     * The what value of MyHandler messages whose obj is a parsed PhotoList.
     */
    private static final int SEND_PHOTO = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * action must be created on a thread with a Looper, normally the UI thread, and handleMessage
     * runs there.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Recipient of every photo sent by this action; a uid of 0 makes the static sendPhoto stop
     * with a toast.
     */
    private User user;
    private Activity activity;

    public PrivatePhotoAction(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    /**
     * The camera entry needs external storage and launches with PRIVATE_PHOTO_CAMERA; the library
     * entry opens the photo list in "select" mode for the logged-in user's own id, the same as
     * navToPrivatePhotoList.
     */
    public void onClick() {
        PopMenuView.getInstance()
                .addMenu("拍摄", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (OtherUtils.existSD()) {
                            try {
                                // Launch failures are printed and reported to the user with a toast.
                                AppHelper.launchCamera(activity, PRIVATE_PHOTO_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.getInstance().showToast(activity, "无法启动相机");
                            }
                        } else {
                            ToastUtils.getInstance().showToast(activity, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .addMenu("私照库选取", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, PhotoListActivity.class);
                        intent.putExtra("type", "select");
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        activity.startActivityForResult(intent, PRIVATE_PHOTO_LIBRARY);
                    }
                })
                .show(activity);
    }

    /**
     * Opens the library picker without the menu; the chosen ids come back under
     * PRIVATE_PHOTO_LIBRARY as an "ids" int array.
     */
    public void navToPrivatePhotoList() {
        Intent intent = new Intent(activity, PhotoListActivity.class);
        intent.putExtra("type", "select");
        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
        activity.startActivityForResult(intent, PRIVATE_PHOTO_LIBRARY);
    }

    /**
     * Upload, registration and sending happen in that order: the file must be uploaded before
     * photo-create can refer to its server file name. The loading pop shown here is hidden in each
     * callback below.
     */
    private void sendPhoto(String path) {
        PopLoading.getInstance().setText("正在保存").show(activity);
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(path), new IUploadCallback() {
            @Override
            public void onSuccess(int taskId, final ArrayList<UploadFile> results) {
                // A null or empty result list, a null first entry, or a null or empty file name
                // all count as a failed upload; only the first result is used even if several come
                // back.
                if (results == null || results.isEmpty() || results.get(0) == null || (results.get(0).getFile_name() == null || results.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(activity);
                    ToastUtils.getInstance().showToast(activity, "上传文件失败");
                    return;
                }

                UploadFile file = results.get(0);

                // photo-create receives the uploaded file name under "photos" and the chat screen
                // as the created_in origin.
                Map<String, String> params = new HashMap<>();
                params.put("photos", file.getFile_name());
                params.put("created_in", CreateInType.CHAT_ACTIVITY.getValue());

                String url = ApiUtils.getApiPhotoCreate();
                final NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(activity);

                            // Only when showErrorCode returns false is the body parsed and
                            // forwarded.
                            if (!MySingleton.showErrorCode(activity, response)) {
                                // The parsed list goes through myHandler so the sends run on the
                                // handler's thread; a parse exception is caught below and printed,
                                // and then no photo is sent.
                                Message msgObj = new Message();
                                msgObj.obj = JSON.parseObject(response.toString(), PhotoList.class);
                                msgObj.what = SEND_PHOTO;
                                myHandler.sendMessage(msgObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(activity);
                    }
                }, params);
                // Volley's DefaultRetryPolicy adds timeout × multiplier after each attempt, so
                // with 5000 ms and 1.0 the four attempts wait 5000, 10000, 20000 and 40000 ms.
                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
            }

            @Override
            public void onFailure(int taskId, int error_code, int message) {
                // The error code and message are not shown; every upload failure gives the same
                // toast.
                PopLoading.getInstance().hide(activity);
                ToastUtils.getInstance().showToast(activity, "未知错误，保存失败");
            }
        });
    }

    /**
     * For SEND_PHOTO, each photo in the created list is sent as its own chat message to user.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_PHOTO:
                    PhotoList data = (PhotoList) msg.obj;
                    // An empty list sends nothing and null entries are skipped, so a list of three
                    // with one null entry produces two messages.
                    if (data != null && data.getPhoto_list().size() > 0) {
                        for (int i = 0; i < data.getPhoto_list().size(); i++) {
                            if (data.getPhoto_list().get(i) != null) {
                                sendPhoto(activity, user, data.getPhoto_list().get(i).getId());
                            }
                        }
                    }
                    break;
            }
        }
    }

    //发送私密照
    public static void sendPhoto(final Activity activity, User userInfo, int photo_id) {
        // A zero uid stops here with the no-network toast, before any message is built or any
        // request made.
        if (userInfo.getUid() == 0) {
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
            return;
        }

        // Example: photo 42 to uid 1001 gives "&id=42&to_uid=1001", which ApiUtils turns into the
        // send URL.
        String params = "&id=" + photo_id + "&to_uid=" + userInfo.getUid();
        String url = ApiUtils.getApiPhotoSend(params);

        // The message carries the recipient's nickname, avatar and uid and is marked Sending
        // before the request starts.
        final LKCustomPrivatePhotoMessage privatePhotoMessage = new LKCustomPrivatePhotoMessage(userInfo.getNickname(), userInfo.getAvatar(), userInfo.getUid());
        final LKMessage message = privatePhotoMessage.getMessage();
        message.setState(LKMessageStatus.Sending);
        // Both callbacks set the message's final status, post null to LKMessageEvent, then save
        // the message and publish the saved chat message; only error code 4 adds the
        // network-unavailable toast.
        LkMessageUtil.sendLKMessage(activity, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (errorCode == 4) {
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_is_not_available));
                }
                privatePhotoMessage.setLKCustomPhotoFail();
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                privatePhotoMessage.setLKCustomPhotoSuccess(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }
        });
        // Publishes the Sending message after the request is handed to sendLKMessage; the
        // callbacks later publish its updated state.
        LKMessageEvent.getInstance().onNewMessage(message);
    }

    /**
     * Results with other request codes, and any result other than RESULT_OK, are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PRIVATE_PHOTO_CAMERA:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The file path comes from AndroidImagePicker's current photo path, so this
                // depends on the camera launch having recorded the capture path there.
                sendPhoto(AndroidImagePicker.getInstance().getCurrentPhotoPath());
                break;
            case PRIVATE_PHOTO_LIBRARY:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data != null) {
                    // Only the first id is sent even if the picker returns several; a missing or
                    // empty array sends nothing.
                    int[] photo_ids = data.getIntArrayExtra("ids");
                    if (photo_ids != null && photo_ids.length > 0) {
                        payChat(photo_ids[0]);
                    }
                }
                break;
        }
    }

    /**
     * Sends the chosen library photo to this action's user through the static sendPhoto.
     */
    private void payChat(int photo_id) {
        sendPhoto(activity, user, photo_id);
    }
}
