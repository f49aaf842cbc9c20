/*
 * Runs a phone-number and SMS-code login screen, optionally preceded by a gender picker.
 * genderOrNot decides from the build channel whether the picker is shown. The get-code button runs
 * check, which either opens a Tencent captcha whose success callback calls sendSms, or calls
 * sendSms directly. sendSms starts a countdown in mHandler and requests a code from the server.
 * The confirm button validates input and calls login, and the listener registered in setCallBack
 * opens MainActivity when UserHelper reports completion. The field num is shared by the text
 * watcher, the handler and both SMS callbacks, and its value 60 means no countdown is running.
 */
package com.pelvonor.chat.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity {
    private EditText et_phoneNum;
    private EditText et_code;
    private TextView tv_get_code;
    private TextView tv_phoneLogin_sure;
    /**
     * Countdown seconds for the get-code button; 60 means idle, so the text watcher re-enables the
     * button only at 60, and the SMS failure paths set it to 0 so the next tick ends the
     * countdown.
     */
    private int num = 60;
    /**
     * Set to true only by the channel whitelist in genderOrNot and passed on to UserHelper.login.
     */
    private boolean isShowGender = false;

    /**
     * Kept so that a dialog still open from an earlier tap is dismissed before a new one is
     * created.
     */
    private TCaptchaDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        hideStatusBar();
        View floatTop = findViewById(R.id.floatTop);
        // On API 19 and up the top bar grows by the status bar height; for example, if dpToPx(44)
        // returns 132 and the status bar is 72 pixels, the bar becomes 204 pixels tall.
        if (Build.VERSION.SDK_INT >= 19) {
            // 获取当前控件的布局对象
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) floatTop.getLayoutParams();
            params.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(this);
            floatTop.setLayoutParams(params);// 使设置好的布局参数应用到控件
        }
        initTitle();
        initLayout();
        setCallBack();

        // Both gender buttons store a gender (1 for this one, 2 for the other), then swap the
        // picker out for the phone form.
        findViewById(R.id.gender_man_btn).setOnClickListener(v -> {
            BuriedPointHelper.doBuriedPoint("7");
            PreferenceManager.getInstance().setUserGender(1);
            findViewById(R.id.set_gender_layout).setVisibility(View.GONE);
            findViewById(R.id.ll_phone_layout).setVisibility(View.VISIBLE);
        });
        findViewById(R.id.gender_girl_btn).setOnClickListener(v -> {
            BuriedPointHelper.doBuriedPoint("8");
            PreferenceManager.getInstance().setUserGender(2);
            findViewById(R.id.set_gender_layout).setVisibility(View.GONE);
            findViewById(R.id.ll_phone_layout).setVisibility(View.VISIBLE);
        });
        // Runs after initLayout, so the views that initView toggles have already been looked up.
        genderOrNot();
    }

    private void genderOrNot(){
        // Listed channels show the gender picker; every other channel silently stores gender 1 and
        // leaves isShowGender false.
        switch (MyApplication.CHANNEL_NAME){
            case "qq":
            case "vivo":
            case "oppo":
            case "huawei"://华为
            case "test":
            case "dev":
            case "yaoqing"://邀请
                isShowGender = true;
                initView();
                break;
            default:
                PreferenceManager.getInstance().setUserGender(1);
                break;
        }
    }

    private void initView(){
        BuriedPointHelper.doBuriedPoint("6");
        // A stored gender above 0 means one was already chosen, so the picker is skipped and the
        // phone form is shown straight away.
        findViewById(R.id.set_gender_layout).setVisibility(PreferenceManager.getInstance().getUserGender() > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_phone_layout).setVisibility(PreferenceManager.getInstance().getUserGender() > 0 ? View.VISIBLE : View.GONE);
    }

    private void initLayout() {
        et_phoneNum = findViewById(R.id.et_phoneNum);
        et_code = findViewById(R.id.et_code);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_phoneLogin_sure = findViewById(R.id.tv_phoneLogin_sure);

        et_phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only for exactly 11 characters after trimming while no
                // countdown runs; typing at num 45, for example, keeps it disabled.
                if (et_phoneNum.getText().toString().trim().length() == 11 && num == 60) {
                    tv_get_code.setEnabled(true);
                } else {
                    tv_get_code.setEnabled(false);
                }
            }
        });


        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An input made only of spaces trims to length 0 but is not empty untrimmed, so it
                // gets the wrong-length toast rather than the empty one.
                if (et_phoneNum.getText().toString().trim().length() == 11) {
                    if (NetworkUtil.isNetAvailable(PhoneLoginActivity.this)) {
                        check();
                    } else {
                        ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "网络不可用，请先连接网络");
                    }
                } else if (et_phoneNum.getText().length() == 0) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先填写手机号");
                } else {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "手机号位数不对");
                }
            }
        });

        tv_phoneLogin_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an 11-character phone, then a non-empty code, then a code
                // of at least 4 characters; login trims the code afterwards.
                if (et_phoneNum.getText().toString().trim().length() != 11) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先输入正确的手机号码");
                } else if (et_code.getText().toString().isEmpty()) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先输入短信验证码");
                } else if (et_code.getText().toString().length() < 4) {
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "请先输入4位短信验证码");
                } else {
                    login();
                }
            }
        });
    }

    private void setCallBack() {
        // The listener is set on the UserHelper singleton, and its onComplete is how login
        // finishes, since login itself returns nothing.
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete() {
                if (PopLoading.getInstance() != null)
                    PopLoading.getInstance().hide(PhoneLoginActivity.this);
                Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
                intent.putExtra("from", "login");
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task rather
                // than stacking a new one, and finish removes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.title)).setText("手机号登录");
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dropping pending ticks stops the handler from updating views of a destroyed activity.
        mHandler.removeMessages(0);
        num = 60;
        super.onDestroy();
    }

    /**
     * Each tick shows num, decrements it and reschedules itself one second later. Starting from
     * 60, the ticks show 60 down to 0, and then num becomes -1, the text resets, the button is
     * enabled and num returns to 60.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clearing queued ticks first keeps at most one countdown chain alive if
            // sendEmptyMessage is called while one is already running.
            mHandler.removeMessages(0);
            tv_get_code.setText("重新获取(" + num + ")");
            // The first tick, at 60, skips this branch; sendSms disables the button itself in that
            // case.
            if (num < 60 && num >= 0) {
                tv_get_code.setEnabled(false);
            }
            num--;
            if (num < 0) {
                mHandler.removeMessages(0);
                tv_get_code.setText("重新获取");
                tv_get_code.setEnabled(true);
                num = 60;
            } else {
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    /**
     * Shown when the captcha dialog is cancelled.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {
                // A ret of 0 means the captcha passed and the SMS is sent; -1001 is handled as a
                // captcha load error; any other value counts as failed or closed.
                int res = jsonObject.getInt("ret");
                if (res == 0) {
                    String.format("验证成功:%s", jsonObject.toString());
                    sendSms();
                } else if (res == -1001) {
                    //验证码加载错误
                    String.format("验证码加载错误:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "安全验证发生意外，请重试一下");
                } else {
                    String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "安全验证未通过，或被取消，请重试");
                }
            } catch (Exception e) {
                // A missing or non-integer ret lands here and produces no toast.
                e.printStackTrace();
            }
        }
    };

    private void sendSms() {
        // The countdown starts before the request, so the button is locked even while the request
        // is pending.
        mHandler.sendEmptyMessage(0);
        tv_get_code.setEnabled(false);
        String phone = et_phoneNum.getText().toString().trim();
        long time = System.currentTimeMillis() / 1000;
        // The key is the md5 of the literal prefix, the phone and the same seconds value that is
        // sent as time.
        String key = OtherUtils.md5_code("SMS_SIGN_SALT" + phone + time);
        PopLoading.getInstance().setText("加载中").show(PhoneLoginActivity.this);
        String params = "&type=login&phone=" + phone + "&time=" + time + "&key=" + key;
        String url = ApiUtils.getApiUserSms(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(PhoneLoginActivity.this);
                            // When showErrorCode returns true the server reported an error;
                            // setting num to 0 makes the next tick finish the countdown, so the
                            // button becomes usable again within about a second.
                            if (MySingleton.showErrorCode(PhoneLoginActivity.this, response)) {  //检查错误信息
                                tv_get_code.setEnabled(true);
                                num = 0;
                            } else {
                                ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "已发送");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv_get_code.setEnabled(true);
                // A network or Volley failure ends the countdown in the same way as a server
                // error.
                num = 0;
                PopLoading.getInstance().hide(PhoneLoginActivity.this);
                MySingleton.showVolleyError(PhoneLoginActivity.this, error);
                ToastUtils.getInstance().showToast(PhoneLoginActivity.this, "获取验证码失败，请重试");
            }
        });
        // A 5000 ms timeout with 0 retries means a single attempt; the backoff multiplier has no
        // effect without retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void login() {
        // The loading popup stays up until onComplete in setCallBack hides it.
        PopLoading.getInstance().setText("正在登陆").show(PhoneLoginActivity.this);
        String code = et_code.getText().toString().trim();
        String phoneNum = et_phoneNum.getText().toString().trim();
        UserHelper.getInstance().login(PhoneLoginActivity.this, code, phoneNum,isShowGender);
    }

    private void check() {
        // The captcha is shown only when the stored preference is exactly "1"; any other value,
        // including null, sends the SMS directly.
        if ("1".equals(PreferenceManager.getInstance().getShowCaptchaPhone())) {

            showTCaptchaDialog();
        } else {
            sendSms();
        }
    }

    private void showTCaptchaDialog() {
        try {
            // Dismissing the earlier instance keeps two captcha dialogs from being stacked when
            // the button is tapped again.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(this, true, cancelListener, "YOUR_CAPTCHA_APP_ID", captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
