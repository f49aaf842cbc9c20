/*
 * Asks the user to send a gift in exchange for viewing another user's contact detail, and sends
 * that gift. Callers set type, title, to_uid and the gift on the shared instance through chained
 * setters, then call show. show rebuilds or reuses the dialog, fills in the gift image, the gift
 * name and the prompt text, and starts a request that fills tv_ann with an announcement. The right
 * button runs sendGift, which posts a gift-log request. On success the dialog closes and, when the
 * context is a HomepageActivity, that activity reloads its data and shows the contact info for the
 * same type. The left button only closes the dialog.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Contact_gift;
import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import org.json.JSONObject;

public class SendGiftDialog {
    /**
     * Used as the log tag in requireData's error handler.
     */
    private String TAG = SendGiftDialog.class.getSimpleName();
    private Dialog mDialog;
    private static SendGiftDialog _instance;
    /**
     * Must be set before show: show reads its filename and name, and sendGift reads its id. If it
     * is null, show throws inside its try block, the exception is printed, and no dialog appears.
     */
    private Contact_gift contact_gift;
    /**
     * Sent as created_from in the gift request, and passed to HomepageActivity.showContactInfo
     * after a successful send.
     */
    private String type = "";//类型
    private String title = "";//标题显示
    /**
     * Recipient user id. It stays 0 until setTo_uid is called, and it keeps its last value across
     * later shows.
     */
    private int to_uid;


    public static SendGiftDialog getInstance() {
        if (_instance == null) {
            _instance = new SendGiftDialog();
        }
        return _instance;
    }

    /**
     * Each setter returns the shared instance so calls can be chained. Values persist on the
     * singleton until they are overwritten.
     */
    public SendGiftDialog setType(String type) {
        this.type = type;
        return _instance;
    }

    public SendGiftDialog setTitle(String title) {
        this.title = title;
        return _instance;
    }

    public SendGiftDialog setTo_uid(int to_uid) {
        this.to_uid = to_uid;
        return _instance;
    }


    public SendGiftDialog setContact(Contact_gift contact_gift) {
        this.contact_gift = contact_gift;
        return _instance;
    }

    public void show(final Context context) {
        try {
            // The old dialog is dismissed only when the new context is a non-null Activity that is
            // not finishing. Otherwise the old dialog is reused, and its buttons still hold the
            // context it was built with.
            if (mDialog != null) {
                if (context == null) return;
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        if (mDialog != null) {
                            if (mDialog.getContext() != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }
                }
            }
            if (mDialog == null) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.send_gift_layout, null);
                mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(view);
                mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
                //设置软键盘弹起弹窗自适应位置
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // The back key and taps outside the dialog do nothing; only the buttons or a
                // successful send close it.
                mDialog.setCancelable(false);
                mDialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Assumes the context given to show is an Activity, because the cast runs
                        // on every tap.
                        if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                });

                // Each tap sends a new request. The dialog stays open until a successful response
                // closes it.
                mDialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendGift(context);
                    }
                });
            }
            // This runs on every show, including when the previous dialog was reused, so the gift
            // and title shown always come from the latest setters.
            ImageView iv_gift = mDialog.findViewById(R.id.iv_gift);
            OtherUtils.displayImage(context, contact_gift.getFilename(), iv_gift);
            String name = "“" + contact_gift.getName() + "”";
            TextView tv_gift_name = mDialog.findViewById(R.id.tv_gift_name);
            tv_gift_name.setText(name);
            // With an empty title, only the fixed prompt text is shown.
            String text = "即可查看Ta的" + title;
            TextView tv_title = mDialog.findViewById(R.id.tv_title);
            tv_title.setText(text);
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (mDialog != null && !mDialog.isShowing()) {
                        // The announcement is fetched only when the dialog is about to appear. It
                        // arrives asynchronously and is written into this TextView whenever the
                        // response comes back.
                        requireData(mDialog.findViewById(R.id.tv_ann));
                        mDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendGift(final Context context) {
        // The loading popup is hidden on both the success path and the error path.
        PopLoading.getInstance().setText("加载中").show(context);
        int gift_id = Integer.valueOf(contact_gift.getId());
        int to_uid = this.to_uid;
        int number = 1;
        // Example: with gift_id 5, to_uid 42 and type "T", this builds
        // "&gift_id=5&to_uid=42&roomid=0&number=1&created_in=" plus CreateInType.UNKNOWN's value,
        // then "&created_in_id=0&created_from=T". One gift is sent, with room and created_in_id
        // fixed at 0.
        String params = "&gift_id=" + gift_id + "&to_uid=" + to_uid + "&roomid=" + 0 + "&number=" + number +
                "&created_in=" + CreateInType.UNKNOWN.getValue() + "&created_in_id=" + 0 + "&created_from=" + type;

        String url = ApiUtils.getApiGiftLogCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // When showErrorCode returns true, the handler stops here and the dialog stays
                    // open.
                    if (MySingleton.showErrorCode(context, response)) return;
                    if (mDialog != null && mDialog.isShowing() && !((Activity) context).isFinishing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (context instanceof HomepageActivity) {
                        ((HomepageActivity) context).initData();
                        ((HomepageActivity) context).showContactInfo(type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(context);
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        // A 5-second timeout with zero retries, so Volley sends each gift request only once per
        // tap.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void requireData(final TextView textView) {
        // Asks the user-info endpoint for the announcement with code view_contact.
        String params = "ann&code=view_contact";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String json = response.toString();
                    // The whole response is parsed as a User. A missing ann or content throws, the
                    // exception is caught, and the TextView keeps its layout text.
                    User entity = JSON.parseObject(json, User.class);
                    RoomAnnounce ann = entity.getAnn();
                    String content = ann.getContent();
                    textView.setText(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "---------requireData-----volleyError:" + volleyError);
            }
        });
        // With a backoff multiplier of 1, Volley doubles the timeout on each retry: 5s, then 10s,
        // 20s and 40s, across up to 3 retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
