/*
 * Builds an "@ user" chat message from a JSON payload. The constructor fixes the message type to
 * the ROOM_USER_AT key and reads the target uid from the payload. It copies the sender's profile
 * fields from the nested "user" object into the inherited setters, along with the content. Any
 * parse failure is printed and leaves the entity partly filled instead of throwing.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

public class RoomUserAtEntity extends CommonChatEntity {

    private String to_uid;
    /**
     * Holds "raw_content" from the payload, kept separate from the value passed to setContent; it
     * is written only here.
     */
    private String my_content;

    public RoomUserAtEntity(UIType ui_type, String room_id, String ossText) {
        this.ui_type = ui_type;
        this.room_id = room_id;

        setType(MsgTypeEnum.ROOM_USER_AT.getKey());
        String nickname;
        long uid;
        try {
            JSONObject json = JSONObject.parseObject(ossText);
            // A missing or empty to_uid leaves the field null rather than storing an empty string.
            if (json.getString("to_uid") != null && !json.getString("to_uid").isEmpty())
                setTo_uid(json.getString("to_uid"));
            // Without a "user" object, only ui_type, room_id, type and to_uid are set; the sender
            // name, uid and content stay unset.
            if (json.getJSONObject("user") != null) {
                nickname = json.getJSONObject("user").getString("nickname");
                // getLong returns a boxed Long, so a missing "id" throws when unboxed into the
                // primitive; the catch then skips every field after this point.
                uid = json.getJSONObject("user").getLong("id");
                if (json.getJSONObject("user").get("avatar") != null) {
                    String avatar = json.getJSONObject("user").getString("avatar");
                    setAvatar(avatar);
                }
                if (json.getJSONObject("user").get("wealth_level") != null) {
                    int wealth_level = json.getJSONObject("user").getInteger("wealth_level");
                    setWealth_level(wealth_level);
                }
                if (json.getJSONObject("user").get("live_level") != null) {
                    int live_level = json.getJSONObject("user").getInteger("live_level");
                    setLive_level(live_level);
                }
                if (json.getString("raw_content") != null) {
                    my_content = json.getString("raw_content");
                }

                if (json.getJSONObject("user").get("gender") != null) {
                    int gender = json.getJSONObject("user").getIntValue("gender");
                    setGender(gender);
                }
                setUid(uid);
                setSenderName(nickname);
                setContent(json.getString("content"));

                if (json.getJSONObject("user").get("vip_data") != null) {
                    // The nested vip_data object is turned back into a string and parsed again
                    // into a Vip_data instance; ward_data below works the same way.
                    Vip_data vip_data = JSONObject.parseObject(json.getJSONObject("user").getString("vip_data"), Vip_data.class);
                    setVip_data(vip_data);
                }
                if (json.getJSONObject("user").get("ward_data") != null) {
                    Ward_data ward_data = JSONObject.parseObject(json.getJSONObject("user").getString("ward_data"), Ward_data.class);
                    setWard_data(ward_data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }
}
