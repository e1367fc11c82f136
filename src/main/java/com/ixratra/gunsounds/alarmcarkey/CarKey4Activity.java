/*
 * Simulates a car remote key: holding a lock, unlock, horn or broken-car button loops a sound,
 * turns the indicator red, and can add vibration and either a shaking layout or the camera torch.
 * Releasing undoes all of it and advances a stored counter. Press state lives in side, torchOn and
 * mediaPlayer, and every callback runs on the main thread. The camera follows the preview surface,
 * so the torch works only between surfaceCreated and surfaceDestroyed.
 */
package com.ixratra.gunsounds.alarmcarkey;

import android.content.Context;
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

import com.ixratra.gunsounds.R;

import java.io.IOException;

public class CarKey4Activity extends BaseAdActivity implements View.OnTouchListener , SurfaceHolder.Callback {


    RelativeLayout mainLayout;
    /**
     * Starts as CENTER and goes back to CENTER on each release. While shaking it alternates
     * between RIGHT and LEFT. CENTER and RIGHT both mean a left margin of 20.
     */
    MarginSide side;
    /**
     * Created in onCreate on the main looper. slideRunnable must be posted and removed through
     * this same handler, or removeCallbacks would not stop it.
     */
    Handler handler;
    ToggleButton vibrateToggle, shakeToggle, lightToggle;
    LinearLayout simulatorLayout;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    IntPreferences prefs;
    private Camera camera;
    /**
     * Records what was asked for, not the camera's state, since both torch methods act later and
     * only while a camera is open.
     */
    private boolean torchOn;
    /**
     * Static, so every instance shares it, and changing it changes how fast every shake step
     * repeats.
     */
    public static int slideDelay = 80;
    enum MarginSide { LEFT, CENTER, RIGHT }

    /**
     * Runs 20 ms later on the calling thread's looper. The flash goes off and the preview stops,
     * but the camera stays open until surfaceDestroyed. Without a camera it does nothing.
     */
    public void turnOffTorch(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera == null)
                    return;
                Camera.Parameters cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
            }
        }, 20);

    }
    /**
     * Runs 40 ms later with the camera from surfaceCreated, and does nothing without one. The
     * preview is bound to surfaceHolder before startPreview, which carries the torch mode.
     */
    public void turnOnTorch() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (camera == null)
                    return;
                try {
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Camera.Parameters cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
            }
        }, 40);
    }
    public void loadAd() {
        loadBannerAd(findViewById(R.id.adView));
    }

    /**
     * Called on every release, so the next shake starts again from CENTER.
     */
    public void placeCenter(){
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
        p.setMargins(20, 0, 0, 0);
        mainLayout.setLayoutParams(p);
        side = MarginSide.CENTER;
    }

    /**
     * Stops the previous player first, so at most one player is held at a time. A looping player
     * never reaches completion, so it is released only by stopSound.
     */
    public void playSound(int resId, boolean looping){
        stopSound();
        mediaPlayer = MediaPlayer.create(this, resId);
        if (looping){
            mediaPlayer.setLooping(looping);
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mediaPlayer = null;
            }
        });
        mediaPlayer.start();
    }

    /**
     * Acts only while playing. A player that already finished released itself in its completion
     * listener.
     */
    public void stopSound(){
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * With repeat index 0, the pattern waits 0 ms, vibrates 15000 ms, waits 0 ms and starts over,
     * so the motor runs continuously until cancel.
     */
    public void vibrate(boolean start){
        if (start)
            vibrator.vibrate(new long[]{0, 15000, 0}, 0);
        else
            vibrator.cancel();
    }

    /**
     * Swaps between a left margin of 20 and a right margin of 20 every slideDelay ms and reposts
     * itself until the press ends or the screen is destroyed. The first step from CENTER repeats
     * the placeCenter margins, so the first visible move is at 80 ms.
     */
    Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // Works on a local copy and writes it back once both margin branches have run.
            MarginSide side = CarKey4Activity.this.side;
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            if (side == MarginSide.RIGHT){
                p.setMargins(0, 0, 20, 0);
                mainLayout.setLayoutParams(p);
                side = MarginSide.LEFT;
            } else {
                p.setMargins(20, 0, 0, 0);
                mainLayout.setLayoutParams(p);
                side = MarginSide.RIGHT;
            }
            CarKey4Activity.this.side = side;
            // This repost keeps the loop going, and only removeCallbacks ends it.
            handler.postDelayed(this, slideDelay);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_car_key4);
        getSupportActionBar().hide();
        prefs = PreferencesHolder.getInstance(this);
        side = MarginSide.CENTER;
        handler = new Handler();
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        mainLayout = findViewById(R.id.rlMain);
        vibrateToggle = findViewById(R.id.tbVibrator);
        shakeToggle = findViewById(R.id.tbShake);
        // lightToggle is assigned a few lines below, but this listener runs only when the check
        // changes, and by then it is set.
        shakeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hidden while shake is on, because onTouch always picks shake over light.
                lightToggle.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        lightToggle = findViewById(R.id.tbLight);
        simulatorLayout = findViewById(R.id.llSimulater);
        // Each button shares the one onTouch, which tells them apart by view id.
        findViewById(R.id.btnLock).setOnTouchListener(CarKey4Activity.this);
        findViewById(R.id.btnUnlock).setOnTouchListener(CarKey4Activity.this);
        findViewById(R.id.btnSound).setOnTouchListener(CarKey4Activity.this);
        findViewById(R.id.btnBrokenCar).setOnTouchListener(CarKey4Activity.this);

        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sound, vibration and the shake loop so they don't outlive the screen. The camera
        // is released separately, in surfaceDestroyed.
        stopSound();
        vibrate(false);
        handler.removeCallbacks(slideRunnable);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is not masked, so move and other actions match no case and change nothing.
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                int soundId = 0;
                switch (v.getId()){
                    case R.id.btnLock:
                        soundId = R.raw.lock;
                        break;
                    case R.id.btnUnlock:
                        soundId = R.raw.unlock;
                        break;
                    case R.id.btnSound:
                        soundId = R.raw.horn;
                        break;
                    case R.id.btnBrokenCar:
                        soundId = R.raw.alarm_car_broke;
                        break;
                    case R.id.btn2X:
                        soundId = R.raw.circle_2x;
                        break;
                    default:
                        break;
                }
                // other views play no sound
                if (soundId != 0)
                    playSound(soundId, true);
                simulatorLayout.setBackgroundResource(R.drawable.ic_4_red_simulater);
                if(vibrateToggle.isChecked())
                    vibrate(true);
                // Shake and torch exclude each other on a press. With both checked, only the shake
                // runs.
                if(shakeToggle.isChecked())
                    handler.post(slideRunnable);
                else if(lightToggle.isChecked()){
                    // turnOnTorch acts 40 ms later, and only if surfaceCreated opened a camera,
                    // yet the flag is set right away.
                    if(!torchOn)
                        turnOnTorch();
                    torchOn = !torchOn;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clears any view animation. The shake is stopped by the removeCallbacks below,
                // not by this call.
                mainLayout.clearAnimation();
                simulatorLayout.setBackgroundResource(R.drawable.ic_4_green_simulater);
                stopSound();
                vibrate(false);
                // Turns off the torch only if this press turned it on, which keeps the flag paired
                // with the requests.
                if(torchOn){
                    turnOffTorch();
                    torchOn = !torchOn;
                }
                // Removed before placeCenter so no pending step can move the margins after the
                // reset.
                handler.removeCallbacks(slideRunnable);
                placeCenter();
                // Cycles 0 to 12: a stored 7 becomes 8 and a stored 12 becomes 0.
                int count = prefs.getInt("sound_count", 0);
                if(count>=12){
                    count = 0;
                } else {
                    count++;
                }
                prefs.putInt("sound_count", count);
                break;
        }
        // Returning false leaves the event unconsumed, so each button's own touch handling still
        // runs.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Camera.open() returns the first back-facing camera, or null if there is none, and throws
        // when another app holds it. It is held until surfaceDestroyed.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is needed here, because the preview is bound to the surface only when the torch
     * turns on.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clears the flag at once, so a later release does not queue a second turn-off.
        if(torchOn) {
            turnOffTorch();
            torchOn = false;
        }
        // Exceptions from stopping or releasing are dropped, a null camera included. The released
        // camera is let go, so the torch tasks still pending leave it alone.
        try {
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {}
    }
}
