package com.pelvonor.chat.modules.speeddating.Helper;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * Hands the speed-dating messages the MQTT receiver gets (end of a date, room user lists) to the
 * open dating screens, which observe it. Observers are told on the main thread, with the message
 * text as the argument.
 */
public class SpeedDatingMsgHelper extends Observable {

    private static SpeedDatingMsgHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SpeedDatingMsgHelper() {
    }

    public static synchronized SpeedDatingMsgHelper getInstance() {
        if (instance == null) {
            instance = new SpeedDatingMsgHelper();
        }
        return instance;
    }

    public void onNewMsg(final String data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyNow(data);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyNow(data);
                }
            });
        }
    }

    private void notifyNow(String data) {
        setChanged();
        notifyObservers(data);
    }
}
