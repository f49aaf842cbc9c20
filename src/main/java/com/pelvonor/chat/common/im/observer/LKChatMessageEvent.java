/*
 * Publishes chat events to java.util.Observable observers through one lazily created shared
 * instance. Each publish call sets the changed flag first, since notifyObservers skips observers
 * otherwise; the argument is an LKChatMessage or a String array.
 */
package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKChatMessage;

import java.util.Observable;

// 消息通知中心
public class LKChatMessageEvent extends Observable {

    private static LKChatMessageEvent instance;

    public LKChatMessageEvent() {
    }

    public static LKChatMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKChatMessageEvent.class) {
                if (instance == null) {
                    instance = new LKChatMessageEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 收到新消息
     */
    public void onNewMessage(LKChatMessage message) {
        setChanged();

        notifyObservers(message);
    }


    public void onUpdateUserInfo(String[] strings) {
        setChanged();

        notifyObservers(strings);
    }

    public void clear() {
        // Observers stay registered on the old instance; the next getInstance call returns a new
        // one without them.
        instance = null;
    }
}
