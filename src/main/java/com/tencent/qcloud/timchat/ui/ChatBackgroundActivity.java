/*
 * Lets the user set a chat background from the phone album while ChatBackgroundFragment shows the
 * preset backgrounds. The intent extra "type" chooses the setting key kept in mUpdateUrl, and the
 * fragment reads that key back through getType() to pick its list. When the user taps the album
 * row, one image is picked and uploaded. The uploaded file name is then sent as the value of that
 * key in a user-setting request. A successful reply posts MESSAGE_REFRESH_DATA to the handler,
 * which hides the loading popup and closes the screen.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.huakui.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.HeadLayout;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatBackgroundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; its value is expected to be SELECT_CHAT_TYPE_PRIVATE_CHAT or
     * SELECT_CHAT_TYPE_SPEEK_CHAT.
     */
    public static final String SELECT_CHAT_BACKGROUND_TYPE = "type";
    /**
     * Server-side setting key for the private-chat background; it is also compared by the fragment
     * and the handler.
     */
    public static final String SELECT_CHAT_TYPE_PRIVATE_URL = "chat_background";
    public static final String SELECT_CHAT_TYPE_SPEEK_URL = "room_background";
    public static final String SELECT_CHAT_TYPE_PRIVATE_CHAT = "private";
    public static final String SELECT_CHAT_TYPE_SPEEK_CHAT = "speek";
    /**
     * Holds one of the two setting keys, chosen in initView; it stays null when the extra matches
     * neither value.
     */
    private String mUpdateUrl;
    public final int MESSAGE_REFRESH_DATA = 101;
    /**
     * Created as a field, so it binds to the looper of the main thread that constructs the
     * activity, and handleMessage runs there.
     */
    private Handler mHandler = new MyHandler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_backgroud);
        initView();
    }

    /**
     * Sets mUpdateUrl before the fragment is added, so the fragment's later getType() call already
     * sees the key.
     */
    private void initView() {
        HeadLayout headLayout = (HeadLayout) findViewById(R.id.hl_title);
        headLayout.setBackClickListner(this);
        headLayout.getImageView_back().setImageResource(R.drawable.siliao_fanhui);
        if (getIntent() != null) {
            // The private type keeps the layout's default title; only the voice-room type changes
            // the title text.
            if (getIntent().getStringExtra(SELECT_CHAT_BACKGROUND_TYPE).equals(SELECT_CHAT_TYPE_PRIVATE_CHAT)) {
                mUpdateUrl = SELECT_CHAT_TYPE_PRIVATE_URL;
            } else if (getIntent().getStringExtra(SELECT_CHAT_BACKGROUND_TYPE).equals(SELECT_CHAT_TYPE_SPEEK_CHAT)) {
                mUpdateUrl = SELECT_CHAT_TYPE_SPEEK_URL;
                headLayout.getTextView_title().setText(getResources().getString(R.string.edit_information_item_boy_speek_bg));
            }
        }
        hideStatusBar();
        // From KITKAT on, the header is made taller by the status bar height so its content sits
        // below the bar; for example, 132 px for 44dp plus a 72 px bar gives 204 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
            layoutParams.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(this);
            headLayout.setLayoutParams(layoutParams);
        }
        findViewById(R.id.rl_choose_from_phone_album).setOnClickListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, new ChatBackgroundFragment());
        // Allowing state loss keeps the commit from throwing if the activity state has already
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //关闭界面
            case R.id.backBtn:
                finish();
                break;
            /**
             * 相册选择
             */
            case R.id.rl_choose_from_phone_album:
                // Picking starts at once only when the state is 0; otherwise endDating runs first,
                // and picking starts only in its success callback.
                if (MyApplication.SpeedDatingState == 0) {
                    // 相册选择
                    pickSingle();
                } else {
                    SpeedDatingConstants.endDating(ChatBackgroundActivity.this, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            // 相册选择
                            pickSingle();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the setting key, not the raw intent value; the fragment maps it to its list
     * endpoint.
     */
    public String getType() {
        return mUpdateUrl;
    }

    /**
     * 从相册选择单张图片
     */
    private void pickSingle() {
        AppHelper.pickPhotos(ChatBackgroundActivity.this, 1, true, false, onImagePickCompleteListener);
    }

    private AndroidImagePicker.OnImagePickCompleteListener onImagePickCompleteListener = new AndroidImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePickComplete(final List<ImageItem> items, List<Photo> remote_photos) {

            // An empty or null selection does nothing, and no loading popup is shown.
            if (items != null && !items.isEmpty() && items.get(0) != null) {
                // The popup stays up until one of the failure paths or the handler hides it.
                PopLoading.getInstance().setText("正在保存").show(ChatBackgroundActivity.this);
                UploadTaskManager.getInstance().addTask(new UploadFileTask2(items), new IUploadCallback() {
                    @Override
                    public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                        // The upload only counts if its first item has a non-empty file name,
                        // because that name becomes the setting value.
                        if (fileItems == null || fileItems.isEmpty() || fileItems.get(0) == null || (fileItems.get(0).getFile_name() == null || fileItems.get(0).getFile_name().isEmpty())) {
                            PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                            ToastUtils.getInstance().showToast(ChatBackgroundActivity.this, "上传文件失败");
                            return;
                        }
                        final UploadFile uploadFile = fileItems.get(0);
                        String params = "&uid=" + PreferenceManager.getInstance().getUserId() + "&key=" + mUpdateUrl + "&value=" + uploadFile.getFile_name();
                        String url = ApiUtils.getApiUserSet(params);
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        try {
                                            // A false return from showErrorCode is treated as
                                            // success; a true one only hides the popup and leaves
                                            // the screen open.
                                            if (!MySingleton.showErrorCode(ChatBackgroundActivity.this, jsonObject)) {
                                                mHandler.sendEmptyMessage(MESSAGE_REFRESH_DATA);
                                            } else {
                                                PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                            }
                        });
                        // A 5000 ms timeout with 3 retries and multiplier 1.0, so in Volley each
                        // retry doubles the timeout: 5000, 10000, 20000 and 40000 ms.
                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                    }

                    @Override
                    public void onFailure(int taskId, int errorCode, int status) {
                        // Upload failure hides the popup and shows a toast; no setting request is
                        // sent.
                        PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                        ToastUtils.getInstance().showToast(ChatBackgroundActivity.this, "未知错误，保存失败");
                    }
                });
            }
        }
    };

    /**
     * Runs on the main thread, so the success path can touch the popup and finish the activity.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_DATA:
                    PopLoading.getInstance().hide(ChatBackgroundActivity.this);
                    // Only the voice-room type reports RESULT_OK; the private type finishes
                    // without setting a result, so its caller gets the default RESULT_CANCELED.
                    if (mUpdateUrl.equals(ChatBackgroundActivity.SELECT_CHAT_TYPE_SPEEK_URL)) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
            }
        }
    }

}
