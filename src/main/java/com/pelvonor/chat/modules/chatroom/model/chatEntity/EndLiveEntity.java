/*
 * Builds a chat-room message for the end-of-live event from a JSON payload and renders it as plain
 * text. The constructor fills the inherited uid, sender name and content from the "user" object,
 * using a fixed label as sender, and copies the "live_list" array into LiveItem records.
 * getSpannableString then joins sender and content with no spans. All parsing happens once in the
 * constructor, so the getters only return what it stored.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;

public class EndLiveEntity extends CommonChatEntity {

    /**
     * Any parse or unboxing failure is caught and printed, and the rest of the try block is
     * skipped. For example, a "user" object without "id" makes getLong return null, the unboxing
     * throws, and live_list stays null even if the payload had one.
     */
    public EndLiveEntity(UIType uiType, String room_id, String data) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_END_LIVE.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                long uid = jsonObject.getJSONObject("user").getLong("id");
                room_type = jsonObject.getJSONObject("user").getString("room_type");
                setUid(uid);
                setSenderName("房间公告");
                setContent(nickname + "结束了直播");
            }
            if (jsonObject.getJSONArray("live_list") != null) {
                // The array is serialized again and reparsed so fastjson binds each element to
                // LiveItem by field name; the ArrayList wrapper matches the field's declared type.
                live_list = new ArrayList<LiveItem>(JSON.parseArray(jsonObject.getJSONArray("live_list").toJSONString(), LiveItem.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null when the payload had no "live_list" or parsing stopped earlier.
     */
    ArrayList<LiveItem> live_list;
    private String room_type;

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // If sender name or content is null, Java string concatenation renders it as "null".
        String combine_str = getSenderName() + ": " + getContent();
        SpannableString spanString = new SpannableString(combine_str);
        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_gift_new;
    }

    public ArrayList<LiveItem> getLive_list() {
        return live_list;
    }

    public void setLive_list(ArrayList<LiveItem> live_list) {
        this.live_list = live_list;
    }

    public String getRoom_type() {
        return room_type;
    }

    /**
     * Serializable record for one element of "live_list", filled by fastjson.
     */
    public static class LiveItem implements Serializable {
        int gender;
        int live_level;
        String nickname;
        int online_count;
        String room_cover;
        long uid;
        int wealth_level;

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getOnline_count() {
            return online_count;
        }

        public void setOnline_count(int online_count) {
            this.online_count = online_count;
        }

        public String getRoom_cover() {
            return room_cover;
        }

        public void setRoom_cover(String room_cover) {
            this.room_cover = room_cover;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }
    }
}
