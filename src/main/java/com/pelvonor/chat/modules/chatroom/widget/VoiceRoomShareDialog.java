/*
 * Manages one full-screen share sheet for a voice room through a lazily created static instance.
 * showShareRoomDialog stores the activity and room id and builds the dialog. Tapping a share
 * button dismisses the sheet, fetches share info for the room and passes it to shareHelper for the
 * chosen target. Tapping the background layout calls close, which also drops the static instance
 * so the next getInstance call starts fresh.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class VoiceRoomShareDialog implements View.OnClickListener {

    /**
     * Set by the last showShareRoomDialog call; onClick and share read it, so that call must come
     * first.
     */
    private BaseRoomActivity mContext;
    private Dialog mDialog;
    private long mRoomid;
    /**
     * Created lazily in getInstance and cleared by close.
     */
    private static VoiceRoomShareDialog mInstance;

    public static VoiceRoomShareDialog getInstance() {
        if (mInstance == null)
            mInstance = new VoiceRoomShareDialog();
        return mInstance;
    }

    public void close(Context context) {
        try {
            // Nothing is cleared unless the context is an Activity that is not finishing;
            // otherwise the dialog and the instance are left as they are.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing() == false) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mInstance = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showShareRoomDialog(BaseRoomActivity context, long roomid) {
        if (context == null && roomid <= 0)
            return;
        mContext = context;
        mRoomid = roomid;
        // Any existing dialog is dismissed and rebuilt, so it belongs to the new
        // context.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mDialog == null) {
            // Full-screen style with a transparent window background, so the layout's own
            // background fills the screen.
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            mDialog.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // requestWindowFeature has to come before setContentView, or Android throws.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_voice_room_share);
            mDialog.findViewById(R.id.room_speek_dialog_share_qq).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_wechat).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_friend).setOnClickListener(this);
            mDialog.findViewById(R.id.room_speek_dialog_share_qq_space).setOnClickListener(this);
            // The outer layout is clickable as well, and onClick treats a tap on it as closing the
            // sheet.
            mDialog.findViewById(R.id.room_speek_dialog_share_layout).setOnClickListener(this);
        }
        // Showing is skipped on a finishing activity, since a window cannot attach to it.
        if (mDialog != null && !mDialog.isShowing() && !context.isFinishing()) {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.room_speek_dialog_share_layout) {
            close(mContext);
        } else {
            share(v.getId());
        }
    }

    /**
     * 分享
     *
     * @param id
     */
    private void share(final int id) {
        // The sheet is dismissed before the request, so the chosen share runs with no dialog on
        // screen.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        final String appName = mContext.getResources().getString(R.string.app_name);
        // The activity and room id are copied into finals so the callback uses the values from
        // this click even if the singleton is later reused or reset.
        final BaseRoomActivity context = mContext;
        final long roomid = mRoomid;
        // The uid parameter carries the room id, e.g. room 42 gives share_info&uid=42.
        String url = ApiUtils.getApiUserInfo("share_info&uid=" + mRoomid);
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The whole response, not a data field, is parsed into ShareInfo; a
                            // response without share_info ends here without sharing.
                            ShareInfo content = JSON.parseObject(response.toString(), ShareInfo.class);
                            if (content == null || content.getShare_info() == null) {
                                return;
                            }
                            content.getShare_info();
                            switch (id) {
                                case R.id.room_speek_dialog_share_qq:
                                    // The int after roomid separates the two QQ targets (0 here, 1
                                    // for the space button), and in the same way separates the two
                                    // WeChat targets.
                                    shareHelper.shareToQQ(context.getQqLoginHelper(), roomid, 0, appName, content);
                                    break;
                                case R.id.room_speek_dialog_share_wechat:
                                    shareHelper.shareToWechat(context, roomid, 0, content);
                                    break;
                                case R.id.room_speek_dialog_share_friend:
                                    shareHelper.shareToWechat(context, roomid, 1, content);
                                    break;
                                case R.id.room_speek_dialog_share_qq_space:
                                    shareHelper.shareToQQ(context.getQqLoginHelper(), roomid, 1, appName, content);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Same timeout and retry settings as the online list request.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        MySingleton.getInstance().addToRequestQueue(req);
    }
}
