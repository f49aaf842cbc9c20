/*
 * Lets the user compose and publish a post made of text plus either picked photos or one video
 * with a cover image. Photos come back through the picker listener into the grid adapter. A video
 * comes back through two chained activity results: first a recording or a chosen file, then a
 * cover screen, which fills cover_filename, filename and length. send() takes the video path when
 * both video names are non-empty and the photo path otherwise. The photo path uploads the images
 * first and then posts the returned file names. Both paths post form parameters to the
 * dynamic-create API and finish with RESULT_OK once the response carries no error code.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollGridView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.CaptureVideoActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pelvonor.chat.modules.me.adapter.DynamicAddPhotoListAdaper;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布动态
 */
public class DynamicAddActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = DynamicAddActivity.class.getSimpleName();
    private NoScrollGridView gridView_dynamic_photo;
    private DynamicAddPhotoListAdaper myGridViewAdaper;
    /**
     * Add button. It is hidden once photos are picked or a video cover is set, and shown again
     * when the video is deleted or the image list is empty.
     */
    private View iv_add;
    private ImageView iv_video_cover;
    private TextView tv_video_length;
    /**
     * Video preview box. It is sized square in initView, opens the player on tap and offers
     * deletion on long press.
     */
    private View rl_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add_activity);
        initView();
        // Must be assigned before pickPhotos runs, because that call hands this field to the
        // picker. addImageItems appends, so repeated picks add to the photos already in the grid.
        listener = new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                myGridViewAdaper.addImageItems(items);
                if (myGridViewAdaper.getImageItems().size() > 0) {
                    iv_add.setVisibility(View.GONE);
                    gridView_dynamic_photo.setVisibility(View.VISIBLE);
                }
            }
        };
        //判断是否需要请求权限
        if (permissionCheck(MyApplication.locHelper.permissionMustNeedManifest, 03)) {
            MyApplication.locHelper.start();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("发布动态");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("发布");

        iv_add = findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        rl_video = findViewById(R.id.rl_video);
        // Width and height both take the screen width minus 20 dp, giving a square box. If
        // dpToPx(20) yields 60, a 1080-pixel-wide screen gives a 1020×1020 box.
        ViewGroup.LayoutParams videoLp = rl_video.getLayoutParams();
        int screenWidth = OtherUtils.getScreenWidth(this);
        videoLp.width = screenWidth - OtherUtils.dpToPx(20);
        videoLp.height = screenWidth - OtherUtils.dpToPx(20);
        rl_video.setLayoutParams(videoLp);
        rl_video.setOnClickListener(this);
        rl_video.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Deleting clears all three video fields, so send() falls back to the photo path
                // and back() no longer counts a video. The preview is hidden and the add button
                // returns.
                PopMenuView.getInstance().addMenu("删除视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        length = 0;
                        filename = null;
                        cover_filename = null;
                        iv_video_cover.setImageDrawable(null);
                        // length was just set to 0, so this always shows "00:00".
                        tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
                        iv_add.setVisibility(View.VISIBLE);
                        rl_video.setVisibility(View.GONE);
                    }
                }).show(DynamicAddActivity.this);

                return true;
            }
        });
        iv_video_cover = findViewById(R.id.iv_video_cover);
        tv_video_length = findViewById(R.id.tv_video_length);

        myGridViewAdaper = new DynamicAddPhotoListAdaper(this);
        gridView_dynamic_photo = findViewById(R.id.gridView_dynamic_photo);
        gridView_dynamic_photo.setAdapter(myGridViewAdaper);

        ((EditText) findViewById(R.id.content)).addTextChangedListener(new TextWatcher() {
            // Holds the text passed to beforeTextChanged. afterTextChanged reads its length for
            // the counter and the 250-character check.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = ((EditText) findViewById(R.id.content)).getSelectionStart();
                selectionEnd = ((EditText) findViewById(R.id.content)).getSelectionEnd();
                ((TextView) findViewById(R.id.strNum)).setText((temp.length()) + "/250");
                // Over 250 characters, the range from one before the cursor start to the cursor
                // end is removed. With no selection, that is the single character just typed. The
                // text is then reapplied and the cursor is put back at the old start.
                if (temp.length() > 250) {
                    ToastUtils.getInstance().showToast(DynamicAddActivity.this, "最多只能输入250个字符");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    ((EditText) findViewById(R.id.content)).setText(s);
                    ((EditText) findViewById(R.id.content)).setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Chooses between the add button and the grid purely on whether the adapter holds any image.
     */
    public void updateImages() {
        if (myGridViewAdaper.getImageItems().size() > 0) {
            iv_add.setVisibility(View.GONE);
            gridView_dynamic_photo.setVisibility(View.VISIBLE);
        } else {
            iv_add.setVisibility(View.VISIBLE);
            gridView_dynamic_photo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                back(false);
                break;
            case R.id.topBarRightBtn:
                send();
                break;
            case R.id.iv_add:
                addPhotosVideo();
                break;
            case R.id.rl_video:
                playVideo(this, iv_video_cover, cover_filename, filename);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back(true);
    }

    /**
     * Counts as content if the text is non-empty, if both video names are non-empty, or if the
     * adapter holds any image. The photos string is built only to test whether it is empty.
     */
    private void back(final boolean isOnBackPressed) {
        String content = ((EditText) findViewById(R.id.content)).getText().toString();

        boolean hasContent = false;
        if (!content.isEmpty()) {
            hasContent = true;
        }
        if (cover_filename != null && filename != null && !cover_filename.isEmpty() && !filename.isEmpty()) {
            hasContent = true;
        }

        String photos = "";
        for (int i = 0; i < myGridViewAdaper.getImageItems().size(); i++) {
            photos += (myGridViewAdaper.getImageItems().get(i)).path + "|";
        }
        if (!photos.isEmpty()) {
            hasContent = true;
        }

        // Discarding happens only after the confirm dialog's yes button. Without content, the
        // screen closes at once.
        if (hasContent) {
            PopConfirmView.getInstance().setText("确定放弃所编辑的内容？").setYesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(isOnBackPressed);
                }
            }).show(this);
        } else {
            close(isOnBackPressed);
        }
    }

    /**
     * The title-bar back button ends with RESULT_OK even though nothing was posted. System back
     * leaves the result to the framework.
     */
    private void close(boolean isOnBackPressed) {
        if (isOnBackPressed) {
            super.onBackPressed();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void playVideo(final Context context, final ImageView coverView, String cover_filename, String filename) {
        VideoPlayer.playVideo(context, coverView, cover_filename, filename);
    }

    /**
     * Offers a photo entry that opens the picker and a video entry that starts recording.
     */
    private void addPhotosVideo() {
        PopMenuView.getInstance().addMenu("添加照片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotos();
            }
        }).addMenu("添加视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadVideo();
            }
        }).show(this);
    }

    /**
     * 选择照片
     */
    private void pickPhotos() {
        // Passes 9, two flags and the listener field to the shared picker helper. Picked items
        // reach the grid through the listener.
        AppHelper.pickPhotos(this, 9, true, false, listener);
    }

    public AndroidImagePicker.OnImagePickCompleteListener listener;

    /**
     * 上传视频
     */
    public void uploadVideo() {
        // Creates an empty temp file in the video cache directory with the prefix "recording" and
        // suffix ".mp4", and hands its path to the capture screen. If creation throws IOException,
        // only the stack trace is printed and no screen opens.
        try {
            File recordFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            CaptureVideoActivity.start(this, recordFile.getAbsolutePath(), REQUEST_UPLOAD_VIDEO, "dynamic");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video state filled from the cover screen's result and cleared by the delete menu. All three
     * must be set for a post to be sent as a video.
     */
    private String cover_filename;
    private String filename;
    /**
     * Divided by 1000 for display through getTimeStr2. It is sent unchanged as video_length.
     */
    private int length;
    /**
     * The request codes tell the two steps of the video flow apart in onActivityResult: capture or
     * choice first, then cover.
     */
    private static final int REQUEST_UPLOAD_VIDEO = 110;
    private static final int REQUEST_SET_COVER = 111;

    /**
     * A video takes priority. When one is set, picked photos are not sent.
     */
    private void send() {
        if (cover_filename != null && filename != null && !cover_filename.isEmpty() && !filename.isEmpty()) {
            sendVideo();
        } else {
            sendPhoto();
        }
    }

    /**
     * 发布视频动态
     */
    private void sendVideo() {
        // No loading dialog is shown on this path. Params hold the optional content plus the cover
        // name, video name and length.
        Map<String, String> params = new HashMap<>();

        String content = ((EditText) findViewById(R.id.content)).getText().toString();
        if (!content.isEmpty()) {
            params.put("content", content);
        }
        if (cover_filename != null && filename != null && !cover_filename.isEmpty() && !filename.isEmpty()) {
            params.put("video_cover", cover_filename);
            params.put("video_url", filename);
            params.put("video_length", String.valueOf(length));
        }

        if (params.isEmpty()) {
            ToastUtils.getInstance().showToast(DynamicAddActivity.this, "视频或文字不能都为空");
        } else {
            String url = ApiUtils.getApiDynamicCreate();
            NormalPostRequest normalPostRequest = new NormalPostRequest(
                    url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                PopLoading.getInstance().hide(DynamicAddActivity.this);
                                // The success steps run only when showErrorCode returns false for
                                // the response.
                                if (!MySingleton.showErrorCode(DynamicAddActivity.this, jsonObject)) {
                                    ToastUtils.getInstance().showToast(MyApplication.applicationContext, "发布成功");
                                    com.pelvonor.chat.modules.dynamic.DynamicFragment.backToMenu1 = true;
                                    DynamicAddActivity.this.setResult(RESULT_OK);
                                    DynamicAddActivity.this.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            PopLoading.getInstance().hide(DynamicAddActivity.this);
                        }
                    },
                    params
            );
            // Volley's policy gives a 5000 ms first timeout and up to 3 retries. A multiplier of
            // 1.0 doubles the timeout each retry, so the attempts wait 5000, 10000, 20000 and
            // 40000 ms.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
        }
    }

    /**
     * True only while a photo upload task runs. Both upload callbacks reset it, and it blocks a
     * second send in the meantime.
     */
    public boolean isSending = false;

    /**
     * 上传照片
     */
    private void sendPhoto() {
        if (isSending) {
            ToastUtils.getInstance().showToast(DynamicAddActivity.this, "正在上传文件，不可重复操作");
            return;
        }

        String tips = "正在发布";
        boolean hasPhoto = false;

        Map<String, String> params = new HashMap<>();

        String content = ((EditText) findViewById(R.id.content)).getText().toString();
        if (!content.isEmpty()) {
            params.put("content", content);
        }
        String photos = "";
        // Local paths are joined with "|" plus a trailing separator, so a.jpg and b.jpg give
        // "a.jpg|b.jpg|". The value only decides the loading text and whether an upload is needed.
        // The upload result replaces it before posting.
        final List<ImageItem> imageItems = myGridViewAdaper.getImageItems();
        for (int i = 0; i < imageItems.size(); i++) {
            photos += (imageItems.get(i)).path + "|";
        }
        if (!photos.isEmpty()) {
            params.put("photos", photos);
            tips = "正在上传图片";
            hasPhoto = true;
        }

        if (params.isEmpty()) {
            ToastUtils.getInstance().showToast(DynamicAddActivity.this, "图片或文字不能都为空");
        } else {
            // The same loading dialog covers both the upload and the post. It is hidden by the
            // upload failure callbacks or by the post's response handlers.
            PopLoading.getInstance().setText(tips).show(DynamicAddActivity.this);
            if (hasPhoto) {
                isSending = true;
                UploadFileTask2 uploadFileTask2 = new UploadFileTask2(imageItems);
                UploadTaskManager.getInstance().addTask(uploadFileTask2, new IUploadCallback() {
                    @Override
                    public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                        isSending = false;
                        if (fileItems != null && !fileItems.isEmpty()) {
                            Map<String, String> params = new HashMap<>();

                            String content = ((EditText) findViewById(R.id.content)).getText().toString();
                            if (!content.isEmpty()) {
                                params.put("content", content);
                            }
                            String photos = "";
                            for (UploadFile fileItem : fileItems) {
                                photos += fileItem.getFile_name() + "|";
                            }
                            if (!photos.isEmpty()) {
                                params.put("photos", photos);
                            }

                            if (params.isEmpty()) {
                                ToastUtils.getInstance().showToast(DynamicAddActivity.this, "图片或文字不能都为空");
                            } else {
                                post(params);
                            }
                        } else {
                            // An empty or null upload result is treated as failure: the loading
                            // dialog closes and nothing is posted.
                            PopLoading.getInstance().hide(DynamicAddActivity.this);
                            ToastUtils.getInstance().showToast(DynamicAddActivity.this, "上传文件失败");
                        }
                    }

                    @Override
                    public void onFailure(int taskId, int progress, int id) {
                        // Clearing the flag lets the user press publish again after a failed
                        // upload.
                        isSending = false;
                        PopLoading.getInstance().hide(DynamicAddActivity.this);
                        ToastUtils.getInstance().showToast(DynamicAddActivity.this, "未知错误，保存失败");
                    }
                });

            } else {
                post(params);
            }
        }
    }

    /**
     * Sends the already-built params to the dynamic-create API with the same success handling and
     * retry policy as the video path.
     */
    private void post(Map<String, String> params) {
        String url = ApiUtils.getApiDynamicCreate();
        NormalPostRequest normalPostRequest = new NormalPostRequest(
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(DynamicAddActivity.this);
                            if (!MySingleton.showErrorCode(DynamicAddActivity.this, jsonObject)) {
                                ToastUtils.getInstance().showToast(MyApplication.applicationContext, "发布成功");
                                com.pelvonor.chat.modules.dynamic.DynamicFragment.backToMenu1 = true;
                                DynamicAddActivity.this.setResult(RESULT_OK);
                                DynamicAddActivity.this.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PopLoading.getInstance().hide(DynamicAddActivity.this);
                    }
                },
                params
        );
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }

    public boolean getIsSending() {
        return isSending;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled capture or cover step leaves
        // the video state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_UPLOAD_VIDEO) {
                //录制视频
                if (data != null && data.getExtras() != null) {
                    // The capture screen returns local_path for an existing file, which is checked
                    // on disk before the cover step. Otherwise it returns path for a fresh
                    // recording, which goes straight to the cover screen.
                    if (data.getExtras().getString("local_path") != null) {
                        //本地视频
                        String local_path = data.getExtras().getString("local_path");
                        checkFile(local_path);
                    } else {
                        //相机录制
                        Intent intent = new Intent(this, VideoSetCoverActivity.class);
                        intent.putExtra("EXTRA_DATA_FROM", "dynamic");
                        intent.putExtra("path", data.getExtras().getString("path"));
                        startActivityForResult(intent, REQUEST_SET_COVER);
                    }
                }
            } else if (requestCode == REQUEST_SET_COVER) {
                //设置封面
                if (data != null && data.getExtras() != null) {
                    // Only after the cover step do the video fields change. That is the point
                    // where send() and back() start treating the post as a video.
                    cover_filename = data.getStringExtra("cover_filename");
                    filename = data.getStringExtra("filename");
                    // The length is read as a long with a default of 0, then narrowed to int.
                    length = (int) data.getLongExtra("length", 0);
                    Log.e(TAG, "onActivityResult: " + "\n cover_filename " + cover_filename + " \n filename " + filename + " \n length " + length);
                    {
                        iv_add.setVisibility(View.GONE);
                        rl_video.setVisibility(View.VISIBLE);
                        OtherUtils.displayImage(this, cover_filename, iv_video_cover);
                        tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
                    }
                }
            }
        }
    }

    /**
     * 校验文件是否存在
     */
    private void checkFile(String file_path) {
        // Only existence is checked. A missing file is reported by toast and log and ends the
        // flow, while an existing one continues to the cover screen with the same request code as
        // a recording.
        File file = new File(file_path);
        if (!file.exists()) {
            ToastUtils.getInstance().showToast(DynamicAddActivity.this, "文件不存在或已被损坏", Toast.LENGTH_LONG).show();
            Log.e("UploadTask", "file:" + file_path + "not exists!");
        } else {
            Intent intent = new Intent(this, VideoSetCoverActivity.class);
            intent.putExtra("EXTRA_DATA_FROM", "dynamic");
            intent.putExtra("local_path", file_path);
            startActivityForResult(intent, REQUEST_SET_COVER);
        }
    }
}
