/*
 * Sends a GIF sticker to another user. It builds a JSON content payload, sends it through the
 * coin-text API URL, and shows the outgoing message locally while the request runs. The message is
 * published in the Sending state once the request has been handed off. The callback later marks it
 * failed or successful and publishes the saved chat record.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.net.Uri;

import com.torvalia.huakui.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class GifFaceAction {
    private Activity activity;
    private User user;

    public GifFaceAction(Activity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    public void sendGifFace(int gif_id, String file_name) {
        // A uid of 0 stops the send before any request is made and shows the no-network tip
        // instead.
        if (user.getUid() == 0) {
            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The payload carries the same value under both file_name and filename.
            jsonObject.put("type", "gif_face");
            jsonObject.put("gif_id", gif_id);
            jsonObject.put("file_name", file_name);
            jsonObject.put("filename", file_name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON is URI-encoded so its quotes, braces and colons survive inside the query
        // string.
        String params = "&to_uid=" + user.getUid() + "&content=" + Uri.encode(jsonObject.toString());
        String url = ApiUtils.getApiCoinText(params);

        final LKCustomGifFaceMessage customGifFaceMessage = new LKCustomGifFaceMessage(user.getNickname(), user.getAvatar(), user.getUid(), file_name);
        final LKMessage message = customGifFaceMessage.getMessage();
        message.setState(LKMessageStatus.Sending);

        LkMessageUtil.sendLKMessage(activity, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                // Only code 4 gets a network toast, but every error still marks the message failed
                // below.
                if (code == 4) {
                    ToastUtils.getInstance().showToast(activity, activity.getString(R.string.network_is_not_available));
                }

                customGifFaceMessage.setLKCustomGifFaceFail();
                // Publishes a null message event and then the saved chat record, the same pair
                // sent on success, so both event channels see the final state.
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject response) {
                customGifFaceMessage.setLKCustomGifFaceSuccess(response);
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave messageSave = new LKMessageSave(message);
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
            }
        });
        // Runs after the request is handed off; if sendLKMessage called back synchronously, the
        // result events would already have been sent before this Sending event.
        LKMessageEvent.getInstance().onNewMessage(message);

    }
}
