/*
 * Simulates a car remote. Pressing any of five buttons plays a looping sound, turns the simulator
 * panel red and, depending on the toggles, vibrates, sways the main layout or lights the camera
 * torch; releasing undoes all of it. The camera is opened in surfaceCreated and released in
 * surfaceDestroyed, and the flash helpers act on it after short delays and skip when it is null.
 * The fields torchOn, position and soundPlayer carry state between the press and release branches
 * of onTouch. onDestroy stops whatever a press left running.
 */
package com.ixratra.gunsounds.alarmcarkey;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.ixratra.gunsounds.R;

import java.io.IOException;

public class CarKey2Activity extends BaseAdActivity implements View.OnTouchListener, SurfaceHolder.Callback{
    /**
     * Milliseconds between sway steps; 80 ms gives about 12 steps per second, or roughly 6 full
     * left-right swings.
     */
    public static int animationDelay = 80;
    private Camera camera;
    LinearLayout simulatorLayout;
    /**
     * Current sway side. CENTER is set by onCreate and resetPosition, and the sway runnable
     * handles it like LEFT.
     */
    Side position;
    ToggleButton vibratorToggle;
    ToggleButton shakeToggle;
    ToggleButton lightToggle;
    /**
     * Created once in onCreate. Sway posts and removals must go through this same instance to
     * cancel each other.
     */
    Handler handler;
    /**
     * Alternates the layout margins each tick and reposts itself; it runs until the press ends or
     * the screen is destroyed.
     */
    Runnable swayRunnable = new Runnable() {

        @Override
        public void run() {

            // From CENTER the first tick applies the same left margin as resetPosition and moves
            // to RIGHT, so the visible swing starts on the second tick, 80 ms later.
            if (position == Side.RIGHT) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                lp.setMargins(0, 0, 20, 0);
                mainLayout.setLayoutParams(lp);

                position = Side.LEFT;
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                lp.setMargins(20, 0, 0, 0);
                mainLayout.setLayoutParams(lp);

                position = Side.RIGHT;
            }
            handler.postDelayed(this, animationDelay);
        }
    };

    RelativeLayout mainLayout;
    MediaPlayer soundPlayer;
    Vibrator vibrator;

    IntPreferences prefs;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    /**
     * True between a press that asked for the torch and the release or surface loss that turns it
     * off.
     */
    private boolean torchOn;

    enum Side {
        LEFT, CENTER, RIGHT
    }

    /**
     * The work is posted 20 ms later on a new Handler for the calling thread, so removeCallbacks
     * on the handler field cannot cancel it.
     */
    public void turnOffFlash() {

        // Uses the camera opened in surfaceCreated, and does nothing without one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                Camera.Parameters param;
                param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(param);
                camera.stopPreview();
            }
        }, 20);

    }

    /**
     * Posted 40 ms later on its own Handler. Torch mode lights only while the preview runs, so
     * startPreview follows the parameter change.
     */
    public void turnOnFlash() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    return;
                }
                try {
                    // The preview needs the hidden surface as its display; if that fails, the
                    // error is printed and the torch is still attempted.
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Camera.Parameters par = camera.getParameters();
                par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(par);
                camera.startPreview();
            }
        }, 40);

    }


    public void loadAd() {
        loadBannerAd(findViewById(R.id.adView));
    }

    /**
     * Restores the 20-pixel left margin that the sway's left step also uses, and marks the layout
     * CENTER for the next press.
     */
    public void resetPosition() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        lp.setMargins(20, 0, 0, 0);
        mainLayout.setLayoutParams(lp);

        position = Side.CENTER;
    }

    /**
     * Any running sound is stopped first, so only one player exists at a time. With isTouching
     * true the sound loops until the end of the press calls stopSound.
     */
    public void playSound(int sound, boolean isTouching) {
        stopSound();
        soundPlayer = MediaPlayer.create(this, sound);
        if (isTouching)
            soundPlayer.setLooping(true);

        // A looping player never completes, so this fires only for non-looping sounds. Clearing
        // the field keeps stopSound away from the released player.
        soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                soundPlayer = null;
            }
        });

        soundPlayer.start();
    }

    /**
     * Only a playing player is stopped and released; a non-null player that is not playing is left
     * in place.
     */
    public void stopSound() {
        if (soundPlayer != null && soundPlayer.isPlaying()) {
            soundPlayer.stop();
            soundPlayer.release();
            soundPlayer = null;
        }
    }

    public void toggleVibration(boolean isTouching) {
        if (isTouching) {

            // The pattern {delay 0, on 15000 ms, off 0} with repeat index 0 restarts at once, so
            // the vibration lasts until cancel.
            long[] pattern = {0, 15 * 1000, 0};
            vibrator.vibrate(pattern, 0);
        } else {

            vibrator.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through showInterstitialThen: when it returns true the default back runs
        // from onAdClosed, otherwise it runs right away.
        if (!showInterstitialThen(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                CarKey2Activity.super.onBackPressed();
            }
        })) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_car_key2);

        getSupportActionBar().hide();
        prefs = PreferencesHolder.getInstance(this);

        position = Side.CENTER;
        handler = new Handler();
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        mainLayout = findViewById(R.id.rlMain);
        vibratorToggle = findViewById(R.id.tbVibrator);
        shakeToggle = findViewById(R.id.tbShake);
        // Shake and light exclude each other. Checking shake hides the light toggle, and onTouch
        // reads the light toggle only while shake is off.
        shakeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lightToggle.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        lightToggle = findViewById(R.id.tbLight);
        simulatorLayout = findViewById(R.id.llSimulater);
        // The five buttons share onTouch, which picks the sound by view id.
        findViewById(R.id.btnLock).setOnTouchListener(this);
        findViewById(R.id.btnUnlock).setOnTouchListener(this);
        findViewById(R.id.btnSound).setOnTouchListener(this);
        findViewById(R.id.btnBrokenCar).setOnTouchListener(this);
        findViewById(R.id.btn2X).setOnTouchListener(this);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Registering this callback ties opening and releasing the camera to the lifetime of the
        // surface.
        surfaceHolder.addCallback(this);

        loadAd();
        
    }

    @Override
    protected void onDestroy() {
        // Stops the sound, vibration and sway that a press left running when the screen is
        // destroyed without a release event.
        super.onDestroy();
        stopSound();
        toggleVibration(false);
        handler.removeCallbacks(swayRunnable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view's own touch handling run; later events of the gesture
        // reach this method only if that handling consumed the down event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.btnLock:
                        playSound(R.raw.lock, true);
                        break;
                    case R.id.btnUnlock:
                        playSound(R.raw.unlock, true);
                        break;
                    case R.id.btnSound:
                        playSound(R.raw.horn, true);
                        break;
                    case R.id.btnBrokenCar:
                        playSound(R.raw.alarm_car_broke, true);
                        break;
                    case R.id.btn2X:
                        playSound(R.raw.circle_2x, true);
                        break;
                }
                // The panel stays red until ACTION_UP or ACTION_CANCEL sets it back to green.
                simulatorLayout.setBackgroundResource(R.drawable.ic_2_red_simulater);

                if (vibratorToggle.isChecked()) {
                    toggleVibration(true);
                }

                if (shakeToggle.isChecked()) {
                    handler.post(swayRunnable);
                } else {

                    if (lightToggle.isChecked()) {
                        // With torchOn false the torch is requested and the flag becomes true,
                        // which the release branch below then turns off.
                        if (!torchOn) {
                            turnOnFlash();
                        }

                        torchOn = !torchOn;
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mainLayout.clearAnimation();
                simulatorLayout.setBackgroundResource(R.drawable.ic_2_green_simulater);

                stopSound();

                toggleVibration(false);

                if (torchOn) {
                    turnOffFlash();
                    torchOn = !torchOn;
                }

                // Removing the reposting runnable before resetPosition keeps a pending tick from
                // moving the layout after the reset.
                handler.removeCallbacks(swayRunnable);
                resetPosition();
                // Counter cycles from 0 to 12, then starts over at 0
                int count = prefs.getInt("sound_count", 0);
                // Example: a stored 12 becomes -1 and then 0, while 5 becomes 6.
                if (count >= 12) {
                    count = -1;
                }

                count = count + 1;
                prefs.putInt("sound_count", count);

                break;
        }
        return false;
    }

    /**
     * Size changes need no work, because turnOnFlash sets the preview display each time it runs.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the first back-facing camera each time the surface is created. There may be none
        // (null), or another app may hold it (it throws).
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing torchOn right away keeps a later release from posting another turnOffFlash.
        if (torchOn) {
            turnOffFlash();
            torchOn = false;
        }

        // Failures while stopping or releasing the camera are ignored. The released camera is let
        // go, so the flash tasks still pending leave it alone.
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {

        }
    }
}
