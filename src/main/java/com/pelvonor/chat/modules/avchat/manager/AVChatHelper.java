/*
 * Holds the settings of one audio/video chat session: the chat type, host id, identifier and
 * created_from value set by init, plus an isMan flag. From these it works out whether the current
 * user is the host and whether the chat is a video chat. AVChatManager reads these values through
 * AVChatController.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.app.Activity;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.common.log.Log;

public class AVChatHelper {

    public static final String TAG = AVChatHelper.class.getSimpleName();

    private Activity activity;

    private String chatType;
    private String hostId;      // 主播id  isHost()
    private String identifier;  // 参与对象id
    private String created_from;
    private boolean isMan = true;

    /**
     * Every call resets isMan to true, so a value set with setMan in an earlier session does not
     * carry over.
     */
    public void init(String chatType, String hostId, String identifier, String created_from) {
        this.chatType = chatType;
        this.hostId = hostId;
        this.identifier = identifier;
        this.created_from = created_from;

        isMan = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        Log.w(TAG, "setActivity: " + activity);
        this.activity = activity;
    }

    public String getChatType() {
        return this.chatType;
    }

    public String getHostId() {
        return this.hostId;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getCreated_from() {
        return created_from;
    }

    /**
     * This is a string comparison of the stored user id with hostId. For example, user id 42
     * matches "42" but not "042", and a null hostId gives false.
     */
    public boolean isHost() {
        return String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getHostId());
    }

    /**
     * Only the exact lowercase "video" counts. Any other chat type, including null, is treated as
     * audio.
     */
    public boolean isVideo() {
        return "video".equals(getChatType());
    }

    public boolean isMan() {
        return isMan;
    }

    public void setMan(boolean man) {
        isMan = man;
    }

}
