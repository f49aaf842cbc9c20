/*
 * Builds a chat-room message announcing that a user followed the host, from a JSON payload, and
 * renders it as styled text. initData runs once from the constructor. It copies the "user"
 * object's nickname, uid, levels, gender and optional vip and ward data into inherited fields and
 * sets fixed content. getSpannableString first writes a placeholder word for each badge that the
 * inherited isShow checks allow, followed by the nickname and content. It then lays spans over
 * those words in the same order, so the text-building steps and the span steps must stay in step.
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

public class FavChatEntity extends CommonChatEntity {

    public FavChatEntity(UIType uiType, String room_id, String data) {
        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_FAV.getKey());
        initData(data);
    }

    /**
     * Fields are set as they are read, so a failure midway leaves earlier fields set and later
     * ones unset. For example, a missing "uid" gives a null Integer that fails to unbox: the
     * sender name is already set, but uid, content and the remaining data are not. The exception
     * is only printed.
     */
    private void initData(String data) {
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (jsonObject.get("user") != null) {
                String nick_name = jsonObject.getJSONObject("user").getString("nickname");
                setSenderName(nick_name);
                int uid = jsonObject.getJSONObject("user").getInteger("uid");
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
                setContent("关注了主播");
                if (jsonObject.getJSONObject("user").get("vip_data") != null) {
                    // The nested object is turned back into a string and parsed again to bind it
                    // to Vip_data; the ward data below is handled the same way.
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
        String wardStr = "";
        if (isShowWardLevel()) {
            wardStr = "ward ";
        }
        String vipStr = "";
        if (isShowVipLevel()) {
            vipStr = "vip ";
        }
        String genderStr = "";
        if (isShowGender()) {
            genderStr = "gender ";
        }
        String sendStr = getSenderName() + " ";//昵称
        String contentStr = getContent();
        // Each placeholder word ends in a space, so a span can cover the word and leave the space
        // as a separator.
        String combine_str = "lv " + wardStr + vipStr + genderStr + sendStr + contentStr;

        SpannableString spanString = new SpannableString(combine_str);

        // index1 is the start of the current word and index2 is the position of its trailing
        // space, so each span covers [index1, index2). For example, "lv " gives 0..2; with ward
        // shown, "ward " then gives 3..7 and index1 moves to 8.
        int index1 = 0;
        int index2 = "lv ".length() + index1 - 1;
        spanString.setSpan(getLevelImgSpan(context), index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        index1 = index2 + 1;
        // These isShow checks must give the same answers as when the text was built above, or the
        // offsets land on the wrong words.
        if (isShowWardLevel()) {
            index2 = wardStr.length() + index1 - 1;
            Object wardSpan = getWardLevelImgSpan(context);
            spanString.setSpan(wardSpan, index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index1 = index2 + 1;
        }
        if (isShowVipLevel()) {
            index2 = vipStr.length() + index1 - 1;
            Object vipSpan = getVipLevelImgSpan(context);
            spanString.setSpan(vipSpan, index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index1 = index2 + 1;
        }
        if (isShowGender()) {
            index2 = genderStr.length() + index1 - 1;
            Object genderSpan = getGenderImgSpan(context);
            spanString.setSpan(genderSpan, index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index1 = index2 + 1;

        }
        // Colors the nickname without its trailing space, and the content after it gets no span.
        // For nickname "Ann" starting at 8, index2 is 8+4-1 = 11, so 8..11 is colored.
        index2 = sendStr.length() + index1 - 1;
        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        index1 = index2 + 1;

        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_gift_new;
    }
}
