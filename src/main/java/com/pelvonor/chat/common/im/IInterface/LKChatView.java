/*
 * Declares what a chat screen must provide: showing one message, a list of messages or a first
 * batch, scrolling, input and background changes, deleting or clearing messages, one send action
 * per message kind, voice capture split into start, end and cancel calls, and read-state requests.
 */
package com.pelvonor.chat.common.im.IInterface;

import com.pelvonor.chat.common.im.model.LKMessage;

import java.util.List;

public interface LKChatView {
    void readMessage(long uid);

    void showMessage(LKMessage lkMessage);

    void showMessage(List<LKMessage> lkMessageList);

    void showFirstMessage(List<LKMessage> lkMessageList);

    void scrollToBttom();

    void selectedBG(boolean isChanged);

    void sending();

    String getIdentify();

    void setInputText(String text);

    void deleteMessage();

    void clearAllMessage();

    void sendText();

    void sendGift();

    void sendStaffPhoto();

    void sendPrivatePhoto();

    void sendPrivateVideo();

    void sendAVChatVideo();

    void sendAVChatVoice();

    void sendHelp();

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();

    void questMessageRead();

    void refreshCoinsMoneyHeartView();
}
