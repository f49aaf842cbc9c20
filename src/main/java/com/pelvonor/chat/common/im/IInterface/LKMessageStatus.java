package com.pelvonor.chat.common.im.IInterface;

/**
 * Send state of a chat message.
 */
public enum LKMessageStatus {
    Sending,
    SendSucc,
    SendFail
}
