/*
 * Lets the user enter a phone number, request an SMS verification code for it, optionally pick a
 * gift, and save the number to the server. onCreate builds the views, then initData fills them
 * from the launching intent and calls requireData, which loads an announcement and the current
 * phone gift name. Tapping the code button starts the countdown in mHandler and calls sendSms. The
 * shared counter num drives that countdown and also decides whether editing the number may
 * re-enable the button. The save button checks both fields before save posts them; on an ok status
 * it returns the number, code and chosen gift id to the caller.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Contact_gift;
import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInformationPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys. EDIT_INFORMATION_PHONE is read on start and written back on save, and
     * EDIT_INFORMATION_PHONE_GIFT is read on start. In the result,
     * EDIT_INFORMATION_PHONE_GIFT_NAME carries the int gift id and EDIT_INFORMATION_PHONE_CODE
     * carries the verification code.
     */
    public static final String EDIT_INFORMATION_PHONE = "editphone";
    public static final String EDIT_INFORMATION_PHONE_GIFT = "giftphone";
    public static final String EDIT_INFORMATION_PHONE_GIFT_NAME = "giftname";
    public static final String EDIT_INFORMATION_PHONE_CODE = "codephone";
    /**
     * Request code for the gift picker; onActivityResult only handles results that carry this
     * code.
     */
    public static final int EDIT_INFORMATION_REQUIRE = 1; //发送请求

    private EditText mEditPhone;
    private LinearLayout mPhoneCodeLayout;
    private EditText mEditCode;
    private TextView mGetCode;
    private RelativeLayout mSelectGiftLayout;
    private TextView mGiftName;
    /**
     * Id of the chosen gift, where -1 means none; save adds it to the result only when it differs
     * from -1.
     */
    private int mGiftId = -1;
    /**
     * The value 60 means no countdown is running. The phone watcher enables the code button only
     * then, and the handler resets num to 60 when a countdown ends. The error paths set it to 0 so
     * that the next tick finishes the countdown.
     */
    private int num = 60;//发送按钮剩余时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_phone_activity);
        // initView must run first, because initData writes into mEditPhone and mGiftName, which
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        TextView topBarRightBtnTxt = (TextView) findViewById(R.id.topBarRightBtnTxt);
        topBarRightBtnTxt.setText(getResources().getString(R.string.edit_information_item_save));
        topBarRightBtnTxt.setVisibility(View.VISIBLE);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.top_left_back_txt).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setText(getResources().getString(R.string.edit_information_item_phone_title));
        mEditPhone = (EditText) findViewById(R.id.write_phone_edit);
        mPhoneCodeLayout = (LinearLayout) findViewById(R.id.rl_phone_code);
        mEditCode = (EditText) findViewById(R.id.write_phone_code_edit);
        mGetCode = (TextView) findViewById(R.id.tv_get_code);
        mGetCode.setOnClickListener(this);
        mSelectGiftLayout = (RelativeLayout) findViewById(R.id.select_phone_gift_layout);
        mGiftName = (TextView) findViewById(R.id.select_qq_gift_name);
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled only for an 11-character trimmed number while no
                // countdown runs (num == 60). During a countdown every edit keeps it disabled.
                if (mEditPhone.getText().toString().trim().length() == 11 && num == 60){
                    mGetCode.setEnabled(true);
                }else {
                    mGetCode.setEnabled(false);
                }
            }
        });
    }

    private void initData() {
        if(getIntent().getStringExtra(EDIT_INFORMATION_PHONE)!=null){
            String phone = getIntent().getStringExtra(EDIT_INFORMATION_PHONE);
            mEditPhone.setText(phone);
        }
        // The gift extra must be present, since equals is called on it directly. An empty value
        // means no gift. Otherwise the same text is shown as the gift name and parsed as the gift
        // id, so it must hold a decimal integer.
        if (getIntent().getStringExtra(EDIT_INFORMATION_PHONE_GIFT).equals("")){
            mGiftId = -1;
        }
        if (!getIntent().getStringExtra(EDIT_INFORMATION_PHONE_GIFT).equals("")){
            mGiftName.setText(getIntent().getStringExtra(EDIT_INFORMATION_PHONE_GIFT));
            mGiftId = Integer.parseInt(getIntent().getStringExtra(EDIT_INFORMATION_PHONE_GIFT));
        }
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        mSelectGiftLayout.setOnClickListener(this);
        // Loads the announcement and the server-side gift name; its response may overwrite the
        // gift name set above, but never mGiftId.
        requireData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                // The checks run in order: an empty number is reported before an empty code, and
                // save runs only when both are non-empty. The number's length is not checked again
                // here.
                if (mEditPhone.getText().toString().trim().isEmpty()){
                    ToastUtils.getInstance().showToast(this, getResources().getString(R.string.edit_information_item_phone_null));
                }else if(mEditCode.getText().toString().trim().isEmpty()){
                    ToastUtils.getInstance().showToast(this, getResources().getString(R.string.edit_information_item_phone_code_null));
                } else {
                    save();
                }
                break;

            case R.id.tv_get_code:
                // Only an exactly 11-character trimmed number passes. Message 0 starts the
                // countdown at once, and the button is disabled before the request goes out, so
                // repeated taps cannot send twice.
                if (mEditPhone.getText().toString().trim().length() == 11){
                    if (NetworkUtil.isNetAvailable(this)){
                        mHandler.sendEmptyMessage(0);
                        mGetCode.setEnabled(false);
                        sendSms();
                    }else {
                        ToastUtils.getInstance().showToast(this,"网络不可用，请先连接网络");
                    }
                }else {
                    // The untrimmed length is used here, so a number made only of spaces gets the
                    // wrong-length message rather than the empty one.
                    if (mEditPhone.getText().length() == 0){
                        ToastUtils.getInstance().showToast(this,"请先填写手机号");
                    }else {
                        ToastUtils.getInstance().showToast(this,"手机号位数不对");
                    }
                }
                break;

            case R.id.select_phone_gift_layout:
                // Opens the gift picker with the phone_gift type; the choice comes back through
                // onActivityResult under EDIT_INFORMATION_REQUIRE.
                Intent intent = new Intent(this, SendGiftActivity.class);
                intent.putExtra("gift", "phone_gift");
                startActivityForResult(intent, EDIT_INFORMATION_REQUIRE);
                break;
        }
    }

    /**
     * 用于用户发送礼物通信 （获取公告，获取礼物）
     */
    private void requireData() {
        // Asks one endpoint for two sections, phone_gift and ann, under the edit_contact code. The
        // response is parsed as a User whose ann and phone_gift fields are then read.
        String params = "phone_gift|ann&code=edit_contact";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Any failure, such as a missing ann or phone_gift section, lands in the catch and
                // is only printed. Whatever was set before the failure stays on screen.
                try {
                    User user = JSON.parseObject(jsonObject.toString(), User.class);
                    RoomAnnounce ann = user.getAnn();
                    String content = ann.getContent();
                    TextView tv_ann = (TextView) findViewById(R.id.tv_ann);
                    tv_ann.setText(content);

                    Contact_gift contact_gift = user.getPhone_gift();
                    String name = contact_gift.getName();
                    mGiftName.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(MyApplication.applicationContext, volleyError);
            }
        });
        // 5 s initial timeout with up to 3 retries; with a backoff multiplier of 1.0, Volley
        // doubles the timeout on each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_INFORMATION_REQUIRE) {
            // A result counts only when it carries a gift string. The id defaults to -1 when
            // gift_id is absent, and the result code is not checked.
            if (data != null && data.getStringExtra("gift") != null) {
                mGiftName.setText(data.getStringExtra("gift"));
                mGiftId = data.getIntExtra("gift_id", -1);
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendSms() {

        String phone = mEditPhone.getText().toString().trim();
        // The key is an MD5 of a fixed salt string, the trimmed phone and the current Unix time in
        // seconds. The same time value is sent alongside the key.
        long time = System.currentTimeMillis() / 1000;
        String key = OtherUtils.md5_code("SMS_SIGN_SALT" + phone + time);
        PopLoading.getInstance().setText("加载中").show(this);

        String params = "&type=gift&phone=" + phone + "&time=" + time + "&key=" + key;
        String url = ApiUtils.getApiBandPhoneUserSms(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(EditInformationPhoneActivity.this);
                    // A missing or non-ok status ends the countdown early. Setting num to 0 makes
                    // the next handler tick show 0, then reset num to 60 and re-enable the button.
                    // err_msg is shown only when present.
                    if (!jsonObject.has("status") || !jsonObject.getString("status").equals("ok")) {
                        mGetCode.setEnabled(true);
                        num = 0;
                        if (jsonObject.has("err_msg")) {
                            ToastUtils.getInstance().showToast(EditInformationPhoneActivity.this, jsonObject.getString("err_msg"));
                        }
                    }

                    // user is not declared in this class, so it is an inherited field. It is
                    // assigned from the response whether or not the status was ok.
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure also ends the countdown through num = 0, and shows both the
                // Volley error and a retry hint.
                mGetCode.setEnabled(true);
                num = 0;
                PopLoading.getInstance().hide(EditInformationPhoneActivity.this);
                MySingleton.showVolleyError(EditInformationPhoneActivity.this, volleyError);
                ToastUtils.getInstance().showToast(EditInformationPhoneActivity.this, "获取验证码失败，请重试");
            }
        });
        // Zero retries, so a timeout does not send the SMS request again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Countdown driven by message 0, one tick per second. Starting from num = 60, the first tick
     * shows 重新获取(60) and leaves num at 59. Each later tick shows the current value and disables
     * the button. The tick that shows (0) drops num to -1, which restores the plain label, enables
     * the button and resets num to 60, about 61 ticks in all.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears any pending tick first, so a tick posted while another is queued does not
            // start a second chain running in parallel.
            mHandler.removeMessages(0);
            mGetCode.setText("重新获取("+num + ")");
            if (num < 60 && num >= 0){
                mGetCode.setEnabled(false);
            }
            num = num - 1;
            if (num < 0) {
                mHandler.removeMessages(0);
                mGetCode.setText("重新获取");
                mGetCode.setEnabled(true);
                num = 60;

            } else {
                mHandler.sendEmptyMessageDelayed(0,1000);
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Drops queued ticks so the countdown does not update views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 点击保存时提交保存的资料
     */
    private void save(){

        // Posted as form fields: key names the profile field being set, value is the trimmed
        // number and code is the SMS code.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("key", "phone");
        params.put("value", mEditPhone.getText().toString().trim());
        params.put("code",mEditCode.getText().toString().trim());

        String url = ApiUtils.getApiUserSet();
        PopLoading.getInstance().setText("正在保存").show(this);
        NormalPostRequest normalPostRequest = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        PopLoading.getInstance().hide(EditInformationPhoneActivity.this);
                        // Only status ok returns a result. The gift id goes under
                        // EDIT_INFORMATION_PHONE_GIFT_NAME as an int and is left out when no gift
                        // was chosen (-1).
                        if ("ok".equals(jsonObject.optString("status"))) {
                            ToastUtils.getInstance().showToast(EditInformationPhoneActivity.this, "资料保存成功");
                            Intent intent = new Intent(EditInformationPhoneActivity.this, EditInformationActivity.class);
                            intent.putExtra(EDIT_INFORMATION_PHONE, mEditPhone.getText().toString().trim());
                            if (mGiftId != -1){
                                intent.putExtra(EDIT_INFORMATION_PHONE_GIFT_NAME, mGiftId);
                            }
                            intent.putExtra(EDIT_INFORMATION_PHONE_CODE, mEditCode.getText().toString().trim());
                            setResult(Activity.RESULT_OK, intent);
                            finish();


                        } else if ("err".equals(jsonObject.optString("status"))) {
                            String err_msg = jsonObject.optString("err_msg");
                            PopInfoView.getInstance().setText(err_msg).show(EditInformationPhoneActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the loading popup is hidden and the error shown; the screen stays open for
                // another try.
                PopLoading.getInstance().hide(EditInformationPhoneActivity.this);
                MySingleton.showVolleyError(EditInformationPhoneActivity.this, error);
            }
        }, params);
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);

    }
}
