/*
 * Holds a bullet message in a chat room. The JSON constructor copies the sender's profile from the
 * user object and the text from msg.content into the base entity fields. getSpannableString
 * renders a uid of 0 as one coloured line and passes every other sender to the base formatting.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * 弹幕信息
 */

public class RoomBulletEntity extends CommonChatEntity {

    /**
     * Sets only the message type; all other fields are left for the caller to fill through the
     * setters.
     */
    public RoomBulletEntity() {
        setType(MsgTypeEnum.ROOM_BULLET.getKey());
    }

    public RoomBulletEntity(UIType type, String room_id, String msg_json) {
        ui_type = type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_BULLET.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(msg_json);
            // Nothing is read unless a user object exists, so msg.content is skipped too and a
            // payload without a user yields an unfilled entity.
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                // id is unboxed to long, so a missing id throws before any setter runs and the
                // catch leaves the entity unfilled.
                long uid = jsonObject.getJSONObject("user").getLong("id");
                String avatar = jsonObject.getJSONObject("user").getString("avatar");

                // Levels, gender and in_room are optional and are set only when present.
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    int wealth_level = jsonObject.getJSONObject("user").getInteger("wealth_level");
                    setWealth_level(wealth_level);
                }

                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    int live_level = jsonObject.getJSONObject("user").getInteger("live_level");
                    setLive_level(live_level);
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    int gender = jsonObject.getJSONObject("user").getIntValue("gender");
                    setGender(gender);
                }

                if (jsonObject.getJSONObject("user").get("in_room") != null) {
                    String in_room = jsonObject.getJSONObject("user").getString("in_room");
                    setIn_room(in_room);
                }

                if (jsonObject.getJSONObject("msg") != null) {
                    String content = jsonObject.getJSONObject("msg").getString("content");
                    setContent(content);
                }

                // uid, name and avatar are set before the VIP and ward parses, so if one of those
                // fails these values stay set.
                setUid(uid);
                setSenderName(nickname);
                setAvatar(avatar);

                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    Vip_data vip = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class);
                    setVip_data(vip);
                }

                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    Ward_data ward = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class);
                    setWard_data(ward);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        SpannableStringBuilder spannableStringBuilder = null;
        // A uid of 0 gets a plain "name:content" line coloured entirely with the gift colour; for
        // example, "Sys:hi" is spanned from 0 to 6. Any other uid uses the base class layout.
        if (getUid() == 0) {
            String combine_str = getSenderName() + ":" + getContent();
            SpannableString spannableString = new SpannableString(combine_str);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_gift_new)), 0, combine_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(spannableString);
        } else {
            spannableStringBuilder = super.getSpannableString(context);
        }
        return spannableStringBuilder;
    }
}
