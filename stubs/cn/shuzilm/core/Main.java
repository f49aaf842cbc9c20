// Stand-in for the device-id SDK's cn.shuzilm.core.Main, which is not served here. It sends
// nothing: init records the api key it is given, and getQueryID answers this install's id, a random
// id made on first use and kept in the app's SharedPreferences file "stub_shuzilm", recording the
// channel and message of the last query.
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Main {

    private static final String PREFS_NAME = "stub_shuzilm";
    private static final String KEY_QUERY_ID = "query_id";

    private static String apiKey;
    private static String lastChannel;
    private static String lastMessage;

    public static void init(Context context, String apiKey) {
        Main.apiKey = apiKey;
    }

    public static synchronized String getQueryID(Context context, String channel, String message) {
        lastChannel = channel;
        lastMessage = message;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_QUERY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_QUERY_ID, id).apply();
        }
        return id;
    }
}
