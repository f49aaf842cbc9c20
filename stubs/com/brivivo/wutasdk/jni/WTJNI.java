// Stand-in for the beauty SDK's native renderer, com.brivivo.wutasdk.jni.WTJNI, whose library is
// not here. Plain Java with the names and signatures NativeBridge calls: nothing is rendered or
// detected, so it uploads into no buffer and finds no face; each call answers 0, false or nothing,
// which the Java side takes as "no texture, no state, no error, no frame".
package com.brivivo.wutasdk.jni;

import android.content.Context;

import java.nio.ByteBuffer;

public final class WTJNI {

    private WTJNI() {
    }

    /** Starts the renderer. */
    public static void method1499239641365(Context context) {
    }

    /** Disposes the renderer. */
    public static void method1499239641419() {
    }

    /** Resets the renderer. */
    public static void method1499239641473() {
    }

    /** Updates a native buffer. */
    public static void method1499239641083(ByteBuffer buffer) {
    }

    /** Clears a native buffer. */
    public static void method1499239641194(ByteBuffer buffer) {
    }

    /** Releases a native buffer. */
    public static void method1499239641139(ByteBuffer buffer) {
    }

    /** Takes the resource manager that native code loads its textures through. */
    public static void method1499239641637(Object resources) {
    }

    /** Lets go of the resource manager. */
    public static void method1499239641691(Object resources) {
    }

    /** Device features: none supported. */
    public static boolean method1499239641309(Context context, int[] infos) {
        return false;
    }

    /** Uploads bytes: no texture is made, so 0. */
    public static int method1499239637727(byte[] bytes) {
        return 0;
    }

    /** Binds a surface. */
    public static int method1499239639136(int id, Object surface, int width, int height) {
        return 0;
    }

    /** Configures the camera pass: no rendered texture, so 0. */
    public static int method1499239639358(int cameraFacing, int outputWidth, int outputHeight, boolean fishEnabled, boolean toPicture) {
        return 0;
    }

    /** Takes a parameter block. */
    public static int method1499239639075(NativeParams params) {
        return 0;
    }

    /** Fills a parameter block: left as it is. */
    public static int method1499239639302(NativeParams params) {
        return 0;
    }

    /** Sets a flag. */
    public static int method1499239639524(int flag, boolean enabled) {
        return 0;
    }

    /** Sets four float parameters. */
    public static void method1499239639469(int index, float p0, float p1, float p2, float p3) {
    }

    /** Sets a string parameter. */
    public static int method1499239639582(int index, int paramId, String value) {
        return 0;
    }

    /** Queries a state: none. */
    public static int method1499239639189(int index) {
        return 0;
    }

    /** Last error: none. */
    public static int method1499239639249() {
        return 0;
    }

    /** Frames rendered: none. */
    public static int method1499239637674() {
        return 0;
    }

    /** Sets the RGBA scale. */
    public static void method1499239639414(float r, float g, float b, float a) {
    }

    /** Copies a frame from a direct buffer: there is no frame, so dst is left as it is. */
    public static void method1499239641527(ByteBuffer src, int srcRowBytes, byte[] dst, int dstOffset, int width, int height) {
    }

    /** Copies a frame from an array: there is no frame, so dst is left as it is. */
    public static void method1499239641583(byte[] src, int srcRowBytes, byte[] dst, int dstOffset, int width, int height) {
    }
}
