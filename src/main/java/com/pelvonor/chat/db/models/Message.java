/*
 * Realm model of one chat message: plain fields, each with a getter and setter, read and written
 * through Realm, with no logic of its own.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/**
 * A stored chat message, keyed by server_msg_id and found by msg_uid (the other user of the chat)
 * or chat_text_id. state is 0 sending, 1 sent, 2 failed; is_delete marks a message deleted by the
 * user. Only the fields of its msg_type are filled.
 */
public class Message extends RealmObject {
    /**
     * Realm allows one row per server_msg_id. copyToRealm throws on a second object with the same
     * value, while copyToRealmOrUpdate overwrites the existing row; the key of a stored row cannot
     * be changed.
     */
    @PrimaryKey
    private String server_msg_id;
    @Index
    private String chat_text_id;
    @Index
    private long msg_uid;
    /**
     * Realm takes column names from these Java fields, so renaming a field or changing its type
     * alters the stored schema and needs a Realm migration.
     */
    private long from_uid;
    private long to_uid;
    private String nickname;
    private String avatar;
    /**
     * Fields that belong to other message types keep the Java defaults: 0, null or false.
     */
    private int msg_type;
    /**
     * A newly built object has state 0 until it is set, so it reads as sending.
     */
    private int state;
    private long timestamp;
    private String msg_content;
    private String custom_content;
    private String gift_file_name;
    private String gift_name;
    /**
     * gift_number, photo_id, video_id and video_length are ints, while coin and money are longs,
     * so values beyond the int range fit only in the latter.
     */
    private int gift_number;
    private String photo_file_name;
    private String photo_cover;
    private int photo_id;
    private int video_id;
    private int video_length;
    private String video_cover_filename;
    private String video_cover;
    private String video_filename;
    private String voice_path;
    /**
     * The capital D is part of the stored field name and of its accessors, so code that refers to
     * it must keep that spelling.
     */
    private long voice_Duration;
    private int av_chat_type;
    private String gif_file_name;
    private long coin;
    private long money;
    /**
     * A message marked deleted stays as a stored row, so a query sees it unless it filters on this
     * flag.
     */
    private boolean is_delete;

    public String getServer_msg_id() {
        return server_msg_id;
    }

    public void setServer_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }

    public String getChat_text_id() {
        return chat_text_id;
    }

    public void setChat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
    }

    /**
     * On a managed object these accessors read and write the Realm row directly. They must run on
     * the thread that opened the Realm, and the setters only inside a write transaction, or Realm
     * throws.
     */
    public long getMsg_uid() {
        return msg_uid;
    }

    public void setMsg_uid(long msg_uid) {
        this.msg_uid = msg_uid;
    }

    public long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(String custom_content) {
        this.custom_content = custom_content;
    }

    public String getGift_file_name() {
        return gift_file_name;
    }

    public void setGift_file_name(String gift_file_name) {
        this.gift_file_name = gift_file_name;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public int getGift_number() {
        return gift_number;
    }

    public void setGift_number(int gift_number) {
        this.gift_number = gift_number;
    }

    public String getPhoto_file_name() {
        return photo_file_name;
    }

    public void setPhoto_file_name(String photo_file_name) {
        this.photo_file_name = photo_file_name;
    }

    public String getPhoto_cover() {
        return photo_cover;
    }

    public void setPhoto_cover(String photo_cover) {
        this.photo_cover = photo_cover;
    }

    public int getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(int photo_id) {
        this.photo_id = photo_id;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public int getVideo_length() {
        return video_length;
    }

    public void setVideo_length(int video_length) {
        this.video_length = video_length;
    }

    public String getVideo_cover_filename() {
        return video_cover_filename;
    }

    public void setVideo_cover_filename(String video_cover_filename) {
        this.video_cover_filename = video_cover_filename;
    }

    public String getVideo_cover() {
        return video_cover;
    }

    public void setVideo_cover(String video_cover) {
        this.video_cover = video_cover;
    }

    public String getVideo_filename() {
        return video_filename;
    }

    public void setVideo_filename(String video_filename) {
        this.video_filename = video_filename;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public long getVoice_Duration() {
        return voice_Duration;
    }

    public void setVoice_Duration(long voice_Duration) {
        this.voice_Duration = voice_Duration;
    }

    public int getAv_chat_type() {
        return av_chat_type;
    }

    public void setAv_chat_type(int av_chat_type) {
        this.av_chat_type = av_chat_type;
    }

    public String getGif_file_name() {
        return gif_file_name;
    }

    public void setGif_file_name(String gif_file_name) {
        this.gif_file_name = gif_file_name;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public boolean isIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }
}
