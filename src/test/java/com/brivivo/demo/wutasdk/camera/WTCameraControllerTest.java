/*
 * Checks that destroying the camera controller while its camera thread is partway through opening
 * leaves no camera held. The test registers a front camera with Robolectric and starts an open
 * with resumeCamera. The listener's first onCameraClosed call, which runs on the camera thread,
 * records that thread, signals the test and then parks on a latch. The test calls destroy,
 * releases the latch and joins the thread. It then reads mCamera by reflection. Two latches fix
 * the order: the `opening` latch before destroy, and the `destroyed` latch after it.
 */
package com.brivivo.demo.wutasdk.camera;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

/** The camera controller opens and closes the camera on its own thread. */
@RunWith(RobolectricTestRunner.class)
public class WTCameraControllerTest {

    @Test
    public void destroyWhileTheCameraOpensReleasesIt() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Without a registered camera info, Robolectric reports no cameras and the controller
        // would have nothing to open.
        ShadowCamera.addCameraInfo(0, front);
        WTCameraController controller = new WTCameraController();
        CountDownLatch opening = new CountDownLatch(1);
        CountDownLatch destroyed = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the thread it runs on back to the
        // test method.
        Thread[] cameraThread = new Thread[1];
        controller.setCameraListener(new WTCameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId) {
            }

            @Override
            public void onCameraOpenFailed(boolean frontCamera) {
            }

            @Override
            public void onCameraClosed(boolean frontCamera) {
                // an open first closes what is held: the camera thread waits there until destroy has run
                if (cameraThread[0] == null) {
                    // Only the first close call parks, so any later onCameraClosed call passes
                    // straight through and does not wait again.
                    cameraThread[0] = Thread.currentThread();
                    opening.countDown();
                    try {
                        // The 5-second bound makes a broken ordering end the wait instead of
                        // hanging the test.
                        destroyed.await(5, SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the camera thread can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });

        controller.resumeCamera(RuntimeEnvironment.getApplication());
        assertTrue(opening.await(5, SECONDS));
        // Runs while the camera thread is parked, so destroy lands in the middle of the open.
        controller.destroy();
        // Lets the camera thread go on with the open that destroy has already overtaken.
        destroyed.countDown();
        cameraThread[0].join(5000);
        // A thread that is still alive after 5 s means the open never finished.
        assertFalse(cameraThread[0].isAlive());
        // mCamera is private, so it is read through reflection; null means the camera opened after
        // destroy was not kept.
        Field camera = WTCameraController.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        assertNull(camera.get(controller));
    }
}
