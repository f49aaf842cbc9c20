/*
 * Formats conversation previews and runs server calls on the shared Volley queue, turning each
 * reply into LKCallBack results. The GET overload without context succeeds unless status is "err";
 * the context overloads first catch a no_auth reply with a dialog, then pass the reply to
 * MySingleton.showErrorCode, and succeed only on status "ok". Callback error codes are 2 for a
 * non-ok status, 3 for an exception while handling the reply, 4 for a network failure, 5 for an
 * "err" status, and 6 when showErrorCode returns true in the GET form. Every request uses the same
 * retry policy.
 */
package com.pelvonor.chat.common.im.other;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.model.NoticeText;

import java.util.Map;

import org.json.JSONObject;

/**
 * 收发消息的工具类
 */
public class LkMessageUtil {
    public static final String TAG = LkMessageUtil.class.getSimpleName();

    /**
     * Builds the one-line preview: media, gift and sticker types get a fixed label, calls prefix a
     * voice or video label to the content, type 17 is rendered by NoticeText, and other types show
     * msg_content as is.
     */
    public static String getLastMessageSummary(LKMessage message) {
        String messageContent;
        switch (message.getMsg_type()) {
            case 15:
                messageContent = "[语音]";
                break;
            case 3:
                // av_chat_type 0 is voice and any other value is video; e.g. av_chat_type 1 with
                // content "5:20" gives "[视频通话]5:20".
                messageContent = (message.getAv_chat_type() == 0 ? "[语音通话]" : "[视频通话]") + message.getMsg_content();
                break;
            case 2:
                messageContent = "[礼物]";
                break;
            case 17:

                NoticeText noticeText = new NoticeText(message.getCustom_content());

                messageContent = noticeText.getFromateString();
                // A null formatted result becomes an empty string, so type 17 never yields a null
                // preview.
                if (messageContent == null) {
                    messageContent = "";
                }

                break;
            case 16:
                messageContent = "[表情]";
                break;
            case 4:
                messageContent = "[私照]";
                break;
            case 5:
                messageContent = "[私密视频]";
                break;
            case 18:
                messageContent = "[图片]";
                break;
            default:
                messageContent = message.getMsg_content();
                break;
        }
        return messageContent;
    }

    /**
     * Prefixes the draft label; e.g. "hi" becomes "[草稿]hi".
     */
    public static String getDraft(String draft) {

        return "[草稿]" + draft;
    }

    public static void sendLKMessage(String url, final LKCallBack<JSONObject> callBack) {

        // With a null request body this JsonObjectRequest constructor issues a GET.
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.w(TAG, response.toString());
                    // Only an explicit status of "err" fails; a reply with no status or any other
                    // value goes to onSuccess.
                    if (response.has("status") && response.getString("status").equals("err")) {

                        callBack.onError(5, "CALLBACK_ERROR_NO_USER");

                    } else {
                        callBack.onSuccess(response);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The try also covers callBack.onSuccess, so an exception thrown in the
                    // caller's success handler comes back to the same callback as error 3.
                    callBack.onError(3, "Exception:" + e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(4, "Response:error:" + error);
            }
        });

        // 5000 ms timeout, up to 3 retries; with a multiplier of 1.0 Volley doubles the timeout on
        // each retry, so attempts time out after 5, 10, 20 and 40 seconds.
        jr.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));

        // Queued and returns at once; the listeners run when the reply or error arrives.
        MySingleton.getInstance().getRequestQueue().add(jr);
    }

    public static void sendLKMessage(final Context context, String url, final LKCallBack<JSONObject> callBack) {

        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A no_auth reply shows a confirm dialog whose button opens AuthNameActivity
                    // and then returns, so the callback gets neither onSuccess nor onError.
                    if (response.has("err_code") && response.has("err_msg")) {
                        final String err_code = response.getString("err_code");
                        final String err_msg = response.getString("err_msg");

                        if (err_code.equals("no_auth")) {

                            PopConfirmView.getInstance().setText(err_msg).
                                    setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            context.startActivity(new Intent(context, AuthNameActivity.class));
                                        }
                                    }).setYesText("去认证").show(context);

                            return;
                        }

                    }

                    // When showErrorCode returns true the callback gets error 6; otherwise only
                    // status "ok" counts as success.
                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            callBack.onSuccess(response);
                        } else {
                            // A missing status or any value other than "ok" is an error here,
                            // stricter than the overload without context.
                            callBack.onError(2, "status:error");
                        }
                    } else {
                        callBack.onError(6, "status:error");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(3, "Exception:" + e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(4, "Response:error:" + error);
            }
        });

        jr.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));

        MySingleton.getInstance().getRequestQueue().add(jr);
    }

    /**
     * POST form of the context overload: paramMap is handed to NormalPostRequest, and replies are
     * handled as in the GET form, except that a true showErrorCode result is reported as error 2,
     * not 6.
     */
    public static void sendLKMessage(final Context context, String url, Map<String, String> paramMap, final LKCallBack<JSONObject> callBack) {

        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("err_code") && response.has("err_msg")) {
                        final String err_code = response.getString("err_code");
                        final String err_msg = response.getString("err_msg");

                        if (err_code.equals("no_auth")) {

                            PopConfirmView.getInstance().setText(err_msg).
                                    setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            context.startActivity(new Intent(context, AuthNameActivity.class));
                                        }
                                    }).setYesText("去认证").show(context);

                            return;
                        }

                    }

                    if (!MySingleton.showErrorCode(context, response)) {
                        if (response.has("status") && response.getString("status").equals("ok")) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(2, "status1:error");
                        }
                    } else {
                        // Same code 2 as a non-ok status; only the message text tells the two
                        // cases apart.
                        callBack.onError(2, "status2:error");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onError(3, "Exception:" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callBack.onError(4, "Response:error:" + error);
            }
        }, paramMap);

        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));

        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }
}
