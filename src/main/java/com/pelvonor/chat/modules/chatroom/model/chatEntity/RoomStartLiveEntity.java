/*
 * Builds a start-broadcast chat line from a JSON payload whose user object carries nickname and
 * id. It stores the user id and renders as the system sender name followed by the nickname with a
 * fixed suffix.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/***
 * 开播
 */
public class RoomStartLiveEntity extends CommonChatEntity {

    public RoomStartLiveEntity(CommonChatEntity.UIType ui_type, String room_id, String content) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_START_LIVE.getKey());

        //解析开播消息
        JSONObject json = null;
        try {
            json = JSON.parseObject(content);
            // Sender, uid and content are set only inside this branch, so a payload without a user
            // object, or one that throws while being read, leaves them unset.
            if(json.getJSONObject("user")!= null){
                String nick = json.getJSONObject("user").getString("nickname");
                long userId = json.getJSONObject("user").getLong("id");
                setUid(userId);
                setSenderName("系统消息");
                setContent(nick+"开播了");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }




    @Override
    public SpannableStringBuilder getSpannableString(Context context) {

        // Plain "sender:content" text with no spans; colouring comes from getTextColor.
        String combine_str = getSenderName() +":" + getContent();

        SpannableString spanString = new SpannableString(combine_str);

        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {

        return  R.color.global_color;
    }
}
