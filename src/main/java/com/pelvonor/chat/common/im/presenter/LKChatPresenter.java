/*
 * Runs one chat screen. It loads history from the local ChatRepository and from the server's
 * msg_list endpoint, turns both database rows and server JSON into LKMessage objects, and passes
 * them to the LKChatView. Paid voice messages go out in two steps: the coin-text API is called
 * first, and only on success is the recorded file uploaded through AliOSS. The upload result then
 * reaches the saving and event code through LkHandler. As an Observer of the LKMessageEvent
 * singleton, the presenter redraws on each message event. The constructor registers it, and stop()
 * must be called to unregister it.
 */
package com.pelvonor.chat.common.im.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.LKServerMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.task.AliOSS;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Presenter shared by the activity and its view. Server results from getNewMessage, getOldMessage
 * and getOldMoreMessage all pass through addOfflineMessage, which converts them and also writes
 * them to the database.
 */
public class LKChatPresenter implements Observer {
    private static final String TAG = LKChatPresenter.class.getSimpleName();

    /**
     * Handler code used for a finished audio upload. Both the success and the failure OSS
     * callbacks post it, with the LKVoiceMessage as msg.obj.
     */
    private final static int _HANDLER_UPDATE_AUDIO_ALI_ = 0;

    /**
     * Created in the constructor. The OSS callbacks post through it, so the save and the event
     * dispatch run in handleMessage and not inside the upload callback itself.
     */
    private LkHandler mHandler;

    /**
     * Used for toasts, string resources and setIsLoadMore. It is also the activity that LkHandler
     * tracks weakly.
     */
    private ChatActivity context;

    private LKChatView view;

    /**
     * Peer id sent as to_uid to the coin-text API in payChat4Sound. The LKVoiceMessage itself is
     * built from the separate uid argument.
     */
    private String identify;

    /**
     * Holds the activity only through a WeakReference, so a queued upload result does not keep a
     * closed activity reachable. If the activity is already gone when the message arrives, nothing
     * is saved or published.
     */
    private class LkHandler extends Handler {
        WeakReference<ChatActivity> chatActivity;

        LkHandler(ChatActivity activity) {
            chatActivity = new WeakReference(activity);
        }

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            final ChatActivity activity = chatActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case _HANDLER_UPDATE_AUDIO_ALI_:
                        // The voice message already carries its final success or fail state.
                        // Saving it first means the null LKMessageEvent and the LKChatMessageEvent
                        // fired next reflect the stored state.
                        if (msg.obj instanceof LKVoiceMessage) {
                            ((LKVoiceMessage) msg.obj).save();

                            LKMessageEvent.getInstance().onNewMessage(null);
                            LKMessageSave messageSave = new LKMessageSave(((LKVoiceMessage) msg.obj).getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        }
                        break;
                }
            }
        }
    }

    public LKChatPresenter(ChatActivity context, LKChatView view, String identify) {
        this.context = context;
        this.view = view;
        this.identify = identify;

        mHandler = new LkHandler(context);
        LKMessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof LKMessageEvent) {
            if (arg instanceof LKMessage) {
                view.showMessage((LKMessage) arg);
            } else if (arg == null) {
                view.showMessage((LKMessage) arg);
            }
        }
    }

    /**
     * Without this call the LKMessageEvent singleton keeps a reference to this presenter, and
     * through it to the view and activity. Later events would still reach the view.
     */
    public void stop() {
        LKMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * Encodes the send status as the integer stored in the database: SendSucc is 1, SendFail is 2,
     * Sending is 0, and any other status is -1.
     */
    public static int getMessageState(LKMessageStatus status) {
        return (status == LKMessageStatus.SendSucc ? 1 :
                (status == LKMessageStatus.SendFail ? 2 :
                        (status == LKMessageStatus.Sending ? 0 :
                                -1)));
    }

    /**
     * Reverse of the public mapping. Values 1, 2 and 0 map back, while -1 and any other number
     * become SendSucc. A status stored as -1 therefore reads back as sent.
     */
    private LKMessageStatus getMessageState(int status) {
        return (status == 1 ? LKMessageStatus.SendSucc :
                (status == 2 ? LKMessageStatus.SendFail :
                        (status == 0 ? LKMessageStatus.Sending :
                                LKMessageStatus.SendSucc)));
    }

    /**
     * Asks the server to delete the whole text history with to_uid. The view is cleared only after
     * the server confirms. On error, only a no-network toast is shown and the displayed messages
     * stay.
     */
    public void deleteMessage(final long to_uid) {
        String url = ApiUtils.getApiChatDelAllText("&to_uid=" + to_uid);

        LkMessageUtil.sendLKMessage(url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, " deleteMessage onError  code:" + code);
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.no_network_tips));
            }

            @Override
            public void onSuccess(JSONObject o) {
                view.deleteMessage();
            }
        });
    }

    /**
     * Clears the view and rebuilds it from the repository batch for user_id (count argument 10).
     * Each row is converted by addLKMessage, and the result is shown in one call.
     */
    public void getLocalMessage(long user_id) {
        view.clearAllMessage();

        List<LKMessage> messages = new ArrayList<>();
        List<Message> mesageList = ChatRepository.getInstance().getMesageList(user_id,10);
        for (Message message: mesageList){
            messages.add(addLKMessage(message));
        }
        view.showMessage(messages);
    }

    /**
     * Incremental sync. If the database holds a message for this user, only newer messages are
     * requested, using its chat_text_id as the cursor. Otherwise the request has no cursor, and
     * isDbhasData false lets an empty reply fall back to a full history load.
     */
    public void getOfflineMessage(long user_id) {
        Message mesage = ChatRepository.getInstance().getLastMesage(user_id);
        if (mesage != null) {
            getNewMessage(user_id, mesage.getChat_text_id(),true);
        } else {
            getNewMessage(user_id, null,false);
        }
    }


    /**
     * Requests with all=0. A non-empty list is converted, saved and shown. An empty list with no
     * local data triggers getOldMessage. An empty list with local data only asks the view to mark
     * messages read. A null list does nothing.
     */
    private void getNewMessage(long user_id, String chat_text_id, boolean isDbhasData) {
        String url = "msg_list" + "&all=0" + "&uid=" + user_id;
        if (chat_text_id != null) {
            url += "&chat_text_id=" + chat_text_id;
        }

        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "getNewMessage onError :" + code);
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                List<LKMessage> list = new ArrayList<>();
                final LKServerMessage messages = JSON.parseObject(jsonObject.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> pl = messages.getMsg_list().getList();
                if (pl != null && pl.size() != 0) {
                    // The listener decides what happens after the batch is stored. Paging
                    // continues from the newest stored row, or the read marking is requested.
                    list.addAll(addOfflineMessage(messages.getMsg_list().getList(), jsonObject, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {
                            // The server's over flag drives paging. With over "1", a new request
                            // starts from the newest stored chat_text_id. With any other value,
                            // the sync is finished and the view is asked to mark messages read.
                            if ("1".equals(messages.getMsg_list().getOver())) {
                                // This depends on getLastMesage returning a row once the save has
                                // succeeded. Each page moves the cursor forward to the last
                                // message just inserted.
                                getNewMessage(user_id, ChatRepository.getInstance().getLastMesage(user_id).getChat_text_id(),true);
                            } else {
                                view.questMessageRead();
                            }
                        }

                        @Override
                        public void savFail() {

                        }
                    }));
                    view.showFirstMessage(list);
                } else if (pl != null && pl.size() == 0 && isDbhasData == false) {
                    // First open with an empty database: the server has nothing newer, so the full
                    // history (all=1) is fetched. The read request is sent only if the repository
                    // reports unread messages for this user.
                    getOldMessage(user_id);
                    if (ChatRepository.getInstance().queryChatMessageHasUnread(user_id)) {
                        view.questMessageRead();
                    }
                } else if (pl != null && pl.size() == 0) {
                    view.questMessageRead();
                }
            }
        });
    }

    /**
     * Full history request (all=1) without a cursor. Results are saved with a listener that does
     * nothing, then shown with showFirstMessage.
     */
    public void getOldMessage(long user_id) {
        String url = "msg_list" + "&all=1" + "&uid=" + user_id;

        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "getOldMessage onError :" + code);
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                List<LKMessage> list = new ArrayList<>();
                LKServerMessage messages = JSON.parseObject(jsonObject.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> pl = messages.getMsg_list().getList();
                if (pl != null && pl.size() != 0) {
                    list.addAll(addOfflineMessage(messages.getMsg_list().getList(), jsonObject, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {

                        }

                        @Override
                        public void savFail() {

                        }
                    }));
                    view.showFirstMessage(list);
                }
            }
        });
    }

    /**
     * Loads an older page, with chat_text_id as the cursor when one is given, and appends it with
     * showMessage. Only the error path re-enables load-more on the activity. An empty successful
     * reply changes nothing.
     */
    private void getOldMoreMessage(long user_id, String chat_text_id) {
        String url = "msg_list" + "&all=1" + "&uid=" + user_id;
        if (chat_text_id != null) {
            url += "&chat_text_id=" + chat_text_id;
        }

        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "getOldMessage onError :" + code);
                // Re-enables pull-to-load, so a failed request can be retried by the user.
                if (context != null && context instanceof ChatActivity) {
                    context.setIsLoadMore(true);
                }
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                List<LKMessage> list = new ArrayList<>();
                LKServerMessage messages = JSON.parseObject(jsonObject.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> pl = messages.getMsg_list().getList();
                if (pl != null && pl.size() != 0) {
                    list.addAll(addOfflineMessage(messages.getMsg_list().getList(), jsonObject, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {

                        }

                        @Override
                        public void savFail() {

                        }
                    }));
                    view.showMessage(list);
                }
            }
        });
    }

    /**
     * Converts a database row into an LKMessage. Common fields are copied first, then the payload
     * for msg_type. On an exception, the partly filled message is still returned after logging.
     */
    private LKMessage addLKMessage(Message message) {
        LKMessage lkMessage = new LKMessage();
        try {

            lkMessage.setServer_msg_id(message.getServer_msg_id());
            lkMessage.setChat_text_id(message.getChat_text_id());
            lkMessage.setNickname(message.getNickname());
            lkMessage.setAvatar(message.getAvatar());
            lkMessage.setMsg_type(message.getMsg_type());
            // The database keeps the state as an int. The private overload maps it back, with
            // unknown values becoming SendSucc.
            lkMessage.setState(getMessageState(message.getState()));
            lkMessage.setTimestamp(message.getTimestamp());
            lkMessage.setFrom_uid(message.getFrom_uid());
            lkMessage.setTo_uid(message.getTo_uid());
            lkMessage.setMsg_uid(message.getMsg_uid());

            switch (message.getMsg_type()) {
                case 1://文本
                    lkMessage.setMsg_content(message.getMsg_content());
                    // Text, photo (4 and 18), voice (15) and 16 attach a Coin_log only when coin
                    // or money is non-zero. Gift (2) and video (5) always attach one, even with
                    // zeros. Types 3 and 17 attach none, and an unmatched type keeps only the
                    // common fields.
                    if (message.getCoin() != 0 || message.getMoney() != 0) {
                        Coin_log coin_log = new Coin_log();
                        coin_log.setCoins(message.getCoin());
                        coin_log.setMoney(message.getMoney());
                        lkMessage.setCoin_log(coin_log);
                    }
                    break;
                case 2://礼物
                    GiftList.GiftItem gift_log = new GiftList.GiftItem();
                    gift_log.setFilename(message.getGift_file_name());
                    gift_log.setName(message.getGift_name());
                    gift_log.setNumber(message.getGift_number());
                    lkMessage.setGift_log(gift_log);

                    Coin_log coin_log = new Coin_log();
                    coin_log.setCoins(message.getCoin());
                    coin_log.setMoney(message.getMoney());
                    lkMessage.setCoin_log(coin_log);
                    break;
                case 3://语音/视频
                    lkMessage.setAv_chat_type(message.getAv_chat_type());
                    lkMessage.setMsg_content(message.getMsg_content());
                    break;
                case 4:// 图片
                case 18:// 图片
                    Photo photo = new Photo();
                    photo.setFilename(message.getPhoto_file_name());
                    photo.setCover(message.getPhoto_cover());
                    photo.setId(message.getPhoto_id());
                    lkMessage.setPhoto(photo);
                    if (message.getCoin() != 0 || message.getMoney() != 0) {
                        Coin_log coin_log2 = new Coin_log();
                        coin_log2.setCoins(message.getCoin());
                        coin_log2.setMoney(message.getMoney());
                        lkMessage.setCoin_log(coin_log2);
                    }
                    break;
                case 5://视频
                    Video video = new Video();
                    video.setId(message.getVideo_id());
                    video.setLength(message.getVideo_length());
                    video.setCover_filename(message.getVideo_cover_filename());
                    video.setCover(message.getVideo_cover());
                    video.setFilename(message.getVideo_filename());
                    lkMessage.setVideo(video);

                    Coin_log coin_log1 = new Coin_log();
                    coin_log1.setCoins(message.getCoin());
                    coin_log1.setMoney(message.getMoney());
                    lkMessage.setCoin_log(coin_log1);
                    break;
                case 15://声音
                    lkMessage.setVoice_path(message.getVoice_path());
                    lkMessage.setVoice_duration(message.getVoice_Duration());
                    if (message.getCoin() != 0 || message.getMoney() != 0) {
                        Coin_log coin_log3 = new Coin_log();
                        coin_log3.setCoins(message.getCoin());
                        coin_log3.setMoney(message.getMoney());
                        lkMessage.setCoin_log(coin_log3);
                    }
                    break;
                case 16:
                    lkMessage.setGif_file_name(message.getGif_file_name());
                    if (message.getCoin() != 0 || message.getMoney() != 0) {
                        Coin_log coin_log4 = new Coin_log();
                        coin_log4.setCoins(message.getCoin());
                        coin_log4.setMoney(message.getMoney());
                        lkMessage.setCoin_log(coin_log4);
                    }
                    break;
                case 17:
                    lkMessage.setCustom_content(message.getCustom_content());
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addLKMessage Exception");
        }
        return lkMessage;
    }

    /**
     * Walks the parsed beans and the raw JSON array side by side by index i. The beans give typed
     * fields; the raw JSON gives the per-uid coin_log and the verbatim custom data. Messages are
     * written to the repository only when a listener is given. An exception ends the loop before
     * the insert, so the messages converted so far are returned but not saved.
     */
    private List<LKMessage> addOfflineMessage(List<LKServerMessage.MsgListBean.PrivateChatBean> messages, JSONObject jsonObject, IOnDbSaveListener listener) {
        List<LKMessage> list = new ArrayList<>();
        try {
            for (int i = 0; i < messages.size(); i++) {
                LKMessage lkMessage = new LKMessage();

                boolean isSendUid;
                // True when the current user sent the message. This decides which uid is the other
                // party and which coin_log key to read.
                isSendUid = Integer.parseInt(messages.get(i).getUid()) == PreferenceManager.getInstance().getUserId() ? true : false;

                lkMessage.setServer_msg_id(messages.get(i).getChat_text_id());
                lkMessage.setChat_text_id(messages.get(i).getChat_text_id());
                lkMessage.setNickname(messages.get(i).getNickname());
                lkMessage.setAvatar(messages.get(i).getAvatar());
                lkMessage.setState(LKMessageStatus.SendSucc);
                lkMessage.setTimestamp(messages.get(i).getCreated_at_ms());
                lkMessage.setFrom_uid(Long.parseLong(messages.get(i).getUid()));
                lkMessage.setTo_uid(Long.parseLong(messages.get(i).getTo_uid()));

                // msg_uid is always the other party. Example: if user 7 sends to 9, msg_uid is 9;
                // if 9 sends to 7, msg_uid is also 9.
                lkMessage.setMsg_uid(isSendUid ? lkMessage.getTo_uid() : lkMessage.getFrom_uid());

                // Uses the same index i as the bean list, so this relies on the raw array and the
                // parsed list having the same order.
                org.json.JSONObject jsonObject1 = (org.json.JSONObject) jsonObject.getJSONObject("msg_list").getJSONArray("list").get(i);

                if (jsonObject1.getJSONObject("data").has("coin_log")) {
                    Coin_log coin_log = new Coin_log();
                    // coin_log is an object keyed by uid strings. Both branches pick the current
                    // user's own key. Example: for user 7 receiving from 9, the key is "7". If the
                    // key is missing, an empty Coin_log is still attached.
                    boolean hasKeys = jsonObject1.getJSONObject("data").getJSONObject("coin_log").has(isSendUid ? (String.valueOf(lkMessage.getFrom_uid())) : (String.valueOf(lkMessage.getTo_uid())));
                    if (hasKeys) {
                        org.json.JSONObject jsonObject2 = jsonObject1.getJSONObject("data").getJSONObject("coin_log").getJSONObject(isSendUid ? (String.valueOf(lkMessage.getFrom_uid())) : (String.valueOf(lkMessage.getTo_uid())));
                        // money and coins arrive as strings and are parsed as longs. A missing
                        // field counts as 0, but a non-numeric one throws and ends the batch.
                        coin_log.setMoney(jsonObject2.has("money") ? Long.parseLong(jsonObject2.getString("money")) : 0);
                        coin_log.setCoins(jsonObject2.has("coins") ? Long.parseLong(jsonObject2.getString("coins")) : 0);
                    }
                    lkMessage.setCoin_log(coin_log);
                }

                //text  chat  custom audio gift private_video private_photo picture
                switch (messages.get(i).getData().getData_type()) {
                    case "text":
                        lkMessage.setMsg_type(1);
                        lkMessage.setMsg_content(messages.get(i).getData().getContent());
                        break;
                    case "chat":
                        lkMessage.setMsg_type(3);
                        // Only chat_type "voice" gives 0; any other value gives 1.
                        lkMessage.setAv_chat_type(messages.get(i).getData().getChat_type().equals("voice") ? 0 : 1);
                        lkMessage.setMsg_content(messages.get(i).getData().getContent());
                        // Answered calls swap direction. Example: uid 9 and to_uid 7 with answer
                        // set become from 7 and to 9, and msg_uid is the new from_uid, 7.
                        // Unanswered calls keep the values set above.
                        if (!messages.get(i).getData().isAnswer()) {
                            lkMessage.setFrom_uid(Long.parseLong(messages.get(i).getUid()));
                            lkMessage.setTo_uid(Long.parseLong(messages.get(i).getTo_uid()));
                            lkMessage.setMsg_uid((isSendUid ? lkMessage.getTo_uid() : lkMessage.getFrom_uid()));
                        } else {
                            lkMessage.setFrom_uid(Long.parseLong(messages.get(i).getTo_uid()));
                            lkMessage.setTo_uid(Long.parseLong(messages.get(i).getUid()));
                            lkMessage.setMsg_uid(lkMessage.getFrom_uid());
                        }
                        break;
                    case "gift":
                        lkMessage.setMsg_type(2);
                        GiftList.GiftItem gift_log = new GiftList.GiftItem();
                        gift_log.setFilename(messages.get(i).getData().getFilename());
                        gift_log.setName(messages.get(i).getData().getName());
                        // Integer.parseInt on gift number, video id and length, and photo id
                        // throws for non-numeric text. The catch below then ends the whole batch.
                        gift_log.setNumber(Integer.parseInt(messages.get(i).getData().getNumber()));
                        lkMessage.setGift_log(gift_log);
                        break;
                    case "private_video":
                        lkMessage.setMsg_type(5);
                        Video video = new Video();
                        video.setId(Integer.parseInt(messages.get(i).getData().getId()));
                        video.setLength(Integer.parseInt(messages.get(i).getData().getLength()));
                        video.setCover_filename(messages.get(i).getData().getCover_filename());
                        video.setCover(messages.get(i).getData().getCover());
                        video.setFilename(messages.get(i).getData().getFilename());
                        lkMessage.setVideo(video);
                        break;
                    case "picture":
                        // "picture" maps to 18 and stores only the filename. "private_photo" maps
                        // to 4 and also stores the cover and id. addLKMessage reads both types
                        // back the same way.
                        lkMessage.setMsg_type(18);
                        Photo photoPicture = new Photo();
                        photoPicture.setFilename(messages.get(i).getData().getFilename());
                        lkMessage.setPhoto(photoPicture);
                        break;
                    case "private_photo":
                        lkMessage.setMsg_type(4);
                        Photo photo = new Photo();
                        photo.setFilename(messages.get(i).getData().getFilename());
                        photo.setCover(messages.get(i).getData().getCover());
                        photo.setId(Integer.parseInt(messages.get(i).getData().getId()));
                        lkMessage.setPhoto(photo);
                        break;
                    case "audio":
                        lkMessage.setMsg_type(15);
                        lkMessage.setVoice_path(messages.get(i).getData().getUrl());
                        lkMessage.setVoice_duration(messages.get(i).getData().getDuration());
                        break;
                    case "gif_face":
                        lkMessage.setMsg_type(16);
                        lkMessage.setGif_file_name(messages.get(i).getData().getFile_name());
                        break;
                    case "custom":
                        if (jsonObject1.has("data")) {
                            lkMessage.setMsg_type(17);
                            // The whole raw data object is kept as JSON text. If data is absent,
                            // msg_type is never set and the message is filtered out below.
                            lkMessage.setCustom_content(jsonObject1.getJSONObject("data").toString());
                        }
                        break;
                }

                // Any data_type not matched above leaves msg_type as constructed. Only messages
                // given a non-zero type are kept and saved.
                if (lkMessage.getMsg_type() != 0) {
                    list.add(lkMessage);
                }
            }

            if (listener != null) {
                ChatRepository.getInstance().insertMessageList(list,listener);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addOfflineMessage Exception ");
        }
        return list;
    }

    /**
     * The list must be non-empty, because get(0) is read unconditionally. The local database is
     * tried first, using the first message's timestamp. Only when it returns nothing is the server
     * asked, with a chat_text_id as the cursor.
     */
    public void getMoreMessage(long user_id, List<com.pelvonor.chat.common.im.model.Message> list) {
        List<LKMessage> lkMessageList = new ArrayList<>();
        List<Message> mesageList = ChatRepository.getInstance().getMesageList(user_id,list.get(0).getMessage().getTimestamp(),10);
        if (mesageList.size() != 0) {
            for (Message message: mesageList){
                lkMessageList.add(addLKMessage(message));
            }
            view.showMessage(lkMessageList);
        } else {
            if (list.get(0).getMessage().getState() != LKMessageStatus.SendSucc) { //如果是正在发送的消息，就找列表中第一条发送成功的消息来判断
                for (com.pelvonor.chat.common.im.model.Message mMessage : list) {
                    if (mMessage.getMessage().getState() == LKMessageStatus.SendSucc) {
                        getOldMoreMessage(user_id, mMessage.getMessage().getChat_text_id());
                        return;
                    }
                }
                // No message in the list has been sent successfully, so the older page is
                // requested without a cursor.
                getOldMoreMessage(user_id, null);
            } else {
                getOldMoreMessage(user_id, list.get(0).getMessage().getChat_text_id());
            }
        }
    }

    /**
     * The bare file name becomes the last part of the OSS object key, while the full path is what
     * gets uploaded.
     */
    public void sendMessage(String toNickname, String toAvatar, long voiceTime, String file, int uid) {
        String path = new File(file).getName();
        payChat4Sound(toNickname, toAvatar, voiceTime, file, path, uid);
    }

    /**
     * Marks the whole conversation with uid as read on the server. The view is updated only on
     * success; errors are just logged.
     */
    public void readMessageByUid(Context context, final long uid) {
        String url = ApiUtils.getApiChatRead("&to_uid=" + uid);
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "readMessageByUid onError :" + code);
            }

            @Override
            public void onSuccess(JSONObject o) {
                view.readMessage(uid);
            }
        });
    }

    /**
     * Marks a single message as read, identified by text_id. Both outcomes are only logged.
     */
    public void setMessageReaded(Context context, long to_uid, String text_id) {
        String url = ApiUtils.getApiChatText("&to_uid=" + to_uid + "&text_id=" + text_id);
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, " setMessageReaded onError " + code);
            }

            @Override
            public void onSuccess(JSONObject o) {
                Log.d(TAG, " setMessageReaded onSuccess ");
            }
        });
    }

    /*
     * 付费语音消息
     */
    private void payChat4Sound(String toNickname, final String toAvatar, final long voiceTime, final String file, final String path, final int uid) {
        // A uid of 0 sends nothing and only shows the no-network toast.
        if (uid == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "audio");
                jsonObject.put("url", "temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + path);
                jsonObject.put("duration", voiceTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, String> map = new HashMap<>();
            // The request body carries the audio JSON as text under "content".
            map.put("content", jsonObject + "");

            final LKVoiceMessage customVoiceMessage = new LKVoiceMessage(toNickname, toAvatar, voiceTime, uid);
            final LKMessage mLKMessage = customVoiceMessage.getMessage();
            // The message starts in the Sending state. It is published at the end of this method,
            // and the callbacks later save and publish its final state.
            mLKMessage.setState(LKMessageStatus.Sending);

            String url = ApiUtils.getApiCoinText("&to_uid=" + identify);
            LkMessageUtil.sendLKMessage(context, url, map, new LKCallBack<JSONObject>() {
                @Override
                public void onError(int code, String msg) {
                    // Only error code 4 shows the toast. Every error marks the message failed,
                    // saves it and fires both events directly, without going through the handler.
                    if (code == 4) {
                        ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                    }

                    customVoiceMessage.setLKVoiceMessageFail();
                    customVoiceMessage.save();

                    LKMessageEvent.getInstance().onNewMessage(null);
                    LKMessageSave messageSave = new LKMessageSave(mLKMessage);
                    LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                }

                @Override
                public void onSuccess(final JSONObject o) {

                    // The instance call comes before the static upload; its return value is
                    // unused.
                    AliOSS.getInstance(context);
                    AliOSS.asyncPutObjectFromFile("temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + path, file, new OSSCompletedCallback() {
                        @Override
                        public void onSuccess(OSSRequest request, OSSResult result) {
                            if (mHandler != null) {
                                // The coin-text API response is passed in when marking success.
                                // The handler then saves the message and fires the events.
                                customVoiceMessage.setLKVoiceMessageSuccess(o);

                                android.os.Message msg = android.os.Message.obtain();
                                msg.obj = customVoiceMessage;
                                msg.what = _HANDLER_UPDATE_AUDIO_ALI_;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                            if (mHandler != null) {
                                customVoiceMessage.setLKVoiceMessageFail();

                                android.os.Message msg = android.os.Message.obtain();
                                msg.obj = customVoiceMessage;
                                msg.what = _HANDLER_UPDATE_AUDIO_ALI_;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            });

            // Published right after sendLKMessage is called, so the view can show the message in
            // its Sending state while the request is pending.
            LKMessageEvent.getInstance().onNewMessage(mLKMessage);
        }
    }

    /**
     * Decodes with Base64.DEFAULT and writes the bytes to targetPath, replacing any existing file.
     * Decoding or I/O failures propagate to the caller.
     */
    public static void decoderBase64File(String base64Code, String targetPath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(targetPath);
        out.write(buffer);
        out.close();
    }


    /*
 * 发送在线消息
 */
    public void sendOnlineMessage(LKMessage mMessage){
        // Sends a typing notice to the message's other party with empty content. Both the response
        // and any error are ignored.
        String url = ApiUtils.getApiUserSend("&to_uid=" + mMessage.getMsg_uid() + "&type=typing&content=");

        JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Per Volley's DefaultRetryPolicy: a 5000 ms initial timeout and up to 3 retries. Each
        // retry adds the current timeout times the 1.0 multiplier, so the timeouts run 5, 10, 20
        // and 40 seconds.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(objectRequest);
    }

}
