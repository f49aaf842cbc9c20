/*
 * Keeps an incoming notice as type code 13 with the whole JSON payload as its content string. It
 * is not drawn or saved by these methods, and its summary is null.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONObject;

public class LKCustomNoticeMessage extends Message {

    public final static String TAG = "LKCustomNoticeMessage";


    public LKCustomNoticeMessage(LKMessage message) {
        super();
        this.message = message;
    }


    //收到消息时
    public LKCustomNoticeMessage(JSONObject jsonObject) {
        super();
        message = new LKMessage();
        message.setMsg_type(13);
        // The entire object is stored as text, with no keys read, so any payload is accepted
        // unchanged.
        message.setMsg_content(jsonObject.toString());
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {

    }

    @Override
    public void repeat(Context context) {

    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public void save() {

    }
}
