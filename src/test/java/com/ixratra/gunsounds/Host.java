package com.ixratra.gunsounds;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.ixratra.gunsounds.alarmcarkey.PreferencesHolder;
import com.ixratra.gunsounds.stungun.PrefsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The host's part in the tests: what a device and its user do around the app.
 */
public final class Host {
    private Host() {
    }

    /**
     * A fresh install: every sound lasts 200 ms and no preferences are held from another test.
     * Screen frames take no clock time, so that only the test moves the clock.
     */
    public static void freshDevice() {
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        PreferencesHolder.instance = null;
        PrefsManager.instance = null;
        DeviceCamera.state = DeviceCamera.State.BACK_CAMERA_WITH_TORCH;
    }

    /**
     * The device's camera as a phone has it: it can be missing, held by another app or without a
     * torch, and a released camera throws when it is used.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        public enum State { BACK_CAMERA_WITH_TORCH, NO_BACK_CAMERA, HELD_BY_ANOTHER_APP, NO_TORCH }

        public static State state = State.BACK_CAMERA_WITH_TORCH;

        @Implementation
        protected static Camera open() {
            if (state == State.HELD_BY_ANOTHER_APP) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return state == State.NO_BACK_CAMERA ? null : ShadowCamera.open(0);
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            if (isReleased()) {
                throw new RuntimeException("Camera is being used after Camera.release() was called");
            }
            return super.getParameters();
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            if (state == State.NO_TORCH && Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /** The user's answer about the camera, as the system keeps it. */
    public static void grantCamera(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the interstitial that the screen asked for finish loading. */
    public static void adLoaded() {
        idle(1000);
    }

    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The images that the given views show, in order: a carousel's left, centre and right. */
    public static int[] imagesOf(Activity activity, int... ids) {
        int[] images = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            images[i] = imageOf(activity.findViewById(ids[i]));
        }
        return images;
    }

    public static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public static void createSurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The preview surface goes away, as when the screen is left. */
    public static void destroySurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }
}
