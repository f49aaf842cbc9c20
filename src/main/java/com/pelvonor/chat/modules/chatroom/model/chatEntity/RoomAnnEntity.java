/*
 * Turns a RoomAnnounce into an announcement chat line with a fixed sender name and the
 * announcement's content, rendered as unstyled text.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 房间公告
 */

public class RoomAnnEntity extends CommonChatEntity {

    public RoomAnnEntity(UIType type, RoomAnnounce roomAnnounce) {
        ui_type = type;
        setType(MsgTypeEnum.ROOM_ANN.getKey());
        setSenderName("系统公告");
        setContent(roomAnnounce.getContent());
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // No spans are applied; the line is the fixed sender name, a colon and a space, then the
        // content, and room_id is never set for this entity.
        String combine_str = getSenderName() + ": " + getContent();
        SpannableString spanString = new SpannableString(combine_str);
        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_gift_new;
    }
}
