/*
 * Loads the user's real-name state on start and shows a form only when the user is not yet
 * checked. The code button asks the server to text a code to the phone, then locks itself through
 * a 60-second countdown. Submit sends the name, ID number, phone and code in one request. The
 * views are looked up once in onCreate and shared by every callback. The timer is set only after
 * the server accepts a code request, and it is cancelled in onDestroy. A successful submit hides
 * the form through the same showState that the first load uses.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Real-name check: shows whether one is checked, and otherwise sends name, ID card number and a
 * phone confirmed by SMS code to the server for the check. Screens that the server refuses with
 * "no_auth" send the user here.
 */
public class AuthNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView state;
    /**
     * Hidden by showState once the user is checked, and shown otherwise.
     */
    private View form;
    private EditText name;
    private EditText idCard;
    private EditText phone;
    private EditText code;
    private TextView getCode;
    /**
     * Null until a code request succeeds; each success puts a new countdown in this field.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_auth_name);
        ((TextView) findViewById(R.id.title)).setText("实名认证");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        state = (TextView) findViewById(R.id.s_auth_state);
        form = findViewById(R.id.s_auth_form);
        name = (EditText) findViewById(R.id.s_auth_name);
        idCard = (EditText) findViewById(R.id.s_auth_id_card);
        phone = (EditText) findViewById(R.id.s_auth_phone);
        code = (EditText) findViewById(R.id.s_auth_code);
        getCode = (TextView) findViewById(R.id.s_auth_get_code);
        getCode.setOnClickListener(this);
        findViewById(R.id.s_auth_submit).setOnClickListener(this);
        // Until this answer arrives, the form keeps the visibility the layout gives it.
        loadState();
    }

    private void loadState() {
        // Any is_auth other than 1, or a missing key (default 0), counts as not checked.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo("is_auth"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showState(response.optInt("is_auth", 0) == 1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(AuthNameActivity.this, error);
            }
        });
        // Volley policy: 5000 ms timeout and up to 3 retries. With multiplier 1.0 each retry
        // doubles the timeout, so the tries wait 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showState(boolean authed) {
        state.setText(authed ? "您已通过实名认证" : "请填写本人真实信息，仅用于实名认证");
        form.setVisibility(authed ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.s_auth_get_code:
                sendSms();
                break;
            case R.id.s_auth_submit:
                submit();
                break;
        }
    }

    private void sendSms() {
        String phoneNum = phone.getText().toString().trim();
        // Only the length is checked: exactly 11 characters after trimming.
        if (phoneNum.length() != 11) {
            ToastUtils.getInstance().showToast(this, "请输入正确的手机号");
            return;
        }
        // Whole seconds, e.g. 12345678 ms becomes 12345; the same value is both hashed into the
        // key and sent as time.
        long time = System.currentTimeMillis() / 1000;
        // The key is the MD5 of a fixed prefix, the phone and the seconds, joined as text in that
        // order.
        String key = OtherUtils.md5_code("SMS_KEY_SALT_PLACEHOLDER" + phoneNum + time);
        String url = ApiUtils.getApiAuthUserSms("&type=auth&phone=" + phoneNum + "&time=" + time + "&key=" + key);
        // Disabled before sending so that repeated taps don't send again. Every failure path below
        // enables it again, and success leaves it disabled for the countdown.
        getCode.setEnabled(false);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if ("ok".equals(response.optString("status"))) {
                    startTimer();
                } else {
                    getCode.setEnabled(true);
                    if (response.has("err_msg")) {
                        ToastUtils.getInstance().showToast(AuthNameActivity.this, response.optString("err_msg"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getCode.setEnabled(true);
                MySingleton.showVolleyError(AuthNameActivity.this, error);
            }
        });
        // No retries: a timed-out code request is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void startTimer() {
        // Runs 60 s in 1 s ticks and the label shows whole seconds left, e.g. 42800 ms shows 42秒.
        // onFinish restores the label and enables the button.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                getCode.setText("获取验证码");
                getCode.setEnabled(true);
            }
        };
        timer.start();
    }

    private void submit() {
        String realName = name.getText().toString().trim();
        String card = idCard.getText().toString().trim();
        String phoneNum = phone.getText().toString().trim();
        String smsCode = code.getText().toString().trim();
        // The ID number must be exactly 18 characters; the other three fields need only be
        // non-empty after trimming.
        if (realName.isEmpty() || card.length() != 18 || phoneNum.isEmpty() || smsCode.isEmpty()) {
            ToastUtils.getInstance().showToast(this, "请完整填写认证信息");
            return;
        }
        // Each value is URL-encoded, and the SMS code is sent as ext_token.
        String params = "&name=" + encode(realName) + "&id_card=" + encode(card) + "&phone=" + encode(phoneNum) + "&ext_token=" + encode(smsCode);
        // Both callbacks hide the popup again.
        PopLoading.getInstance().setText("提交中").show(this);
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiAuthCreate(params), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PopLoading.getInstance().hide(AuthNameActivity.this);
                // When showErrorCode returns true it has already handled the response, so status
                // is read only otherwise.
                if (!MySingleton.showErrorCode(AuthNameActivity.this, response)) {
                    if ("ok".equals(response.optString("status"))) {
                        ToastUtils.getInstance().showToast(AuthNameActivity.this, "认证信息已提交");
                        // Hides the form at once, without asking the server for the state again.
                        showState(true);
                    } else if (response.has("err_msg")) {
                        ToastUtils.getInstance().showToast(AuthNameActivity.this, response.optString("err_msg"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(AuthNameActivity.this);
                MySingleton.showVolleyError(AuthNameActivity.this, error);
            }
        });
        // No retries, so a slow submission is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * What the user typed must not add or change query parameters.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is not expected to
            // run; if it did, it would send the raw text.
            return value;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onTick and onFinish don't write to the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
