/*
 * Represents a user-action chat line whose message type is chosen by the caller. The constructor
 * reads the sender's profile, badges and top-level "text". Rendering lays out "lv [ward] [vip]
 * [gender] name: text", with an image span on each placeholder word and the nickname colored.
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

public class RoomOperaEntity extends CommonChatEntity {
    /**
     * Unlike its siblings, this class takes the type as a parameter, so one class can serve
     * several message types.
     */
    public RoomOperaEntity(UIType uiType, String type, String room_id, String data) {
        ui_type = uiType;
        this.room_id = room_id;
        setType(type);
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.getJSONObject("user") != null) {
                String nickname = jsonObject.getJSONObject("user").getString("nickname");
                // A missing "id" makes unboxing throw; the catch then leaves the name, content and
                // badges unset.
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
                setUid(uid);
                setSenderName(nickname);
                // Top-level "text" is read only inside the "user" block, so a payload without a
                // user has no content.
                setContent(jsonObject.getString("text"));
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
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

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String wardStr = isShowWardLevel() ? "ward " : "";
        String vipStr = isShowVipLevel() ? "vip " : "";
        String s = isShowGender() ? "gender " : "";
        // The separator is two characters, a colon and a space; the span arithmetic below relies
        // on that length.
        String senderStr = getSenderName() + ": ";
        String contentStr = getContent();
        String combine_str = "lv " + wardStr + vipStr + s + senderStr + contentStr;
        SpannableString spanString = new SpannableString(combine_str);
        int begin = 0;
        // end stops before the trailing space so the image replaces only "lv"; span [0, 2), then
        // begin = 3.
        int end = "lv ".length() + begin - 1;
        spanString.setSpan(getLevelImgSpan(context), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        begin = end + 1;

        if (isShowWardLevel()) {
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
        // Example "lv Ann: hi" with only the level badge: senderStr "Ann: " is 5 characters, so
        // end = 5 + 3 - 1 = 7 and the color covers "Ann:", including the colon but not the space.
        end = senderStr.length() + begin - 1;
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), begin, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The content after the name gets no span here, so it is drawn in the view's default
        // color.
        begin = end + 1;

        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_gift_new;
    }

}
