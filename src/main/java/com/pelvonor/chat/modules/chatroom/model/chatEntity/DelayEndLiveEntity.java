/*
 * Parses a delayed end-of-live notice and keeps only its delay value. The constructor sets the
 * fixed message type and reads "delay" from the JSON data. When the key is missing or parsing
 * fails, delay keeps its default of 30, which getDelay returns.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 延迟结束直播消息
 */

public class DelayEndLiveEntity extends CommonChatEntity implements ChatEntity {

    int delay = 30;

    public DelayEndLiveEntity(UIType uiType, String room_id, String data) {

        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_DELAY_END_LIVE.getKey());

        try {
            JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject.get("delay") != null) {
                delay = jsonObject.getIntValue("delay");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDelay() {
        return delay;
    }
}
