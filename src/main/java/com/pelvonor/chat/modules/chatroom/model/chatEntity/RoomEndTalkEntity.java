/*
 * Turns a forced mic-off room notice in JSON into a chat entry and shows it as a system-message
 * line. The constructor reads the target user, both message texts and an optional dialog title and
 * confirm pair. getSpannableString then copies msg into the shared content before adding the
 * prefix, so content is only filled once rendering has run.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomEndTalkEntity extends CommonChatEntity {

    String to_nickname;
    long to_id;
    String msg;
    String to_user_msg;
    String title;
    String confirm;

    /**
     * Any exception while parsing is caught and printed, so a malformed payload gives an entry
     * with only its UI type, room and type set.
     */
    public RoomEndTalkEntity(UIType uiType, String room_id, String data) {
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // msg and to_user_msg are read only inside this branch, so without "to_user" they stay
            // null even if present in the payload.
            if (jsonObject.getJSONObject("to_user") != null) {
                to_nickname = jsonObject.getJSONObject("to_user").getString("nickname");
                // getLong gives a boxed value; if "id" is missing, unboxing throws, the catch ends
                // parsing, and msg and the later fields stay null.
                to_id = jsonObject.getJSONObject("to_user").getLong("id");
                msg = jsonObject.getString("msg");
                to_user_msg = jsonObject.getString("to_user_msg");
                if(jsonObject.getJSONObject("msg_detail") != null){
                    title = jsonObject.getJSONObject("msg_detail").getString("title");
                    confirm = jsonObject.getJSONObject("msg_detail").getString("confirm");
                }
                // The entry is attributed to the user who was forced off, not to whoever sent the
                // notice.
                setUid(to_id);
                setSenderName(to_nickname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Content is overwritten from msg on each render, replacing anything set earlier through
        // setContent.
        setContent(msg);
        String combine_str = "系统消息: " + getContent();
        SpannableString spanString = new SpannableString(combine_str);
        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        return R.color.global_color;
    }


    public String getTo_user_msg() {
        return to_user_msg;
    }

    public long getTo_id() {
        return to_id;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirm() {
        return confirm;
    }

}
