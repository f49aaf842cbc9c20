/*
 * Shows a live room as a floating container that can be a small draggable window or fill its
 * parent. init and changeViewToWindow size the view from a quarter of the display width and place
 * it, while changeViewToFullScreen stretches it to MATCH_PARENT at the origin and turns dragging
 * off. While dragging is on, onTouchEvent moves the view with the finger, keeps it on screen below
 * the status bar, and stores the spot in positionX/positionY. winDisplayView reapplies that spot
 * when the view returns to window mode. A short press is passed on as a click.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvonor.chat.utils.OtherUtils;

//悬浮直播间的group
public class ViewLiveGroup extends FrameLayout {

    /**
     * Window-mode position, updated by each drag and by the setters, and applied by
     * winDisplayView. Full-screen mode leaves it untouched, so the window reopens where it was.
     */
    private float positionX;
    private float positionY;

    /**
     * Screen metrics are captured once, when the view is constructed, and bound every drag.
     */
    private int statusBarHeight = OtherUtils.getStatusBarHeight(getContext());
    private int screenWidth = OtherUtils.getScreenWidth(getContext());
    private int screenHeight = OtherUtils.getScreenHeight(getContext());

    /**
     * Offset of the finger inside the view at ACTION_DOWN. Subtracting it from the raw pointer
     * keeps the grabbed point under the finger.
     */
    private float mTouchStartX, mTouchStartY;
    private float mDownRawX, mDownRawY;


    private boolean isClick;
    private boolean isDraggable;
    private long startTime;

    public ViewLiveGroup(@NonNull Context context) {
        super(context);
    }

    public ViewLiveGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLiveGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(){
        //initial width/height
        winDisplayView(this,19,6);

        //初始化居左
        setX(0);
        //初始化位于屏幕高度的2/3处
        float y=(screenHeight/3)*2;
        setY(y);
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setDraggable(boolean draggable) {
        isDraggable = draggable;
    }

    //loadView full screen
    public void changeViewToFullScreen() {
        setDraggable(false);//can't move
        splitDisplayView(this);
    }

    //loadView return previous size
    public void changeViewToWindow() {
        setDraggable(true);//can move
        winDisplayView(this,16,9);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // When dragging is off the method returns false, so touches pass through and no click is
        // fired.
        if (isDraggable){
            //获取相对屏幕的坐标，即以屏幕左上角为原点
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isClick = false;
                    startTime = System.currentTimeMillis();
                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move is a drag only when either axis is more than 5 px from the down point.
                    // Smaller moves leave the view in place.
                    float mMoveStartX = event.getRawX();
                    float mMoveStartY = event.getRawY();
                    // 判断是否为拖动操作
                    if (Math.abs(mDownRawX - mMoveStartX) > 5 || Math.abs(mDownRawY - mMoveStartY) > 5) {
                        //x position exceeds left
                        float positionX = x - mTouchStartX;
                        if (positionX <= 0) {
                            positionX = 0;
                        }

                        //x position exceeds right
                        if (positionX >= screenWidth - getWidth()) {
                            positionX = screenWidth - getWidth();
                        }

                        this.positionX = positionX;
                        setX(this.positionX);

                        //y position exceeds top
                        float positionY = y - mTouchStartY;
                        // The top bound is the status bar height rather than 0, so the window
                        // cannot slide under the status bar.
                        if (positionY <= statusBarHeight) {
                            positionY = statusBarHeight;
                        }

                        //y position exceeds bottom
                        if (positionY >= screenHeight - getHeight()) {
                            positionY = screenHeight - getHeight();
                        }

                        this.positionY = positionY;
                        setY(this.positionY);

                        // A real drag returns here, skipping the click check below. Small moves
                        // fall through with isClick still false and are consumed.
                        return result;

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 判断抬起时间小于100ms则认为是点击事件
                    if (System.currentTimeMillis() - startTime > 100) {
                        isClick = false;
                    } else {
                        isClick = true;
                    }
                    break;
            }
            if (isClick){
                //when click, trigger this view's click listener
                callOnClick();
            }else{
                // DOWN and short moves return true so the rest of the gesture keeps arriving here.
                // A click returns false.
                result = true;
            }
        }
        return result;
    }


    private void winDisplayView(View layout,int radioW,int radioH) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        // Without a WindowManager neither the size nor the position changes.
        if (wm!=null) {

            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;//屏幕的宽度
            width=width/4;//层的宽度

            // Integer math: with a 270 px width and ratio 16:9, the height is 480.
            int height=width*radioW/radioH;//层的高度

            ViewParent layoutParent = layout.getParent();

            // The params subclass matches the parent's type. Any other parent gets plain
            // ViewGroup.LayoutParams.
            if (layoutParent instanceof FrameLayout) {
                ViewGroup.LayoutParams para = new FrameLayout.LayoutParams(width, height);
                layout.setLayoutParams(para);
            } else if (layoutParent instanceof LinearLayout) {
                ViewGroup.LayoutParams para = new LinearLayout.LayoutParams(width, height);
                layout.setLayoutParams(para);
            } else if (layoutParent instanceof RelativeLayout) {
                ViewGroup.LayoutParams para = new RelativeLayout.LayoutParams(width, height);
                layout.setLayoutParams(para);
            } else {//其它Layout
                ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(width, height);
                layout.setLayoutParams(para);
            }

            // Restores the saved window position after resizing.
            layout.setX(positionX);
            layout.setY(positionY);
        }
    }

    /**
     * Fills the parent and moves to its corner. positionX/positionY are kept for the return to
     * window mode.
     */
    private void splitDisplayView(View layout) {
        ViewParent layoutParent = layout.getParent();

        if (layoutParent instanceof FrameLayout){
            ViewGroup.LayoutParams para = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(para);
        }else if (layoutParent instanceof LinearLayout){
            ViewGroup.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(para);
        }else if (layoutParent instanceof RelativeLayout){
            ViewGroup.LayoutParams para = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(para);
        }else{//other ViewGroup
            ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(para);
        }

        //move to the top left corner
        layout.setX(0);
        layout.setY(0);
    }



}
