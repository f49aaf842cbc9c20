/*
 * Drives the beauty camera pipeline of WTSDK for one host activity. initData starts the SDK, loads
 * default and locally saved face values and registers a camera listener. When the camera opens,
 * that listener starts the SDK preview, and its per-frame callback feeds the file recorder.
 * onResume and onPause pair SDK resume and pause with reopening and closing the camera. Two
 * optional encode outputs take rendered frames: an ImageReader whose frames are converted to I420
 * on a private HandlerThread, and a WTMediaRecorder that writes a file. Each start registers its
 * surface with the SDK and each stop unregisters it.
 */
package com.brivivo.demo.wutasdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvalia.huakui.R;
import com.brivivo.demo.wutasdk.camera.WTCameraController;
import com.brivivo.demo.wutasdk.camera.WTCameraListener;
import com.brivivo.demo.wutasdk.media.record.WTMediaRecorder;
import com.brivivo.demo.wutasdk.media.record.WTMediaRecorderListener;
import com.brivivo.wutasdk.FaceType;
import com.brivivo.wutasdk.RenderCallback;
import com.brivivo.wutasdk.WTSDK;
import com.brivivo.wutasdk.util.Size;
import com.brivivo.wutasdk.view.WTTextureView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.module.VideoEffectHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WTBeauty {



    public static final String TAG = WTBeauty.class.getSimpleName();
    /**
     * Computed once at class load and passed to both start and resume.
     */
    public static final int[] mValidateCode = getValidateCode();
    /**
     * The static WTSDK.sdk instance, so every WTBeauty object drives the same engine.
     */
    protected WTSDK mWTSDK = WTSDK.sdk;
    /**
     * Filled with the SDK defaults in initData and handed to the beauty dialog.
     */
    private final Map<FaceType, Integer> mFaceValues = new HashMap<>();
    private Activity activity;
    private WTMediaRecorder mMediaRecord;
    private int splitView = 0;
    private BeautyCallback beautyCallback;
    private WTTextureView mWTTextureView;
    private ImageReader mRecorderOne;
    private VideoEffectHelper videoEffectHelper;
    private BeautyDialogFragment mBeautyDialogFragment;
    private HandlerThread mThread;
    private Handler mHandler;

    private Surface mRecordOneSurface;
    private Surface mRecordTwoSurface;

    /**
     * 分别返回不同的wutaface码
     */
    private static int[] getValidateCode() {
        final int[] code_chat = {0x00000000, 0x00000000, 0x00000000};
        final int[] code_huakui = {0x00000000, 0x00000000, 0x00000000};

        // Runs during class initialization, so MyApplication.applicationContext must already be
        // set when WTBeauty is first used; the array is chosen by whether the package name ends
        // with "huakui".
        String packageName = MyApplication.applicationContext.getPackageName();
        if (!TextUtils.isEmpty(packageName) && packageName.endsWith("huakui")) {
            return code_huakui;
        } else {
            return code_chat;
        }
    }

    public void setmBeautyDialogFragment(final BeautyDialogFragment mBeautyDialogFragment) {
        this.mBeautyDialogFragment = mBeautyDialogFragment;
    }

    public void initData(Activity activity) {
        this.activity = activity;
        // Only BeautyCaptureVideoActivity has its dialog and texture view looked up here. For
        // other hosts, mWTTextureView stays null unless the two-argument initData is used, and
        // onResume then skips updateDisplayView.
        if (activity instanceof BeautyCaptureVideoActivity) {
            mBeautyDialogFragment = (BeautyDialogFragment) ((BeautyCaptureVideoActivity) activity).getBeautyDialogFragment();
            mWTTextureView = activity.getWindow().findViewById(R.id.wt_texture_view);
            mWTTextureView.setVisibility(View.VISIBLE);
            // Initial 4:3 height, for example 1080 wide gives 1440 tall; onCameraOpened later
            // replaces it with a 16:9 height.
            splitDisplayView(mWTTextureView, 4, 3);
        }
        mWTSDK.setDebug(true);

        // A start failure is only logged; the calls below still go to the SDK.
        try {
            mWTSDK.start(activity, mValidateCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The SDK is reset before the defaults are read. The dialog's own map gets the defaults
        // and is then given mFaceValues. Locally saved values are applied to the SDK only, so
        // mFaceValues keeps the defaults.
        mWTSDK.resetFaceValues();
        mWTSDK.getFaceArgDefaultValues(mFaceValues);
        if (mBeautyDialogFragment != null) {
            mWTSDK.getFaceArgDefaultValues(mBeautyDialogFragment.getFaceValues());
            mBeautyDialogFragment.setFaceValues(mFaceValues);
            Map<FaceType, Integer> faceValues = mBeautyDialogFragment.getFaceValuesFromLocal();
            if (faceValues != null) {
                for (Map.Entry<FaceType, Integer> faceTypeIntegerEntry : faceValues.entrySet()) {
                    mWTSDK.setFaceArg(faceTypeIntegerEntry.getKey(), faceTypeIntegerEntry.getValue());
                }
            }
        }
        mWTSDK.setBackgroundColor(0.5f, 0.0f, 0.0f, 1.0f);
        // The controller is a shared instance, so camera events go to whichever WTBeauty last
        // called initData.
        WTCameraController.getInstance().setCameraListener(mCameraListener);
        videoEffectHelper = new VideoEffectHelper(activity);

        this.beautyCallback = new BeautyCallback();
    }

    /**
     * Lighter setup: it neither starts the SDK nor loads face values, and it creates neither
     * videoEffectHelper nor beautyCallback.
     */
    public void initData(Activity activity, WTTextureView texture) {
        this.activity = activity;
        this.mWTTextureView = texture;
        mWTSDK.setDebug(true);
        mWTSDK.setBackgroundColor(0.5f, 0.0f, 0.0f, 1.0f);
        WTCameraController.getInstance().setCameraListener(mCameraListener);
    }

    /**
     * Null until the one-argument initData has run.
     */
    public BeautyCallback getBeautyCallback() {
        return this.beautyCallback;
    }

    public void onResume() {
        mWTSDK.resume(activity, mValidateCode);
        // Capture screens render at 20 fps and all other hosts at 25.
        mWTSDK.setRenderFPS(activity instanceof BeautyCaptureVideoActivity ? 20 : 25);
        if (mWTTextureView != null) {
            mWTSDK.updateDisplayView(mWTTextureView);
        }
        // The SDK is resumed and given its view before the camera is reopened; the camera's open
        // callback is what starts the SDK preview.
        WTCameraController.getInstance().resumeCamera(activity);
    }

    public void onPause() {
        mWTSDK.pause();
        WTCameraController.getInstance().closeCamera();
    }

    /**
     * Unregisters any encode surface still held and quits the ImageReader's handler thread.
     */
    public void onDestroy() {
        if(mRecordOneSurface != null) mWTSDK.unregisterEncodeSurface(mRecordOneSurface);
        if(mMediaRecord != null) mWTSDK.unregisterEncodeSurface(mRecordTwoSurface);
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    public void switchCamera() {
        WTCameraController.getInstance().switchCamera();
    }

    private WTCameraListener mCameraListener = new WTCameraListener() {
        @Override
        public void onCameraOpenFailed(boolean openFlag) {
        }

        @Override
        public void onCameraOpened(final Camera camera, int cameraId) {
            if (mWTTextureView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With (16, 9) the height becomes width × 16 / 9, for example 1080 gives
                        // 1920. Layout changes must run on the UI thread, hence runOnUiThread.
                        splitDisplayView(mWTTextureView, 16, 9);
                    }
                });
            }
            // Runs on every open, including after switchCamera or onResume, so the preview always
            // uses the current camera and its ID.
            mWTSDK.startPreview(camera, cameraId, new RenderCallback() {
                @Override
                public void onSurfaceRenderFinished() {
                    // Each rendered frame prompts the encoder with a wall-clock timestamp in
                    // milliseconds, but only while a file recorder exists. Read once, because
                    // stopRecordFile clears the field on another thread.
                    WTMediaRecorder mediaRecord = mMediaRecord;
                    if (mediaRecord != null) {
                        mediaRecord.notifyVideoEncoder(System.currentTimeMillis());
                    }
                }
            });
        }

        @Override
        public void onCameraClosed(boolean frontCamera) {
            // do nothing...
        }
    };

    public class BeautyCallback implements BeautyDialogFragment.BeautyCallback {
        @Override
        public void onBeautyChanged(int progress, FaceType faceType) {
            // The slider progress is passed straight through as the SDK value for that face type.
            mWTSDK.setFaceArg(faceType, progress);
        }

        @Override
        public void onStyleChanged(Map<FaceType, Integer> styleValuesList) {
            // Only the face types listed in the map change; the others keep their current SDK
            // values.
            for (Map.Entry<FaceType, Integer> faceTypeIntegerEntry : styleValuesList.entrySet()) {
                mWTSDK.setFaceArg(faceTypeIntegerEntry.getKey(), faceTypeIntegerEntry.getValue());
            }
        }

        @Override
        public void onStickerChanged(String stickerId) {
            // The helper exists only after the one-argument initData, hence the null check.
            if (videoEffectHelper != null)
                videoEffectHelper.setSticker(stickerId);
        }

        @Override
        public void onStickerChanged(int group, String stickerId) {
            if (videoEffectHelper != null)
                videoEffectHelper.setSticker(group, stickerId);
        }

        @Override
        public void onFilterChanged(int alpha, int resId) {
            // resId 0 turns the filter off. Any other resId selects an asset LUT whose number is
            // padded to two digits, for example 7 gives lut_07.png and 12 gives lut_12.png. The
            // alpha is applied after enabling.
            if (resId == 0) {
                mWTSDK.setImageStyleEnable(false);
            } else {
                String lutFile = "assets://filter_res/imagestyle/lut_" + (resId < 10 ? "0" + resId : resId) + ".png";
                mWTSDK.setImageStyle(lutFile);
                mWTSDK.setImageStyleEnable(true);
                mWTSDK.setImageStyleAlpha(alpha);
            }
        }
    }

    /**
     * Uses the same height rule as BaseActivity.splitDisplayView, but parents other than
     * FrameLayout or LinearLayout get RelativeLayout params. It reads the activity set by
     * initData, so it needs initData to have run first.
     */
    protected void splitDisplayView(View view, int ratiox, int ratioy) {

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int height = ((displayMetrics.widthPixels * ratiox) / ratioy);

        ViewParent vp = view.getParent();
        if (vp instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(params);
        } else if (vp instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(params);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void startRecordOne() {
        try {
            mThread = new HandlerThread("WTVideoRecorder_" + System.currentTimeMillis());
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            // The preview height becomes the reader width and the preview width its height, the
            // same order given to registerEncodeSurface and to the file recorder's Size. With
            // maxImages 1, each image must be closed before the next one can be acquired.
            mRecorderOne = ImageReader.newInstance(WTCameraController.getInstance().getmPreviewCameraSize().height, WTCameraController.getInstance().getmPreviewCameraSize().width, PixelFormat.RGBA_8888, 1);
            mRecordOneSurface = mRecorderOne.getSurface();
            // The listener runs on mHandler, so the I420 conversion happens on the recorder thread
            // rather than the UI thread.
            mRecorderOne.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    display(imageReader);
                }
            }, mHandler);
        } catch (Exception e) {
            // On failure the method returns before anything is registered with the SDK.
            e.printStackTrace();
            return;
        }
        // Registration comes last, so frames arrive only once the reader and its listener are
        // ready.
        mWTSDK.registerEncodeSurface(mRecordOneSurface, WTCameraController.getInstance().getmPreviewCameraSize().height, WTCameraController.getInstance().getmPreviewCameraSize().width);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void stopRecordOne() {
        try {
            if (mRecorderOne != null) {
                mWTSDK.unregisterEncodeSurface(mRecordOneSurface);
                mRecorderOne.close();
                // Restores the flag values that let display log each frame.
                onComplete = false;
                success = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if unregistering or closing threw.
        mRecordOneSurface = null;
        if (mThread != null) {
            mThread.quit();
            mThread = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startRecordFile(String file_path) {
        // Each call creates a new recorder and overwrites the previous recorder and surface
        // fields.
        mMediaRecord = new WTMediaRecorder();
        // start returns the input surface that the SDK is then told to render into.
        mRecordTwoSurface = mMediaRecord.start(new File(file_path),
                new Size(WTCameraController.getInstance().getmPreviewCameraSize().height, WTCameraController.getInstance().getmPreviewCameraSize().width),
                0, new WTMediaRecorderListener() {
                    @Override
                    public void onRecordStarted(WTMediaRecorder mediaRecorder) {
                        Log.e("startRecordFile", "onRecordStarted");
                    }

                    @Override
                    public void onRecordFailed(WTMediaRecorder mediaRecorder, int err, String errMsg) {
                        Log.e("startRecordFile", "onRecordFailed:" + errMsg);
                    }

                    @Override
                    public void onRecordFinished(WTMediaRecorder mediaRecorder, File file, long len, long durationMs) {
                        Log.e("startRecordFile", "onRecordFinished times:" + durationMs);
                    }
                });
        //开始录制
        mWTSDK.registerEncodeSurface(mRecordTwoSurface, WTCameraController.getInstance().getmPreviewCameraSize().height, WTCameraController.getInstance().getmPreviewCameraSize().width);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopRecordFile() {
        try {
            if (mMediaRecord != null) {
                // The surface is unregistered before stop, so the SDK stops drawing into it before
                // the recorder finishes.
                mWTSDK.unregisterEncodeSurface(mRecordTwoSurface);
                mMediaRecord.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRecordTwoSurface = null;
        // Clearing the field also ends the per-frame notifyVideoEncoder calls in the render
        // callback.
        mMediaRecord = null;
    }

    /**
     * With onComplete false and success -1, display logs on every frame for MainActivity or
     * SpeedDatingActivity hosts; stopRecordOne restores these values.
     */
    private boolean onComplete = false;
    private int success = -1;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void display(ImageReader reader) {
        try {
            // Called for each available frame; a null result just skips the frame.
            Image image = reader.acquireNextImage();
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                int width = image.getWidth();
                int height = image.getHeight();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                int rowPadding = rowStride - pixelStride * width;
                // I420 needs a full Y plane plus quarter-size U and V planes. For example,
                // 720×1280 gives 921,600 + 230,400 + 230,400 = 1,382,400 bytes.
                byte[] bba = new byte[width * height * 3 / 2];
                // rowStride is passed so the converter can step over padding at the end of each
                // row.
                mWTSDK.colorToI420(planes[0].getBuffer(), 3, bba, rowStride, image.getWidth(), image.getHeight());
                if ((activity instanceof MainActivity || activity instanceof SpeedDatingActivity)
                        && success != 0 && !onComplete) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.e("display", "enableExternalCapture success:" + success);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                if (image != null) {
                    // Closing releases the reader's single image slot; without it, later frames
                    // could not be acquired.
                    image.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
