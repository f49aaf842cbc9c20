/*
 * Wraps an LKMessage that carries little more than a peer uid. Display, resend and save do
 * nothing, and the summary is null, so a message built here is never drawn or stored by its own
 * methods.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;

import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomMessage extends Message {
    private String TAG = "LKCustomMessage";

    public LKCustomMessage(LKMessage message) {
        super();
        this.message = message;
    }

    /**
     * Only msg_uid is set; type, ids and state stay at LKMessage's defaults.
     */
    public LKCustomMessage(int uid) {
        super();
        this.message = new LKMessage();
        this.message.setMsg_uid(uid);
    }

    public LKCustomMessage(JSONObject jsonObject) {
        super();
        message = new LKMessage();
        message.setMsg_type(0);
        // The type is set to 0 before parsing. If uid is missing, the JSONException is printed and
        // msg_uid keeps its default.
        try {
            message.setMsg_uid(Long.parseLong(jsonObject.getString("uid")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
