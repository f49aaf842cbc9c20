/*
 * Implements the SDK's public calls by forwarding them to the native bridge, the beauty level
 * store, the sticker manager or a SurfacePreview built on an EngineController task queue. The
 * queue is created with this object as its engine listener. Its callbacks bind resources and
 * surfaces in native code, pass frame events to the surface manager and stop that manager when a
 * run finishes.
 */
package com.brivivo.wutasdk;

import android.graphics.Bitmap;
import android.view.Surface;

import com.brivivo.wutasdk.camera.SurfacePreview;
import com.brivivo.wutasdk.engine.EngineController;
import com.brivivo.wutasdk.engine.EngineListener;
import com.brivivo.wutasdk.engine.TaskQueue;
import com.brivivo.wutasdk.engine.event.FrameEvent;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.sticker.BeautyLevel;
import com.brivivo.wutasdk.sticker.StickerManager;

import java.nio.ByteBuffer;
import java.util.Map;

abstract class WTSDKBaseImpl extends WTSDKLifeCycleBase implements WTSDKBase, EngineListener {
    final TaskQueue taskQueue;
    final SurfacePreview encodeManager;

    {
        // taskQueue must be assigned before encodeManager, which is built on it.
        taskQueue = new EngineController(this);
        encodeManager = new SurfacePreview(taskQueue);
    }

    @Override
    public final void onEvent(FrameEvent frameEvent) {
        NativeBridge.queryState(EngineSession.handle());
    }

    @Override
    public final void onQueueReady(TaskQueue controller) {
        NativeBridge.bindResources(resourceManager);
    }

    @Override
    public final void onSurfaceBound(Object surface, int width, int height) {
        NativeBridge.bindSurface(EngineSession.handle(), surface, width, height);
    }

    @Override
    public void addWatermark(Bitmap bitmap, float x, float y, float width, float height) {
        // Unlike the callback variant, this posts the task without checking whether the bitmap is
        // null or recycled.
        taskQueue.post(new WatermarkTask(this, bitmap, x, y, width, height));
    }

    @Override
    public void addWatermark(Bitmap bitmap, float x, float y, float width, float height, WatermarkCallback callback) {
        // A null or recycled bitmap is ignored, and the callback is then never invoked.
        if (bitmap != null && !bitmap.isRecycled()) {
            taskQueue.post(new WatermarkCallbackTask(this, bitmap, x, y, width, height, callback));
        }
    }

    @Override
    public final boolean onFrame(FrameEvent frameEvent) {
        return encodeManager.onMessage(frameEvent);
    }

    @Override
    public final void onFinish(FrameEvent frameEvent) {
        encodeManager.stop();
        NativeBridge.getErrorCode();
    }

    @Override
    public void colorToI420(ByteBuffer buffer, int rowBytes, byte[] data, int offset,
                            int width, int height) {
        NativeBridge.copyFrame(buffer, rowBytes, data, offset, width, height);
    }

    @Override
    public final void onRelease() {
        encodeManager.close();
        NativeBridge.unbindResources(this.resourceManager);
        this.resourceManager.release();
    }

    @Override
    public void getFaceArgDefaultValues(Map map) {
        // Fills the caller's map in place from BeautyLevel; the map is raw, so entries are not
        // type-checked.
        BeautyLevel.exportLevels(map);
    }

    @Override
    public void registerEncodeSurface(Surface surface, int width, int height) {
        encodeManager.addSurface(surface, width, height);
    }

    @Override
    public void resetFaceValues() {
        BeautyLevel.applyAll();
    }

    @Override
    public void setAllEffectsEnable(boolean enabled) {
        encodeManager.setNativeEnabled(enabled);
    }

    @Override
    public void setFaceArg(FaceType faceType, int value) {
        BeautyLevel.setLevel(faceType, value);
    }

    @Override
    public void setImageStyle(String style) {
        NativeBridge.setParamString(4, 400, style);
    }

    @Override
    public void setImageStyleAlpha(int alpha) {
        // Alpha is divided by 100 and sent as text: 75 gives "0.75", 100 gives "1.0".
        String opacity = String.valueOf(((float) alpha) / 100.0F);
        NativeBridge.setParamString(4, 401, opacity);
    }

    @Override
    public void setImageStyleEnable(boolean enabled) {
        NativeBridge.setFlag(4, enabled);
    }

    @Override
    public void setRenderFPS(int fps) {
        encodeManager.setFps(fps);
    }

    @Override
    public void setSticker(String name, String path) {
        // The sticker is applied through the task queue rather than directly.
        StickerManager.applySticker(taskQueue, name, path);
    }

    @Override
    public void setStickerEnable(boolean enabled) {
        StickerManager.setEnabled(enabled);
    }

    @Override
    public void unregisterEncodeSurface(Surface surface) {
        encodeManager.removeSurface(surface);
    }
}
