/*
 * Makes the activity full screen with no title bar and wraps Android runtime permission requests.
 * Each request carries a caller-chosen ID. checkOrRequestPermission either reports success at once
 * or asks the platform only for the permissions still missing. onRequestPermissionsResult then
 * sorts the answers into granted, denied or never-ask. Each outcome hook records its result under
 * the request ID in mPermissionReqResults, which getPermissionRequestResult reads back, so
 * subclasses that override a hook must call super to keep that map current. splitDisplayView sizes
 * a view's height from the screen width.
 */
package com.brivivo.demo.wutasdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 用来封装各种权限申请，申请结果回调
 */
public abstract class BaseActivity extends AppCompatActivity{
    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so subclasses should call
        // setContentView only after this super.onCreate has returned.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mPermissionReqResults.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPermissionReqResults.clear();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * 部分通用按钮点击事件，调用私有子类对应的事件
     * @param view
     */
    public void onViewClick(View view) {
    }

    ///////////////////////////////////////////////////////////////////
    //////////////////////////系统权限///////////////////////////////////
    ///////////////////////////////////////////////////////////////////

    public enum PermReqResult {
        /**
         * NONE is returned for an ID with no recorded outcome; the other three values are written
         * only by the matching onPermission hook.
         */
        NONE,
        GRANTED,
        DENIED,
        NEVER_ASK
    }

    /**
     * Keyed by the permReqID that is also used as the platform request code; a later request with
     * the same ID overwrites the earlier outcome, so only the latest result per ID is kept.
     */
    @SuppressLint("UseSparseArrays")
    protected final HashMap<Integer, PermReqResult> mPermissionReqResults = new HashMap<>();

    @NonNull
    public PermReqResult getPermissionRequestResult(int reqCode) {
        // Unknown IDs fall back to NONE, and the hooks never store null, so the @NonNull promise
        // holds.
        if(mPermissionReqResults.containsKey(reqCode)) {
            return mPermissionReqResults.get(reqCode);
        }
        return PermReqResult.NONE;
    }

    /**
     * 请求摄像头权限
     * 目前只拍照需要摄像头+存储权限
     * 录视频需要摄像头+录音+存储权限
     */
    public void checkOrRequestCameraPermission(int permReqID) {
        // The order of names only changes the order handed to the platform; the result logic below
        // treats them as a set.
        checkOrRequestPermission(permReqID, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public void checkOrRequestRecordPermission(int permReqID) {
        checkOrRequestPermission(permReqID, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    public void checkOrRequestStoragePermission(int permReqID) {
        checkOrRequestPermission(permReqID, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 请求拍照权限：摄像头+存储权限
     * @param permReqID
     */
    public void checkOrRequestTakePicturePermission(int permReqID) {
        checkOrRequestPermission(permReqID, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    public void checkOrRequestPermission(int permReqID, String ...requestPermissions) {
        // Below API 23 (M) permissions are fixed at install time, so success is reported at once;
        // null is treated the same way. An empty varargs array is not null: it passes the loop
        // with nothing missing and is also reported granted.
        if(requestPermissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionGranted(permReqID);
            return;
        }
        //检查需要的权限，现在木有的
        int deniedNum = 0;
        // Sized for the worst case and trimmed by copyOfRange. Example: asking for CAMERA and
        // storage while only CAMERA is held leaves [storage, null] with deniedNum 1, so only
        // storage is requested.
        String [] deniedPermissions = new String[requestPermissions.length];
        for(String per: requestPermissions) {
            if(ActivityCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions[deniedNum] = per;
                deniedNum++;
            }
        }
        if(deniedNum == 0) {
            //全部权限都有了
            onPermissionGranted(permReqID);
        } else {
            //去申请，没有的权限
            ActivityCompat.requestPermissions(this,
                    Arrays.copyOfRange(deniedPermissions, 0, deniedNum), permReqID);
        }
    }


    /**
     * 权限获取成功
     *
     */
    public void onPermissionGranted(int permReqID) { //override me
        mPermissionReqResults.put(permReqID, PermReqResult.GRANTED);
    }

    /**
     * 权限获取失败
     * 没有选择 永远不再引用选项
     */
    public void onPermissionDenied(int permReqID, @NonNull String [] deniedPermission) {
        mPermissionReqResults.put(permReqID, PermReqResult.DENIED);
    }

    /**
     * 权限获取失败
     * 选择了 永远不再引用选项
     */
    public void onPermissionNeverAskAgain(int permReqID, @NonNull String [] neverAskPermission) {
        mPermissionReqResults.put(permReqID, PermReqResult.NEVER_ASK);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //组合权限的情景， 是否同意全部
        int deniedNum = 0;
        // Both lists are sized to the full request and trimmed before being passed to a hook.
        String [] deniedPermissions = new String[permissions.length];
        //选中 不再提示 的权限数量
        int neverAskNum = 0;
        String [] neverAskPermissions = new String[permissions.length];

        // Example: permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] and the
        // rationale still allowed gives deniedNum 1 and neverAskNum 0, so onPermissionDenied
        // receives [RECORD_AUDIO].
        for(int i = 0 ; i < permissions.length; i++) {
            //拒绝的权限
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //检查用户有没有选择 不再提醒
                boolean neverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                if (neverAskAgain) {
                    //拒绝了权限，选中不再提醒
                    neverAskPermissions[neverAskNum] = permissions[i];
                    neverAskNum++;
                    // Skipping the denied list puts each refused permission in exactly one of the
                    // two lists.
                    continue;
                }
                deniedPermissions[deniedNum] = permissions[i];
                deniedNum++;
            }
        }
        // Priority: any never-ask permission reports only the never-ask list, even if others were
        // plainly denied. Granted is reported only when nothing was refused and results were
        // delivered; an empty result array means the request was cancelled and is reported as denied.
        if(neverAskNum != 0) {
            onPermissionNeverAskAgain(requestCode, Arrays.copyOfRange(neverAskPermissions, 0, neverAskNum));
        } else if(deniedNum != 0 || grantResults.length == 0) {
            onPermissionDenied(requestCode, Arrays.copyOfRange(deniedPermissions, 0, deniedNum));
        } else {
            onPermissionGranted(requestCode);
        }
    }

    ///////////////////////////////////////////////////////////////////
    ////////////////////////////工具函数//////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    protected void splitDisplayView(View view, int ratiox, int ratioy) {

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Height is screen width × ratiox / ratioy in integer math, so the arguments are
        // height:width. For example, width 1080 with (4, 3) gives 1440. A ratioy of 0 throws
        // ArithmeticException.
        int height = ((displayMetrics.widthPixels * ratiox) / ratioy);

        // The LayoutParams class is chosen to match the parent's type; in every branch the width
        // fills the parent.
        ViewParent vp = view.getParent();
        if (vp instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(params);
        } else if(vp instanceof LinearLayout){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(params);
        }else{
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(params);
        }
    }
}
