/*
 * Drives the SDK lifecycle. start loads the native library once per object, then enters the native
 * hub, loads resources and queries device features. resume restarts the orientation helper and
 * native state for a new context, or calls start if not yet started; pause stops them; destroy
 * clears the context and resets native state. Each public step checks the started flag first, and
 * the empty hooks let subclasses add work after each step.
 */
package com.brivivo.wutasdk;

import android.content.Context;
import android.os.Build;

import com.brivivo.wutasdk.camera.OrientationHelper;
import com.brivivo.wutasdk.engine.EngineController;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

abstract class WTSDKLifeCycleBase implements WTSDKLifeCycle {

    private final OrientationHelper sdkManager = OrientationHelper.INSTANCE;
    /**
     * Held weakly so the SDK does not keep the Context alive; cleared and replaced on every
     * resume.
     */
    private WeakReference contextRef;
    private boolean started = false;
    /**
     * Unlike started, this stays true after destroy, so a later start skips copying and loading
     * the library again.
     */
    private boolean libraryLoaded = false;
    private NativeHub lifeState = NativeHub.INSTANCE;

    final ResourceManager resourceManager = ResourceManager.INSTANCE;

    void onDestroyed() {
    }

    void onPaused() {
    }

    void onResumed(Context ctx) {

    }

    void onStarted() {
    }

    @Override
    public final void destroy() {
        // Only a started SDK is torn down, so a second destroy does nothing.
        if (started) {
            started = false;
            if (contextRef != null) {
                contextRef.clear();
            }
            contextRef = null;
            onDestroyed();
            NativeBridge.resetNative();
        }
    }

    @Override
    public final void pause() {
        if (started) {
            sdkManager.stop();
            NativeBridge.dispose();
            onPaused();
        }
    }

    @Override
    public final void resume(Context ctx, int[] arrayOfInt) {
        if (started) {
            if (contextRef != null) {
                contextRef.clear();
            }
            contextRef = new WeakReference(ctx);
            sdkManager.start(ctx);
            lifeState.enter();
            resourceManager.load(ctx);
            NativeBridge.initNative(ctx);
            onResumed(ctx);
        } else {
            // An exception from start is printed and swallowed here, and started is left false.
            try {
                start(ctx, arrayOfInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void start(Context ctx, int[] arrayOfInt) {
        try {
            if (!started) {
                started = true;
                contextRef = new WeakReference(ctx);
                try {
                    if (!libraryLoaded) {
                        // The library and model are copied into a localLibs folder beside the app
                        // files directory; if it neither exists nor can be created, the load
                        // aborts.
                        File file = new File(ctx.getFilesDir().getParent(), "localLibs");
                        if (!(file.isDirectory() || file.mkdirs())) {
                            throw new IllegalStateException("Load WuTa library failed!");
                        }
                        List assets = Arrays.asList(ctx.getAssets().list("libs"));
                        String cpuAbi = Build.CPU_ABI;
                        String abi;
                        // Falls back to older ARM builds found in assets/libs: an arm64-v8a device
                        // with only armeabi-v7a packaged loads armeabi-v7a. Any other CPU ABI, or
                        // no match, leaves abi empty.
                        if ("arm64-v8a".equals(cpuAbi)) {
                            if (assets.contains("arm64-v8a")) {
                                abi = "arm64-v8a";
                            } else if (assets.contains("armeabi-v7a")) {
                                abi = "armeabi-v7a";
                            } else if (assets.contains("armeabi")) {
                                abi = "armeabi";
                            } else {
                                abi = "";
                            }
                        } else if ("armeabi-v7a".equals(cpuAbi)) {
                            if (assets.contains("armeabi-v7a")) {
                                abi = "armeabi-v7a";
                            } else if (assets.contains("armeabi")) {
                                abi = "armeabi";
                            } else {
                                abi = "";
                            }
                        } else if ("armeabi".equals(cpuAbi)  && assets.contains("armeabi")) {
                            abi = "armeabi";
                        } else {
                            abi = "";
                        }

                        if (abi.isEmpty()) {
                            throw new Exception("Unsupported cpu arch");
                        } else {
                            EngineController.copyAsset(ctx, "face/model.bin", new File(file, "model.bin"));
                            File targetFile = new File(file, "libwutasdk.so");
                            EngineController.copyAsset(ctx, "libs/" + abi + "/" + "libwutasdk.so", targetFile);
                            Logger.log("Loading Library: ABI: " + abi + ", " + targetFile.getName());
                            System.load(targetFile.getAbsolutePath());
                            libraryLoaded = true;
                        }
                    }
                } catch (Exception e) {
                    // Every failure inside the load, including an unsupported arch, is rewrapped
                    // with the load-failure prefix and the original message.
                    throw new Exception("Load WuTa Library Failed!: " + e.getMessage());
                }
                lifeState.enter();
                resourceManager.load(ctx);
                NativeBridge.queryDeviceFeatures(ctx, arrayOfInt);
                onStarted();
            }
        } catch (Throwable throwable) {
            // Resetting started lets a later start try again from the beginning.
            started = false;
            throw sneakyThrow(throwable);
        }
    }

    // 不声明受检异常而直接重新抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and T is inferred as RuntimeException at the call site, so
        // the original throwable propagates unchanged while the compiler sees only an unchecked
        // type.
        throw (T) thrown;
    }
}
