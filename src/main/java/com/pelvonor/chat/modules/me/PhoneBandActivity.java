/*
 * Runs a phone-binding flow across three panels: step 1 (enter phone), step 2 (enter SMS code) and
 * an already-bound view. On the first window focus, and again after any RESULT_OK activity result,
 * it loads the user's phone with Volley; setData then shows the masked number or falls back to
 * step 1. sendSms posts the number with a timestamp and an MD5 key, and on "ok" moves to step 2
 * and starts a 60-second countdown on the resend button. save submits the code and phone and
 * closes the screen on "ok". All three requests overwrite the inherited user field with whatever
 * JSON came back.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class PhoneBandActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts true so the first focus gain triggers a load; it is cleared after loading so later
     * focus changes do not refetch.
     */
    private boolean needRefresh = true;
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_band_activity);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is gained on every return to the window, so the flag limits loading to once per
        // refresh request.
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only marks the data stale; the reload happens on the next focus gain rather than
            // here.
            needRefresh = true;
        }
    }

    /**
     * The plain findViewById calls reach the step-1 top bar, while the step-2 and step-3 bars are
     * reached through their container views. The step-1 and step-3 back buttons share onClick
     * (finish); the step-2 back button returns to step 1.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("绑定手机（1/2）");
        findViewById(R.id.backBtn).setOnClickListener(this);

        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("下一步");

        //step2 topbar
        ((TextView) findViewById(R.id.step2_top_bar).findViewById(R.id.title)).setText("绑定手机（2/2）");
        findViewById(R.id.step2_top_bar).findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoStep1();
            }
        });
        findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code is stopped here; any non-empty code is sent to save.
                if (((EditText) findViewById(R.id.sms_code)).getText().toString().isEmpty()) {
                    ToastUtils.getInstance().showToast(PhoneBandActivity.this, "请先输入短信验证码");
                } else {
                    save();
                }
            }
        });
        findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtnTxt)).setText("下一步");
        //已经绑定
        ((TextView) findViewById(R.id.step3_top_bar).findViewById(R.id.title)).setText("绑定手机");
        findViewById(R.id.step3_top_bar).findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.step3_top_bar).findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.changePhone).setOnClickListener(this);

        findViewById(R.id.getsmsBtn).setOnClickListener(this);
    }

    private void setData() {
        // Numbers shorter than 11 characters are treated as unbound, which also keeps the
        // substring(7) below from going out of range.
        if (user.getPhone() == null || user.getPhone().trim().isEmpty() || user.getPhone().length() < 11) {
            gotoStep1();
        } else {
            ((TextView) findViewById(R.id.bandPhoneText)).setText("已绑定手机号：" + user.getPhone().substring(0, (user.getPhone().length() - user.getPhone().substring(3).length())) + "****" + user.getPhone().substring(7));
            findViewById(R.id.changePhone).setEnabled(true);
            gotoAlreadyBandPage();
        }
    }

    /**
     * The query asks only for the phone field; the response is parsed into User and passed to
     * setData.
     */
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);

        String params = "phone";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(PhoneBandActivity.this);

                    user = JSON.parseObject(response.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(PhoneBandActivity.this);
            }
        });

        // With a 5000 ms start, 3 retries and a backoff multiplier of 1, Volley doubles the
        // timeout on each retry: 5, 10, 20 and then 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    @Override
    public void onClick(View v) {
        // backBtn hides the keyboard for both inputs before finishing. topBarRightBtn requires
        // exactly 11 characters before sending an SMS.
        switch (v.getId()) {
            case R.id.backBtn:
                OtherUtils.hideSoftInputFromWindow(findViewById(R.id.phone));
                OtherUtils.hideSoftInputFromWindow(findViewById(R.id.sms_code));
                finish();
                break;
            case R.id.topBarRightBtn:
                if (((EditText) findViewById(R.id.phone)).getText().length() == 11) {
                    sendSms(); //获取验证码
                } else {
                    // Zero characters and any other wrong length get different messages.
                    if (((EditText) findViewById(R.id.phone)).getText().length() == 0) {
                        ToastUtils.getInstance().showToast(this, "请先填写手机号");
                    } else {
                        ToastUtils.getInstance().showToast(this, "手机号位数不对");
                    }
                }
                break;
            case R.id.changePhone:
                gotoStep1();
                break;
            // The resend button calls sendSms directly, without the length check used by the
            // step-1 next button.
            case R.id.getsmsBtn:
                sendSms();
                break;
        }
    }

    /**
     * Each goto method makes one of the three panels visible and hides the other two.
     */
    private void gotoStep2() {
        findViewById(R.id.step1Layout).setVisibility(View.GONE);
        findViewById(R.id.step2Layout).setVisibility(View.VISIBLE);
        findViewById(R.id.alreadyBand).setVisibility(View.GONE);
        OtherUtils.showSoftInputFromWindow(findViewById(R.id.sms_code));
    }

    private void gotoStep1() {
        findViewById(R.id.step1Layout).setVisibility(View.VISIBLE);
        findViewById(R.id.step2Layout).setVisibility(View.GONE);
        findViewById(R.id.alreadyBand).setVisibility(View.GONE);
        // The keyboard request for the phone field is delayed 500 ms after the panel switch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OtherUtils.showSoftInputFromWindow(findViewById(R.id.phone));
            }
        }, 500);
    }

    private void gotoAlreadyBandPage() {
        findViewById(R.id.alreadyBand).setVisibility(View.VISIBLE);
        findViewById(R.id.step1Layout).setVisibility(View.GONE);
        findViewById(R.id.step2Layout).setVisibility(View.GONE);
    }

    private void save() {
        PopLoading.getInstance().setText("加载中").show(this);
        // The SMS code is sent as ext_token together with the phone, both trimmed and appended raw
        // to the query string.
        String params = "&type=phone" + "&ext_token=" + ((EditText) findViewById(R.id.sms_code)).getText().toString().trim() + "&phone=" + ((EditText) findViewById(R.id.phone)).getText().toString().trim();
        String url = ApiUtils.getApiBandPhone(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(PhoneBandActivity.this);
                    // A missing or non-"ok" status only shows err_msg when present; the screen
                    // stays open so the user can retry.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        ToastUtils.getInstance().showToast(PhoneBandActivity.this, "绑定手机成功");
                        finish();
                    } else if (response.has("err_msg")) {
                        ToastUtils.getInstance().showToast(PhoneBandActivity.this, response.getString("err_msg"));
                    }
                    user = JSON.parseObject(response.toString(), User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(PhoneBandActivity.this);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void initTimer() {
        // Any running countdown is cancelled first so two timers never update the same button.
        if (timeCount != null) {
            timeCount.cancel();
        }
        // 60 seconds, ticking each second; onTick shows whole seconds left, e.g. 59999 ms shows
        // 59.
        timeCount = new PhoneBandActivity.TimeCount(60000, 1000);
        timeCount.start();
    }

    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise keep updating views after the activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    private void sendSms() {
        String phone = ((EditText) findViewById(R.id.phone)).getText().toString();
        // The time is in seconds. The same value is sent as time and also goes into the MD5 key
        // along with the fixed prefix and the phone.
        long time = System.currentTimeMillis() / 1000;
        String key = OtherUtils.md5_code("SMS_KEY_SALT_PLACEHOLDER" + phone + time);
        PopLoading.getInstance().setText("加载中").show(this);
        String params = "&type=bind&phone=" + phone + "&time=" + time + "&key=" + key;
        String url = ApiUtils.getApiBandPhoneUserSms(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(PhoneBandActivity.this);
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        // Moving to step 2 and starting the countdown both happen only when the
                        // status is "ok".
                        gotoStep2();
                        initTimer();
                    } else {
                        // On a refused request the resend button is enabled again so the user can
                        // retry at once.
                        findViewById(R.id.getsmsBtn).setEnabled(true);
                        if (response.has("err_msg")) {
                            ToastUtils.getInstance().showToast(PhoneBandActivity.this, response.getString("err_msg"));
                        }
                    }
                    user = JSON.parseObject(response.toString(), User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(PhoneBandActivity.this);
            }
        });
        // Zero retries, so a timed-out SMS request is not sent a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Non-static inner class, so it uses the activity's findViewById to update the resend button.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ((Button) findViewById(R.id.getsmsBtn)).setText("重新获取验证码");
            findViewById(R.id.getsmsBtn).setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick and re-enabled only in onFinish or after a failed send.
            findViewById(R.id.getsmsBtn).setEnabled(false);
            ((Button) findViewById(R.id.getsmsBtn)).setText("重新获取验证码" + "(" + millisUntilFinished / 1000 + ")");
        }

    }

}
