/*
 * Runs the sign-in screen and routes a tap on WeChat, QQ or phone through a storage-permission
 * check, for WeChat and QQ an optional gender choice and an optional captcha, and then the chosen
 * sign-in. The field login holds the chosen method, and every later step branches on it, so it is
 * set before any other work on a tap. A background request fetches per-method captcha flags into
 * PreferenceManager, which check reads later. isClick, isGenderShow and isShowGender carry state
 * across the permission dialog, the gender panel and the return from the WeChat app. A completed
 * sign-in reported through UserHelper opens MainActivity and closes this screen.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShowCaptcha;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.receiver.WeChatLoginReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton rb_channel_default;
    private View agreementBtn;
    /**
     * Set true once a QQ or WeChat sign-in has been sent, so onResume shows the loading spinner
     * again when the user comes back from the other app; loginPhone clears it.
     */
    public boolean isClick = false;
    private AnimationSet set;
    private WeChatLoginReceiver weChatLoginReceiver;
    private IWXAPI wxapi;
    /**
     * Chosen sign-in method, "wx", "qq" or "phone", compared case-insensitively by login, check,
     * genderOrNot and onRequestPermissionsResult.
     */
    private String login;
    /**
     * Current captcha dialog, kept so a new one can dismiss the old one first.
     */
    private TCaptchaDialog dialog;
    /**
     * True while the gender panel is on screen; the back key uses it to hide the panel.
     */
    private boolean isGenderShow = false;
    /**
     * Set true only for the channels listed in genderOrNot and never reset; passed to the QQ
     * sign-in and to the WeChat receiver.
     */
    private boolean isShowGender = false;
    private RadioButton rb_online;

    /**
     * Storage permissions requested with request code 1 before any sign-in;
     * onRequestPermissionsResult resumes the flow for that code.
     */
    private String[] permissionMustNeedManifest = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_login);

        hideStatusBar();

        // initClickEvent must run before initView, because initView changes the visibility of
        // agreementBtn, which is only assigned in initClickEvent.
        setCallBack();
        initClickEvent();
        initView();
        initData();

    }

    /**
     * Fetches the show_captcha flags before sign-in, so check can later decide per method whether
     * a captcha is needed; failures are only printed and leave the stored flags as they were.
     */
    private void initData() {
        String params = "show_captcha";
        String url = ApiUtils.getApiUserInfoBeforeLogin(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if(!MySingleton.showErrorCode(LoginActivity.this,jsonObject)) {
                        User object = JSON.parseObject(jsonObject.toString(), User.class);
                        ShowCaptcha captcha = object.getShow_captcha();
                        if(captcha != null) {
                            // Each flag is written only when it differs from the stored value. The
                            // phone flag is stored too, but check reads only the qq and wx flags.
                            if(!PreferenceManager.getInstance().getShowCaptchaPhone().equals(captcha.getPhone())) {
                                PreferenceManager.getInstance().setShowCaptchaPhone(captcha.getPhone());
                            }

                            if(!PreferenceManager.getInstance().getShowCaptchaQq().equals(captcha.getQq())) {
                                PreferenceManager.getInstance().setShowCaptchaQq(captcha.getQq());
                            }

                            if(!PreferenceManager.getInstance().getShowCaptchaWx().equals(captcha.getWx())) {
                                PreferenceManager.getInstance().setShowCaptchaWx(captcha.getWx());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // Volley policy with a 5000 ms first timeout and up to 3 retries; a multiplier of 1.0 adds
        // the current timeout again on each retry, giving 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    private void initView() {
        TextView tv_title1 = (TextView) findViewById(R.id.tv_title1);
        String title1 = getString(R.string.application_name) + "交友";
        tv_title1.setText(title1);

        TextView tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title2.setText(MyApplication.wtEnabled ? "从陌生到亲密" : "美女主动陪聊天");


        TextView tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        String agreement = "《"+ getString(R.string.application_name) + "注册协议及版权说明》";
        tv_agreement.setText(agreement);

        View rl_logo = findViewById(R.id.rl_logo);
        View ll_title = findViewById(R.id.ll_title);

        ImageView iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_bg.setImageResource(R.drawable.dly_pic1);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);

        // Stretches the background to 1.2 times its width around its centre, leaving 0.1 of the
        // width as overhang on each side, which equals the furthest shift of the sway below.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.2f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);

        set = new AnimationSet(true);
        // Sways the image from -10% to +10% of its own width over 14 seconds, then back again in
        // reverse, with no end.
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, +0.1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        translateAnim.setFillAfter(true);
        translateAnim.setRepeatMode(Animation.REVERSE);
        translateAnim.setRepeatCount(Animation.INFINITE);
        translateAnim.setDuration(14000);
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnim);
        iv_bg.startAnimation(set);

        RadioGroup rg_switch_for_debug = (RadioGroup) findViewById(R.id.rg_switch_for_debug);
        // Both switch groups are hidden, and their change listeners do nothing.
        rg_switch_for_debug.setVisibility(View.GONE);
        rb_online = (RadioButton) findViewById(R.id.rb_online);
        rb_online.setChecked(ApiUtils.isOnline());
        RadioButton rb_test = (RadioButton) findViewById(R.id.rb_test);
        rb_test.setChecked(!ApiUtils.isOnline());

        rg_switch_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });




        RadioGroup rg_switch_channel_for_debug = (RadioGroup) findViewById(R.id.rg_switch_channel_for_debug);
        rg_switch_channel_for_debug.setVisibility(View.GONE);
        rb_channel_default = (RadioButton) findViewById(R.id.rb_channel_default);
        rb_channel_default.setChecked(true);
        RadioButton rb_channel_dev = (RadioButton) findViewById(R.id.rb_channel_dev);
        rb_channel_dev.setChecked(false);

        rg_switch_channel_for_debug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        });

        // The logo, title and agreement button are shown or hidden only when the two app name
        // strings differ; otherwise they keep their layout visibility.
        if(!getResources().getString(R.string.application_name).equals(getResources().getString(R.string.app_name))) {
            if(OtherUtils.isComponentDisEnabled("com.pelvonor.chat.AliasSplashActivity1")) {
                rl_logo.setVisibility(View.VISIBLE);
                ll_title.setVisibility(View.VISIBLE);
                agreementBtn.setVisibility(View.VISIBLE);
            } else {
                rl_logo.setVisibility(View.INVISIBLE);
                ll_title.setVisibility(View.INVISIBLE);
                agreementBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Unregisters the WeChat receiver only if a WeChat attempt created it, and stops the endless
     * background animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(weChatLoginReceiver != null) {
            unregisterReceiver(weChatLoginReceiver);
        }
        if(set != null) {
            set.cancel();
            set.reset();
        }
    }

    /**
     * Registers on the shared UserHelper instance; onComplete runs for any method that finishes
     * sign-in through it. It hides the spinner, opens MainActivity with from=login, clears
     * activities above it and finishes this one.
     */
    private void setCallBack() {
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete() {
                PopLoading.getInstance().hide(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("from","login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//关闭其他的Activity
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        });
    }

    private void initClickEvent() {
        findViewById(R.id.btn_wx).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);
        agreementBtn = findViewById(R.id.agreementBtn);
        agreementBtn.setOnClickListener(this);
        findViewById(R.id.gender_man_btn).setOnClickListener(this);
        findViewById(R.id.gender_girl_btn).setOnClickListener(this);
    }

    /**
     * Checks for an app update on every resume. It shows the spinner again when a QQ or WeChat
     * attempt is still pending, for example after returning from the WeChat app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CheckUpdateVersionHelper.checkVersionUpdate(this);
        if(isClick) {
            PopLoading.getInstance().setText("正在登录").show(this);
        }
    }

    /**
     * A stored gender above zero means it was already picked (1 or 2 from the gender buttons), so
     * the panel stays hidden and the flow goes straight to check.
     */
    private void showGender() {
        if(PreferenceManager.getInstance().getUserGender() > 0) {
            findViewById(R.id.set_gender_layout).setVisibility(View.INVISIBLE);
            check();
        } else {
            BuriedPointHelper.doBuriedPoint("6");
            findViewById(R.id.set_gender_layout).setVisibility(View.VISIBLE);
            isGenderShow = true;
        }
    }

    private void login() {
        // QQ shows the spinner and sets isClick right after starting its sign-in; WeChat may fail
        // its install checks first.
        if("qq".equalsIgnoreCase(login)) {
            openQQLogin(isShowGender);
            PopLoading.getInstance().setText("正在登录").show(this);
            isClick = true;
        } else if ("wx".equalsIgnoreCase(login)) {
            // The spinner and isClick for WeChat are set inside sendAuthRequest, only when
            // WeChat is installed and supported.
            wxLogin();
        }
    }

    /**
     * Back is always consumed, so the screen cannot be left with it. A press first closes an open
     * gender panel, and otherwise shows a hint to pick a method; auto-repeats of a held key are
     * ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(isGenderShow) {
                findViewById(R.id.set_gender_layout).setVisibility(View.INVISIBLE);
                isGenderShow = false;
            } else {
                ToastUtils.getInstance().showToast(this,"请选择一个登录方式体验更多精彩");
            }
            return true;
        }
        return false;
    }

    /**
     * Shows a toast and stops when WeChat is missing or reports a supported API level of 0.
     * Otherwise it registers the result receiver before sending the auth request, so the reply
     * action can be delivered. Exceptions are only printed.
     */
    public void wxLogin() {
        try {
            wxapi = WXAPIFactory.createWXAPI(this, Constants._APP_ID_WECHAT_, true);
            if (!wxapi.isWXAppInstalled()) {
                ToastUtils.getInstance().showToast(this, "请先安装微信", Toast.LENGTH_SHORT).show();
            } else if (wxapi.getWXAppSupportAPI() == 0) {
                ToastUtils.getInstance().showToast(this, "请先更新微信", Toast.LENGTH_SHORT).show();
            } else {
                registerBroadcastReceiver();
                wxapi.registerApp(Constants._APP_ID_WECHAT_);
                sendAuthRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAuthRequest() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Fixed state value sent with the request, scope snsapi_userinfo.
        req.state = "wx_login";
        wxapi.sendReq(req);
        PopLoading.getInstance().setText("正在登录").show(this);
        isClick = true;
    }

    /**
     * Creates and registers the receiver at most once per activity; later attempts reuse it, so it
     * keeps the isShowGender value from its first creation. onDestroy unregisters it.
     */
    public void registerBroadcastReceiver(){
        if(weChatLoginReceiver == null) {
            weChatLoginReceiver = new WeChatLoginReceiver(this,isShowGender);
        } else {
            // already registered (a retry after a denied or cancelled sign-in)
            return;
        }

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.pelvonor.chat.action.logincode");
        registerReceiver(weChatLoginReceiver, myIntentFilter);
    }

    /**
     * Logs a tracking point for QQ or WeChat. For the listed channels it asks for gender first;
     * any other channel goes straight to the captcha decision.
     */
    private void genderOrNot() {
        if("qq".equalsIgnoreCase(login)) {
            BuriedPointHelper.doBuriedPoint("3");
        }
        if("wx".equalsIgnoreCase(login)) {
            BuriedPointHelper.doBuriedPoint("4");
        }
        switch (MyApplication.CHANNEL_NAME) {
            case "qq": case "vivo": case "oppo": case "huawei": case "test": case "dev": case "yaoqing":
                isShowGender = true;
                showGender();
                break;
            default: check(); break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the one the sign-in buttons use, is handled.
        switch (requestCode) {
            case 1: {
                boolean all_granted = true;
                // Shows one toast per denied storage permission, so two denied entries give two
                // toasts. If both arrays come back empty, all_granted stays true and the flow
                // continues.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        all_granted = false;
                        int toastTip = 0;
                        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])
                                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            toastTip = R.string.no_write_external_storate;
                        }
                        if (toastTip != 0) {
                            Toast.makeText(this, toastTip, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Resumes the branch the tapped button would have taken: gender and captcha for QQ
                // and WeChat, the phone screen otherwise.
                if (all_granted) {
                    if("qq".equalsIgnoreCase(login)) {
                        genderOrNot();
                    } else if("wx".equalsIgnoreCase(login)) {
                        genderOrNot();
                    } else {
                        loginPhone();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each sign-in button sets login first. When permissionCheck returns false, the flow
            // continues later from onRequestPermissionsResult.
            case R.id.btn_wx:
                login = "wx";
                if(permissionCheck(permissionMustNeedManifest , 1)) {
                    genderOrNot();
                }
                break;
            case R.id.btn_qq:
                login = "qq";
                if(permissionCheck(permissionMustNeedManifest , 1)) {
                    genderOrNot();
                }
                break;
            case R.id.btn_phone:
                login = "phone";
                if(permissionCheck(permissionMustNeedManifest , 1)) {
                    loginPhone();
                }
                break;

            case R.id.agreementBtn:
                String url = ApiUtils.getApiUserAgreement();
                MyWebView.getInstance().setTitle("用户注册协议").setUrl(url).show(this);
                break;

            // Stores gender 1 and hides the panel, then continues to the captcha decision; the
            // other gender button does the same with 2.
            case R.id.gender_man_btn:
                BuriedPointHelper.doBuriedPoint("7");
                PreferenceManager.getInstance().setUserGender(1);
                findViewById(R.id.set_gender_layout).setVisibility(View.INVISIBLE);
                check();
                break;

            case R.id.gender_girl_btn:
                BuriedPointHelper.doBuriedPoint("8");
                PreferenceManager.getInstance().setUserGender(2);
                findViewById(R.id.set_gender_layout).setVisibility(View.INVISIBLE);
                check();
                break;

        }
    }

    /**
     * Clears isClick because the phone screen is a separate activity, so coming back must not
     * bring up the spinner.
     */
    private void loginPhone() {
        BuriedPointHelper.doBuriedPoint("5");
        isClick = false;
        startActivity(new Intent(this,PhoneLoginActivity.class));
    }

    /**
     * A captcha is shown only when the stored flag for the current method is exactly "1"; for
     * example, a wx flag of "0" or an empty value leads straight to login. Any other login value
     * keeps the default true.
     */
    private void check() {
        boolean isShowCaptcha = true;
        if("qq".equalsIgnoreCase(login)) {
            isShowCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaQq());
        } else if ("wx".equalsIgnoreCase(login)) {
            isShowCaptcha = "1".equals(PreferenceManager.getInstance().getShowCaptchaWx());
        }
        if(isShowCaptcha) {
            showTCaptchaDialog();
        } else {
            login();
        }
    }

    private void showTCaptchaDialog() {
        try {

            // Dismisses an earlier dialog first, so a repeated tap does not stack two captcha
            // dialogs.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new TCaptchaDialog(this, true, cancelListener,"YOUR_CAPTCHA_APP_ID", captchaVerifyListener, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Cancelling the captcha only shows a toast; the user must tap a sign-in button again.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(LoginActivity.this,"安全验证未通过，或被取消，请重试");
        }
    };


    /**
     * A ret of 0 continues to login, -1001 reports a load error, and any other value is treated as
     * not passed. A reply without ret throws, which is caught and printed.
     */
    private TCaptchaVerifyListener captchaVerifyListener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {
                int ret = jsonObject.getInt("ret");
                if (ret == 0) {

                    String.format("验证成功:%s", jsonObject.toString());
                    login();
                } else if(ret == -1001) {
                    String.format("验证码加载错误:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(LoginActivity.this,"安全验证发生意外，请重试一下");
                } else {
                    String.format("用戶(可能)关闭验证码未验证成功:%s", jsonObject.toString());
                    ToastUtils.getInstance().showToast(LoginActivity.this,"安全验证未通过，或被取消，请重试");

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

}
