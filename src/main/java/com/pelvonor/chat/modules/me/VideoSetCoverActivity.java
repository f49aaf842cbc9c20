/*
 * Lets the user pick one frame of a video as its cover, then saves the video with that cover.
 * After the window first gains focus, a worker thread extracts ten frames into a cache directory
 * and hands them to the main thread through handler, which fills the shared imgList and attaches
 * the big-image pager. The pager and the horizontal thumbnail strip both read imgList and are kept
 * in step through selectedPosition. Saving uploads the chosen frame and the video in parallel, and
 * uploadCompleted counts the two successes before either returning the uploaded names to the
 * caller or posting them to the video-create API.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.me.adapter.BigImgVpagerAdp;
import com.pelvonor.chat.modules.me.adapter.VideoSetCoverAdapter;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoSetCoverActivity extends BaseActivity implements View.OnClickListener {

    private static final int MESSAGE_WHAT_SHOW_PHOTO = 0;

    private ViewPager big_img_vpager;
    private RecyclerView recyclerView;
    private VideoSetCoverAdapter imgCoverRvAdp;
    private String videoPath = "";
    private long videoLength;
    /**
     * Shared by both adapters and the handler and replaced only on the main thread; an empty list
     * means no frames were extracted.
     */
    private ArrayList<Image> imgList = new ArrayList<>();

    /**
     * Index into imgList of the frame shown in the pager and marked in the strip; it is the frame
     * uploaded as the cover.
     */
    private int selectedPosition = 0;

    /**
     * Guards onWindowFocusChanged so that frame extraction starts only the first time the window
     * gains focus.
     */
    private boolean firstLoad = true;
    private boolean isFromLocal = false;

    private String cover_filename = "";
    private String filename = "";
    /**
     * Counts successful uploads started by uploadFile; a value of 2 means both the cover and the
     * video are uploaded.
     */
    private int isCompleted = 0;

    public static final String EXTRA_DATA_FROM = "EXTRA_DATA_FROM";
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_video_set_cover_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A non-null "local_path" extra takes priority over "path"; when extras are null,
            // isFromLocal stays false and the path is read from "path".
            isFromLocal = extras.get("local_path") != null;
        }

        if (isFromLocal) {
            videoPath = getIntent().getStringExtra("local_path");
        } else {
            videoPath = getIntent().getStringExtra("path");
        }
        from = getIntent().getStringExtra(EXTRA_DATA_FROM);
        initViews();

    }

    private String getFilePath() {
        return videoPath;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Clearing firstLoad before the thread starts keeps later focus changes, such as returning
        // from another screen, from running a second extraction.
        if (hasFocus && firstLoad) {
            firstLoad = false;
            PopLoading.getInstance().setText("处理中").show(this);
            // Frame decoding and file writes run off the main thread; the loading popup stays up
            // until handleMessage hides it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getBitmapsFromVideo();
                }
            }).start();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("设置视频封面");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        big_img_vpager = (ViewPager) findViewById(R.id.big_img_vpager);
        big_img_vpager.setOffscreenPageLimit(1);
        big_img_vpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guard skips the case where a thumbnail click has already moved
                // selectedPosition before calling setCurrentItem, so the change is not applied
                // twice.
                if (selectedPosition != position) {
                    // The old item is cleared and redrawn before the index moves, so only the new
                    // thumbnail stays marked.
                    imgList.get(selectedPosition).setSelected(false);
                    imgCoverRvAdp.notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    imgList.get(selectedPosition).setSelected(true);
                    imgCoverRvAdp.notifyItemChanged(position);
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        imgCoverRvAdp = new VideoSetCoverAdapter(VideoSetCoverActivity.this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedPosition != position) {
                    imgList.get(selectedPosition).setSelected(false);
                    imgCoverRvAdp.notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    imgList.get(selectedPosition).setSelected(true);
                    imgCoverRvAdp.notifyItemChanged(position);
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, position);
                    // Moving the pager fires onPageSelected, which finds selectedPosition already
                    // equal to position and does nothing.
                    big_img_vpager.setCurrentItem(position, true);
                }
            }
        }, imgList);
        recyclerView.setAdapter(imgCoverRvAdp);
        findViewById(R.id.info_save).setOnClickListener(this);

    }


    /**
     * Runs on a worker thread. It recreates the covers directory, reads the duration in
     * milliseconds and the rotation, then writes one JPEG per sampled frame, rotating it first
     * when the rotation is non-zero. Any exception stops the loop and sets msg. The frames
     * gathered so far still reach the thumbnail strip, but the handler then shows an error toast
     * and sets up no pager.
     */
    public void getBitmapsFromVideo() {
        File FileVideoThumbnailDir = new File(AppHelper.getLBVideoCachePathDir() + File.separator + "covers");
        // Removes covers left from earlier runs before new ones are written.
        if (FileVideoThumbnailDir.exists()) {
            OtherUtils.deleteDirectory(FileVideoThumbnailDir.getAbsolutePath());
        }
        if (!FileVideoThumbnailDir.exists()) {
            FileVideoThumbnailDir.mkdirs();
        }

        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        String msg = null;
        final ArrayList<Image> frames = new ArrayList<>();
        try {
            mmr.setDataSource(getFilePath());
            String duration = mmr.extractMetadata("duration");
            // Duration metadata is in milliseconds; a missing or non-numeric value throws here and
            // is reported through msg.
            videoLength = Long.parseLong(duration);
            mmr.extractMetadata("album");
            String roation = mmr.extractMetadata("rotate");

            // Ten frames spread over the video, at 1/12 .. 10/12 of its length
            int step = (int) (videoLength / 12);
            // Example: a 12000 ms video gives a step of 1000, so frames are taken at 1000 ms
            // through 10000 ms. The factor 1000 converts these to the microseconds getFrameAtTime
            // takes, and OPTION_CLOSEST asks for the frame nearest that time.
            for (int i = 1; i < 11; i++) {
                String cover_path = FileVideoThumbnailDir.getAbsolutePath() + File.separator + "cover-" + System.currentTimeMillis() + ".jpg";
                File cover = new File(cover_path);
                Bitmap videoBm = mmr.getFrameAtTime(
                        ((long) step * i * 1000),
                        FFmpegMediaMetadataRetriever.OPTION_CLOSEST);

                if (Integer.valueOf(roation) != 0) {

                    Bitmap bitmap = ImageUtils.photoRotation(videoBm, Integer.valueOf(roation));
                    ImageUtils.storeImage(bitmap, cover.getAbsolutePath());
                    // The rotated copy is recycled right after writing; videoBm itself is recycled
                    // at the end of the iteration in both branches.
                    bitmap.recycle();
                } else {
                    ImageUtils.storeImage(videoBm, cover.getAbsolutePath());
                }
                // Only files that were actually written with content become entries in frames.
                if (cover.length() > 0) {
                    frames.add(new Image(cover.getAbsolutePath()));
                }
                videoBm.recycle();
            }
        } catch (Exception e) {
            msg = "获取视频封面图失败";
        } finally {
            // Releasing in finally frees the retriever whether or not extraction failed.
            mmr.release();
        }
        // The adapter's list is only changed on the main thread, before the message is handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imgList.clear();
                imgList.addAll(frames);
                imgCoverRvAdp.notifyDataSetChanged();
            }
        });
        // msg is null on success or holds the error text, which handleMessage shows as a toast.
        handler.obtainMessage(MESSAGE_WHAT_SHOW_PHOTO, msg).sendToTarget();
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and both its messages and posted runnables run there.
     */
    private Handler handler = new MyHandler();

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_SHOW_PHOTO:
                    // Hides the popup shown in onWindowFocusChanged on both the success and the
                    // error path.
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    if (msg.obj != null) {
                        ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, msg.obj.toString());
                        return;
                    }
                    // With no frames, the pager gets no adapter, and a later save finds
                    // selectedPosition out of range.
                    if (imgList.size() > 0) {
                        selectedPosition = 0;

                        BigImgVpagerAdp bigImgVpagerAdp = new BigImgVpagerAdp(getSupportFragmentManager(), imgList);
                        big_img_vpager.setAdapter(bigImgVpagerAdp);
                        // The first frame is marked to match the pager's initial page 0.
                        imgList.get(0).setSelected(true);
                        imgCoverRvAdp.notifyDataSetChanged();

                    }
                    break;

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.info_save:
                // An empty list or a frame without a file path gives a toast and closes the screen
                // without saving.
                if (selectedPosition >= imgList.size() || imgList.get(selectedPosition).getFilename() == null || imgList.get(selectedPosition).getFilename().isEmpty()) {
                    ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "视频封面，获取失败，请重试");
                    finish();
                } else if (getFilePath() == null || imgList.get(selectedPosition).getFilename().isEmpty()) {
                    ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "视频文件，获取失败，请重试");
                    finish();
                } else {

                    uploadFile();

                }
                break;
        }
    }

    /**
     * Queues two independent uploads, the selected cover image and the video file, each with its
     * own callback. Their completion order is not fixed, so each success only stores its name and
     * calls uploadCompleted. Any failure hides the popup and shows a toast. Another save tap
     * resets isCompleted and uploads both files again.
     */
    private void uploadFile() {
        isCompleted = 0;
        PopLoading.getInstance().setText("正在保存").show(this);

        UploadTaskManager.getInstance().addTask(new UploadFileTask2(imgList.get(selectedPosition).getFilename()), new IUploadCallback() {
            @Override
            public void onSuccess(int requestCode, ArrayList<UploadFile> uploadResults) {
                if (uploadResults == null || uploadResults.isEmpty() || uploadResults.get(0) == null || (uploadResults.get(0).getFile_name() == null || uploadResults.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "上传文件失败");
                    return;
                }
                UploadFile uploadResult = uploadResults.get(0);
                cover_filename = uploadResult.getFile_name();
                uploadCompleted();
            }

            @Override
            public void onFailure(int requestCode, int value2, int value3) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "未知错误，保存失败");
            }
        });
        // The second argument is true when the path came from the "path" extra rather than
        // "local_path".
        UploadTaskManager.getInstance().addTask(new UploadFileTask2(getFilePath(), !isFromLocal), new IUploadCallback() {
            @Override
            public void onSuccess(int requestCode, ArrayList<UploadFile> uploadResults) {
                if (uploadResults == null || uploadResults.isEmpty() || uploadResults.get(0) == null || (uploadResults.get(0).getFile_name() == null || uploadResults.get(0).getFile_name().isEmpty())) {
                    PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                    ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "上传文件失败");
                    return;
                }
                UploadFile uploadResult = uploadResults.get(0);
                filename = uploadResult.getFile_name();
                uploadCompleted();
            }

            @Override
            public void onFailure(int requestCode, int value2, int value3) {
                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "未知错误，保存失败");
            }
        });

    }

    /**
     * Called once per successful upload. Only the call that brings the count to 2 goes on, so the
     * result is built after both cover_filename and filename are set.
     */
    private void uploadCompleted() {
        isCompleted++;
        if (isCompleted == 2) {
            // When the caller passed "dynamic" as EXTRA_DATA_FROM, the uploaded names and length
            // are returned to it without calling the create API.
            if ("dynamic".equals(getFrom())) {

                PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                Intent intent = new Intent();
                intent.putExtra("cover_filename", cover_filename);
                intent.putExtra("filename", filename);
                intent.putExtra("length", videoLength);
                setResult(RESULT_OK, intent);
                finish();

            } else {

                Map<String, String> params = new HashMap<>();
                params.put("cover_filename", cover_filename);
                params.put("filename", filename);
                // videoLength is the duration in milliseconds read during extraction.
                params.put("length", "" + videoLength);
                params.put("created_in", CreateInType.VIDEO_LIST_ACTIVITY.getValue());
                String url = ApiUtils.getApiVideoCreate();
                NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            PopLoading.getInstance().hide(VideoSetCoverActivity.this);

                            // A false return from showErrorCode is treated as success, and the
                            // screen closes with RESULT_OK.
                            if (!MySingleton.showErrorCode(VideoSetCoverActivity.this, response)) {
                                setResult(RESULT_OK, new Intent(VideoSetCoverActivity.this, VideoListActivity.class));
                                finish();
                            }
                        } catch (Exception e) {
                            // Exceptions here are only printed; the popup is already hidden but
                            // the screen stays open.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PopLoading.getInstance().hide(VideoSetCoverActivity.this);
                        ToastUtils.getInstance().showToast(VideoSetCoverActivity.this, "网络错误，保存失败");
                    }
                }, params);

                // A 5000 ms timeout with no retries, since the create request is not idempotent.
                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
            }
        }
    }
}
