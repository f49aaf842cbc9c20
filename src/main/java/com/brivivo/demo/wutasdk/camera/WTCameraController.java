/*
 * Serializes camera work on one private HandlerThread: the public open, switch, resume and close
 * calls only post messages, and handleMessage runs the matching step on that thread. Opening first
 * releases any current camera and retries once after a short wait. It then configures white
 * balance, antibanding, a 16:9 preview size and focus, registers preview buffers and reports to
 * the listener, which also hears of failures and closes. The last opened facing decides what
 * resumeCamera and switchCamera open next.
 */
package com.brivivo.demo.wutasdk.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brivivo.demo.wutasdk.utils.D;
import com.brivivo.wutasdk.util.Size;

import java.util.List;

/**
 * 统一的相机管理类
 */
public class WTCameraController implements Handler.Callback {

    private static final String TAG = "CameraManager";
    //相机操作相关Message
    private static final int WHAT_OPEN_CAMERA = 16;
    private static final int WHAT_CLOSE_CAMERA = 18;

    private enum State {
        OPENED,
        CLOSED,
    }
    private State mCurState = State.CLOSED;

    private WTCameraListener mCameraListener;

    //当前相机
    private Camera mCamera = null;
    /**
     * Set by openCameraInternal when Camera.open succeeds and passed to the listener in
     * onCameraOpened; -1 means none yet.
     */
    private int mCameraId = -1;
    //当前相机朝向
    private int mCameraFacing = -1;
    //当前相机是否是前置相机
    private boolean mCameraIsFacingFront = true;
    //当前相机是否是打开的
    private boolean mCameraOpened = false;

    //预览尺寸
    private Size mPreviewCameraSize = new Size(960,540);

    //回调Buffer
    private final CallbackBuffers mPreviewBuffers = new CallbackBuffers(10);
    private final CallbackBuffers mPictureBuffers = new CallbackBuffers(1);

    //所有相机操作都放在单线程操作
    private final HandlerThread mHandlerThread;
    private final Handler mThreadHandler;
    {
        // Runs for every instance, so the shared one and any built with the public constructor
        // each start their own thread and Handler at construction, with messages delivered to
        // handleMessage on that thread.
        mHandlerThread = new HandlerThread(String.valueOf("Camera_" +System.currentTimeMillis()), 5);
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    /**
     * The holder class defers building the shared instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class WTCameraProviderHolder {
        private static final WTCameraController sInstance = new WTCameraController();
    }

    public static WTCameraController getInstance() {
        return WTCameraProviderHolder.sInstance;
    }

    public WTCameraController(){

    }

    /**
     * Resetting id and facing makes the next resumeCamera open the default front camera instead of
     * the last one used.
     */
    public void setCameraListener(@NonNull final WTCameraListener listener){
        this.mCameraListener = listener;
        this.mCameraId = -1;
        this.mCameraFacing = -1;
    }

    /**
     * Reopens the facing last opened; with no earlier camera (facing -1) it opens the front one.
     * The ctx argument is not used.
     */
    public void resumeCamera(Context ctx){
        switch (mCameraFacing){
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                break;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                break;
            default:
                openDefaultCamera();
                break;
        }
    }

    public void switchCamera(){
        switch (mCameraFacing){
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                break;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                break;
            default:
                openDefaultCamera();
                break;
        }
    }
    private void openDefaultCamera(){
        openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * The facing returned by CameraHelper is posted in arg1 of an open message, so the actual open
     * happens later on the camera thread.
     */
    private void openCamera(int cameraFacing){
        cameraFacing = CameraHelper.checkAndGetAvailableFacing(cameraFacing);
        final Message msg = mThreadHandler.obtainMessage(WHAT_OPEN_CAMERA, cameraFacing, 0);
        mThreadHandler.sendMessage(msg);
    }

    public void closeCamera() {
        mThreadHandler.sendEmptyMessage(WHAT_CLOSE_CAMERA);
    }

    /**
     * Exceptions are caught so a failing camera call cannot end the looper thread; returning true
     * tells Handler the message was handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try{
            switch (msg.what){
                case WHAT_OPEN_CAMERA:
                    openCameraInThread(msg.arg1);
                    break;
                case WHAT_CLOSE_CAMERA:
                    closeCameraInThread();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private void openCameraInThread(int cameraFacing){
        boolean openFront = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera camera = openCameraInternal(cameraFacing);
        // A failed open gets one more attempt after a 200 ms sleep; an interrupt during the sleep
        // is printed and the retry still runs.
        if(camera == null){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            camera = openCameraInternal(cameraFacing);
        }
        try{
            if(camera == null){
                throw new Exception("open camera failed");
            }
            onCameraOpened(camera, openFront);
        }catch (Exception e){
            e.printStackTrace();
            onCameraOperateFailed(openFront);
        }
    }

    private void onCameraOpened(Camera camera, boolean cameraFront){
        final Camera.Parameters params = camera.getParameters();

        //白平衡全自动
        String whiteBalanceMode = params.getWhiteBalance();
        if (!TextUtils.equals("auto", whiteBalanceMode)) {
            List<String> whiteBalanceModes = params.getSupportedWhiteBalance();
            boolean support = whiteBalanceModes != null && whiteBalanceModes.contains("auto");
            if (support) {
                params.setWhiteBalance("auto");
            }
        }

        // 拍照旋转角度设为0
        params.setRotation(0);

        //抗频闪
        List<String> antiBandings = params.getSupportedAntibanding();
        if (antiBandings != null) {
            for (String anti : antiBandings) {
                // The first mode equal to 50hz in any letter case is chosen; if none matches,
                // antibanding is left as the device has it.
                if (anti.toLowerCase().equals("50hz")) {
                    params.setAntibanding(anti);
                    break;
                }
            }
        }

        //过滤出16:9且最接近960x540的 PreviewSize
        // 硬件支持的预览尺寸
        final Size expectPreviewSize = new Size(960, 540);
        Size previewSize = null;
        // Among sizes passing isRatio(16, 9), keeps the one whose size() differs least from that
        // of 960x540; the comparison is strict, so on a tie the size listed earlier stays.
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            Size newPreviewSize = new Size(size.width, size.height);
            if (newPreviewSize.isRatio(16, 9)) {
                if (previewSize == null) {
                    previewSize = newPreviewSize;
                } else {
                    if (Math.abs(newPreviewSize.size() - expectPreviewSize.size())
                            < Math.abs(previewSize.size() - expectPreviewSize.size())) {
                        previewSize = newPreviewSize;
                    }
                }
            }
        }
        // With no 16:9 size listed, 640x360 is requested without checking that the device supports
        // it.
        if (previewSize != null) {
            //最佳相机预览尺寸
            mPreviewCameraSize = previewSize;
        } else {
            //兼容性处理
            mPreviewCameraSize = new Size(640, 360);
        }
        params.setPreviewSize(mPreviewCameraSize.width, mPreviewCameraSize.height);
        if(!cameraFront) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Camera.setParameters throws if the device rejects a value; openCameraInThread then
        // releases the camera and reports the open as failed.
        camera.setParameters(params);

        //设置buffer
        mPreviewBuffers.addCallbackBuffers(mCamera, mPreviewCameraSize);

        //当前状态已打开相机
        mCurState = State.OPENED;
        mCameraOpened = true;
        if(mCameraListener != null){
            mCameraListener.onCameraOpened(camera, mCameraId);
        }
    }

    /**
     * Releases the current camera first, which also fires onCameraClosed, so opening while open
     * (as in a switch) is a close then an open. If Camera.open throws, mCamera becomes null and id
     * and facing keep their previous values.
     */
    private Camera openCameraInternal(int cameraFacing) {
        try{
            closeCameraInternal();
            int cameraId = CameraHelper.getCameraId(cameraFacing);
            mCamera = Camera.open(cameraId);
            mCameraId = cameraId;
            mCameraFacing = cameraFacing;
            mCameraIsFacingFront = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }catch (Exception e){
            e.printStackTrace();
            mCamera = null;
        }
        return mCamera;
    }

    /**
     * Releases anything partly opened, so the listener hears onCameraClosed before
     * onCameraOpenFailed.
     */
    private void onCameraOperateFailed(boolean front){
        closeCameraInternal();
        if(mCameraListener != null){
            mCameraListener.onCameraOpenFailed(front);
        }
    }

    private void closeCameraInThread(){
        // A close while already closed is logged and skipped, so the listener gets no second
        // onCameraClosed.
        if(mCurState == State.CLOSED){
            D.e(TAG, "Close Camera State Incorrect: " + mCurState);
            return;
        }
        closeCameraInternal();
    }

    private void closeCameraInternal() {
        // Callbacks and preview texture are detached before stopPreview and release; any exception
        // is printed and mCamera is still cleared in finally.
        if(mCamera != null){
            try{
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.setPreviewTexture(null);
                mCamera.stopPreview();
                mCamera.release();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                mCamera = null;
            }
        }
        // State is reset and onCameraClosed sent even when no camera was held, reporting the
        // facing of the last camera opened (front before any open).
        mCurState = State.CLOSED;
        mCameraOpened = false;
        if(mCameraListener != null){
            mCameraListener.onCameraClosed(mCameraIsFacingFront);
        }
    }

    /**
     * The close is posted to the camera thread behind any open request already there, so a camera
     * that such a request opens is released too. The looper quits once they have run; later posts
     * are never processed.
     */
    public void destroy(){
        closeCamera();
        try{
            mCameraListener = null;
            if(mHandlerThread != null){
                mHandlerThread.quitSafely();
            }
            mPreviewBuffers.release();
            mPictureBuffers.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Size getmPreviewCameraSize(){ return mPreviewCameraSize;}
}
