package com.pelvonor.chat.common.im.other;

import android.content.Intent;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

public class LKMessageSave {
    private LKChatMessage mChatMessage;

    public LKMessageSave(LKMessage message) {
        if (message == null) {
            return;
        }

        Message msg = (Message) LKMessageFactory.getMessage(message);

        if (msg instanceof LKCustomMessage || msg instanceof LKCustomNoticeMessage || msg == null) {
            return;
        }

        mChatMessage = new LKChatMessage();

        mChatMessage.setUid(message.getMsg_uid());

        mChatMessage.setNickname(message.getNickname());

        mChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());

        mChatMessage.getLast_msg().setContent(LkMessageUtil.getLastMessageSummary(message));

        mChatMessage.setLast_time(message.getTimestamp());

        mChatMessage.setUpdated_at(message.getTimestamp());

        mChatMessage.setSendScuess(message.getState() == LKMessageStatus.SendSucc);


        com.pelvonor.chat.db.models.LKChatMessage chatMessage = ChatRepository.getInstance().queryChatMessage(mChatMessage.getUid());

        if (message.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            if (chatMessage != null) {
                mChatMessage.setUnreads(OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ? 0 :
                        chatMessage.getUnreads() + 1);
            } else {
                mChatMessage.setUnreads(OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ? 0 : 1);
            }
        }

        if (message.getMsg_uid() != 0) {
            if (chatMessage != null) {
                mChatMessage.setSort(chatMessage.getSort());
                mChatMessage.getLast_msg().setDraft(chatMessage.getDraft());
            }

            mChatMessage.setCan_sort(true);
            mChatMessage.setChat_type("user");
            mChatMessage.setAvatar(message.getAvatar());
        } else {
            //系统消息
            mChatMessage.setChat_type("system");
            mChatMessage.setSort(9999999);
            mChatMessage.setCan_sort(false);
            mChatMessage.setAvatar(ApiUtils.getAssetHost() + "assets/logo/128.png");

        }

        if (mChatMessage.isSendScuess()) {
            ChatRepository.getInstance().updateChatMessageLastTime(String.valueOf(mChatMessage.getLast_time()));
        }

        ChatRepository.getInstance().insertOrUpdateChatMessage(mChatMessage, new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                refreshUnread(message);
            }

            @Override
            public void savFail() {
            }
        });
    }

    /** Once the row is stored, so that the count the receivers read holds this message. */
    private void refreshUnread(LKMessage message) {
        if (mChatMessage.getUnreads() != 0) {
            Intent intent = new Intent();
            intent.setAction("refresh_unread");
            intent.putExtra("uid", message.getMsg_uid());
            MyApplication.applicationContext.sendBroadcast(intent);

            RoomController.getInstance().updateUread(message.getMsg_uid(), true);
        }
    }

    public LKMessageSave(LKMessage message, String avator, String nickname, long uid) {
        if (message == null) {
            return;
        }

        Message msg = (Message) LKMessageFactory.getMessage(message);

        if (msg instanceof LKCustomMessage || msg instanceof LKCustomNoticeMessage || msg == null) {
            return;
        }

        mChatMessage = new LKChatMessage();

        mChatMessage.setUid(uid);

        if (nickname != null) {
            mChatMessage.setNickname(nickname);
        }

        mChatMessage.setLast_msg(new LKChatMessage.LastMsgBean());

        mChatMessage.getLast_msg().setContent(LkMessageUtil.getLastMessageSummary(message));

        mChatMessage.setLast_time(message.getTimestamp());

        mChatMessage.setUpdated_at(message.getTimestamp());

        mChatMessage.setSendScuess(message.getState() == LKMessageStatus.SendSucc);


        com.pelvonor.chat.db.models.LKChatMessage chatMessage = ChatRepository.getInstance().queryChatMessage(mChatMessage.getUid());

        if (message.getFrom_uid() != PreferenceManager.getInstance().getUserId()) {
            if (chatMessage != null) {
                mChatMessage.setUnreads(OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ? 0 :
                        chatMessage.getUnreads() + 1);
            } else {
                mChatMessage.setUnreads(OtherUtils.getTopActivityIsChating(mChatMessage.getUid()) ? 0 : 1);
            }
        }

        if (uid != 0) {
            if (chatMessage != null) {
                mChatMessage.setSort(chatMessage.getSort());
                mChatMessage.getLast_msg().setDraft(chatMessage.getDraft());
            }

            mChatMessage.setCan_sort(true);
            mChatMessage.setChat_type("user");

            if (avator != null) {
                mChatMessage.setAvatar(avator);
            }
        } else {
            //系统消息
            mChatMessage.setChat_type("system");
            mChatMessage.setSort(9999999);
            mChatMessage.setCan_sort(false);
            mChatMessage.setAvatar(ApiUtils.getAssetHost() + "assets/logo/128.png");
        }

        if (mChatMessage.isSendScuess()) {
            ChatRepository.getInstance().updateChatMessageLastTime(String.valueOf(mChatMessage.getLast_time()));
        }

        ChatRepository.getInstance().insertOrUpdateChatMessage(mChatMessage, null);


        if (mChatMessage.getUnreads() != 0) {
            Intent intent = new Intent();
            intent.setAction("refresh_unread");
            intent.putExtra("uid", uid);
            MyApplication.applicationContext.sendBroadcast(intent);

            RoomController.getInstance().updateUread(uid, true);
        }
    }

    public LKChatMessage getLKChatMessage() {
        return mChatMessage;
    }
}
