/*
 * Shows a bottle the user has picked up: the sender's avatar, nickname, gender badge, age,
 * last-online text and the bottle content. It offers three actions. Reply sends a request to the
 * server and, on success, opens a chat with the sender. Report opens the shared report popup.
 * Throw back asks the host DriftBottleActivity to play its throw animation, then closes. onCreate
 * looks up the views and then calls initData, which fills them from the stored bottle.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DriftBottle;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;

public class DriftBottleOpenBottleDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private boolean isDayTime;
    private DriftBottle mBootle;
    private String url_bg;
    private TextView textView_content;
    private TextView textView_time;
    private TextView textView_nickname;
    private SimpleDraweeView civ_avatar;

    /**
     * The host is typed as DriftBottleActivity, which lets the throw-back branch call into the
     * activity.
     */
    public DriftBottleOpenBottleDialog(DriftBottleActivity context, boolean isDayTime, DriftBottle bottle, String url_bg) {
        super(context, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.activity_drift_bottle_open_bottle, null);
        super.setContentView(view);
        mContext = context;
        this.isDayTime = isDayTime;
        this.url_bg = url_bg;
        mBootle = bottle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        civ_avatar = (SimpleDraweeView) findViewById(R.id.civ_avatar);
        textView_nickname = (TextView) findViewById(R.id.textView_nickname);
        textView_time = (TextView) findViewById(R.id.textView_time);
        textView_content = (TextView) findViewById(R.id.textView_content);
        findViewById(R.id.textView_replay).setOnClickListener(this);
        findViewById(R.id.textView_throw_back).setOnClickListener(this);
        findViewById(R.id.textView_report).setOnClickListener(this);
        if (!isDayTime) {
            textView_content.setBackgroundResource(R.drawable.drift_bottle_content_night_bg);
        }
        // Without a URL, the layout's default background stays in place.
        if (url_bg != null) {
            OtherUtils.displayImage(mContext, url_bg, (ImageView) findViewById(R.id.drift_bottle_open_bg));
        }
        // Must run after the view lookups above, because initData writes into those fields.
        initData();
    }

    private void initData() {
        // A null bottle leaves every view at its layout default, and reply and report become
        // no-ops.
        if (mBootle != null) {
            civ_avatar.setImageURI(OtherUtils.getFileUrl(mBootle.getUser().getAvatar()));
            textView_nickname.setText(mBootle.getUser().getNickname());
            // The gender string is parsed as an int. A value of 2 picks the girl badge and any
            // other number picks the boy badge. A non-numeric string throws NumberFormatException
            // here.
            if (Integer.parseInt(mBootle.getUser().getGender()) == 2) {
                findViewById(R.id.ll_gender_box).setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
                ((ImageView) findViewById(R.id.iv_gender)).setImageResource(R.drawable.dynamic_wumon);
            } else {
                findViewById(R.id.ll_gender_box).setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
                ((ImageView) findViewById(R.id.iv_gender)).setImageResource(R.drawable.dynamic_man);
            }
            ((TextView) findViewById(R.id.tv_age)).setText(String.valueOf(mBootle.getUser().getAge()));
            // The time line shows the sender's last-online text, not when the bottle was thrown.
            textView_time.setText(mBootle.getUser().getLast_online_at_text());
            textView_content.setText(mBootle.getContent());

        }


    }


    private void doReply() {
        if (mBootle != null) {
            // The bottle id string is parsed and sent as the id query parameter. For example, id
            // "42" gives params "&id=42", which ApiUtils.getApiBottleReply turns into the reply
            // URL.
            long mTo_uid = Integer.parseInt(mBootle.getId());
            // The loading popup shown here is hidden on every outcome: in the finally block on a
            // response, and in the error listener on a failure.
            PopLoading.getInstance().setText("正在加载中...").show(mContext);
            String params = "&id=" + mTo_uid;
            String url = ApiUtils.getApiBottleReply(params);
            // A null request body makes Volley send this request as a GET.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // The chat opens and the dialog closes only when showErrorCode reports no
                        // error. Otherwise the dialog stays open.
                        if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                            ChatActivity.navToChat(mContext, mBootle.getUser().getId(), mBootle.getUser().getNickname(), mBootle.getUser().getAvatar());
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even if navigation throws, so the loading popup never stays on
                        // screen.
                        PopLoading.getInstance().setText("正在加载中...").hide(mContext);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    PopLoading.getInstance().setText("正在加载中...").hide(mContext);
                }
            }
            );
            // A 5-second timeout with no retries and a backoff multiplier of 1.0.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    private void doReport() {
        if (mBootle != null) {
            // The report is tagged as type "bottle", carries the bottle id parsed to int, and the
            // sender's user id.
            PopReportView.getInstance().setType("bottle").setType_id(Integer.parseInt(mBootle.getId())).setTo_uid(mBootle.getUser().getId()).show(mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_replay:
                doReply();
                break;
            case R.id.textView_report:
                doReport();
                break;
            case R.id.textView_throw_back:
                // The dialog closes only after the activity has started its animation.
                if (mContext instanceof DriftBottleActivity) {
                    ((DriftBottleActivity) mContext).throwOneBottleAnimation();
                    dismiss();
                }
                break;
        }
    }
}
