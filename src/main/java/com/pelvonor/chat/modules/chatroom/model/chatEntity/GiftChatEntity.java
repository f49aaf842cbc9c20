/*
 * Builds a gift chat-room message from a server JSON payload and renders it as a styled line. The
 * two constructors read different payload shapes. One has "gift_log" and "coin_log" objects for a
 * single gift. The other has "gift_log", "room", "user" and a "group" array for a gift sent to
 * several users. Both fill one GiftModel that the overridden getters then read. When the sender is
 * the logged-in user, either constructor also writes level and coin values back into the shared
 * UserHelper user. getSpannableString picks one of three layouts and lays image and colour spans
 * over offsets computed from the same pieces used to build the text.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;

/**
 * 礼物信息
 */

public class GiftChatEntity extends CommonChatEntity {


    /**
     * Assigned only after the model fields are read, so an exception during parsing leaves it null
     * while the overridden getters below still read from it.
     */
    private GiftModel giftModel;
    /**
     * True only when the four-argument constructor is given allmic true; it selects the group
     * layout in getSpannableString when the receiver is not the host.
     */
    private boolean isAllMic;
    /**
     * Stays -1 when the payload has no coin figure; the single-gift payload fills it from
     * coin_log.to_uid_has_coins, the group payload from the sender's user.coins.
     */
    private long to_uid_has_coins = -1;

    /**
     * Parses the single-gift payload; optional keys such as effect, gender, VIP and ward data,
     * live level, msg_show, pack, income and updated_at are read only when present, while a
     * missing gift_log or coin_log object makes the first read throw, and the catch prints and
     * swallows it.
     */
    public GiftChatEntity(UIType type, String room_id, String json) {
        ui_type = type;
        isAllMic = false;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_GIFT_MSG.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            JSONObject gift_log = jsonObject.getJSONObject("gift_log");
            JSONObject coin_log = jsonObject.getJSONObject("coin_log");

            GiftModel data = new GiftModel();
            data.setType(0);
            data.setRoomid(gift_log.getLong("roomid"));
            data.setCombo(gift_log.getInteger("combo"));
            // combo_number becomes seq and combo_change_number becomes number; getSpannableString
            // shows seq instead of number for combo gifts.
            data.setSeq(gift_log.getInteger("combo_number"));
            data.setNumber(gift_log.getInteger("combo_change_number"));
            data.setGift_id(gift_log.getInteger("gift_id"));
            data.setGift_name(gift_log.getString("name"));
            data.setGift_img(gift_log.getString("filename"));
            data.setTo_uid(gift_log.getLong("to_uid"));
            data.setFrom_uid(gift_log.getLong("created_by"));
            data.setFrom_nickname(gift_log.getString("user_nickname"));
            data.setTo_nickname(gift_log.getString("to_nickname"));
            data.setCreated_at(gift_log.getLong("created_at"));
            data.setLuxury(gift_log.getInteger("luxury"));
            data.setVideo_effect(gift_log.getInteger("video_effect"));
            data.setCombo_new(gift_log.getString("combo_new"));
            data.setIs_group(gift_log.getString("is_group"));
            data.setLike_Count(gift_log.getString("like_count"));
            data.setEffect_pic(gift_log.getString("effect_pic"));
            data.setEffect_audio(gift_log.getString("effect_audio"));
            data.setEffect_length(gift_log.getLong("effect_length"));
            data.setRoom_rank(coin_log.getString("room_rank"));
            data.setRoom_exp_text(coin_log.getString("room_exp_text"));

            // Income and the receiver's balance are optional in coin_log; when absent, room money
            // keeps the GiftModel default and to_uid_has_coins stays -1.
            if (coin_log.get("to_uid_income") != null) {
                data.setRoom_money(coin_log.getLong("to_uid_income"));
            }
            if (coin_log.get("to_uid_has_coins") != null) {
                to_uid_has_coins = coin_log.getLong("to_uid_has_coins");
            }
            if (gift_log.get("effect") != null) {
                data.setEffect(gift_log.getString("effect"));
            }
            if (gift_log.get("user_gender") != null) {
                data.setUser_gender(gift_log.getIntValue("user_gender"));
            }
            if (gift_log.get("user_vip_data") != null) {
                // Nested VIP and ward data are re-parsed from their string form into typed
                // objects.
                Vip_data vip = JSONObject.parseObject(gift_log.getString("user_vip_data"), Vip_data.class);
                data.setUser_vip_data(vip);
            }

            if (gift_log.get("user_ward_data") != null) {
                Ward_data ward = JSONObject.parseObject(gift_log.getString("user_ward_data"), Ward_data.class);
                data.setUser_ward_data(ward);
            }

            // The wealth level is stored twice: the model's wealth level feeds the logged-in user
            // update below, and the user wealth level set further down feeds this entity's
            // getWealth_level.
            data.setWealth_level(gift_log.getInteger("user_wealth_level"));
            data.setFrom_avatar(gift_log.getString("user_avatar"));
            if (gift_log.get("user_live_level") != null) {
                data.setUser_live_level(gift_log.getInteger("user_live_level"));
            }

            data.setUser_wealth_level(gift_log.getInteger("user_wealth_level"));

            // When the sender is the logged-in user, the shared UserHelper user gets the new
            // wealth level, the live level if sent, and has_coins as the new balance, so later
            // reads of that user return the post-gift values.
            if (data.getFrom_uid() == UserHelper.getInstance().getUser().getUid()) {
                UserHelper.getInstance().getUser().setWealth_level(data.getWealth_level());
                if (gift_log.get("user_live_level") != null) {
                    UserHelper.getInstance().getUser().setLive_level(data.getUser_live_level());
                }

                if (coin_log.getLong("has_coins") != null) {
                    UserHelper.getInstance().getUser().setCoins(coin_log.getLong("has_coins"));
                }
            }
            if (gift_log.get("msg_show") != null) {
                data.setMsg_show(gift_log.getString("msg_show"));
            }
            if (gift_log.get("pack") != null) {
                data.setPack(gift_log.getString("pack"));
            }
            this.giftModel = data;
            // The timestamp here comes from coin_log.updated_at, whereas the group payload uses
            // gift_log.at.
            if (coin_log.get("updated_at") != null) {
                setUpdated_at(coin_log.getLong("updated_at"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the group payload: room id from room.id, sender from the user object, count from
     * gift_log.number, recipients from the group array; the message type is the group gift type
     * whatever allmic is.
     */
    public GiftChatEntity(UIType type, String room_id, String json, boolean allmic) {
        ui_type = type;
        isAllMic = allmic;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            JSONObject gift_log = jsonObject.getJSONObject("gift_log");
            JSONObject room = jsonObject.getJSONObject("room");
            JSONObject user = jsonObject.getJSONObject("user");

            GiftModel data = new GiftModel();
            data.setType(0);
            data.setRoomid(room.getLong("id"));
            data.setCombo(gift_log.getInteger("combo"));
            data.setSeq(gift_log.getInteger("combo_number"));
            data.setNumber(gift_log.getInteger("number"));
            data.setGift_id(gift_log.getInteger("gift_id"));
            data.setCombo_new(gift_log.getString("combo_new"));
            data.setIs_group(gift_log.getString("is_group"));
            data.setGift_name(gift_log.getString("name"));
            data.setGift_img(gift_log.getString("filename"));

            // The group array is turned back into text and re-parsed into a typed list whose
            // nicknames getSpannableString joins; a missing array makes getJSONArray return null
            // and toString throw, which the catch swallows.
            data.setGroup(JSON.parseArray(jsonObject.getJSONArray("group").toString(), Group.class));
            data.setFrom_uid(user.getLong("id"));
            data.setFrom_nickname(user.getString("nickname"));
            data.setTo_nickname(gift_log.getString("nickname"));
            data.setLike_Count(room.getString("like_count"));
            data.setRoom_rank(room.getString("room_rank"));
            data.setRoom_exp_text(room.getString("room_exp_text"));
            data.setEffect_pic(gift_log.getString("effect_pic"));

            // Here to_uid_has_coins holds the sender's own balance from user.coins, the same value
            // written to the logged-in user below.
            if (user.get("coins") != null) {
                to_uid_has_coins = user.getLong("coins");
            }

            if (user.get("gender") != null) {
                data.setUser_gender(user.getIntValue("gender"));
            }
            if (user.get("vip_data") != null) {
                Vip_data vip = JSONObject.parseObject(user.getString("vip_data"), Vip_data.class);
                data.setUser_vip_data(vip);
            }
            data.setWealth_level(user.getInteger("wealth_level"));
            data.setFrom_avatar(user.getString("avatar"));
            if (user.get("live_level") != null) {
                data.setUser_live_level(user.getInteger("live_level"));
            }

            data.setUser_wealth_level(user.getInteger("wealth_level"));

            // Same write-back as the single-gift constructor, with level and coin values taken
            // from the user object.
            if (data.getFrom_uid() == UserHelper.getInstance().getUser().getUid()) {
                UserHelper.getInstance().getUser().setWealth_level(data.getWealth_level());
                if (user.get("live_level") != null) {
                    UserHelper.getInstance().getUser().setLive_level(data.getUser_live_level());
                }

                if (user.getLong("coins") != null) {
                    UserHelper.getInstance().getUser().setCoins(user.getLong("coins"));
                }
            }
            if (room.get("msg_show") != null) {
                data.setMsg_show(room.getString("msg_show"));
            }
            this.giftModel = data;
            if (gift_log.get("at") != null) {
                setUpdated_at(gift_log.getLong("at"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    /**
     * Sender identity and badge data come from giftModel rather than the base fields, so these
     * overrides rely on a successful parse.
     */
    @Override
    public long getUid() {
        return giftModel.getFrom_uid();
    }

    @Override
    public String getSenderName() {
        return giftModel.getFrom_nickname();
    }

    @Override
    public String getContent() {
        // For receiver "Ann", number 3 and gift "Rose" this gives 送给Ann3个Rose; it always uses
        // number, never the combo seq.
        return "送给" + giftModel.getTo_nickname() + giftModel.getNumber() + "个" + giftModel.getGift_name();
    }

    @Override
    public int getWealth_level() {
        return giftModel.getUser_wealth_level();
    }

    @Override
    public int getLive_level() {
        return giftModel.getUser_live_level();
    }

    @Override
    public int getGender() {
        return giftModel.getUser_gender();
    }

    @Override
    public Vip_data getVip_data() {
        return giftModel.getUser_vip_data();
    }

    @Override
    public Ward_data getWard_data() {
        return giftModel.getUser_ward_data();
    }

    /**
     * Builds one of three layouts: to the host, to a group when isAllMic is set, or to one other
     * receiver. Each starts with placeholder words for the level, ward, VIP and gender badges, the
     * optional ones present only when their isShow check passes, then the sender name and gift
     * text. Spans are laid over those words in the same order, so the checks must answer the same
     * both times for the offsets to line up.
     */
    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        boolean isSendToHost = false;

        // The gift counts as sent to the host when the receiver's uid equals the current room id.
        if (getRoomId() == giftModel.getTo_uid()) {
            isSendToHost = true;
        }
        int num = giftModel.getNumber();
        // For combo gifts, where combo is 1, the running count seq replaces number.
        if (getGiftModel().getCombo() == 1) {
            num = giftModel.getSeq();
        }
        String num_str = num + "";

        SpannableString spanString = null;
        if (isSendToHost) {
            String level = "lv ";
            String ward = isShowWardLevel() ? "ward " : "";
            String vip = isShowVipLevel() ? "vip " : "";
            String gender = isShowGender() ? "gender " : "";
            String content = getSenderName() + " ";
            String other = "送给主播 " + giftModel.getGift_name() + "x" + num_str;
            String combine_str = level + ward + vip + gender + content + other;
            spanString = new SpannableString(combine_str);

            // Offsets walk the text in build order, each span ending one short of its word's
            // trailing space. With sender Bob, ward and VIP hidden and gender shown, the text
            // starts "lv gender Bob ", and the spans are 0 to 2, 3 to 9 and 10 to 13, end
            // exclusive, so each space stays unstyled.
            int startSpan = 0;
            int endSpan = level.length() + startSpan - 1;
            spanString.setSpan(getLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startSpan = endSpan + 1;
            if (isShowWardLevel()) {
                endSpan = ward.length() + startSpan - 1;
                spanString.setSpan(getWardLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startSpan = endSpan + 1;
            }
            if (isShowVipLevel()) {
                endSpan = vip.length() + startSpan - 1;
                spanString.setSpan(getVipLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startSpan = endSpan + 1;
            }
            if (isShowGender()) {
                endSpan = gender.length() + startSpan - 1;
                spanString.setSpan(getGenderImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startSpan = endSpan + 1;
            }
            endSpan = content.length() + startSpan - 1;
            // Only the sender name gets a span; the host text after it has none.
            spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startSpan = endSpan + 1;
        } else {
            if (isAllMic) {
                String others = "";
                String level = "lv ";
                String ward = isShowWardLevel() ? "ward " : "";
                String vip = isShowVipLevel() ? "vip " : "";
                String gender = isShowGender() ? "gender " : "";
                String send = "送给 ";
                String content = getSenderName() + " ";
                // Nicknames are joined with commas and no separator after the last, so members Ann
                // and Cy give "Ann,Cy", placed directly before the gift name.
                for (int i = 0; i < giftModel.getGroup().size(); i++) {
                    others = others + giftModel.getGroup().get(i).getNickname();
                    if (i != giftModel.getGroup().size() - 1) {
                        others = others + ",";
                    }
                }
                String other = send + others + giftModel.getGift_name() + "x" + num_str;
                String combine_str = level + ward + vip + gender + content + other;
                spanString = new SpannableString(combine_str);

                int startSpan = 0;
                int endSpan = level.length() + startSpan - 1;
                spanString.setSpan(getLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startSpan = endSpan + 1;
                if (isShowWardLevel()) {
                    endSpan = ward.length() + startSpan - 1;
                    spanString.setSpan(getWardLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startSpan = endSpan + 1;
                }
                if (isShowVipLevel()) {
                    endSpan = vip.length() + startSpan - 1;
                    spanString.setSpan(getVipLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startSpan = endSpan + 1;
                }
                if (isShowGender()) {
                    endSpan = gender.length() + startSpan - 1;
                    spanString.setSpan(getGenderImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startSpan = endSpan + 1;
                }
                endSpan = content.length() + startSpan - 1;
                spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startSpan = endSpan + 1;
                // The send word is stepped over unstyled, leaving startSpan on the first nickname
                // character, and the span then covers exactly the joined names.
                endSpan = send.length() + startSpan - 1;
                startSpan = endSpan + 1;
                endSpan = others.length() + startSpan;
                spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String level = "lv ";
                String ward = isShowWardLevel() ? "ward " : "";
                String vip = isShowVipLevel() ? "vip " : "";
                String gender = isShowGender() ? "gender " : "";
                String content = getSenderName() + " ";
                // A pack of "0" gives "送给 " plus the receiver name and a space; any other value,
                // null included, gives "购买 " with no receiver name.
                String send = "0".equalsIgnoreCase(giftModel.getPack()) ? "送给 " : "购买 ";
                String other = "0".equalsIgnoreCase(giftModel.getPack()) ? giftModel.getTo_nickname() + " " : "";
                String combine_str = level + ward + vip + gender + content + send + other + giftModel.getGift_name() + "x" + num_str;
                spanString = new SpannableString(combine_str);

                int startSpan = 0;
                int endSpan = level.length() + startSpan - 1;
                spanString.setSpan(getLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startSpan = endSpan + 1;
                if (isShowWardLevel()) {
                    endSpan = ward.length() + startSpan - 1;
                    spanString.setSpan(getWardLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startSpan = endSpan + 1;
                }
                if (isShowVipLevel()) {
                    endSpan = vip.length() + startSpan - 1;
                    spanString.setSpan(getVipLevelImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startSpan = endSpan + 1;
                }
                if (isShowGender()) {
                    endSpan = gender.length() + startSpan - 1;
                    spanString.setSpan(getGenderImgSpan(context), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startSpan = endSpan + 1;
                }
                endSpan = content.length() + startSpan - 1;
                spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startSpan = endSpan + 1;
                endSpan = send.length() + startSpan - 1;
                startSpan = endSpan + 1;
                // The receiver span covers other in full, trailing space included; when other is
                // empty it has zero length.
                endSpan = other.length() + startSpan;
                spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new)), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        // Returns a colour resource id, not a resolved colour.
        return R.color.room_msg_gift_new;
    }

    public long getTo_uid_has_coins() {
        return to_uid_has_coins;
    }

    /**
     * Long.valueOf throws NumberFormatException if the room manager's id is not numeric, and
     * getSpannableString does not catch it.
     */
    private long getRoomId() {
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }
}
