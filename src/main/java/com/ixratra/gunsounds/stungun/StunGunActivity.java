/*
 * Shows one of five stun gun images, chosen by an intent extra. While the image is pressed, two
 * self-reposting Handler loops run on the main thread: one cycles spark frames every 25 ms and,
 * with flash enabled, toggles the camera torch; the other swaps random light overlays. The press
 * is also sent as synthetic touch events at computed electrode points to two DrawView instances.
 * The camera is opened when the preview surface is created and released when it is destroyed. The
 * enabled flags are read again from PrefsManager in each onResume, and torchOn is the flag every
 * camera method checks and updates.
 */
package com.ixratra.gunsounds.stungun;

import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.ixratra.gunsounds.R;
import com.ixratra.gunsounds.alarmcarkey.BaseAdActivity;

import java.io.IOException;
import java.util.Random;

public class StunGunActivity extends BaseAdActivity implements SurfaceHolder.Callback {

    public static final String TAG = StunGunActivity.class.getSimpleName();
    /**
     * The left and right DrawView receivers for the synthetic touch events at the electrode
     * points.
     */
    DrawView electricView,electricViewRight;
    private Camera camera;
    /**
     * Set true by startCamera and turnFlashOn, set false by stopCamera and by a turnFlashOff that
     * succeeds. startCamera sets it without changing the flash mode, so it tracks the running
     * preview as much as the torch.
     */
    private boolean torchOn;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    PrefsManager prefsManager;
    boolean flashEnabled, vibrateEnabled, cameraEnabled, soundEnabled;
    ImageView stunGunView,sparkView;
    /**
     * Index of the selected stun gun, taken from the intent extra with a default of 0. It indexes
     * the five-entry image arrays, so it must be 0 to 4.
     */
    int position;
    int[] stunGunOffIds = {R.drawable.stungun_off_1, R.drawable.stungun_off_2, R.drawable.stungun_off_3, R.drawable.stungun_off_4, R.drawable.stungun_off_5};
    int[] stunGunOnIds = {R.drawable.stungun_on_1, R.drawable.stungun_on_2, R.drawable.stungun_on_3, R.drawable.stungun_on_4, R.drawable.stungun_on_5};
    int[] sparkIds = {R.drawable.spark_1, R.drawable.spark_2, R.drawable.spark_3, R.drawable.spark_4, R.drawable.spark_5, R.drawable.spark_6, R.drawable.spark_7};
    int sparkCount = sparkIds.length;
    /**
     * Counts from 1 to sparkCount; the frame shown is sparkIds[sparkIndex - 1]. It is not reset
     * between presses, so a new press resumes the cycle where the last one stopped.
     */
    int sparkIndex;
    Handler sparkHandler;
    // Cycles the spark frames and, with flash enabled, toggles the torch on every frame.
    Runnable sparkRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 0, successive runs show frames 0 through 6. When sparkIndex reaches 7
            // it is reset to 0 and then raised to 1, so frame 0 follows frame 6.
            if (sparkIndex >= sparkCount) {
                sparkIndex = 0;
            }
            sparkIndex++;

            sparkView.setImageResource(sparkIds[sparkIndex - 1]);
            // With flash enabled the torch flips on each 25 ms tick, so it is lit on every other
            // frame.
            if (flashEnabled) {
                if (torchOn) {
                    turnFlashOff();
                } else {
                    turnFlashOn();
                }
            }
            // Keeps reposting itself until the press ends and removes it.
            sparkHandler.postDelayed(this, 25);
        }
    };
    ImageView blinkView;
    Handler blinkHandler;
    boolean blinkState;
    Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            blinkState = !blinkState;
            blinkView.setImageResource(randomLightDrawable());
            // Keeps reposting itself every 2 ms until the press ends and removes it.
            blinkHandler.postDelayed(this, 2);
        }
    };
    /**
     * Electrode points computed after layout. X is a screen coordinate and Y is an offset from
     * electricView's top. They stay 0 until the posted runnable runs, or if position is outside 0
     * to 4.
     */
    int leftX, leftY, rightX, rightY;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a synthetic event at the left point with zero down and event times and no meta state.
     */
    private MotionEvent obtainLeftEvent(int action) {
        return MotionEvent.obtain(0, 0, action, leftX, leftY, 0);
    }

    private MotionEvent obtainRightEvent(int action) {
        return MotionEvent.obtain(0, 0, action, rightX, rightY, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stun_gun);
        getSupportActionBar().hide();
        prefsManager = PrefsManager.getInstance(this);
        blinkHandler = new Handler();
        blinkView = findViewById(R.id.ivBlink);
        electricView = findViewById(R.id.electricView);
        electricViewRight = findViewById(R.id.electricViewRight);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        sparkHandler = new Handler();
        // Must be 0 to 4, because it indexes stunGunOffIds and stunGunOnIds.
        position = getIntent().getIntExtra("stun_gun_position", 0);
        sparkView = findViewById(R.id.ivSpark);

        // Opens settings after an interstitial closes if one was shown, and at once otherwise.
        findViewById(R.id.ivSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean shown = showInterstitialThen(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        startActivity(new Intent(StunGunActivity.this, SettingsActivity.class));
                    }
                });
                if (!shown)
                    startActivity(new Intent(StunGunActivity.this, SettingsActivity.class));
            }
        });

        final int[] sparkLocation = new int[2];
        final int[] electricLocation = new int[2];
        // Once laid out, computes the electrode tip points for the selected stun gun.
        sparkView.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the view delays this until after layout, so getLocationOnScreen
                // returns real positions.
                sparkView.getLocationOnScreen(sparkLocation);
                electricView.getLocationOnScreen(electricLocation);
                switch (position) {
                    case 0:
                        // With density 2, getDp80 is 160 and getDp8 is 16. Case 0 then gives leftX
                        // = sparkX + 80 + 16 and rightX = sparkX + 240 - 16, points near 40 dp and
                        // 120 dp from the spark view's left edge. leftY = rightY = (sparkY -
                        // electricY) + 16 + 10.
                        leftX = sparkLocation[0] + getDp80(getResources()) / 2 + (int) DpUtils.toPixels(StunGunActivity.this, 8);
                        rightX = sparkLocation[0] + (int) (getDp80(getResources()) * 1.5f) - (int) DpUtils.toPixels(StunGunActivity.this, 8);
                        leftY = rightY = sparkLocation[1] - electricLocation[1] + getDp8(getResources()) + (int) DpUtils.toPixels(StunGunActivity.this, 5);
                        break;
                    case 1:
                        // Cases 1 to 4 share the base points of case 0. They only push the two X
                        // values apart by 12, 20, 14 or 12 dp and shift Y by the listed dp.
                        leftX = sparkLocation[0] + getDp80(getResources()) / 2 - (int) DpUtils.toPixels(StunGunActivity.this, 12);
                        rightX = sparkLocation[0] + (int) (getDp80(getResources()) * 1.5f) + (int) DpUtils.toPixels(StunGunActivity.this, 12);
                        leftY = rightY = sparkLocation[1] - electricLocation[1] + getDp8(getResources()) - (int) DpUtils.toPixels(StunGunActivity.this, 12);
                        break;
                    case 2:
                        leftX = sparkLocation[0] + getDp80(getResources()) / 2 - (int) DpUtils.toPixels(StunGunActivity.this, 20);
                        rightX = sparkLocation[0] + (int) (getDp80(getResources()) * 1.5f) + (int) DpUtils.toPixels(StunGunActivity.this, 20);
                        leftY = rightY = sparkLocation[1] - electricLocation[1] + getDp8(getResources());
                        break;
                    case 3:
                        leftX = sparkLocation[0] + getDp80(getResources()) / 2 - (int) DpUtils.toPixels(StunGunActivity.this, 14);
                        rightX = sparkLocation[0] + (int) (getDp80(getResources()) * 1.5f) + (int) DpUtils.toPixels(StunGunActivity.this, 14);
                        leftY = rightY = sparkLocation[1] - electricLocation[1] + getDp8(getResources()) - (int) DpUtils.toPixels(StunGunActivity.this, 12);
                        break;
                    case 4:
                        leftX = sparkLocation[0] + getDp80(getResources()) / 2 - (int) DpUtils.toPixels(StunGunActivity.this, 12);
                        rightX = sparkLocation[0] + (int) (getDp80(getResources()) * 1.5f) + (int) DpUtils.toPixels(StunGunActivity.this, 12);
                        leftY = rightY = sparkLocation[1] - electricLocation[1] + getDp8(getResources()) - (int) DpUtils.toPixels(StunGunActivity.this, 12);
                        break;
                }
            }
        });
        stunGunView = findViewById(R.id.ivStunGun);
        // Throws ArrayIndexOutOfBoundsException if position is outside 0 to 4.
        stunGunView.setImageResource(stunGunOffIds[position]);
        stunGunView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN returns true so the view keeps receiving the rest of the gesture, including
                // UP and CANCEL.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each DrawView receives a synthetic DOWN at its own electrode point rather
                    // than at the finger position.
                    electricView.touchListener.onTouch(v, obtainLeftEvent(MotionEvent.ACTION_DOWN));
                    electricViewRight.touchListener.onTouch(v, obtainRightEvent(MotionEvent.ACTION_DOWN));
                    stunGunView.setImageResource(stunGunOnIds[position]);
                    // Stopping a running preview sets torchOn false, so the first spark tick calls
                    // turnFlashOn and the torch starts lit.
                    if (flashEnabled) {
                        if (torchOn) {
                            stopCamera();
                        }
                    }
                    sparkHandler.post(sparkRunnable);
                    // The spark overlay is made visible only for positions 1, 3 and 4.
                    if (position != 0 && position != 2) {
                        sparkView.setVisibility(View.VISIBLE);
                    }
                    blinkHandler.post(blinkRunnable);
                    blinkView.setVisibility(View.VISIBLE);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A synthetic UP at each point is followed by the real UP or CANCEL event
                    // itself.
                    electricView.touchListener.onTouch(v, obtainLeftEvent(MotionEvent.ACTION_UP));
                    electricView.touchListener.onTouch(v, event);
                    electricViewRight.touchListener.onTouch(v, obtainRightEvent(MotionEvent.ACTION_UP));
                    electricViewRight.touchListener.onTouch(v, event);
                    stunGunView.setImageResource(stunGunOffIds[position]);
                    // Removing the callback ends the self-reposting spark loop. Whatever torch
                    // state the last tick left is handled below.
                    sparkHandler.removeCallbacks(sparkRunnable);
                    sparkView.setVisibility(View.GONE);
                    // Torch off, then a plain preview is restarted. startCamera sets torchOn true
                    // again, which the next press relies on. Without a camera there is nothing to
                    // restart.
                    if (flashEnabled && camera != null) {
                        if (torchOn) {
                            turnFlashOff();
                        }


                        try {
                            startCamera();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    blinkHandler.removeCallbacks(blinkRunnable);
                    // Restores the idle overlay state that onResume also sets: hidden when camera
                    // is enabled, otherwise shown with the bg drawable.
                    blinkView.setVisibility(cameraEnabled ? View.GONE : View.VISIBLE);
                    if (!cameraEnabled) {
                        blinkView.setImageResource(R.drawable.bg);
                    }
                }
                // Every other action, such as MOVE, reports false.
                return false;
            }
        });
    }

    /**
     * The result is truncated to int: density 1.5 gives 120 pixels here and 12 in getDp8.
     */
    private static int getDp80(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (80 * metrics.density);
    }

    private static int getDp8(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (8 * metrics.density);
    }

    /**
     * 34 entries, 24 of them bg_black. Each pick is black with odds of 24 in 34 and one of the ten
     * light frames otherwise.
     */
    public int[] lightDrawables = {
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.bg_black,
            R.drawable.light_white_1,
            R.drawable.light_white_2,
            R.drawable.light_red_1,
            R.drawable.light_red_2,
            R.drawable.light_blue_1,
            R.drawable.light_white_1_flip,
            R.drawable.light_white_2_flip,
            R.drawable.light_red_1_flip,
            R.drawable.light_red_2_flip,
            R.drawable.light_blue_1_flip,
    };

    /**
     * Picks one entry of lightDrawables uniformly at random; it is called on every 2 ms blink
     * tick.
     */
    private int randomLightDrawable() {
        Random r = new Random();
        return lightDrawables[r.nextInt(lightDrawables.length)];
    }

    private boolean isCameraEnabled() {
        return prefsManager.getBoolean("camera", true);
    }

    private boolean isFlashEnabled() {
        return prefsManager.getBoolean("flash", true);
    }

    private boolean isSoundEnabled() {
        return prefsManager.getBoolean("sound", true);
    }

    private boolean isVibrateEnabled() {
        return prefsManager.getBoolean("vibrate", true);
    }

    /**
     * Requires a non-null camera. setPreviewDisplay may throw IOException, which each caller
     * catches.
     */
    private void startCamera() throws IOException {
        camera.setPreviewDisplay(surfaceHolder);
        camera.startPreview();
        torchOn = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All four settings are read again on each resume, so values changed in SettingsActivity
        // take effect on return.
        flashEnabled = isFlashEnabled();
        vibrateEnabled = isVibrateEnabled();
        cameraEnabled = isCameraEnabled();
        soundEnabled = isSoundEnabled();
        blinkView.setVisibility(cameraEnabled ? View.GONE : View.VISIBLE);
        // Only electricView is passed the vibrate and sound flags here.
        electricView.updateSettings(vibrateEnabled, soundEnabled);
        if (!cameraEnabled) {
            blinkView.setImageResource(R.drawable.bg);
        }
    }

    /**
     * Requires a non-null camera; callers only reach this while torchOn is true, which is set only
     * once a camera is open.
     */
    private void stopCamera() {
        camera.stopPreview();
        torchOn = false;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        Log.e(TAG, "surfaceCreated");
        // Opens a camera only if none is held, so a surface created again while the camera is
        // still held reuses it.
        if (camera == null) {
            try {
                // Camera.open with no argument opens the first back-facing camera. If anything
                // here throws, the exception is logged and the preview is not started; turnFlashOn
                // and the UP branch check camera for null.
                camera = Camera.open();
                // Rotates the preview by 90 degrees.
                camera.setDisplayOrientation(90);
                startCamera();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
    }

    public void turnFlashOff() {
        // No null check on camera here: torchOn is only set true once a camera has been opened.
        if (!torchOn) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            // torchOn becomes false only if the mode change and stopPreview both succeed; after
            // any exception it stays true.
            camera.stopPreview();
            torchOn = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the preview display again before starting. Does nothing without a camera, and a failure,
     * such as setParameters on a camera with no torch mode, leaves the torch off.
     */
    public void turnFlashOn() {
        if (torchOn || camera == null) {
            return;
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
            torchOn = true;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        Log.e(TAG, "surfaceDestroyed");
        // The torch is turned off while the camera is still held, before the preview is stopped
        // and the camera released.
        if (torchOn) {
            turnFlashOff();
        }
        try {
            if (camera == null) {
                return;
            }
            camera.stopPreview();
            // Releasing frees the camera device. Setting the field to null lets the next
            // surfaceCreated open a new one.
            camera.release();
            camera = null;
        } catch (Exception e) {
            // Releasing failed; wait a moment before going on.
            try {
                // Blocks the thread running this callback for 3000 ms, and camera keeps its
                // current value.
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }
}
