/*
 * Builds and wires the engine: a MainEngine with its handler thread, a RenderDriver that feeds it
 * frame tasks, a display bridge, and a SurfaceEngine whose EGL context is shared with the main
 * renderer. start must be called first. It starts the engine and driver threads, attaches the
 * timer and initialises the surface renderer against the main renderer. Frames go from addFrame or
 * submitFrame into the driver queue as tasks carrying an int, and the driver hands them to
 * MainEngine.render. pause stops the driver and destroys the engine, stop only pauses the driver
 * and the bridge, and resume restarts the driver.
 */
package com.brivivo.wutasdk.engine;

import android.content.Context;

import com.brivivo.wutasdk.engine.frame.ActionFrame;
import com.brivivo.wutasdk.engine.frame.FramePool;
import com.brivivo.wutasdk.engine.task.FrameTask;
import com.brivivo.wutasdk.engine.task.RequestTask;
import com.brivivo.wutasdk.util.Logger;
import com.brivivo.wutasdk.view.WTDisplayView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EngineController implements TaskQueue {

    private final DisplayBridge nativeBridge;
    private final MainEngine mainEngine;//WTEngine主逻辑
    final FrameDriver driver;//WTEgine线程驱动器
    final SurfaceEngine surfaceEngine;//surface 和WTEngine绑定的contxt,进行渲染
    private final EngineTimer timer;
    private final RenderCallback callbacks;//engineimpl.render方法得到callback

    /**
     * Holds each ActionFrame between addFrame and removeFrame; the constructor passes 5 to
     * FramePool.
     */
    final FramePool frameBuffer;
    final EngineListener config;

    EngineState state;

    public EngineController(EngineListener engineconfig) {
        callbacks = new ControllerCallback(this);
        state = EngineState.CREATED;
        config = engineconfig;
        mainEngine = new MainEngine(callbacks);//初始化engine线程
        driver = new RenderDriver(mainEngine);//初始化engine线程驱动
        nativeBridge = new DisplayBridgeImpl(mainEngine);//初始化engine桥
        surfaceEngine = new SurfaceEngine(mainEngine);//初始化surface线程

        timer = new EngineTimer();
        frameBuffer = new FramePool(5);
        state = EngineState.CREATED;
    }

    /**
     * Copies the asset to the file in 1024-byte chunks until read returns 0 or less; finally
     * blocks close both streams even when a read or write throws.
     */
    public static void copyAsset(Context context, String s, File file)
            throws IOException
    {
        InputStream inputstream = context.getAssets().open(s);
        try {
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        try {
        byte buffer[] = new byte[1024];
        int len;
        do
        {
            len = inputstream.read(buffer);
            if(len > 0)
            {
                fileoutputstream.write(buffer, 0, len);
            } else
            {
                fileoutputstream.flush();
                fileoutputstream.close();
                return;
            }
        } while(true);
        } finally {
            fileoutputstream.close();
        }
        } finally {
            inputstream.close();
        }
    }

    @Override
    public synchronized void start() {
        // Only CREATED or DESTROYED is accepted, so a second start while STARTED only logs an
        // error.
        if (state == EngineState.CREATED || state == EngineState.DESTROYED) {
            mainEngine.start();//engine线程开始运行
            driver.start();//engine线程驱动开始运行
            // These use mainEngine.getRenderer() after mainEngine.start has run
            // renderer.init(null), so the surface renderer is initialised against a main context
            // that already exists.
            timer.attach(mainEngine.getRenderer());
            surfaceEngine.setRenderCallback(mainEngine.getRenderer());
            state = EngineState.STARTED;
        } else {
            Logger.error("WTEngineCtrl", (new StringBuilder("WTEngine State Incorrect (current state: ")).append(state).append(", need state: ").append(EngineState.CREATED).append("), can't start engine").toString());
        }
    }

    @Override
    public void setMode(int mode) {
        driver.setMode(mode);
    }

    @Override
    public void setFps(int mode, int fps) {
        driver.configure(mode, fps);
    }

    @Override
    public void submitFrame(int frame, boolean isRequest) {
        // Request frames become a RequestTask and all others a FrameTask; in fixed-rate mode the
        // driver drops queued tasks that report isDroppable before it adds a new one.
        if(isRequest)
            driver.enqueue(new RequestTask(frame));
        else
            driver.enqueue(new FrameTask(frame));

    }


    @Override
    public void addFrame(ActionFrame engeineframe) {
        if(engeineframe != null) {
            frameBuffer.add(engeineframe);
            // Only the frame's hashCode goes into the task; the ActionFrame itself stays in
            // frameBuffer.
            submitFrame(engeineframe.hashCode(), false);

        }
    }


    @Override
    public void removeFrame(ActionFrame actionframe) {
        if(actionframe != null) {
            frameBuffer.remove(actionframe);
        }
    }

    @Override
    public void setDisplayView(WTDisplayView wtdisplayview) {
        nativeBridge.setDisplayView(wtdisplayview);
    }

    @Override
    public EngineTimer getTimer() {
        return timer;
    }

    @Override
    public SurfaceController getSurfaceEngine() {
        return surfaceEngine;
    }

    @Override
    public void pause() {
        // Stopping the driver first ends its loop (joined for up to one second) before destroy
        // blocks for up to two seconds on the release runnable.
        driver.stop();
        mainEngine.destroy();
        timer.release();
    }

    @Override
    public void resume() {
        driver.resume();
    }

    @Override
    public void stop() {
        // Unlike pause, stop keeps the engine and the driver thread alive; resume clears the
        // driver's PAUSED state and recreates the thread if pause had dropped it.
        driver.pause();
        nativeBridge.pause();
    }
}
