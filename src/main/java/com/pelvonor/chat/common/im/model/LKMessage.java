package com.pelvonor.chat.common.im.model;

import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.Video;

/**
 * One chat message: who sent it to whom, its kind (msg_type), its send state and the content of
 * its kind. Message and its LKCustom* kinds show and send it; ChatRepository stores it.
 */
public class LKMessage {

    /**
     * Id the server gave the message (msg_id); a local random id while unsent.
     */
    private String server_msg_id;
    /**
     * Id of the message in the chat history; equal messages share it.
     */
    private String chat_text_id;
    /**
     * The other side of the chat (0 for system messages).
     */
    private long msg_uid;
    private long from_uid;
    private long to_uid;
    private String nickname;
    private String avatar;
    /**
     * 0 custom, 1 text, 2 gift, 3 voice/video call, 4 private photo, 5 private video, 6 tip,
     * 7-13 notices, 15 voice, 16 gif face, 17 system, 18 photo.
     */
    private int msg_type;
    private LKMessageStatus state;
    /**
     * Creation time in ms.
     */
    private long timestamp;
    private String msg_content;
    private Coin_log coin_log;
    private GiftList.GiftItem gift_log;
    /**
     * 0 voice call, 1 video call.
     */
    private int av_chat_type;
    private Photo photo;
    private Video video;
    private String voice_path;
    /**
     * Length of a voice message.
     */
    private long voice_duration;
    private String gif_file_name;
    /**
     * Raw JSON of a custom (system) message.
     */
    private String custom_content;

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

    public LKMessageStatus getState() {
        return state;
    }

    public void setState(LKMessageStatus state) {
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

    public Coin_log getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(Coin_log coin_log) {
        this.coin_log = coin_log;
    }

    public GiftList.GiftItem getGift_log() {
        return gift_log;
    }

    public void setGift_log(GiftList.GiftItem gift_log) {
        this.gift_log = gift_log;
    }

    public int getAv_chat_type() {
        return av_chat_type;
    }

    public void setAv_chat_type(int av_chat_type) {
        this.av_chat_type = av_chat_type;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public long getVoice_duration() {
        return voice_duration;
    }

    public void setVoice_duration(long voice_duration) {
        this.voice_duration = voice_duration;
    }

    public String getGif_file_name() {
        return gif_file_name;
    }

    public void setGif_file_name(String gif_file_name) {
        this.gif_file_name = gif_file_name;
    }

    public String getCustom_content() {
        return custom_content;
    }

    public void setCustom_content(String custom_content) {
        this.custom_content = custom_content;
    }
}
