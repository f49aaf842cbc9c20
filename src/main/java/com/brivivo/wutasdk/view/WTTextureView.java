/*
 * The TextureView counterpart of WTSurfaceView: it caches the last SurfaceTexture and size the
 * same way, replays them to late callbacks and clears the callback on destroy. The available and
 * size-changed events both go through updateSurfaceTexture. Unlike the SurfaceView variant, the
 * value returned on destroy decides whether TextureView or the callback's owner releases the
 * SurfaceTexture.
 */
package com.brivivo.wutasdk.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.TextureView;

import com.brivivo.wutasdk.util.Logger;

public class WTTextureView extends TextureView implements TextureView.SurfaceTextureListener, WTDisplayView {

    private int mWidth;
    private int mHeight;
    private SurfaceTexture mLastSurfaceTexture;
    private SurfaceCallback mSurfaceCallback;

    public WTTextureView(Context context) {
        this(context, null);
    }

    public WTTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not opaque, so transparent pixels show the views beneath.
        this.setOpaque(false);
        this.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.info("onSurfaceTextureAvailable");
        updateSurfaceTexture(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.info("onSurfaceTextureSizeChanged");
        updateSurfaceTexture(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.info("onSurfaceTextureDestroyed");
        // Runs under the monitor, like updateSurfaceTexture and setSurfaceCallback.
        boolean handedOff;
        synchronized(this) {
            mLastSurfaceTexture = null;
            handedOff = mSurfaceCallback != null;
            if (mSurfaceCallback != null) {
                mSurfaceCallback.onSurfaceDestroyed(surface);
            }
            mSurfaceCallback = null;
        }
        // Returning false means TextureView does not release the SurfaceTexture. Whoever holds it
        // must call release(). With no callback registered, TextureView releases it.
        return !handedOff;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * First availability and later resizes share this path, so the callback cannot tell them
     * apart; each time it gets the latest texture and size.
     */
    private void updateSurfaceTexture(SurfaceTexture surface, int width, int height) {
        synchronized(this) {
            mWidth = width;
            mHeight = height;
            mLastSurfaceTexture = surface;
            if (mSurfaceCallback != null) {
                mSurfaceCallback.onSurfaceChanged(surface, width, height);
            }
        }
    }

    /**
     * From API 24, TextureView does not support a background drawable, so the call is ignored
     * there; on earlier versions it passes through.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (android.os.Build.VERSION.SDK_INT < 24) {
            super.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setSurfaceCallback(SurfaceCallback callback) {
        synchronized(this) {
            if (callback == null) {
                mSurfaceCallback = null;
            } else {
                mSurfaceCallback = callback;
                // Replays only while a texture is live, so a callback registered before the
                // texture becomes available waits for onSurfaceTextureAvailable.
                if (mLastSurfaceTexture != null) {
                    mSurfaceCallback.onSurfaceChanged(mLastSurfaceTexture, mWidth, mHeight);
                }
            }
        }
    }
}
