/*
 * Sends outgoing chat actions to the server and fans the results out to two observer hubs,
 * LKMessageEvent and LKChatMessageEvent. Text sending marks the message as sending and publishes
 * it at once, then on the HTTP reply marks it failed or succeeded, wraps it in LKMessageSave and
 * publishes the resulting LKChatMessage. Call reports create and publish a message only after the
 * server accepts them. Chat-list sync fetches entries newer than the stored last time, stores them
 * in ChatRepository, advances that time and broadcasts load_finish when the caller is
 * MainActivity.
 */
package com.pelvonor.chat.common.im.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKConversation;
import com.pelvonor.chat.common.im.model.LKCustomAVChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.model.NoticeText;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 消息发送封装类
public class LKMessageSend {
    private static final String TAG = LKMessageSend.class.getSimpleName();

    /**
     * Created on the first getInstance call; the class holds no other state, so every caller
     * shares this one instance.
     */
    private static LKMessageSend _instance;

    public static LKMessageSend getInstance() {
        if (_instance == null) {
            _instance = new LKMessageSend();
        }
        return _instance;
    }

    /**
     * 1. 发送　文本消息
     */
    public void sendCustomTextMessage(final Context context, String content, final int touid, final String toNickName, final String toAvatar) {
        // A uid of 0 means there is no target: the user sees the no-network tip and nothing is
        // sent or published.
        if (touid == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            return;
        }

        // Uri.encode escapes the content so characters such as & or = cannot split the query, e.g.
        // "a&b" is sent as "a%26b".
        String url = "&to_uid=" + touid + "&content=" + Uri.encode(content);
        url = ApiUtils.getApiCoinText(url);

        final LKCustomTextMessage customTextMessage = new LKCustomTextMessage(content, touid, toNickName, toAvatar);

        final LKMessage message = customTextMessage.getMessage();

        // Set before the request is queued, so the publish at the end of this method shows the
        // message as in progress.
        message.setState(LKMessageStatus.Sending);

        // The context overload is used, so no_auth and server error replies are handled in
        // LkMessageUtil first; the request runs asynchronously and the final publish below does
        // not wait for it.
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {

            @Override
            public void onError(int code, String msg) {
                // 4: 网络请求失败
                if (code == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
                customTextMessage.setLKCustomTextMessageFail();
                // The message hub gets null here, unlike the first publish; observers receive only
                // a change signal.
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave lkMessageSave = new LKMessageSave(message);
                // The failed message is still published to the chat hub, so failures show up in
                // the conversation as successes do.
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }

            @Override
            public void onSuccess(JSONObject object) {
                // The server reply is handed to the message model before the message is published.
                customTextMessage.setLKCustomTextMessageSuccess(object);
                LKMessageEvent.getInstance().onNewMessage(null);

                LKMessageSave lkMessageSave = new LKMessageSave(message);

                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }
        });

        // Publishes the message in its Sending state, independently of the reply handlers above.
        LKMessageEvent.getInstance().onNewMessage(message);
    }


    /**
     * 2. 发送　AV　消息
     *
     * @param content   消息的内容
     * @param chatType  语音通话0 还是视频通话 1
     * @param uid       对方id  room_id
     * @param name      用户名称
     * @param avatar    用户头像
     * @param isSelf    上报时 isAnswer 取其反值
     * @param type      状态类型
     * @param coin_chat_id 通话记录id，为空时传 "0"
     */
    public void sendCustomaAvMessage(final String content, final int chatType, final int uid, final String name, final String avatar, final boolean isSelf, final String type, String coin_chat_id) {
        // Same zero-uid guard as text sending, using the application context because no context is
        // passed in.
        if (uid == 0) {

            ToastUtils.getInstance().showToast(MyApplication.applicationContext, MyApplication.applicationContext.getString(R.string.no_network_tips));

            return;
        }

        // Call metadata travels as one JSON string in the data parameter; e.g. chatType 1 with
        // isSelf true gives chat_type "video" and isAnswer false.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("data_type", "chat");
            jsonObject.put("status", type);
            jsonObject.put("chat_type", chatType == 0 ? "voice" : "video");
            jsonObject.put("coin_chat_id", coin_chat_id == null ? "0" : coin_chat_id);
            jsonObject.put("content", content);     //文本内容
            jsonObject.put("isAnswer", !isSelf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String paramStr = "&to_uid=" + uid + "&data=" + Uri.encode(jsonObject.toString());
        String url = ApiUtils.getApiChatReport(paramStr);

        // Uses the overload without context: success only needs a reply whose status is not "err",
        // and failures are ignored, so a failed report shows nothing and publishes nothing.
        LkMessageUtil.sendLKMessage(url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(JSONObject object) {

                // Built from the server reply only after the report is accepted, so a failed
                // report leaves no call entry in the chat.
                LKCustomAVChatMessage lkCustomAVChatMessage = new LKCustomAVChatMessage(content, chatType, uid, name, avatar, isSelf, object);

                LKMessageSave lkMessageSave = new LKMessageSave(lkCustomAVChatMessage.getMessage());

                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());

                // Unlike text sending, the message hub receives the message itself here rather
                // than null.
                LKMessageEvent.getInstance().onNewMessage(lkCustomAVChatMessage.getMessage());
            }
        });
    }


    /**
     * 3. 更新　会话
     * 当有新消息更新的时候,首先执行存储操作,然后发送这个更新消息
     */
    public void updateChatMessage(final Context context) {

        // Requests only conversations changed since the stored last time, which this method
        // advances after each successful reply.
        String paramStr = "chat_list&last_time=" + ChatRepository.getInstance().getChatMessageLastTime();
        String url = ApiUtils.getApiUserInfo(paramStr);

        LkMessageUtil.sendLKMessage(url, new LKCallBack<JSONObject>() {

            @Override
            public void onError(int code, String msg) {
                // A failed request still broadcasts, so load_finish goes out on this path too.
                sendBroadCast(context);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // fastjson builds the typed list while the org.json object is kept, because
                // entries with a custom last_msg need their raw JSON re-rendered.
                LKConversation lkConversation = JSON.parseObject(object.toString(), LKConversation.class);
                //1.新消息
                if (lkConversation.getChat_list().getList() != null && !lkConversation.getChat_list().getList().isEmpty()) {
                    List<LKChatMessage> lkChatMessages = lkConversation.getChat_list().getList();
                    for (int i = 0; i < lkChatMessages.size(); i++) {
                        try {
                            // Relies on index i of the parsed list matching index i of the raw
                            // chat_list.list array, since both come from the same reply.
                            JSONObject jsonObject1 = (JSONObject) object.getJSONObject("chat_list").getJSONArray("list").get(i);
                            if (jsonObject1.has("last_msg") && jsonObject1.getJSONObject("last_msg").has("custom")) {
                                // Custom last messages get NoticeText's formatted text as content;
                                // a JSONException skips only that entry and the loop goes on.
                                lkChatMessages.get(i).getLast_msg().setContent(new NoticeText(jsonObject1.getJSONObject("last_msg").toString()).getFromateString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Both save outcomes broadcast, so the loading flag is set whether the
                    // database write succeeds or fails.
                    ChatRepository.getInstance().insertOrUpdateChatMessageList(lkChatMessages, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                            sendBroadCast(context);
                        }

                        @Override
                        public void savFail() {
                            sendBroadCast(context);
                        }
                    });
                }
                else if (lkConversation.getChat_list().getList() != null && lkConversation.getChat_list().getList().size() == 0) {
                    sendBroadCast(context);
                }
                else {
                    sendBroadCast(context);
                    Log.e(TAG, "   updateChatMessage   lkConversation.getChat_list().getList() == null");
                }
                // A last_time of 0 is treated as absent and the stored value is kept; otherwise it
                // is saved as a string for the next request.
                if (lkConversation.getChat_list().getLast_time() != 0) {
                    ChatRepository.getInstance().updateChatMessageLastTime(String.valueOf(lkConversation.getChat_list().getLast_time()));
                }
            }
        });
    }

    private void sendBroadCast(Context context) {
        // Only calls from MainActivity set the loading flag and send load_finish; any other
        // context makes this a no-op.
        if (context instanceof MainActivity) {
            ChatRepository.getInstance().setLoadingData(true);
            final Intent intent = new Intent();
            intent.setAction("load_finish");
            MyApplication.applicationContext.sendBroadcast(intent);
        }
    }

    /**
     * Returns a count, not a flag: the sum of getUnreads over the conversations the repository
     * returns as unread, or 0 when it returns null or an empty list.
     */
    public int hasUnreadMessage() {
        int unread = 0;
        List<com.pelvonor.chat.db.models.LKChatMessage> lkChatMessageList = ChatRepository.getInstance().getChatMesageListByUnread();

        if (lkChatMessageList != null) {
            for (com.pelvonor.chat.db.models.LKChatMessage chatMessage : lkChatMessageList) {
                unread += chatMessage.getUnreads();
            }
        }
        return unread;
    }

}
