package com.zego.livedemo5.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

/**
 * The floating window that keeps a room alive after its screen was left: a small avatar of the
 * room above every app screen. Tapping it closes the window and reopens the room; dragging moves
 * it. RoomController shows it when the room goes floating and closes it when it stops floating.
 */
public class FloatingLayer {

    public static final String TAG = FloatingLayer.class.getSimpleName();

    /**
     * The avatar of the room that floats, set when the room screen is left for the window.
     */
    public static String ImageUrl;

    private static FloatingLayer sInstance;

    private final Context context;
    private final WindowManager windowManager;
    private View floatingView;
    private WindowManager.LayoutParams layoutParams;

    private FloatingLayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized FloatingLayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FloatingLayer(context);
        }
        return sInstance;
    }

    /**
     * Shows the window with ImageUrl, or refreshes the avatar when it is already shown. Nothing is
     * shown while the app may not draw over other apps.
     */
    public void show() {
        if (windowManager == null) {
            return;
        }
        if (floatingView == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                Log.w(TAG, "show: no permission to draw over other apps");
                return;
            }
            floatingView = LayoutInflater.from(context).inflate(R.layout.r_floating_layer, null);
            floatingView.setOnTouchListener(new DragListener());
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Starts at the right edge, a third of the way down.
            layoutParams.x = OtherUtils.getScreenWidth(context) - OtherUtils.dpToPx(80);
            layoutParams.y = OtherUtils.getScreenHeight(context) / 3;
            try {
                windowManager.addView(floatingView, layoutParams);
            } catch (RuntimeException e) {
                Log.e(TAG, "show: " + e);
                floatingView = null;
                return;
            }
        }
        ImageView avatar = (ImageView) floatingView.findViewById(R.id.iv_floating_avatar);
        OtherUtils.displayImage(context, OtherUtils.getFileUrl(ImageUrl), avatar, R.drawable.image_default);
    }

    /**
     * Removes the window if it is shown.
     */
    public void close() {
        if (floatingView != null) {
            View view = floatingView;
            floatingView = null;
            try {
                windowManager.removeView(view);
            } catch (RuntimeException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    /**
     * Moves the window with the finger; a touch that hardly moved is a tap and reopens the room.
     */
    private class DragListener implements View.OnTouchListener {
        private float downRawX, downRawY;
        private int downX, downY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = layoutParams.x;
                    downY = layoutParams.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (Math.abs(dx) > OtherUtils.dpToPx(5) || Math.abs(dy) > OtherUtils.dpToPx(5)) {
                        moved = true;
                    }
                    if (moved && floatingView != null) {
                        layoutParams.x = downX + (int) dx;
                        layoutParams.y = downY + (int) dy;
                        windowManager.updateViewLayout(floatingView, layoutParams);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        close();
                        // An activity context, since the room screen is started from it.
                        Activity top = MyApplication.getInstance().getTopActivityStance();
                        RoomController.getInstance().startActivityFromFloat(top != null ? top : context);
                    }
                    return true;
            }
            return false;
        }
    }
}
