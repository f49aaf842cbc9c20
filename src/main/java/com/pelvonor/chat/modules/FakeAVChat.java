/*
 * Runs a timed loop that fetches a promoted video chat profile from the server and later opens
 * FakeChatActivity with it. start posts a query message, and the handler runs queryFakeInfo when
 * the stored preference allows it. The response fills the shared fakeAvchatInfo field and
 * schedules a display step first_at seconds later, which either starts the activity and schedules
 * the next query or retries in 10 s. The loop ends when the preference is off or a response fails,
 * since neither path posts another message.
 */
package com.pelvonor.chat.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FakeAVChatInfo;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.activity.FakeChatActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class FakeAVChat {
    public static final String TAG = FakeAVChat.class.getSimpleName();

    private static final int MESSAGE_WHAT_FAKE_AVCHAT_INFO = 100;
    private static final int MESSAGE_WHAT_QUERY_FAKE_INFO = 101;
    /**
     * A Handler created with no Looper argument binds to the Looper of the thread that constructs
     * FakeAVChat, so that thread must have one, as the main thread does; all scheduling below runs
     * on it.
     */
    private MyHandler myHandler = new MyHandler();
    private Context context;
    private FakeAVChatInfo fakeAvchatInfo;

    public FakeAVChat(Context context) {
        this.context = context;
    }

    /**
     * Each call posts another query message, so calling start twice runs two polling loops side by
     * side.
     */
    public void start() {
        myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_QUERY_FAKE_INFO, 10 * 1000);
    }

    private void queryFakeInfo() {
        String url = ApiUtils.getApiAdSysVideoChat();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The field is replaced before the error check, so an error response still
                    // leaves an empty FakeAVChatInfo in place, but no display message is posted in
                    // that case.
                    fakeAvchatInfo = new FakeAVChatInfo();
                    if (!MySingleton.showErrorCode(context, response)) {
                        JSONObject ad_object = response.getJSONObject("ad");
                        String content = ad_object.getString("content");
                        int refresh_time = ad_object.getInt("refresh_time");
                        int first_at = ad_object.getInt("first_at");
                        JSONObject user_object = response.getJSONObject("user");
                        long uid = user_object.getLong("uid");
                        String nickname = user_object.getString("nickname");
                        String avatar = user_object.getString("avatar");
                        int live_level = user_object.getInt("live_level");
                        int price = user_object.getInt("video_chat_price");

                        fakeAvchatInfo.setAvatar(avatar);
                        fakeAvchatInfo.setLive_level(live_level);
                        fakeAvchatInfo.setNickname(nickname);
                        fakeAvchatInfo.setUid(uid);
                        fakeAvchatInfo.setVideo_chat_price(price);
                        fakeAvchatInfo.setRefresh_time(refresh_time);
                        fakeAvchatInfo.setContent(content);
                        fakeAvchatInfo.setFirst_at(first_at);

                        // first_at is taken as seconds; for example, first_at 30 gives a 30 000 ms
                        // delay before the display step.
                        myHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_FAKE_AVCHAT_INFO, fakeAvchatInfo.getFirst_at() * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });

        // Uses a 5000 ms timeout, up to 3 retries and a backoff multiplier of 1.0, so each retry
        // keeps the 5 s timeout: at most four attempts in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_FAKE_AVCHAT_INFO:
                    Log.w(TAG, "handleMessage: MESSAGE_WHAT_FAKE_AVCHAT_INFO");
                    Activity activity = MyApplication.getInstance().getTopActivityStance();
                    // The profile is shown only when some activity is on top, it is not a
                    // recharge, video chat or fake chat screen, and the user is not in a room;
                    // otherwise the check repeats every 10 s.
                    if (activity != null
                            && !(activity instanceof RechargeActivity)
                            && !(activity instanceof AVChatActivity)
                            && !(activity instanceof FakeChatActivity)
                            && !MyApplication.getInstance().getExistRoom()) {
                        Intent intent = new Intent(context, FakeChatActivity.class);
                        intent.putExtra("fake_avchat_data", fakeAvchatInfo);
                        context.startActivity(intent);
                        // The next fetch waits refresh_time plus 20 seconds; refresh_time 60 gives
                        // (60 + 20) * 1000 = 80 000 ms.
                        sendEmptyMessageDelayed(MESSAGE_WHAT_QUERY_FAKE_INFO, (fakeAvchatInfo.getRefresh_time() + 20) * 1000);
                    } else {
                        sendEmptyMessageDelayed(MESSAGE_WHAT_FAKE_AVCHAT_INFO, 10 * 1000);
                    }
                    break;
                case MESSAGE_WHAT_QUERY_FAKE_INFO:
                    Log.w(TAG, "handleMessage: MESSAGE_WHAT_QUERY_FAKE_INFO");
                    // When this preference reads false, no query is made and nothing is
                    // rescheduled, which stops the loop until start runs again.
                    if (PreferenceManager.getInstance().getNeedQueryAvchatInfo()) {
                        queryFakeInfo();
                    }
                    break;
            }
        }
    }
}
