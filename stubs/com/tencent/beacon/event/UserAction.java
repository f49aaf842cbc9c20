// Stand-in for the analytics SDK's com.tencent.beacon.event.UserAction, which is not served here.
// It records the app key, channel, log switches and user id it is given and sends nothing.
package com.tencent.beacon.event;

import android.content.Context;

public class UserAction {

    private static String appKey;
    private static String channelID;
    private static String userID;
    private static boolean logAble;
    private static boolean detailLogAble;
    private static boolean inited;

    public static void setAppkey(String appKey) {
        UserAction.appKey = appKey;
    }

    public static boolean initUserAction(Context context) {
        inited = true;
        return true;
    }

    public static void setChannelID(String channelID) {
        UserAction.channelID = channelID;
    }

    public static void setLogAble(boolean logAble, boolean detailLogAble) {
        UserAction.logAble = logAble;
        UserAction.detailLogAble = detailLogAble;
    }

    public static void setUserID(String userID) {
        UserAction.userID = userID;
    }
}
