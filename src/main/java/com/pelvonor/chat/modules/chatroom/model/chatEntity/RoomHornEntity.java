/*
 * Represents a room speaker (horn) broadcast. The data constructor fills the sender's profile from
 * "user" and the text from "msg.content", setting each optional attribute only when its key is
 * present. The no-argument constructor gives an empty entity of the same type, to be filled
 * through setters. Rendering draws a uid of 0 as a single colored "name:content" run and passes
 * every other sender to the base class layout.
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

public class RoomHornEntity extends CommonChatEntity {

    // 结束时间
    private int end_in;

    /**
     * Only the message type is set; UI type, room and all sender fields keep their defaults until
     * a caller sets them.
     */
    public RoomHornEntity() {
        setType(MsgTypeEnum.ROOM_SPEAKER.getKey());
    }

    public RoomHornEntity(UIType uiType, String room_id, String data) {
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_SPEAKER.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // The whole block, including "msg.content", is skipped when "user" is absent.
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                // If "id" is missing, unboxing throws and the catch stops parsing before content,
                // name and avatar are stored.
                long uid = jsonObject.getJSONObject("user").getLong("id");
                String avatar = jsonObject.getJSONObject("user").getString("avatar");
                if (jsonObject.getJSONObject("user").get("wealth_level") != null) {
                    int wealth_level = jsonObject.getJSONObject("user").getInteger("wealth_level");
                    setWealth_level(wealth_level);
                }
                if (jsonObject.getJSONObject("user").get("live_level") != null) {
                    int live_level = jsonObject.getJSONObject("user").getInteger("live_level");
                    setLive_level(live_level);
                }
                if (jsonObject.getJSONObject("user").get("gender") != null) {
                    // Unlike getInteger above, getIntValue yields a primitive directly; the
                    // presence check still keeps an absent key from overwriting the current
                    // gender.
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
                // These three setters run only after the optional fields above parse, so an
                // exception in any of them leaves uid, name and avatar unset.
                setUid(uid);
                setSenderName(nickname);
                setAvatar(avatar);
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    // The nested object is turned back into JSON text and mapped onto Vip_data;
                    // the same round trip is used for Ward_data below.
                    Vip_data vip_data = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class);
                    setVip_data(vip_data);
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    Ward_data ward_data = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class);
                    setWard_data(ward_data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither constructor writes this field, so it stays 0 unless setEnd_in is called.
     */
    public int getEnd_in() {
        return end_in;
    }

    public void setEnd_in(int end_in) {
        this.end_in = end_in;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        SpannableStringBuilder ssb = null;
        // A uid of 0 gets a plain line tinted with global_color over its full length, without the
        // badge layout that the base class renders.
        if(getUid() == 0) {
            String content = getSenderName() + ":" + getContent();
            SpannableString spannableString = new SpannableString(content);
            // SPAN_EXCLUSIVE_INCLUSIVE means text appended later at the end would take the same
            // color.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.global_color)),  0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb = new SpannableStringBuilder();
            ssb.append(spannableString);
        }else{
            ssb = super.getSpannableString(context);
        }

        return ssb;
    }
}
