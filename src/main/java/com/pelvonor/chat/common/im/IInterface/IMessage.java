package com.pelvonor.chat.common.im.IInterface;

import android.content.Context;

import com.tencent.qcloud.timchat.adapters.ChatAdapter;

/**
 * One chat message as the chat screen handles it (see Message and its LKCustom* kinds).
 */
public interface IMessage {

    /**
     * Shows the message in a chat row.
     */
    void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /**
     * Sends the message again after a failure.
     */
    void repeat(Context context);

    /**
     * One-line summary for the conversation list.
     */
    String getSummary();

    /**
     * Stores the message.
     */
    void save();
}
