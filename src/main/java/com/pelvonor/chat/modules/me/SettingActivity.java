/*
 * Shows the account settings screen: toggles that mirror per-user server settings, plus entries
 * for clearing the cache, the blacklist and profile editing. Settings are fetched when the window
 * first gains focus. setData writes them into the toggles and into PreferenceManager. They are
 * fetched again on the next focus gain after a child screen returns RESULT_OK. Each toggle tap
 * stores the new state locally for most toggles and sends it to the server through save, whose
 * success reloads setting info through UserHelper. Cache clearing runs on a worker thread guarded
 * by the clearing flag.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_SHOW_LOCATION = 107;
    /**
     * Starts true so the first focus gain triggers a load. It is cleared after each load and set
     * again by onActivityResult when a child screen returns RESULT_OK.
     */
    private boolean needRefresh = true;
    /**
     * Only the first load shows the loading popup; later reloads update the toggles without it.
     */
    private boolean isFirstLoad = true;
    private ToggleButton videoOnlineBtn;
    private ToggleButton voiceOnlineBtn;
    private ToggleButton voiceNoticeBtn;
    private ToggleButton vibrationNoticeBtn;//vibration
    private ToggleButton sendGiftLogBtn;
    private ToggleButton giftLogBtn;
    private ToggleButton massMsgBtn;
    private ToggleButton incomeBtn;
    private ToggleButton locationBtn;

    /**
     * True while the cache-clearing thread runs, so a second tap shows a toast instead of starting
     * another thread; the worker thread resets it when it finishes.
     */
    private boolean clearing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_activity);
        initView();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText("设置");

        TextView topBarRightBtnTxt = (TextView) findViewById(R.id.topBarRightBtnTxt);
        topBarRightBtnTxt.setText(getResources().getString(R.string.edit_information_item_data_title));

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);

        videoOnlineBtn = (ToggleButton) findViewById(R.id.videoOnlineBtn);
        videoOnlineBtn.setOnClickListener(this);

        voiceOnlineBtn = (ToggleButton) findViewById(R.id.voiceOnlineBtn);
        voiceOnlineBtn.setOnClickListener(this);

        voiceNoticeBtn = (ToggleButton) findViewById(R.id.voiceNoticeBtn);
        voiceNoticeBtn.setOnClickListener(this);
        vibrationNoticeBtn = (ToggleButton) findViewById(R.id.vibrationNoticeBtn);
        vibrationNoticeBtn.setOnClickListener(this);

        sendGiftLogBtn = (ToggleButton) findViewById(R.id.sendGiftLogBtn);
        sendGiftLogBtn.setOnClickListener(this);

        giftLogBtn = (ToggleButton) findViewById(R.id.giftLogBtn);
        giftLogBtn.setOnClickListener(this);

        massMsgBtn = (ToggleButton) findViewById(R.id.massMsgBtn);
        massMsgBtn.setOnClickListener(this);

        incomeBtn = (ToggleButton) findViewById(R.id.incomeBtn);
        incomeBtn.setOnClickListener(this);

        locationBtn = (ToggleButton) findViewById(R.id.locationBtn);
        locationBtn.setOnClickListener(this);

        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.blacklist_layout).setOnClickListener(this);


        // Gender 2 hides the sent-gift-log row; any other value hides the income layout, which
        // setData shows again when the server's is_show is 1.
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            findViewById(R.id.rl_sendGiftLog).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_income_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the user_setting and is_show fields from the user info API. On a response the whole
     * JSON is parsed into user and passed to setData; a parse failure is only printed, so the
     * toggles keep their current state. A network error only hides the popup.
     */
    private void initData() {
        if (isFirstLoad) {
            isFirstLoad = false;
            PopLoading.getInstance().setText("加载中").show(this);
        }
        String params = "user_setting|is_show";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    PopLoading.getInstance().hide(SettingActivity.this);
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(SettingActivity.this);
            }
        });
        // Volley allows up to three retries after the first attempt, and with a multiplier of 1.0
        // each retry doubles the timeout: 5 s, 10 s, 20 s, 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Set the data
     */
    private void setData() {
        // Each server flag counts as on when it is greater than zero, so 1 checks the toggle and 0
        // unchecks it. The same boolean goes into PreferenceManager so code reading those
        // preferences matches the screen. get_mass_msg only sets its toggle and is not stored
        // locally.
        if (user.getUser_setting() != null) {

            videoOnlineBtn.setChecked(user.getUser_setting().getVideo_online() > 0);
            PreferenceManager.getInstance().setSettingVideoOnline(user.getUser_setting().getVideo_online() > 0);

            voiceOnlineBtn.setChecked(user.getUser_setting().getVoice_online() > 0);
            PreferenceManager.getInstance().setSettingVoiceOnline(user.getUser_setting().getVoice_online() > 0);


            voiceNoticeBtn.setChecked(user.getUser_setting().getVoice_notice() > 0);
            PreferenceManager.getInstance().setSettingVoideNotice(user.getUser_setting().getVoice_notice() > 0);
            vibrationNoticeBtn.setChecked(user.getUser_setting().getVibration_notice() > 0);
            PreferenceManager.getInstance().setSettingVibrationNotice(user.getUser_setting().getVibration_notice() > 0);

            sendGiftLogBtn.setChecked(user.getUser_setting().getShow_send_gift_log() > 0);
            PreferenceManager.getInstance().setSettingShowSendGiftLog(user.getUser_setting().getShow_send_gift_log() > 0);
            giftLogBtn.setChecked(user.getUser_setting().getShow_gift_log() > 0);
            PreferenceManager.getInstance().setSettingShowGiftLog(user.getUser_setting().getShow_gift_log() > 0);
            massMsgBtn.setChecked(user.getUser_setting().getGet_mass_msg() > 0);
            incomeBtn.setChecked(user.getUser_setting().getShow_income() > 0);
            PreferenceManager.getInstance().setSettingShowIncome(user.getUser_setting().getShow_income() > 0);
            locationBtn.setChecked(user.getUser_setting().getShow_location() > 0);
            PreferenceManager.getInstance().setSettingShowLocation(user.getUser_setting().getShow_location() > 0);
        }
        //Show the income row when the server allows it
        if (user.getIs_show() == 1) {
            findViewById(R.id.ll_income_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading on focus instead of in onCreate ties it to the window being shown. needRefresh
        // keeps focus returning from a dialog or child screen from reloading, unless
        // onActivityResult has set the flag again.
        if (needRefresh && hasFocus) {
            initData();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child screen returning RESULT_OK, whatever its request code, schedules a reload for
        // the next focus gain.
        if (resultCode == Activity.RESULT_OK) {
            needRefresh = true;
        }
    }

    @Override
    public void onClick(View view) {
        // A ToggleButton has already flipped its checked state when onClick runs, so isChecked()
        // is the state the user just chose.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                //Editor
                Intent intent = new Intent(SettingActivity.this, EditInformationActivity.class);
                startActivity(intent);
                // Finishing here keeps this screen from staying beneath the editor.
                finish();
                break;
            case R.id.videoOnlineBtn:
                // While SpeedDatingState is non-zero, turning video-online off is undone by
                // re-checking the toggle, and nothing is stored or sent. Turning it on is always
                // saved.
                if (MyApplication.SpeedDatingState != 0 && !videoOnlineBtn.isChecked()) {
                    videoOnlineBtn.setChecked(true);
                    ToastUtils.getInstance().showToast(SettingActivity.this, "当前正在速配，暂不可关闭");
                } else {
                    PreferenceManager.getInstance().setSettingVideoOnline(videoOnlineBtn.isChecked());
                    save("video_online", videoOnlineBtn.isChecked());
                }
                break;
            case R.id.voiceOnlineBtn:
                PreferenceManager.getInstance().setSettingVoiceOnline(voiceOnlineBtn.isChecked());
                save("voice_online", voiceOnlineBtn.isChecked());
                break;
            case R.id.voiceNoticeBtn:
                PreferenceManager.getInstance().setSettingVoideNotice(voiceNoticeBtn.isChecked());
                save("voice_notice", voiceNoticeBtn.isChecked());
                break;
            case R.id.vibrationNoticeBtn:
                PreferenceManager.getInstance().setSettingVibrationNotice(vibrationNoticeBtn.isChecked());
                save("vibration_notice", vibrationNoticeBtn.isChecked());
                break;
            case R.id.sendGiftLogBtn:
                PreferenceManager.getInstance().setSettingShowSendGiftLog(sendGiftLogBtn.isChecked());
                save("show_send_gift_log", sendGiftLogBtn.isChecked());
                break;
            case R.id.giftLogBtn:
                PreferenceManager.getInstance().setSettingShowGiftLog(giftLogBtn.isChecked());
                save("show_gift_log", giftLogBtn.isChecked());
                break;
            case R.id.massMsgBtn:
                // This toggle is sent to the server only; no local preference is written.
                save("get_mass_msg", massMsgBtn.isChecked());
                break;
            case R.id.incomeBtn:
                PreferenceManager.getInstance().setSettingShowIncome(incomeBtn.isChecked());
                save("show_income", incomeBtn.isChecked());
                break;
            case R.id.locationBtn:
                save("show_location", locationBtn.isChecked());
                // Marks the result as OK so the screen that started this one can react to the
                // location change; no local preference is written for it.
                setResult(Activity.RESULT_OK);
                break;
            case R.id.clear_cache:
                // A tap during a running clear only shows a toast and returns without touching the
                // popup.
                if (clearing) {
                    ToastUtils.getInstance().showToast(SettingActivity.this, "正在清理，请勿重复操作");
                    return;
                }
                PopLoading.getInstance().setText("清理中...").show(this);
                clearing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Deletion runs only when READ_EXTERNAL_STORAGE is granted; the popup is
                        // hidden and the completion toast shown either way.
                        if (AppHelper.hasPermission(MyApplication.applicationContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            File file = new File(AppHelper.getLBWebCachePathDir());
                            FileUtils.deleteFileNoDirectory(file);
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The flag is reset on the worker thread before the UI update is posted,
                        // so a new clear can start even before the popup is hidden.
                        clearing = false;
                        // Hiding the popup and showing the toast touch views, so they are posted
                        // back to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PopLoading.getInstance().hide(SettingActivity.this);
                                // Cleaning is complete.
                                ToastUtils.getInstance().showToast(SettingActivity.this, "清理完成");
                            }
                        });
                    }
                }).start();
                break;
            case R.id.blacklist_layout:
                Intent intent2 = new Intent(SettingActivity.this, BlackListAcitivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Saves a setting on the server
     *
     * @param key
     * @param value
     */
    private void save(String key, boolean value) {
        // Builds a query fragment, e.g. key video_online with the toggle checked gives
        // "&key=video_online&value=1"; ApiUtils turns it into the full URL.
        String str = "&key=" + key + "&value=" + (value ? "1" : "0");
        String url = ApiUtils.getApiUserSettingCreate(str);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // UserHelper reloads setting info only when showErrorCode returns false for
                    // the response.
                    if (!MySingleton.showErrorCode(SettingActivity.this, jsonObject)) {
                        UserHelper.initSettingInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored: the toggle and any preference written in onClick keep the new
            // value even if the server never stored it.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
