// Stand-in for the captcha SDK's com.tencent.captchasdk.TCaptchaDialog, which is not served here.
// There is no captcha service: the dialog asks the person to pass or cancel. Passing reports ret 0
// with the app id and a fresh random ticket and randstr; cancelling reports ret 2. Either closes
// the dialog. Backing out of a cancelable dialog goes to the cancel listener only.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TCaptchaDialog extends Dialog {

    private static final int RET_PASSED = 0;
    private static final int RET_CANCELLED = 2;

    private final String appId;
    private final TCaptchaVerifyListener verifyListener;
    private final String mapJson;

    public TCaptchaDialog(Context context, boolean cancelable, OnCancelListener cancelListener, String appId,
                          TCaptchaVerifyListener verifyListener, String mapJson) {
        super(context, cancelable, cancelListener);
        this.appId = appId;
        this.verifyListener = verifyListener;
        this.mapJson = mapJson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("安全验证");
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(getContext());
        prompt.setText("请完成安全验证");
        layout.addView(prompt);

        Button pass = new Button(getContext());
        pass.setText("通过验证");
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(RET_PASSED);
            }
        });
        layout.addView(pass);

        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(RET_CANCELLED);
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }

    private void report(int ret) {
        dismiss();
        JSONObject result = new JSONObject();
        try {
            result.put("ret", ret);
            result.put("appid", appId);
            if (ret == RET_PASSED) {
                result.put("ticket", UUID.randomUUID().toString().replace("-", ""));
                result.put("randstr", UUID.randomUUID().toString().substring(0, 8));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (verifyListener != null) {
            verifyListener.onVerifyCallback(result);
        }
    }
}
