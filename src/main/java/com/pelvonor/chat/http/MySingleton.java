/*
 * Keeps one Volley RequestQueue for the whole process, plus static helpers that turn failed
 * responses into visible reactions. getRequestQueue builds the queue on first use with the
 * application context and an OkHttp-backed stack, and addToRequestQueue feeds every request into
 * that shared queue. showErrorCode checks a server JSON reply for a non-ok status with an
 * err_code, then picks a flow by err_code: login, recharge, VIP, real-name, captcha, update, or a
 * toast. The captcha dialog is kept in an instance field, so an older one is dismissed before a
 * new one is shown. A passed captcha is forwarded to UserHelper.needCaptcha.
 */
package com.pelvonor.chat.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MySingleton {

    /**
     * Created under the class lock in getInstance.
     */
    private static MySingleton mInstance;
    private RequestQueue mRequestQueue;

    private MySingleton() {
    }

    public static synchronized MySingleton getInstance() {
        if (mInstance == null) {
            mInstance = new MySingleton();
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Uses the application context, so the queue is not tied to any Activity.
            mRequestQueue = Volley.newRequestQueue(MyApplication.applicationContext, new OkHttp3Stack(MyApplication.applicationContext, new OkHttpClient()));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Checking the field, rather than calling getRequestQueue, avoids building a queue just to
        // cancel nothing.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static void showVolleyError(Context context, VolleyError error) {
        error.printStackTrace();
        // A VolleyError with no networkResponse means no HTTP reply arrived at all, such as a
        // timeout or no connection, so the no-network text is shown. Any reply, for example a 500,
        // shows the server-error text instead.
        if (error.networkResponse == null) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext.getString(R.string.no_network_tips), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext.getString(R.string.server_error_tips), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the reply has a status other than "ok" and also an err_code. For
     * example, {"status":"fail","err_code":"x","err_msg":"bad"} toasts "bad" and returns true.
     * {"status":"ok"}, or a reply with no err_code, returns false and shows nothing. If a branch
     * throws, the exception is logged and false is returned, because isErrode is set last.
     */
    public static boolean showErrorCode(final Context context, JSONObject jsonObject) {
        boolean isErrode = false;
        try {
            // status is compared case-sensitively, while every err_code comparison below ignores
            // case.
            if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok") && jsonObject.has("err_code")) {
                String err_code = jsonObject.getString("err_code");
                // A missing err_msg stays an empty string, so the fallback branch then shows no
                // toast.
                String err_msg = "";
                if (jsonObject.has("err_msg"))
                    err_msg = jsonObject.getString("err_msg");
                // On a token failure the stored user state is reset to 0. From MainActivity this
                // opens LoginActivity; from anywhere else it goes back to MainActivity.
                if (err_code.equalsIgnoreCase("uid_or_token_err")) {
                    PreferenceManager.getInstance().setUserState(0);
                    if (context instanceof MainActivity) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        context.startActivity(new Intent(context, MainActivity.class));
                    }
                } else if (err_code.equalsIgnoreCase("no_coin")) {
                    // err_msg is read directly here, so a no_coin reply without err_msg throws
                    // JSONException. That is caught below, and the method returns false.
                    OnekeyRechargeView.getInstance().setTitle(jsonObject.getString("err_msg")).show(context, "");
                } else if ("stop".equalsIgnoreCase(err_code)) {
                    // Only clears a preference flag; no UI is shown.
                    PreferenceManager.getInstance().setNeedQueryAvchatInfo(false);
                    Log.w("MySingleton", "showErrorCode: setNeedQueryAvchatInfo(false)");
                } else if ("inviter_error".equalsIgnoreCase(err_code)) {
                    ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                } else if ("user_block".equalsIgnoreCase(err_code)) {
                    ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                    // The user's mic is closed only when called from a room screen and
                    // RoomController has a room helper.
                    if (context instanceof BaseRoomActivity) {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            baseRoomHelper.closeUserMic(PreferenceManager.getInstance().getUserId());
                        }
                    }
                } else if (err_code.equalsIgnoreCase("need_vip")) {
                    PopConfirmView.getInstance().setText(err_msg).setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, RechargeActivity.class);
                            // Opens RechargeActivity with pagerPosition set to 1.
                            intent.putExtra("pagerPosition", 1);
                            context.startActivity(intent);

                        }
                    }).setYesText("升级VIP").show(context);
                } else if (err_code.equalsIgnoreCase("no_auth")) {
                    PopConfirmView.getInstance().setText(err_msg).setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, AuthNameActivity.class));
                        }
                    }).setYesText("去认证").show(context);
                } else if ("need_captcha".equalsIgnoreCase(err_code)) {//如果是返回需要tcaptcha验证的话
                    // A non-Activity context gets no dialog but still returns true.
                    if (context instanceof Activity) {
                        // err_msg_detail must contain id, route and key, or JSONException makes
                        // the method return false. id goes to the dialog, while route and key are
                        // carried to the verification call.
                        JSONObject err_msg_detail = jsonObject.getJSONObject("err_msg_detail");
                        String id = err_msg_detail.getString("id");
                        String route = err_msg_detail.getString("route");
                        String key = err_msg_detail.getString("key");
                        MySingleton.getInstance().showTCaptchaDialog(context, id, route, key);
                    }
                } else if ("update".equalsIgnoreCase(err_code)) {//如果是返回需要更新版本的话
                    if (context instanceof Activity)
                        CheckUpdateVersionHelper.checkUpdateByNet((Activity) context);
                } else {
                    // Any unrecognised err_code falls back to toasting err_msg when it has
                    // non-blank text.
                    if (err_msg != null && !err_msg.trim().isEmpty()) {
                        ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached only after the chosen branch finished without throwing.
                isErrode = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isErrode;
    }

    /**
     * The most recently shown captcha dialog. It is replaced on each showTCaptchaDialog call and
     * cleared when its Activity is destroyed.
     */
    private TCaptchaDialog dialog;

    /**
     * Static and shared by every dialog, so it refers only to the application context.
     */
    private static DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证未通过，或被取消");
        }
    };

    private void showTCaptchaDialog(final Context context, final String id, final String route, final String key) {
        try {
            // Dismisses any earlier dialog so two captchas are never stacked.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(context, true, cancelListener, id, new TCaptchaVerifyListener() {

                @Override
                public void onVerifyCallback(JSONObject jsonObject) {
                    try {
                        int ret = jsonObject.getInt("ret");
                        // When ret is 0, appid, ticket and randstr from the captcha result go to
                        // UserHelper.needCaptcha, together with the route and key from the
                        // original error reply.
                        if (ret == 0) {
                            // 验证成功！body带上 ticket，randstr 到服务端进行验证吧
                            String msg = String.format("验证成功:%s", jsonObject.toString());
                            String appid = jsonObject.getString("appid");
                            String ticket = jsonObject.getString("ticket");
                            String randstr = jsonObject.getString("randstr");
                            UserHelper.getInstance().needCaptcha(context, appid, route, key, ticket, randstr);
                        } else if (ret == -1001) {
                            // 验证码加载错误
                            String msg = String.format("验证码加载错误:%s", jsonObject.toString());
                            // 重试一下！
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证发生意外，请重试一下");
                        } else {
                            // 用戶(可能)关闭验证码 未验证成功
                            String msg = String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                            // Any ret other than 0 or -1001 ends here, and the user is asked to
                            // retry.
                            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "安全验证未通过，或被取消，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
            dialog.show();
            // Captures this particular dialog, so the destroy hook clears the field only when no
            // newer dialog has replaced it.
            final TCaptchaDialog shown = dialog;
            // Casts context to Activity. showErrorCode only gets here after its instanceof
            // Activity check.
            OtherUtils.runOnDestroy((Activity) context, new Runnable() {
                @Override
                public void run() {
                    if (dialog == shown) {
                        dialog = null;
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building or showing the dialog are only logged, and no captcha
            // appears.
            e.printStackTrace();
        }
    }


}
