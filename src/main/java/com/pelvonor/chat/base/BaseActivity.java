package com.pelvonor.chat.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.model.OpenQQInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. While it lives it is in MyApplication's activity list, so the heartbeat
 * can report the top screen (getCreateIn and its kin). It also gives the screens the
 * status bar styles, runtime permission checks, a wake lock, screen capture blocking, the edge
 * swipe that closes a screen, QQ sign-in and the "load_finish" notice of the conversation list.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /** Sent when the conversation list has finished loading (see LKMessageSend). */
    private static final String ACTION_LOAD_FINISH = "load_finish";

    /** What the heartbeat reports a plain screen does: it shows a page. */
    private static final String CREATE_IN_ACTION_PAGE = "page";

    private PowerManager.WakeLock wakeLock;

    private IUiListener qqLoginListener;

    private final BroadcastReceiver loadFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFinish();
        }
    };

    // Edge swipe: a drag that starts at the left edge moves the screen with the finger and closes
    // it when let go past a third of the width.
    private boolean swipeBackEnable = true;
    private boolean swipeTracking;
    private boolean swipeDragging;
    private float swipeStartX;
    private float swipeStartY;

    /** The signed-in user's info: UserHelper's on create, or as the screen last loaded it. */
    protected User user;
    /** Permissions a screen sets before super.onCreate; they are asked for on create. */
    protected String[] permissionManifest;
    /** While true the base gives the screen its plain status bar on create; a screen that styles its own sets it false first. */
    protected boolean custom_status_bar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        user = UserHelper.getInstance().getUser();
        registerReceiver(loadFinishReceiver, new IntentFilter(ACTION_LOAD_FINISH));
        if (custom_status_bar) {
            setStatusBarStyle(R.color.white, false, true);
        }
        if (permissionManifest != null) {
            permissionCheck(permissionManifest, 0);
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeActivity(this);
        try {
            unregisterReceiver(loadFinishReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "load_finish receiver was not registered");
        }
        releaseWakeLock();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ heartbeat

    /**
     * Where this screen was opened from, as a CreateInType value: the "created_in" extra it was
     * started with, else its "from" extra, else "unknown".
     */
    public String getCreateIn() {
        Intent intent = getIntent();
        if (intent != null) {
            String createdIn = intent.getStringExtra("created_in");
            if (!TextUtils.isEmpty(createdIn)) {
                return createdIn;
            }
            String from = intent.getStringExtra("from");
            if (!TextUtils.isEmpty(from)) {
                return from;
            }
        }
        return CreateInType.UNKNOWN.getValue();
    }

    /**
     * The id of the place it was opened from; a plain screen names none, so 0.
     */
    public long getCreateInID() {
        return 0;
    }

    /**
     * What the user does there: a plain screen shows a page.
     */
    public String getCreateInAction() {
        return CREATE_IN_ACTION_PAGE;
    }

    // ------------------------------------------------------------------ notices

    /**
     * Called when the conversation list has finished loading.
     */
    protected void loadFinish() {
    }

    /**
     * Hook for a system notice; intent's "msg" extra carries the notice JSON.
     */
    protected void systemNoticeMsg(Context context, Intent intent) {
    }

    // ------------------------------------------------------------------ status bar

    /**
     * Lays the screen out under a transparent status bar; screens then pad their top bar by the
     * status bar height.
     */
    public void hideStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int flags = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(flags
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Colours the status bar with colorRes and lays the screen out below it.
     */
    public void setStatusBarColor(int colorRes) {
        setStatusBarStyle(colorRes, false, false);
    }

    /**
     * immersive: the screen is laid out under a transparent status bar (as hideStatusBar);
     * otherwise the bar takes colorRes and the screen starts below it. darkFont: dark status bar
     * icons, for light backgrounds (Android 6 and later).
     */
    public void setStatusBarStyle(int colorRes, boolean immersive, boolean darkFont) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (immersive) {
                hideStatusBar();
            }
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (immersive) {
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    // ------------------------------------------------------------------ permissions

    /**
     * True when every permission is granted. Otherwise the missing ones are asked for under
     * requestCode, false is returned, and the answer comes to onRequestPermissionsResult.
     */
    public boolean permissionCheck(String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    // ------------------------------------------------------------------ screen

    /**
     * Keeps the screen on and bright until releaseWakeLock (or the screen closes).
     */
    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName() + ":wakelock");
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    /**
     * Keeps the screen's content out of screenshots and recordings.
     */
    public void forbiddenScreenCapture() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable && handleSwipeBack(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean handleSwipeBack(MotionEvent ev) {
        View content = getWindow().getDecorView();
        int edge = (int) (20 * getResources().getDisplayMetrics().density);
        int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeTracking = ev.getX() <= edge;
                swipeDragging = false;
                swipeStartX = ev.getX();
                swipeStartY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swipeTracking) {
                    return false;
                }
                float dx = ev.getX() - swipeStartX;
                if (!swipeDragging) {
                    if (dx > slop && dx > Math.abs(ev.getY() - swipeStartY)) {
                        swipeDragging = true;
                        // The views below lose the gesture they had started.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(ev.getY() - swipeStartY) > slop) {
                        swipeTracking = false;
                    }
                    return swipeDragging;
                }
                content.setTranslationX(Math.max(0, dx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = swipeDragging;
                swipeTracking = false;
                swipeDragging = false;
                if (!wasDragging) {
                    return false;
                }
                settleSwipe(content, ev.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationX() > content.getWidth() / 3f);
                return true;
            default:
                return swipeDragging;
        }
    }

    private void settleSwipe(final View content, final boolean close) {
        ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationX(), close ? content.getWidth() : 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                content.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (close) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        animator.start();
    }

    // ------------------------------------------------------------------ QQ sign-in

    /**
     * Signs in with QQ and then logs in to the app with the QQ account (UserHelper.login);
     * isShowGender is passed on to that login.
     */
    public void openQQLogin(final boolean isShowGender) {
        final Tencent tencent = Tencent.createInstance(Constants._TENCENT_APP_ID_, this);
        if (tencent.isSessionValid()) {
            tencent.logout(this);
        }
        qqLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    String udata = response.toString();
                    OpenQQInfo openQQInfo = JSON.parseObject(udata, OpenQQInfo.class);
                    tencent.setAccessToken(openQQInfo.getAccess_token(), String.valueOf(openQQInfo.getExpires_in()));
                    tencent.setOpenId(openQQInfo.getOpenid());
                    UserHelper.getInstance().login(BaseActivity.this, openQQInfo, udata, isShowGender);
                } catch (Exception e) {
                    Log.e(TAG, "openQQLogin: " + e.getMessage());
                    qqLoginFailed();
                }
            }

            @Override
            public void onError(UiError uiError) {
                Log.e(TAG, "openQQLogin onError: " + uiError.errorCode + " " + uiError.errorMessage);
                qqLoginFailed();
            }

            @Override
            public void onCancel() {
                PopLoading.getInstance().hide(BaseActivity.this);
            }
        };
        tencent.login(this, "all", qqLoginListener);
    }

    private void qqLoginFailed() {
        PopLoading.getInstance().hide(this);
        ToastUtils.getInstance().showToast(this, "登录失败，请重试");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (qqLoginListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
    }
}
