package com.pelvonor.chat.modules.room;

/**
 * Told when the server accepted the password typed for a locked voice room.
 */
public interface CheckPwdCallBack {

    void onPwdOK();
}
