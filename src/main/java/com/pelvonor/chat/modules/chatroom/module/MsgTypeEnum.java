/*
 * Lists the chat-room message types, each with an int value and a string key; entities set their
 * type from the key, for example ROOM_USER_AT gives "room_user_at".
 */
package com.pelvonor.chat.modules.chatroom.module;

public enum MsgTypeEnum {

    /**
     * Five entries (UNKNOWN and MEMBER_ENTER through HOST_BACK) share an empty key, so they can be
     * told apart only by value.
     */
    UNKNOWN(-1, ""),//未知
    TEXT_TYPE(0, "room_text"),      //普通文本
    MEMBER_ENTER(1, ""),   //用户进场消息
    MEMBER_EXIT(2, ""),    //用户退场消息
    HOST_LEAVE(3, ""),   //主播丢包通知
    HOST_BACK(4, ""),    //主播返回提示
    ROOM_ANN(5, "room_ann"),        // 房间公告
    ROOM_GIFT_AWARD(6, "draw_log"),  // 房间礼物中奖通知
    ROOM_GIFT_MSG(7, "gift_log"),  // 房间礼物消息
    ROOM_SYS_MSG(8, "text"),  // 房间系统消息
    ROOM_IN(9, "room_in"),      // 进入房间
    ROOM_FAV(10, "user_fav"),      // 收藏
    ROOM_SHARE(11, "room_shared"),     // 分享
    ROOM_USERLIST(12, "room_user_list"), // 房间用户列表
    ROOM_SET_ADMIN(13, "room_set_admin"), // 设置房管
    ROOM_UNSET_ADMIN(14, "room_unset_admin"), // 取消设置房管
    ROOM_SET_SHUT_UP(15, "room_set_shut_up"), // 设置禁言
    ROOM_UNSET_SHUT_UP(16, "room_unset_shut_up"), // 取消禁言
    ROOM_KICK(17, "room_kick"), // 踢出房间
    ROOM_END_LIVE(18, "room_end_live"), // 结束直播
    ROOM_BULLET(19, "bullet"), // 全屏公告
    ROOM_LEVEL_UP(20, "room_user_level_up"), // 用户升级
    ROOM_PRAISE(21, "room_user_praise"), // 用户点赞
    ROOM_START_LIVE(22, "start_live"), // 开始直播
    ROOM_DELAY_END_LIVE(23, "delay_end_live"), // 主播掉线
    ROOM_ROAD(24, "room_road"),
    ROOM_FIREWORK_DATA(25, "firework_data"), // 烟花礼物
    ROOM_SPEAKER(26, "room_speaker"),  // 房间通告
    ROOM_ALERT(27, "alert"),
    ROOM_USER_AT(28, "room_user_at"),
    ROOM_INVITE_MIC(29, "room_invite_mic"),
    ROOM_MIC_AGREE(30, "room_mic_agree"),
    ROOM_MIC_FORCE_OFF(31, "end_talk"),
    ROOM_INVITE_MIC_REFUSE(32, "room_invite_mic_refuse"),
    ROOM_MIC_LIST(33, "room_talk_user_list"),
    END_DATING(34, "end_dating"),
    ROOM_MOTION(35, "motion"),
    ROOM_OPEN_QUEUE(36, "open_queue"),
    ROOM_CLOSE_QUEUE(37, "close_queue"),
    ROOM_INFO(38, "info"),
    ROOM_RANK_TOP(39, "room_rank_top"),
    ROOM_GROUP_GIFT_MSG(40, "group_gift_log");

    /**
     * Both fields are package-visible and non-final, so code in this package can change them on
     * the shared constants.
     */
    int value;
    String key;

    MsgTypeEnum(int value, String key) {
        this.value = value;
        this.key = key;
    }

    /**
     * Values run from -1 to 40 without gaps, in declaration order.
     */
    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }


}
