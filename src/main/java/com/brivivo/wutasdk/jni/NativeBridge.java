/*
 * A thin static facade over WTJNI native entry points: each wrapper passes its arguments through
 * and returns the native result. queryDeviceFeatures and copyFrame are the exceptions, since they
 * adjust their input first. The only instance state is a lazily created output surface, which
 * getSurfaceObject builds and caches and releaseSurface tears down. Callers such as CameraConfig
 * decide the order of native calls, for example by pushing parameter blocks through submitParams.
 */
package com.brivivo.wutasdk.jni;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;

import java.nio.ByteBuffer;

public class NativeBridge {

    public static void initNative(Context context) {
        WTJNI.method1499239641365(context);
    }

    /**
     * On API 19 and above, returns the Surface of a cached 10x10 ImageReader and reuses it across
     * calls. Below 19, or if creating it throws, falls back to a cached SurfaceTexture built on
     * texture name 0. The return type is Object because either type can come back.
     */
    public Object getSurfaceObject() {
        if(android.os.Build.VERSION.SDK_INT >= 19) {
            try{
                if(this.imageReader == null) {
                    this.imageReader = ImageReader.newInstance(10, 10, 1, 1);
                }
                return this.imageReader.getSurface();
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        if(this.surfaceTexture == null) this.surfaceTexture = new SurfaceTexture(0);
        return this.surfaceTexture;
    }

    public void releaseSurface() {
        // The reader and the texture are released separately, because on API 19 and above the
        // fallback path may have created a texture as well.
        if(android.os.Build.VERSION.SDK_INT >= 19 && this.imageReader != null) {
            try{
                this.imageReader.close();
                this.imageReader = null;
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        if(this.surfaceTexture != null) {
            try{
                this.surfaceTexture.release();
            }catch(Exception ex) {
                ex.printStackTrace();
            }
            this.surfaceTexture = null;
        }
    }

    public static void bindResources(Object resources) {
        WTJNI.method1499239641637(resources);
    }

    public static void unbindResources(Object resources) {
        WTJNI.method1499239641691(resources);
    }

    public static void dispose() {
        WTJNI.method1499239641419();
    }

    public static void resetNative() {
        WTJNI.method1499239641473();
    }

    public static void updateBuffer(ByteBuffer buffer) {
        WTJNI.method1499239641083(buffer);
    }

    public static void clearBuffer(ByteBuffer buffer) {
        WTJNI.method1499239641194(buffer);
    }

    public static void releaseBuffer(ByteBuffer buffer) {
        WTJNI.method1499239641139(buffer);
    }

    /**
     * The native side always receives exactly three ints. A null array or missing entries become 0
     * and extras are dropped, so {7} becomes {7, 0, 0} and {1, 2, 3, 4} becomes {1, 2, 3}.
     */
    public static boolean queryDeviceFeatures(Context context, int[] infos) {
        int[] fixedInfos = new int[3];
        for(int i = 0 ; i < fixedInfos.length ; i ++) {
            if(infos == null || i >= infos.length) {
                fixedInfos[i] = 0;
            } else {
                fixedInfos[i] = infos[i];
            }
        }
        return WTJNI.method1499239641309(context, fixedInfos);
    }

    public static int uploadBytes(byte[] bytes) {
        return WTJNI.method1499239637727(bytes);
    }

    public static int bindSurface(int id, Object surface, int width, int height) {
        return WTJNI.method1499239639136(id, surface, width, height);
    }
    public static int configureCamera(int cameraFacing, int outputWidth, int outputHeight, boolean fishEnabled, boolean toPicture) {
        return WTJNI.method1499239639358(cameraFacing, outputWidth, outputHeight, fishEnabled, toPicture);
    }

    public static int submitParams(NativeParams params) {
        return WTJNI.method1499239639075(params);
    }

    public static int readParams(NativeParams params) {
        return WTJNI.method1499239639302(params);
    }

    public static int setFlag(int flag, boolean enabled) {
        return WTJNI.method1499239639524(flag, enabled);
    }

    public static void setParamFloats(int index, float p0, float p1, float p2, float p3) {
        WTJNI.method1499239639469(index, p0, p1, p2, p3);
    }

    public static int setParamString(int index, int paramId, String value) {
        return WTJNI.method1499239639582(index, paramId, value);
    }

    public static int queryState(int index) {
        return WTJNI.method1499239639189(index);
    }

    public static int getErrorCode() {
        return WTJNI.method1499239639249();
    }

    public static int getFrameCount() {
        return WTJNI.method1499239637674();
    }

    public static void setRgbaScale(float r, float g, float b, float a) {
        WTJNI.method1499239639414(r, g, b, a);
    }

    /**
     * A direct buffer is passed as it is. A heap buffer's backing array goes through a separate
     * entry point instead. array() throws for a buffer without an accessible array, such as a
     * read-only heap buffer.
     */
    public static void copyFrame(ByteBuffer src, int srcRowBytes, byte[] dst, int dstOffset, int width, int height) {
        if (src.isDirect()) {
            WTJNI.method1499239641527(src, srcRowBytes, dst, dstOffset, width, height);
        } else {
            WTJNI.method1499239641583(src.array(), srcRowBytes, dst, dstOffset, width, height);
        }
    }



    /**
     * Created lazily by getSurfaceObject and cleared by releaseSurface. These fields are per
     * instance, not static, so each NativeBridge owns its own pair.
     */
    private ImageReader imageReader;
    private SurfaceTexture surfaceTexture;
}
