/*
 * Holds a room alert: the constructor sets the alert message type and keeps msg.content from the
 * JSON payload as the alert text, which the accessors read and replace.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomAlertEntity extends CommonChatEntity {

    private String msgContent;

    public RoomAlertEntity(UIType type, String room_id, String json) {
        ui_type = type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_ALERT.getKey());
        try {
            JSONObject jsonObject = JSON.parseObject(json);
            // Null checks at each level leave msgContent null when the payload or its msg object
            // is absent; parse errors are printed and swallowed.
            if (jsonObject != null) {
                JSONObject msgObject = jsonObject.getJSONObject("msg");
                if (msgObject != null) {
                    msgContent = msgObject.getString("content");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }
}
