/*
 * Records a short video through the WTBeauty camera and beauty pipeline, or lets the user pick a
 * saved video, and returns the result to the caller with setResult. When RoomController reports a
 * floating or existing room, onCreate skips the camera entirely and opens the picker, and the
 * screen finishes once picking ends. Otherwise the camera path runs: startRecorder writes to the
 * file named in the intent and posts runnable every second to track duration and progress, and
 * stopRecorder halts both. After that, sendVideo returns the file and cancelRecord discards it. A
 * recorded video comes back as duration and path extras, a picked one as local_path.
 */
package com.pelvonor.chat.modules.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivo.demo.wutasdk.WTBeauty;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.file.AttachmentStore;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Date;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class BeautyCaptureVideoActivity extends BaseActivity {
    /**
     * These are the intent extra keys read by parseIntent; the file name is where recording writes
     * and what cancelRecord deletes.
     */
    private static final String EXTRA_DATA_FROM_AUTH = "EXTRA_DATA_FROM_AUTH";
    private static final String EXTRA_DATA_FILE_NAME = "EXTRA_DATA_FILE_NAME";

    private static final String TAG = "video";
    /**
     * Handed to BaseActivity in onCreate and checked again in onResume before the camera pipeline
     * resumes.
     */
    private static final String[] permissionManifest = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private TextView recordingTimeTextView;
    private ProgressBar progressBar;

    private ImageView recordBtn;
    private ImageView switchCamera;
    private TextView tv_type_local;
    private TextView tv_type_camera;

    /**
     * Created with the activity on the main thread, so runnable runs there and may update views
     * directly.
     */
    public Handler handler = new Handler();
    private long start;
    /**
     * These are epoch milliseconds of the recording start and the latest tick. Only runnable
     * refreshes duration, their difference, so it lags real time by up to a second.
     */
    private long end;

    /**
     * Recording limit in seconds; runnable stops at VIDEO_TIMES + 1, that is once 31 whole seconds
     * are counted.
     */
    private static final int VIDEO_TIMES = 30;
    /**
     * Stays true until the first non-recording updateRecordUI call, which is the one from
     * onCreate, so the confirm and delete buttons stay hidden before anything was recorded.
     */
    private boolean isFirst = true;
    private boolean isFromAuth = false;
    private String filename;
    private boolean recording = false;
    private long duration = 0;
    /**
     * startRecorder clears this and only cancelRecord sets it again, so one file is recorded per
     * take.
     */
    private boolean canRecord = true;
    /**
     * Set in onPause and never cleared; onResume uses it to finish the screen when a room became
     * active while the screen was in the background.
     */
    private boolean isOnPause = false;
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.permissionManifest = permissionManifest;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture_video_activity);
        parseIntent();

        findViews();

        // With a room active, the camera, WTBeauty and audio probe are not set up at all, and the
        // picker opens straight away.
        if(RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()){
            selectSavedVideo();
        }else{
            initActionBar();
            setViewsListener();
            updateRecordUI();
            mWTBeauty = new WTBeauty();
            mWTBeauty.initData(this);
            doGetAudioRecordPermission();
        }

    }

    private void doGetAudioRecordPermission() {
        // Tries each audio source in order and keeps the first AudioRecord that reaches
        // STATE_INITIALIZED. If it finds one, it starts and stops capture at once and releases it,
        // so nothing is kept. If no source initializes, the method does nothing.
        AudioRecord audioRecord = null;
        int SAMPLE_RATE = 44100;
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is twice the minimum that AudioRecord reports for 44.1 kHz mono 16-bit PCM.
        int recordSize = min * 2;
        int[] AUDIO_SOURCES = { MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT,
                MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                MediaRecorder.AudioSource.VOICE_RECOGNITION };
        for (int source : AUDIO_SOURCES) {
            try {
                audioRecord = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordSize);

                // An instance that failed to initialize is released and nulled so the loop moves
                // on to the next source.
                if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_INITIALIZED) { audioRecord.release(); audioRecord = null; }
            } catch (Exception e) {
                e.printStackTrace();
                audioRecord = null;
            }
            if (audioRecord != null) break;
        }
        if (audioRecord != null) {
            audioRecord.startRecording();
            audioRecord.stop();
            audioRecord.release();
        }
    }

    private DialogFragment mBeautyDialogFragment;

    public void showBeautyPanel() {
        // The fragment exists only when not from auth; isAdded keeps repeated taps from showing it
        // twice.
        if (mBeautyDialogFragment != null && !mBeautyDialogFragment.isAdded()) {
            mBeautyDialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    public DialogFragment getBeautyDialogFragment() {
        return mBeautyDialogFragment;
    }

    private WTBeauty mWTBeauty;

    public WTBeauty getWTBeauty() {
        return mWTBeauty;
    }

    private void parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filename = bundle.getString(EXTRA_DATA_FILE_NAME);
            isFromAuth = bundle.getBoolean(EXTRA_DATA_FROM_AUTH, false);
            // A value of dynamic makes the picker apply the 30-second limit instead of the
            // 3-minute one.
            from=bundle.getString("EXTRA_DATA_FROM");
        }
    }

    private void findViews() {
        recordingTimeTextView = (TextView) findViewById(R.id.record_times);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        recordBtn = (ImageView) findViewById(R.id.record_btn);
        switchCamera = (ImageView) findViewById(R.id.switch_cameras);
        findViewById(R.id.videoView).setVisibility(View.GONE);
        tv_type_local = (TextView) findViewById(R.id.tv_type_local);
        tv_type_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSavedVideo();
            }
        });

        tv_type_camera = (TextView) findViewById(R.id.tv_type_camera);
        tv_type_camera.setTextColor(getResources().getColor(R.color.global_color));

        // From auth, the picker tab and beauty button are hidden and mBeautyDialogFragment stays
        // null, so showBeautyPanel never shows anything.
        if (isFromAuth) {
            findViewById(R.id.linear_type).setVisibility(View.GONE);
            findViewById(R.id.iv_beauty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_beauty).setVisibility(View. VISIBLE);
            findViewById(R.id.iv_beauty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBeautyPanel();
                }
            });

            mBeautyDialogFragment =new BeautyDialogFragment();
        }
    }

    private  void selectSavedVideo() {
        AndroidImagePicker.getInstance().pickSingleVideo(BeautyCaptureVideoActivity.this, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                try {
                    FFmpegMediaMetadataRetriever retr = new FFmpegMediaMetadataRetriever();
                    int duration;
                    long size;
                    try {
                        // Only the first picked item is used; duration and file size come back as
                        // strings from the file's metadata.
                        retr.setDataSource(items.get(0).path);
                        // A missing or non-numeric value makes valueOf throw; the outer catch logs
                        // it and no result is set.
                        duration = Integer.valueOf(retr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION));
                        size = Long.valueOf(retr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FILESIZE));
                    } finally {
                        // Released in finally so the retriever is freed even when reading metadata
                        // fails.
                        retr.release();
                    }

                    // Duration is in milliseconds and size in bytes. For dynamic the allowed range
                    // is 5000 to 30000 ms, otherwise 5000 to 180000 ms, and both cap size at
                    // 52428800 bytes (50 MiB). A 45000 ms clip passes for other callers but is
                    // refused for dynamic. A refused clip shows a toast and leaves the screen open
                    // unless a room is active.
                    if ("dynamic".equals(from)) {
                        if (duration < 5000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能小于5秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (duration > 30000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能大于30秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (size > 50 * 1024 * 1024) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频大小不能大于50M", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (duration < 5000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能小于5秒", Toast.LENGTH_LONG).show();
                            return;
                        } else if (duration > 3 * 60 * 1000) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频长度不能大于3分钟", Toast.LENGTH_LONG).show();
                            return;
                        } else if (size > 50 * 1024 * 1024) {
                            ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频大小不能大于50M", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("local_path", items.get(0).path);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // This finally runs even after a rejected clip returns early, so with a room
                    // active the screen always closes, since no camera view was set up to fall
                    // back to.
                    if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
                        finish();
                    }
                }
            }
        });
    }

    private void initActionBar() {
        checkMultiCamera();
    }

    private void setViewsListener() {

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void onClick(View v) {
                if (recording) {
                    // Stopping is allowed only once runnable has measured more than 6000 ms;
                    // earlier taps show a toast and recording goes on.
                    if (duration > 6000) {
                        stopRecorder();
                    } else {
                        ToastUtils.getInstance().showToast(BeautyCaptureVideoActivity.this, "视频录制时间不足5s");
                    }
                } else {
                    startRecorder();
                }
            }
        });

        findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVideo();
            }
        });

        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecord();
            }
        });

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the WTBeauty pipeline and finishes without setting a result.
                getWTBeauty().onDestroy();
                finish();
            }
        });

        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
    }

    private void switchCamera() {
        mWTBeauty.switchCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from a pause while a room is active closes the screen. Otherwise the camera
        // resumes only when permissionCheck with request code 1 returns true.
        if (isOnPause && (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom())) {
            finish();
        } else {
            if (permissionCheck(permissionManifest, 1)) {
                if (mWTBeauty != null) {
                    mWTBeauty.onResume();
                }
            }
            // Keeps the display on while this screen is in front; onPause clears the same flag
            // with a mask-only setFlags call.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onPause() {
        super.onPause();
        isOnPause = true;
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Leaving the screen mid-recording stops the take and returns whatever was captured, which
        // finishes the activity.
        if (recording) {
            stopRecorder();
            sendVideo();
        }

        if (mWTBeauty != null) {
            mWTBeauty.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onBackPressed() {
        if (recording) {
            stopRecorder();
        }

        if (mWTBeauty != null) {
            mWTBeauty.onDestroy();
        }

        // A recording stopped here is not returned, and its file is not deleted.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 恢复UI样式
     */
    public void recoveryUI() {
        // Puts the controls back to the pre-recording state after a retake; the picker tab returns
        // only for non-auth callers.
        recordBtn.setBackgroundResource(R.drawable.shootvideo_begin);
        findViewById(R.id.delete_btn).setVisibility(View.GONE);
        findViewById(R.id.yes_btn).setVisibility(View.GONE);
        progressBar.setProgress(0);
        if (!isFromAuth)
            findViewById(R.id.linear_type).setVisibility(View.VISIBLE);
    }

    /**
     * 根据录制状态改变UI样式
     */
    public void updateRecordUI() {
        // While recording, only the stop control shows. After a take, delete and confirm appear,
        // except on the very first call, which isFirst guards.
        if (recording) {
            recordBtn.setBackgroundResource(R.drawable.shootvideo_zanting);
            findViewById(R.id.delete_btn).setVisibility(View.GONE);
            findViewById(R.id.yes_btn).setVisibility(View.GONE);
        } else {
            recordBtn.setBackgroundResource(R.drawable.shootvideo_begin);
            if (isFirst) {
                findViewById(R.id.delete_btn).setVisibility(View.GONE);
                findViewById(R.id.yes_btn).setVisibility(View.GONE);
            } else {
                findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.yes_btn).setVisibility(View.VISIBLE);
            }
            isFirst = false;
        }
    }

    /**
     * 开始录制
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startRecorder() {
        if (canRecord) {
            try {
                switchCamera.setVisibility(View.GONE);
                findViewById(R.id.linear_type).setVisibility(View.GONE);
                // If starting fails, a toast is shown and the method returns before recording or
                // canRecord change, so the user can tap again.
                mWTBeauty.startRecordFile(filename);
            } catch (Exception e) {
                Log.e(TAG, "start MediaRecord failed: " + e);
                Toast.makeText(this, R.string.start_camera_to_record_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            recording = true;
            // start anchors duration; the first tick follows one second later.
            start = new Date().getTime();

            // 每隔1秒调用一次runnable来更新显示的录制时间
            handler.postDelayed(runnable, 1000);
            recordingTimeTextView.setText("");

            updateRecordUI();
            canRecord = false;
        }
    }

    private Runnable runnable = new Runnable() {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void run() {
            end = new Date().getTime();
            duration = end - start;

            // Whole seconds, rounded down. For example, 30999 ms gives 30 and keeps ticking, while
            // 31000 ms gives 31 and ends the take, stopping and sending the video.
            int t = (int) (duration / 1000);
            recordingTimeTextView.setText(t + "秒");
            progressBar.setProgress(t);

            if (t >= VIDEO_TIMES + 1) {
                stopRecorder();
                sendVideo();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 停止录制
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopRecorder() {
        // 停止记时
        mWTBeauty.stopRecordFile();
        // Removing the pending tick keeps runnable from rescheduling itself after the stop.
        handler.removeCallbacks(runnable);
        recording = false;
        updateRecordUI();
    }

    /**
     * 将录制的视频返回给调用方
     */

    private void sendVideo() {
        Intent intent = new Intent();
        // duration is the last ticker value in milliseconds, stored as a long extra; path is the
        // intent-supplied file name.
        intent.putExtra("duration", duration);
        intent.putExtra("path", filename);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 重新录制
     */
    private void cancelRecord() {
        // Deletes the recorded file, resets the timer text, the camera switch and the controls,
        // and re-enables startRecorder through canRecord.
        AttachmentStore.delete(filename);
        recordingTimeTextView.setText("");
        checkMultiCamera();
        recoveryUI();
        canRecord = true;
    }

    /**
     * Camera.getNumberOfCameras()需要2.3以上版本，所以需要检查
     */
    @SuppressLint("NewApi")
    public void checkMultiCamera() {
        // Below SDK 9 the switch button is always hidden; otherwise it shows only with more than
        // one camera.
        if (Build.VERSION.SDK_INT >= 9) {
            if (Camera.getNumberOfCameras() > 1) {
                // multi camera available
                switchCamera.setVisibility(View.VISIBLE);
            } else {
                switchCamera.setVisibility(View.GONE);
            }
        } else {
            switchCamera.setVisibility(View.GONE);
        }
    }
}
