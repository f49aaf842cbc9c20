package com.tencent.qcloud.timchat.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * Shown in a call when the closeness with the other side reaches five hearts: five hearts and a
 * line naming that user, whose nickname is asked of the server.
 */
public class FiveHeartDialog extends Dialog {

    private final Context mContext;
    private TextView tvContent;

    public FiveHeartDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
        setContentView(R.layout.v_five_heart_dialog);
        tvContent = (TextView) findViewById(R.id.v_five_heart_content);
        findViewById(R.id.v_five_heart_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * @param uid the other side of the call
     */
    public void showFiveHeartDialog(String uid) {
        setNickname(null);
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        show();
        String url = ApiUtils.getApiUserInfo("nickname&uid=" + uid);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!MySingleton.showErrorCode(mContext, response)) {
                    setNickname(response.optString("nickname", null));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The line without a name stays.
            }
        });
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setNickname(String nickname) {
        tvContent.setText(nickname == null || nickname.isEmpty()
                ? "你们的亲密度达到了五颗心"
                : "你与" + nickname + "的亲密度达到了五颗心");
    }
}
