/*
 * Drives the pre-broadcast screen of a room: it inflates the start-live layout into a container,
 * lets the user pick a room cover, pick at most one share target and accept an agreement, then
 * hands the start over to the room helper from RoomController. Selecting a cover runs a chain of
 * async steps: crop, file upload, then a POST that stores the file name as the room cover,
 * updating the user, the room state and the avatar view. Starting the broadcast checks location
 * permission, refuses when the room state has an empty cover, fires the share request in parallel
 * and then calls startLive. The share flags and the from field are shared between onClick,
 * onStartLive and share, so selection state at tap time decides what is shared.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.ShareInfo;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.thridparty.shareHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class StartLiveLayout implements View.OnClickListener{
    public View mRootView;
    private Context mContext;
    public ImageView imageView_loading;
    public TextView textView_loading;
    public AnimationDrawable animationDrawable_loading;
    public Button button_start;
    public ImageButton imageButton_beauty,imageButton_camera,imageButton_close;
    public CheckBox checkbox_agreement;
    public ImageView imageView_avatar;
    public TextView textView_change;
    public RelativeLayout relativeLayout_avatar;
    public RelativeLayout live_agreement_rl;
    public TextView tv_agreement;

    public ImageView mIv_qq, mIv_qqzone, mIv_wechat, mIv_moments;
    /**
     * Share-target flags; onClick keeps at most one of them true, and moments starts selected, so
     * a fresh screen shares to moments unless the user taps it off.
     */
    public boolean isQQSelect = false, isQQZoneSelect = false, isWechatSelect = false, isMomentsSelect = true;

    /**
     * Passed straight to startLive; while false the helper's loading view is shown first. Nothing
     * in this class sets it to true.
     */
    public boolean mSetCover = false;
    public LinearLayout mRg_share;

    /**
     * Chooses the close behaviour in onClick and is forwarded to startLive; any value other than
     * "live", null included, takes the voice close path.
     */
    private String from = "live";

    /**
     * Because inflate is given a non-null root, the layout is attached to the passed view and that
     * container is what inflate returns, so mRootView is the container itself; the argument must
     * be a ViewGroup or the cast fails.
     */
    public StartLiveLayout(Context context, View viewStub_room_activity_start_live) {
        this.mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.start_live_layout, (ViewGroup) viewStub_room_activity_start_live);
        initViews();
    }

    public void setFrom(String from){
        this.from = from;
    }

    /**
     * On becoming visible the cover is re-read from RoomController each time, so a cover set
     * elsewhere shows up; the change label appears only when a non-empty cover exists, and an
     * empty cover leaves whatever image the view already had.
     */
    public void setVisibility(int visibility){
        if (visibility == View.VISIBLE){
            String roomCover = RoomController.getInstance().getMyRoomCover();
            if (roomCover != null && !roomCover.isEmpty()){
                OtherUtils.displayImage(mContext, roomCover, imageView_avatar);
                textView_change.setVisibility(View.VISIBLE);
            }else {
                textView_change.setVisibility(View.GONE);
            }
        }
        mRootView.setVisibility(visibility);
    }

    public int getVisibility(){
        return mRootView.getVisibility();
    }

    private View findViewById(int id){return mRootView.findViewById(id);}

    /**
     * Binds every view and listener once from the constructor; the fields stay null until this
     * runs, and the share icons, close, camera, beauty, agreement and avatar all route through
     * onClick on this object.
     */
    private void initViews(){
        mRg_share = (LinearLayout) findViewById(R.id.rg_share);
        mIv_qq = (ImageView) findViewById(R.id.iv_qq);
        mIv_qqzone = (ImageView) findViewById(R.id.iv_qqzone);
        mIv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        mIv_moments = (ImageView) findViewById(R.id.iv_moments);

        mIv_moments.setOnClickListener(this);
        mIv_wechat.setOnClickListener(this);
        mIv_qqzone.setOnClickListener(this);
        mIv_qq.setOnClickListener(this);

        relativeLayout_avatar = (RelativeLayout) findViewById(R.id.relative_avatar);
        imageView_avatar = (ImageView) findViewById(R.id.imageView_avatar);
        textView_change = (TextView) findViewById(R.id.textView_change);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        // The underline flag is added to the paint's existing flags, keeping anti-aliasing.
        tv_agreement.getPaint().setFlags(tv_agreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.setOnClickListener(this);
        live_agreement_rl = (RelativeLayout) findViewById(R.id.live_agreement_rl);
        live_agreement_rl.setOnClickListener(this);
        checkbox_agreement = (CheckBox) findViewById(R.id.checkbox_agreement);
        button_start = (Button) findViewById(R.id.button_start);
        // The start button alone uses its own listener so it can gate on the agreement checkbox:
        // unchecked shows a toast and does nothing else.
        button_start.setOnClickListener(new NoDoubleClickListener(5000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (checkbox_agreement.isChecked()) {
                    onStartLive();
                } else {
                    ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.start_live_agreement_toast));
                }
            }
        });
        relativeLayout_avatar.setOnClickListener(this);
        imageButton_close = (ImageButton) findViewById(R.id.imageButton_close_room);
        imageButton_camera = (ImageButton) findViewById(R.id.imageButton_camera);
        imageButton_beauty = (ImageButton) findViewById(R.id.imageButton_beauty);

        imageButton_close.setOnClickListener(this);
        imageButton_camera.setOnClickListener(this);
        imageButton_beauty.setOnClickListener(this);

        // Pads the top bar by the status bar height so its buttons sit below the status bar rather
        // than under it.
        findViewById(R.id.rl_top).setPadding(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
    }

    /**
     * The location helper starts only when permissionCheck reports the permission is already
     * granted; otherwise the request (code 3) is left to the activity and the start continues
     * without location. mContext must be a BaseRoomActivity for this cast to work.
     */
    public void onStartLive() {
        if (((BaseRoomActivity) mContext).permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, 3))
            MyApplication.locHelper.start();

        // A null room state skips the cover check and lets the start go ahead; only a present
        // state with a null or blank cover blocks it, e.g. a cover of "  " trims to empty and
        // shows the warning.
        if (getRoomStateInfo() != null && (getRoomStateInfo().getRoom_cover() == null || getRoomStateInfo().getRoom_cover().trim().isEmpty())) {
            ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.room_no_cover_warning));
        } else {
            // share is asynchronous and its result is ignored, so the live start below never waits
            // for or depends on the share request.
            if (isMomentsSelect || isQQSelect || isQQZoneSelect || isWechatSelect)
                share();

            if (mSetCover) {
                startLive(true);
            } else {
                showLoading();
                startLive(false);
            }
        }
    }

    // Fetches the share info and shares to the one selected platform
    private void share(){
        // uid and appName are captured as finals so the response callback can use them after this
        // method has returned.
        final long uid = PreferenceManager.getInstance().getUserId();
        final String appName = mContext.getResources().getString(R.string.app_name);
        String params = "share_info&uid=" + PreferenceManager.getInstance().getUserId();
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ShareInfo shareInfo = JSON.parseObject(response.toString(), ShareInfo.class);
                    // Sharing happens only when the parsed response has share_info; the if/else
                    // chain picks a single target, with 0 and 1 selecting the first or second
                    // variant of the QQ and WeChat helpers.
                    if (shareInfo != null && shareInfo.getShare_info() != null) {
                        if (isQQSelect) {
                            shareHelper.shareToQQ(((BaseRoomActivity)mContext).getQqLoginHelper(), uid, 0, appName, shareInfo);
                        } else if (isQQZoneSelect) {
                            shareHelper.shareToQQ(((BaseRoomActivity)mContext).getQqLoginHelper(), uid, 1, appName, shareInfo);
                        } else if (isWechatSelect) {
                            shareHelper.shareToWechat(mContext, uid, 0, shareInfo);
                        } else if (isMomentsSelect) {
                            shareHelper.shareToWechat(mContext, uid, 1, shareInfo);
                        }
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
        // Volley's DefaultRetryPolicy with backoff multiplier 1 doubles the timeout on each retry:
        // 5 s, then 10 s, 20 s and 40 s, four attempts in total.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Resets all four icons to their unselected drawables and clears every flag; callers set the
     * one newly chosen target afterwards, which is what keeps the selection exclusive.
     */
    private void clearImage() {
        mIv_qq.setImageResource(R.drawable.zhibojian_kaishi_qqweidianzhong);
        mIv_qqzone.setImageResource(R.drawable.zhibojian_kaishi_qqkongjianweidianzhong);
        mIv_wechat.setImageResource(R.drawable.zhibojian_kaishi_weixinweidianzhong);
        mIv_moments.setImageResource(R.drawable.zhibojian_kaishi_pengyouquanweidianzhong);

        isMomentsSelect = false;
        isQQSelect = false;
        isQQZoneSelect = false;
        isWechatSelect = false;
    }

    private void pickAndCrop(){
        // The cropped result arrives in onImageCropCompleteListener; mContext must be an Activity
        // for the cast.
        AndroidImagePicker.getInstance().pickAndCrop((Activity) mContext, true, 1024, onImageCropCompleteListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButton_close_room:
                // "live".equals is used so a null from is not dereferenced.
                if ("live".equals(from)){
                    closeRoom();
                }else {
                    closeFromVoice();
                }
                break;
            case R.id.imageButton_camera:
                switchCamera();
                break;
            case R.id.imageButton_beauty:
                showBeautyPanel();
                // INVISIBLE rather than GONE hides the cover area while keeping its space in the
                // layout.
                relativeLayout_avatar.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_agreement:
                MyWebView.getInstance()
                        .setTitle(mContext.getResources().getString(R.string.start_live_agreement_line))
                        .setUrl(ApiUtils.getApiUserAgreementGirl())
                        .show(mContext);
                break;
            case R.id.live_agreement_rl:
                // performClick toggles the checkbox and runs its own click handling, so tapping
                // anywhere on the row behaves like tapping the box.
                checkbox_agreement.performClick();
                break;
            case R.id.relative_avatar:
                // A state other than 0 first ends the dating session; the picker opens only from
                // the success callback, so a failed end never opens it.
                if (MyApplication.SpeedDatingState == 0) {
                    pickAndCrop();
                } else {
                    SpeedDatingConstants.endDating(mContext, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            pickAndCrop();
                        }
                    });
                }
                break;
            case R.id.iv_wechat:
                // Each icon toggles: tapping the selected one only deselects it, tapping another
                // clears all four first and then selects it, so after any tap at most one flag is
                // true.
                if (isWechatSelect) {
                    isWechatSelect = false;
                    mIv_wechat.setImageResource(R.drawable.zhibojian_kaishi_weixinweidianzhong);
                } else {
                    clearImage();
                    mIv_wechat.setImageResource(R.drawable.zhibojian_kaishi_weixindianzhong);
                    isWechatSelect = true;
                }
                break;
            case R.id.iv_moments:
                if (isMomentsSelect) {
                    isMomentsSelect = false;
                    mIv_moments.setImageResource(R.drawable.zhibojian_kaishi_pengyouquanweidianzhong);
                } else {
                    clearImage();
                    mIv_moments.setImageResource(R.drawable.zhibojian_kaishi_pengyouquandianzhong);
                    isMomentsSelect = true;
                }
                break;
            case R.id.iv_qq:
                if (isQQSelect) {
                    mIv_qq.setImageResource(R.drawable.zhibojian_kaishi_qqweidianzhong);
                    isQQSelect = false;
                } else {
                    clearImage();
                    mIv_qq.setImageResource(R.drawable.zhibojian_kaishi_qqdianzhong);
                    isQQSelect = true;
                }
                break;
            case R.id.iv_qqzone:
                if (isQQZoneSelect) {
                    isQQZoneSelect = false;
                    mIv_qqzone.setImageResource(R.drawable.zhibojian_kaishi_qqkongjianweidianzhong);
                } else {
                    clearImage();
                    mIv_qqzone.setImageResource(R.drawable.zhibojian_kaishi_qqkongjiandianzhong);
                    isQQZoneSelect = true;
                }
                break;
        }
    }

    /**
     * Every path through this chain hides the loading popup: a POST response, a POST error, an
     * upload with no usable file, and an upload failure.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {
        @Override
        public void onImageCropComplete(final Bitmap bmp, float ratio) {
            // The popup stays up across both the upload and the POST, covering the whole save.
            PopLoading.getInstance().setText("正在保存").show(mContext);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> files) {
                    // Only the first uploaded file is used, and only when its file name is
                    // non-empty; an empty list, a null entry or a blank name counts as an upload
                    // failure.
                    if (files != null && !files.isEmpty() && files.get(0) != null && (files.get(0).getFile_name() != null && !files.get(0).getFile_name().isEmpty())) {
                        final UploadFile uploadFile = files.get(0);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("key", "room_cover");
                        params.put("value", uploadFile.getFile_name());
                        String url = ApiUtils.getApiUserSet();
                        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Hiding comes first inside the try so that a response missing
                                    // "status" or the error fields still leaves the popup hidden
                                    // before the exception is caught.
                                    PopLoading.getInstance().hide(mContext);
                                    if (response.getString("status").equalsIgnoreCase("ok")) {
                                        ToastUtils.getInstance().showToast(mContext, "设置直播间封面成功！");
                                        // The new file name is written to the user model and, when
                                        // present, to the room state, so the cover check in
                                        // onStartLive passes afterwards and setVisibility shows
                                        // the new cover.
                                        UserHelper.getInstance().getUser().setRoom_cover(uploadFile.getFile_name());
                                        if (getRoomStateInfo() != null){
                                            getRoomStateInfo().setRoom_cover(uploadFile.getFile_name());
                                        }
                                        OtherUtils.displayImage(mContext, uploadFile.getFile_name(), imageView_avatar);
                                        textView_change.setVisibility(View.VISIBLE);
                                    } else {
                                        String err_code = response.getString("err_code");
                                        String err_msg = response.getString("err_msg");
                                        // Errors with code uid_or_token_err are not toasted; every
                                        // other error shows the server's err_msg.
                                        if (!err_code.equalsIgnoreCase("uid_or_token_err"))
                                            ToastUtils.getInstance().showToast(mContext, err_msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                PopLoading.getInstance().hide(mContext);
                                MySingleton.showVolleyError(mContext, error);
                            }
                        }, params);
                        // Same retry policy as the share request: timeouts of 5, 10, 20 and 40 s
                        // over four attempts.
                        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
                        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                    } else {
                        PopLoading.getInstance().hide(mContext);
                        ToastUtils.getInstance().showToast(mContext, "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int taskId, int failCount, int failMsgCode) {
                    PopLoading.getInstance().hide(mContext);
                    ToastUtils.getInstance().showToast(mContext, "未知错误，保存失败");
                }
            });
        }
    };

    private void closeFromVoice(){
        RoomController.getInstance().getBaseRoomHelper().closeFromVoice();
    }
    private void switchCamera(){
        RoomController.getInstance().getRoomManager().switchCamera();
    }
    /**
     * The activity is read and finished before setActivity(null) clears the helper's reference;
     * reversing the order would call finish on null.
     */
    private void closeRoom(){
        RoomController.getInstance().getBaseRoomHelper().onClose();
        RoomController.getInstance().getBaseRoomHelper().getActivity().finish();
        RoomController.getInstance().getBaseRoomHelper().setActivity(null);
    }
    private RoomStateInfo getRoomStateInfo(){
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }
    private void pauseCamera(){
        RoomController.getInstance().getRoomManager().pauseCamera();
    }
    private void showLoading(){
        RoomController.getInstance().getBaseRoomHelper().showLoading();
    }
    /**
     * The parameter shadows the field, so callers decide the value; from is forwarded so the
     * helper knows which kind of room is starting.
     */
    private void startLive(boolean mSetCover){
        RoomController.getInstance().getBaseRoomHelper().startLive(mSetCover, from);
    }
    private void showBeautyPanel(){
        RoomController.getInstance().getBaseRoomHelper().showBeautyPanel();
    }

}
