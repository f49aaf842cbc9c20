/*
 * Turns a gift-award JSON payload into a chat line announcing that a user's gift won coins. The
 * constructor fills one GiftModel from the payload and copies the winner's uid, nickname, wealth
 * level and room into the inherited CommonChatEntity fields. ChatEntityFactory keeps the entity
 * only when getAwardModel() is non-null. getContent builds the announcement from that model, and
 * getSpannableString prints it after a fixed sender label, without the badge images the base class
 * adds.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.OtherUtils;

public class AwardChatEntity extends CommonChatEntity {

    /**
     * Stays null unless the constructor reaches its assignment; getContent and the factory both
     * treat null as nothing to show.
     */
    private GiftModel giftModel;

    public AwardChatEntity(UIType uiType, String room_id, String data) {

        this.ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_GIFT_AWARD.getKey());

        try {
            JSONObject jsonObject = JSONObject.parseObject(data);

            GiftModel awardModel = new GiftModel();

            // Default display type 1, kept when draw_effect is absent or matches neither known
            // value. Matching trims and ignores case, so " Full_Screen " gives 3. The inner try
            // means a bad value loses only this field, not the whole award.
            awardModel.setType(1);
            try {
                String draw_effect = jsonObject.getString("draw_effect");
                if (draw_effect != null) {
                    if (draw_effect.trim().equalsIgnoreCase("long_time_award_banner")) {
                        awardModel.setType(2);
                    } else if (draw_effect.trim().equalsIgnoreCase("full_screen")) {
                        awardModel.setType(3);
                    } else {
                        awardModel.setType(1);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Mapping: small_full_screen_no_audio gives 5, small_full_screen 4, full_screen 3,
            // long_time_award_banner 2, and any other text 1. An absent key leaves the model's own
            // default. Errors are caught here like the block above.
            try {
                String all_draw_effect = jsonObject.getString("all_draw_effect");
                if (all_draw_effect != null) {
                    if (all_draw_effect.trim().equalsIgnoreCase("small_full_screen_no_audio")) {
                        awardModel.setAll_draw_effect(5);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("small_full_screen")) {
                        awardModel.setAll_draw_effect(4);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("full_screen")) {
                        awardModel.setAll_draw_effect(3);
                    } else if (all_draw_effect.trim().equalsIgnoreCase("long_time_award_banner")) {
                        awardModel.setAll_draw_effect(2);
                    } else {
                        awardModel.setAll_draw_effect(1);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Unlike the effect fields, these reads are not guarded. An exception here jumps to
            // the outer catch before giftModel is assigned, so the entity ends up with no award
            // model.
            awardModel.setFrom_uid(jsonObject.getLong("uid"));
            awardModel.setGift_img(jsonObject.getString("gift_filename"));
            awardModel.setWin_coin(jsonObject.getLong("win_coin"));
            awardModel.setGift_name(jsonObject.getString("gift_name"));
            awardModel.setFrom_avatar(jsonObject.getString("user_avatar"));
            awardModel.setFrom_nickname(jsonObject.getString("user_nickname"));
            awardModel.setUser_wealth_level(jsonObject.getInteger("user_wealth_level"));
            awardModel.setTo_nickname(jsonObject.getString("to_user_nickname"));
            awardModel.setUser_vip_data(JSONObject.parseObject(jsonObject.getString("user_vip_data"), Vip_data.class));
            awardModel.setLike_Count(jsonObject.getString("like_count"));
            Long roomid = jsonObject.getLong("roomid");
            awardModel.setRoomid(roomid);
            // Mirrors the winner's room, name, level and uid into the base entity, so code that
            // reads only the ChatEntity interface still sees them.
            setIn_room(String.valueOf(roomid));
            setSenderName(awardModel.getFrom_nickname());
            setWealth_level(awardModel.getUser_wealth_level());
            setUid(awardModel.getFrom_uid());

            giftModel = awardModel;

            // updated_at is optional; without it the inherited value stays 0.
            if (jsonObject.get("updated_at") != null) {
                setUpdated_at(jsonObject.getLong("updated_at"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getUid() {
        return super.getUid();
    }


    @Override
    public String getSenderName() {
        // Always a fixed label, so the nickname stored by the constructor is not shown as the
        // sender; it stays available through the award model.
        return "系统消息";
    }


    @Override
    public String getContent() {
        // Fills in the sender nickname, the recipient nickname, the gift name and win_coin
        // formatted by OtherUtils.format3Num. Returns an empty string when no award model was
        // parsed.
        return getAwardModel() != null ? String.format("%s送%s的%s,喜获%s金币!",
                getAwardModel().getFrom_nickname(), getAwardModel().getTo_nickname(), getAwardModel().getGift_name(), OtherUtils.format3Num(getAwardModel().getWin_coin())) :
                "";
    }

    public GiftModel getAwardModel() {
        return giftModel;
    }


    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        // Unlike CommonChatEntity.getSpannableString, no image or color spans are attached; the
        // result is only the label, a colon and the content.
        final String combine_str = getSenderName() + ": " + getContent();
        SpannableString spanString = new SpannableString(combine_str);
        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        // A color resource id, not a resolved color value.
        return R.color.room_msg_gift_new;
    }
}
