/*
 * A transparent SurfaceView that passes surface size changes and destruction to one registered
 * SurfaceCallback. It remembers the last holder and size, so a callback registered after the
 * surface exists is told at once. Every handler synchronizes on the view, so registering from
 * another thread cannot interleave with lifecycle events.
 */
package com.brivivo.wutasdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WTSurfaceView extends SurfaceView implements SurfaceHolder.Callback, WTDisplayView {

    private int mWidth;
    private int mHeight;
    private SurfaceHolder mLastHolder;
    private SurfaceCallback mSurfaceCallback;

    public WTSurfaceView(Context context) {
        this(context, null);
    }

    public WTSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The translucent pixel format and transparent background let whatever is behind the view
        // show through where nothing is drawn.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        this.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Left empty because Android calls surfaceChanged at least once after creation, and that call
     * carries the size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized(this) {
            mWidth = width;
            mHeight = height;
            mLastHolder = holder;
            if (mSurfaceCallback != null) {
                mSurfaceCallback.onSurfaceChanged(holder, width, height);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized(this) {
            mLastHolder = null;
            if (mSurfaceCallback != null) {
                mSurfaceCallback.onSurfaceDestroyed(holder);
            }
            // The callback is dropped on destroy. A new surface reaches no one until
            // setSurfaceCallback is called again.
            mSurfaceCallback = null;
        }
    }

    @Override
    public void setSurfaceCallback(SurfaceCallback callback) {
        synchronized(this) {
            if (callback == null) {
                mSurfaceCallback = null;
            } else {
                mSurfaceCallback = callback;
                if (mLastHolder != null) {
                    mSurfaceCallback.onSurfaceChanged(mLastHolder, mWidth, mHeight);
                }
            }
        }
    }
}
