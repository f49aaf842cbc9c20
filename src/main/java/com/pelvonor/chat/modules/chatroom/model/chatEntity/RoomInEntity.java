/*
 * Represents a user entering the room. The constructor reads the entrant's profile, picks a
 * greeting by wealth level and stores the room's like and view counts. Rendering builds a line of
 * placeholder words ("lv ", "ward ", "vip ", "gender ") and lays an image span over each, followed
 * by the name and greeting. If the entrant's uid equals the current room id from RoomController,
 * the greeting is replaced at render time.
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
import com.pelvonor.chat.modules.room.manager.RoomController;

public class RoomInEntity extends CommonChatEntity {

    /**
     * Stays 0 when "user" or its "room_show_in" key is absent.
     */
    private int room_show_in = 0;

    public RoomInEntity(UIType uiType, String room_id, String data) {
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_IN.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                long uid = jsonObject.getJSONObject("user").getLong("id");
                if (jsonObject.getJSONObject("user").get("avatar") != null) {
                    String avatar = jsonObject.getJSONObject("user").getString("avatar");
                    setAvatar(avatar);
                }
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
                if(jsonObject.getJSONObject("user").get("room_show_in") != null) {
                    room_show_in = jsonObject.getJSONObject("user").getIntValue("room_show_in");
                }
                // The threshold is inclusive: wealth level 12 gives 闪亮登场!, 11 gives 来捧场了!. This
                // must come after setWealth_level above, or the level would not be read yet.
                if (getWealth_level()>=12){
                    setContent("闪亮登场!");
                }else {
                    setContent("来捧场了!");
                }
                setUid(uid);
                setSenderName(nickname);
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    Vip_data vip_data = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("vip_data"), Vip_data.class);
                    setVip_data(vip_data);
                }
                if (jsonObject.getJSONObject("user").get("ward_data") != null) {
                    Ward_data ward_data = JSONObject.parseObject(jsonObject.getJSONObject("user").getString("ward_data"), Ward_data.class);
                    setWard_data(ward_data);
                }
            }
            // Read outside the "user" block, so the counts are kept even when the payload has no
            // user.
            if (jsonObject.getString("like_count") != null) {
                setLike_Count(jsonObject.getString("like_count"));
            }
            if (jsonObject.getString("view_count") != null) {
                setView_count(jsonObject.getString("view_count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // This permanently replaces the stored greeting, so later reads of getContent also see the
        // new text.
        if(getUid() == getRoomId()){
            setContent("来巡逻了！");
        }
        String wardStr = isShowWardLevel() ? "ward " : "";
        String vipStr = isShowVipLevel() ? "vip " : "";
        String s = isShowGender() ? "gender " : "";
        String senderStr = getSenderName() + " ";
        String contentStr = getContent();
        // Example with ward and gender shown but no vip: "lv ward gender Tom 来捧场了!", 25
        // characters.
        String combine_str = "lv " + wardStr + vipStr + s + senderStr + contentStr;
        SpannableString spanString = new SpannableString(combine_str);
        int begin = 0;
        // end stops before each token's trailing space, so the image covers only the word: "lv "
        // gives span [0, 2), then begin = 3.
        int end = "lv ".length() + begin - 1;
        spanString.setSpan(getLevelImgSpan(context), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        begin = end + 1;

        if (isShowWardLevel()) {
            // In the example, ward gives end = 5 + 3 - 1 = 7, span [3, 7), then begin = 8; gender
            // below gives end = 14, span [8, 14), then begin = 15.
            end = wardStr.length() + begin - 1;
            spanString.setSpan(getWardLevelImgSpan(context), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            begin = end + 1;
        }
        if (isShowVipLevel()) {
            end = vipStr.length() + begin - 1;
            spanString.setSpan(getVipLevelImgSpan(context), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            begin = end + 1;
        }
        if (isShowGender()) {
            end = s.length() + begin - 1;
            spanString.setSpan(getGenderImgSpan(context), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            begin = end + 1;
        }
        // The name gets no span; this only moves begin past the name and its space. For "Tom ",
        // end = 4 + 15 - 1 = 18 and begin = 19.
        end = senderStr.length() + begin - 1;
        begin = end + 1;
        if (isShowWardLevel()) {
            // No minus one here, so the span reaches the end of the string: 6 + 19 = 25. The
            // greeting is colored only when the ward badge is shown.
            end = contentStr.length() + begin;
            spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return new SpannableStringBuilder(spanString);

    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_text_nickname_new;
    }

    public int getRoom_show_in() {
        return room_show_in;
    }

    /**
     * Reads the active room's id from the RoomController singleton, so the result depends on the
     * room being open when the entry is drawn.
     */
    private long getRoomId(){
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

}
