package com.tencent.qcloud.timchat.utils;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.modules.LockPushActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells the user of chat messages that arrive while the app is not on screen. Made once when the
 * app starts; from then on every unread message reported by LKChatMessageEvent while no activity
 * of the app is started posts a notification that opens that chat, and, while the screen is
 * locked, brings up LockPushActivity with the number of messages since the app left the screen.
 */
public class PushUtil implements Observer {

    private static final String CHANNEL_ID = "chat_message";
    private static final int NOTIFICATION_ID_BASE = 1000;

    private static PushUtil instance;

    private final Context context;
    private volatile int startedActivities;
    private int countSinceBackground;

    private PushUtil() {
        context = MyApplication.applicationContext;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (activity instanceof LockPushActivity) {
                    return;
                }
                startedActivities++;
                if (startedActivities == 1) {
                    // Back on screen: the messages are seen, their notifications go.
                    countSinceBackground = 0;
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.cancelAll();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity instanceof LockPushActivity) {
                    return;
                }
                startedActivities = Math.max(0, startedActivities - 1);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        LKChatMessageEvent.getInstance().addObserver(this);
    }

    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only incoming messages carry unreads; sent ones and user-info updates do not.
        if (!(data instanceof LKChatMessage) || startedActivities > 0) {
            return;
        }
        LKChatMessage message = (LKChatMessage) data;
        if (message.getUnreads() <= 0) {
            return;
        }
        countSinceBackground++;
        String identify = String.valueOf(message.getUid());
        notifyMessage(message, identify);

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null && km.isKeyguardLocked()) {
            Intent lockIntent = new Intent(context, LockPushActivity.class);
            lockIntent.putExtra("count", countSinceBackground);
            lockIntent.putExtra("identify", identify);
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(lockIntent);
        }
    }

    private void notifyMessage(LKChatMessage message, String identify) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.application_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent chatIntent = new Intent(context, ChatActivity.class);
        chatIntent.putExtra("identify", identify);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One notification per chat (its id follows the uid), updated by each new message.
        int id = NOTIFICATION_ID_BASE + (int) (message.getUid() % 100000);
        PendingIntent pi = PendingIntent.getActivity(context, id, chatIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        String content = message.getLast_msg() != null ? message.getLast_msg().getContent() : null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message.getNickname() != null ? message.getNickname() : context.getString(R.string.application_name))
                .setContentText(content != null ? content : "")
                .setNumber(message.getUnreads())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pi);
        nm.notify(id, builder.build());
    }
}
