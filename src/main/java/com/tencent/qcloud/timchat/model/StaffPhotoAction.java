/*
 * Lets a ChatActivity send a picture as a staff photo message. SelectPicture picks one local
 * image, uploads it to Alibaba OSS under a per-user temporary key, and on success posts that key
 * to LkHandler. The handler, which holds the activity weakly, calls sendStaffPhoto, which sends a
 * message whose content is a JSON object naming the uploaded key.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.torvalia.huakui.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.task.AliOSS;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class StaffPhotoAction {
    /**
     * The what value of handler messages whose obj is the uploaded OSS object key.
     */
    private final static int _HANDLER_SEND_STAFF_PHOTO_ = 0;

    private User mUser;
    private Context mContext;
    /**
     * Built in the constructor with the no-argument Handler, so it is bound to the Looper of the
     * thread that creates this action.
     */
    private Handler mHandler;

   public  StaffPhotoAction(ChatActivity context,User user){
        mContext = context;
        mUser = user;
        mHandler = new LkHandler(context);
    }

    /**
     * Holds the activity weakly so a pending upload message does not keep a closed chat screen in
     * memory; once the activity has been collected the message is dropped and nothing is sent.
     */
    private class LkHandler extends Handler {
        WeakReference<ChatActivity> chatActivity;

        LkHandler(ChatActivity activity) {
            chatActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity activity = chatActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case _HANDLER_SEND_STAFF_PHOTO_:
                    // The key is turned back into a String with String.valueOf, and a null obj
                    // sends nothing.
                    if(msg.obj != null)sendStaffPhoto(String.valueOf(msg.obj));
                    break;
            }
        }
    }

    public void SelectPicture(){
        AppHelper.pickPhotos(mContext, 1, true, false, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                // An empty pick does nothing, and only the first picked image is uploaded.
                if (items.size() > 0) {
                    // Example: user id 77 and image name a.jpg give the key
                    // "temp/chat/picture/77/a.jpg"; picking another image with the same name
                    // reuses that key.
                    final String path = "temp/chat/picture/" + PreferenceManager.getInstance().getUserId() + "/" + items.get(0).name;
                    // Called for its effect of setting up the shared client before the static
                    // upload call below.
                    AliOSS.getInstance(mContext);
                    AliOSS.asyncPutObjectFromFile(path, items.get(0).path, new OSSCompletedCallback() {
                        @Override
                        public void onSuccess(OSSRequest request, OSSResult result) {
                            // The send is posted to mHandler instead of being called directly, so
                            // it runs on the handler's thread and goes through the activity check.
                            if (mHandler != null) {
                                Message message = Message.obtain();
                                message.obj = path;
                                message.what = _HANDLER_SEND_STAFF_PHOTO_;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.server_error_upload));
                        }
                    });
                }
            }
        });
    }

    private void sendStaffPhoto(String path) {
        // A missing user or a zero uid stops with the no-network toast before any message is
        // built.
        if (mUser ==null || mUser.getUid() == 0) {
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.no_network_tips));
            return;
        }

        // Content is {"type":"picture","filename":<key>}; an exception from put is only printed,
        // which would leave the object partly filled.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "picture");
            jsonObject.put("filename", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uri.encode percent-encodes the JSON so its braces, quotes and slashes survive in the
        // query string; for example "{" becomes "%7B" and a quote becomes "%22".
        String params = "&to_uid=" + mUser.getUid() + "&content=" + Uri.encode(jsonObject.toString());
        String url = ApiUtils.getApiCoinText(params);

        final LKCustomStaffPhotoMessage staffPhotoMessage = new LKCustomStaffPhotoMessage(mUser.getNickname(), mUser.getAvatar(), mUser.getUid());
        final LKMessage message = staffPhotoMessage.getMessage();
        message.setState(LKMessageStatus.Sending);

        // Both callbacks set the staff photo message's final status, post null to LKMessageEvent,
        // then save and publish the chat message; error code 4 also shows the network-unavailable
        // toast.
        LkMessageUtil.sendLKMessage(mContext, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                if (errorCode == 4) {
                    ToastUtils.getInstance().showToast( mContext, mContext.getString(R.string.network_is_not_available));
                }
                staffPhotoMessage.setLKCustomPhotoFail();
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                staffPhotoMessage.setLKCustomPhotoSuccess(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }
        });
        // Publishes the Sending message once the request has been handed to sendLKMessage.
        LKMessageEvent.getInstance().onNewMessage(message);
    }

}
