/*
 * Connects the conversation list screen to chat events and to the chat server. The constructor
 * registers this presenter with the shared LKChatMessageEvent observable, and update() forwards
 * each event to the fragment. A message object goes to updateMessage and a String[] goes to
 * updateMessageInfo. stop() unregisters it; until then the event singleton keeps a reference to
 * this presenter and its fragment. The pin, delete-one and delete-all actions each build a request
 * URL and send it through LkMessageUtil. They change the fragment only from the success callback,
 * and pinning also writes the new sort to the database first.
 */
package com.pelvonor.chat.common.im.presenter;

import android.content.Context;

import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class LKConversationPresenter implements Observer {

    private static final String TAG = "LKConversationPresenter";

    private ConversationFragment view;

    public LKConversationPresenter(ConversationFragment view) {
        // The singleton keeps this presenter as an observer until stop() removes it, so every
        // constructed presenter needs a matching stop().
        LKChatMessageEvent.getInstance().addObserver(this);

        this.view = view;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable, and data of any type other than these two, are
        // ignored.
        if (observable instanceof LKChatMessageEvent) {
            if (data instanceof LKChatMessage) {
                view.updateMessage((LKChatMessage) data);
            } else if (data instanceof String[]) {
                view.updateMessageInfo((String[]) data);
            }
        }
    }

    /**
     * 停止监听
     */
    public void stop() {
        LKChatMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * 设置置顶
     *
     * @param context
     * @param is_top
     * @param to_uid
     * @param lkChatMessage
     */
    public void setChatSort(final Context context, final int is_top, final long to_uid, final LKChatMessage lkChatMessage) {
        // The query fragment starts with '&'; for example is_top=1 and to_uid=42 give
        // "&is_top=1&to_uid=42".
        String params = "&is_top=" + is_top + "&to_uid=" + to_uid;
        String url = ApiUtils.getApiChatSort(params);
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {

            @Override
            public void onError(int errId, String errInfo) {
                // Every failure shows the same no-network toast, whatever errId reports, and the
                // message keeps its old sort.
                ToastUtils.getInstance()
                        .showToast(context, context.getString(R.string.no_network_tips));
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    { //设置置顶
                        // The sort and time come from the server reply. A missing key throws
                        // JSONException, which skips the save and the refresh below.
                        lkChatMessage.setSort(jsonObject.getInt("sort"));
                        lkChatMessage.setUpdated_at(jsonObject.getLong("updated_at"));
                        // The view reloads only after the database save succeeds, so the list
                        // order follows the stored sort; a failed save is ignored and the list is
                        // not refreshed.
                        ChatRepository.getInstance().updateChatMessageById(lkChatMessage, lkChatMessage.getSort(), new IOnDbSaveListener() {
                            @Override
                            public void saveSuccess() {
                                view.initView();
                            }

                            @Override
                            public void savFail() {

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 单个 删除消息
     *
     * @param context
     * @param uid
     */
    public void removeMessage(final Context context, final long uid) {
        String params = "&to_uid=" + uid;
        String url = ApiUtils.getApiChatDel(params);
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errId, String errInfo) {
                // A failed request is only logged, so the row stays in the list.
                Log.e(TAG, "removeMessage onError :" + errId);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The row is removed from the view only after the server confirms, keeping the
                // list in step with the server.
                view.removeMessage(uid);
            }
        });
    }

    /**
     * 删除所有
     *
     * @param context
     */
    public void removeALLMessage(final Context context) {
        String url = ApiUtils.getApiChatDelAll();
        LkMessageUtil.sendLKMessage(context, url, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int errId, String errInfo) {
                Log.e(TAG, "removeALLMessage onError :" + errId);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // As with single deletion, the view is cleared only on a successful reply.
                view.removeALLMessage();
            }
        });
    }

}
