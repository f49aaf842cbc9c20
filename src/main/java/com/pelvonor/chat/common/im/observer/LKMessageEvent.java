package com.pelvonor.chat.common.im.observer;

import com.pelvonor.chat.common.im.model.LKMessage;

import java.util.Observable;

/**
 * Tells the open chat about messages: a new or changed message, or null when the observers are to
 * redraw from what is stored.
 */
public class LKMessageEvent extends Observable {

    private static LKMessageEvent instance;

    private LKMessageEvent() {
    }

    public static LKMessageEvent getInstance() {
        if (instance == null) {
            synchronized (LKMessageEvent.class) {
                if (instance == null) {
                    instance = new LKMessageEvent();
                }
            }
        }
        return instance;
    }

    public void onNewMessage(LKMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
