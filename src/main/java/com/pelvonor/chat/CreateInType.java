package com.pelvonor.chat;

/**
 * Where an action started. getValue() is what the server gets as created_in (with gift sends,
 * calls, recharges and room requests) and what RechargeActivity takes as its "from" extra.
 */
public enum CreateInType {
    UNKNOWN("unknown"),
    MAIN("main"),
    ROOM("room"),
    AVCHAT("avchat"),
    HOME_PAGE("home_page"),
    CHAT_ACTIVITY("chat_activity"),
    GIFT_CHAT("gift_chat"),
    GIFT_LIST_ACTIVITY("gift_list_activity"),
    COINS_DETAIL("coins_detail"),
    MALL("mall"),
    PHOTO_CHAT("photo_chat"),
    VIDEO_CHAT("video_chat"),
    PHOTO_LIST_ACTIVITY("photo_list_activity"),
    VIDEO_LIST_ACTIVITY("video_list_activity");

    private final String value;

    CreateInType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
