package com.pelvonor.chat.modules.chatroom.model;

import com.pelvonor.chat.model.Group;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import java.io.Serializable;
import java.util.List;

/**
 * A gift or a lucky award shown in a room, filled from the gift_log/coin_log payloads of the room
 * chat. type is 0 for a gift and 1 to 3 for the award kinds; seq is the combo count and number the
 * amount of this send; created_at is in unix seconds; group holds the receivers of a gift sent to
 * several mics. A field left unset keeps its default (0 or null).
 */
public class GiftModel implements Serializable {
    private long id;
    private int type;
    private long roomid;
    private int gift_id;
    private String gift_name;
    private String gift_img;
    private int number;
    private int seq;
    private int combo;
    private String combo_new;
    private String is_group;
    private List<Group> group;
    private long from_uid;
    private String from_nickname;
    private String from_avatar;
    private int user_gender;
    private int user_live_level;
    private int user_wealth_level;
    private int wealth_level;
    private Vip_data user_vip_data;
    private Ward_data user_ward_data;
    private long to_uid;
    private String to_nickname;
    private long created_at;
    private int luxury;
    private int video_effect;
    private String effect;
    private String effect_pic;
    private String effect_audio;
    private long effect_length;
    private String like_Count;
    private String room_rank;
    private String room_exp_text;
    private long room_money;
    private String msg_show;
    private String pack;
    private int all_draw_effect;
    private long win_coin;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_img() {
        return gift_img;
    }

    public void setGift_img(String gift_img) {
        this.gift_img = gift_img;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public String getCombo_new() {
        return combo_new;
    }

    public void setCombo_new(String combo_new) {
        this.combo_new = combo_new;
    }

    public String getIs_group() {
        return is_group;
    }

    public void setIs_group(String is_group) {
        this.is_group = is_group;
    }

    public List<Group> getGroup() {
        return group;
    }

    public void setGroup(List<Group> group) {
        this.group = group;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    public int getUser_live_level() {
        return user_live_level;
    }

    public void setUser_live_level(int user_live_level) {
        this.user_live_level = user_live_level;
    }

    public int getUser_wealth_level() {
        return user_wealth_level;
    }

    public void setUser_wealth_level(int user_wealth_level) {
        this.user_wealth_level = user_wealth_level;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public Vip_data getUser_vip_data() {
        return user_vip_data;
    }

    public void setUser_vip_data(Vip_data user_vip_data) {
        this.user_vip_data = user_vip_data;
    }

    public Ward_data getUser_ward_data() {
        return user_ward_data;
    }

    public void setUser_ward_data(Ward_data user_ward_data) {
        this.user_ward_data = user_ward_data;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public int getLuxury() {
        return luxury;
    }

    public void setLuxury(int luxury) {
        this.luxury = luxury;
    }

    public int getVideo_effect() {
        return video_effect;
    }

    public void setVideo_effect(int video_effect) {
        this.video_effect = video_effect;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }

    public String getEffect_audio() {
        return effect_audio;
    }

    public void setEffect_audio(String effect_audio) {
        this.effect_audio = effect_audio;
    }

    public long getEffect_length() {
        return effect_length;
    }

    public void setEffect_length(long effect_length) {
        this.effect_length = effect_length;
    }

    public String getLike_Count() {
        return like_Count;
    }

    public void setLike_Count(String like_Count) {
        this.like_Count = like_Count;
    }

    public String getRoom_rank() {
        return room_rank;
    }

    public void setRoom_rank(String room_rank) {
        this.room_rank = room_rank;
    }

    public String getRoom_exp_text() {
        return room_exp_text;
    }

    public void setRoom_exp_text(String room_exp_text) {
        this.room_exp_text = room_exp_text;
    }

    public long getRoom_money() {
        return room_money;
    }

    public void setRoom_money(long room_money) {
        this.room_money = room_money;
    }

    public String getMsg_show() {
        return msg_show;
    }

    public void setMsg_show(String msg_show) {
        this.msg_show = msg_show;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public int getAll_draw_effect() {
        return all_draw_effect;
    }

    public void setAll_draw_effect(int all_draw_effect) {
        this.all_draw_effect = all_draw_effect;
    }

    public long getWin_coin() {
        return win_coin;
    }

    public void setWin_coin(long win_coin) {
        this.win_coin = win_coin;
    }
}
