/*
 * Edits the user's nickname and saves it to the server before returning it to the caller. The
 * starting value comes from the "nickname" intent extra. On confirm, empty input is rejected with
 * a toast, and unchanged input just closes the screen without a result. Otherwise a POST with
 * key/value parameters is sent, and a successful reply returns the new nickname as the result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EditInformationNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nickname;
    /**
     * Stays empty when no extra is passed, so any non-empty input then counts as a change.
     */
    private String strName = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_nickname_activity);
        nickname = (EditText) findViewById(R.id.nickname);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("昵称");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("确定");

        if(getIntent().getStringExtra("nickname") != null){
            strName = getIntent().getStringExtra("nickname");
            nickname.setText(strName);
            // Places the cursor after the prefilled name.
            nickname.setSelection(nickname.getText().toString().length());
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                if (nickname.getText().toString().trim().isEmpty()) {
                    ToastUtils.getInstance().showToast(EditInformationNicknameActivity.this, "昵称不能为空！");
                }else {
                    // The trimmed input is compared with the original, but the untrimmed text is
                    // what gets sent and returned.
                    if(!nickname.getText().toString().trim().equals(strName)){
                        updateNickName(nickname.getText().toString());
                    }else{
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Returns the field's current text under "nickname" with RESULT_OK and closes the screen.
     */
    private void onResult(){
        Intent intent = new Intent(this, EditInformationActivity.class);
        Bundle b = new Bundle();
        b.putString("nickname", nickname.getText().toString());
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateNickName(String nickname) {
        // Without a network the user gets a toast, and no request or loading dialog is started.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this,"保存失败，当前网络不可用");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("key", "nickname");
            params.put("value", nickname);
            PopLoading.getInstance().setText("正在保存").show(this);
            String url = ApiUtils.getApiUserSet();
            NormalPostRequest normalPostRequest = new NormalPostRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            PopLoading.getInstance().hide(EditInformationNicknameActivity.this);
                            // Only when showErrorCode returns false does the code show the success
                            // toast and return the result. Otherwise the screen stays open.
                            if (!MySingleton.showErrorCode(EditInformationNicknameActivity.this, jsonObject)) {
                                ToastUtils.getInstance().showToast(EditInformationNicknameActivity.this, "昵称保存成功");
                                onResult();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the loading dialog is hidden, so the screen stays open with the edited
                    // text for another try.
                    PopLoading.getInstance().hide(EditInformationNicknameActivity.this);
                }
            }, params);
            // 5000 ms per attempt with no backoff growth, and up to three retries.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
        }
    }
}
