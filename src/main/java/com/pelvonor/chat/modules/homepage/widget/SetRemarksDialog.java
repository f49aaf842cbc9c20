/*
 * An edit dialog that sets a remark name, at most 7 characters, for another user. setEditText
 * stores the current name as a baseline for comparison. On confirm, trimmed input equal to that
 * baseline just closes the dialog. Any other input goes to setRemarks, which sends it to the
 * server as remark_name. On success it shows a toast, notifies the optional listener and dismisses
 * the dialog; on failure the dialog stays open.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.dialog.CustomEditDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class SetRemarksDialog extends CustomEditDialog {
    private RemarksSuccessListener remarksSuccessListener;
    /**
     * The baseline compared on confirm. It stays "" if setEditText is never called, so confirming
     * empty input then closes without a request.
     */
    private String remarkName = "";

    public SetRemarksDialog(final Context context, final long uid, int layoutId) {
        super(context, layoutId);
        setEditTextMaxLength(7);
        setEditHint(context.getResources().getString(R.string.remarks_modify_hint));
        setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                String content = et_content.getText().toString().trim();
                // Example: a baseline of "Tom " and an input of " Tom" both trim to "Tom", so the
                // dialog closes and nothing is sent. Clearing a non-empty name sends an empty
                // value.
                if (content.equals(remarkName.trim())){
                    dismiss();
                }else {
                    setRemarks(mContext, uid, content);
                }
            }
        });
    }

    public void setOnRemarksSuccessListener(RemarksSuccessListener remarksSuccessListener) {
        this.remarksSuccessListener = remarksSuccessListener;
    }

    private void setRemarks(final Context context, long uid, String content) {
        // Uri.encode keeps characters such as spaces and & from breaking the query; for example
        // "A&B" becomes "A%26B".
        String params = "&uid=" + uid + "&key=remark_name&value=" + Uri.encode(content);
        String url = ApiUtils.getApiUserSet(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When the server reports an error code, the handler stops, and the dialog
                    // stays open with no listener call.
                    if (MySingleton.showErrorCode(context, response)) return;
                    ToastUtils.getInstance().showToast(context, "设置成功", Toast.LENGTH_LONG).show();
                    if (remarksSuccessListener != null)
                        remarksSuccessListener.remarksResult();
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.getInstance().showToast(context, "设置失败", Toast.LENGTH_LONG).show();
            }
        })
                ;
        // Timeout starts at 5s, with up to 3 retries and the timeout doubling each time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void setEditText(String content) {
        super.setEditText(content);
        // A null or empty content is stored as "", so the trim in the confirm handler never sees
        // null.
        remarkName = TextUtils.isEmpty(content) ? "" : content;
    }

    public interface RemarksSuccessListener {
        void remarksResult();
    }
}
