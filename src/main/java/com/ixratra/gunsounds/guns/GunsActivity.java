/*
 * Runs one gun chosen by the launching intent, taking the sound and animation resource ids from
 * the sound and animation extras, with aa_12 resources as defaults. Holding the gun image keeps
 * reposting fireRunnable on fireHandler, and each run calls fire. fire plays the animation, moves
 * the image down for recoil, plays the shot on one of ten MediaPlayer slots and removes one bullet
 * from a 32-round magazine shown in llBullets. Emptying the magazine schedules a reload sound and
 * a later refill. Releasing, cancelling or pausing stops the repeat.
 */
package com.ixratra.gunsounds.guns;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ixratra.gunsounds.R;
import com.ixratra.gunsounds.alarmcarkey.BaseAdActivity;

public class GunsActivity extends BaseAdActivity {

    int animRes;
    int soundRes;
    ImageView gunImage;
    /**
     * Pixels per dp, used to convert the 10 dp recoil offset.
     */
    float density;
    AdView adView;
    Handler resetHandler, fireHandler, reloadHandler;

    LinearLayout bulletsLayout;
    int bulletsLeft;
    /**
     * Delay in milliseconds before the next automatic shot. It shrinks while firing and is set to
     * 100 on release.
     */
    public long fireDelay = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Keeps the screen on and hides the status bar while the gun is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guns);
        getSupportActionBar().hide();

        soundRes = getIntent().getIntExtra("sound", R.raw.aa_12_single);
        animRes = getIntent().getIntExtra("animation", R.drawable.aa_12_animation);

        density = getResources().getDisplayMetrics().density;

        resetHandler = new Handler();
        reloadHandler = new Handler();
        fireHandler = new Handler();

        gunImage = findViewById(R.id.ivGun);
        gunImage.setImageResource(animRes);

        bulletsLayout = findViewById(R.id.llBullets);
        // Magazine size. reloadDoneRunnable refills to the same 32.
        bulletsLeft = 32;
        refreshBullets();

        // Keep firing while the gun is held down.
        gunImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Posts with no delay, so the first shot fires at once. Returning true makes
                    // the later UP or CANCEL events of this gesture arrive here.
                    fireHandler.post(fireRunnable);
                    return true;
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    fireHandler.removeCallbacks(fireRunnable);
                    // Later holds start from 100, so their second shot comes 90 ms after the
                    // first, instead of 140 ms as on the first hold.
                    fireDelay = 100;
                }
                return false;
            }
        });

        adView = findViewById(R.id.adView);
        loadBannerAd(adView);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops automatic firing when the screen goes to the background. Recoil and reload posts
        // that are already pending still run.
        fireHandler.removeCallbacks(fireRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and frees every MediaPlayer still held.
        releasePlayers();
    }

    @Override
    public void onBackPressed() {
        boolean shown = showInterstitialThen(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                GunsActivity.super.onBackPressed();
            }
        });
        if (!shown) {
            super.onBackPressed();
        }
    }

    // Fire rate speeds up down to a 30 ms delay.
    Runnable fireRunnable = new Runnable() {
        @Override
        public void run() {
            fire();
            // fireDelay drops before each post. Starting from 150, the gaps run 140, 130 and so on
            // down to 30, then stay at 30 while the gun is held.
            if (fireDelay > 30)
                fireHandler.postDelayed(this, fireDelay -= 10);
            else
                fireHandler.postDelayed(this, fireDelay);
        }
    };

    public void fire() {
        // Fires only while at least one bullet remains. At zero a touch does nothing until the
        // reload refills the magazine.
        if (bulletsLeft - 1 >= 0) {
            resetAnimation();
            playAnimation();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gunImage.getLayoutParams();
            // Moves the gun 10 dp down for recoil. recoilResetRunnable restores the margin 100 ms
            // later.
            layoutParams.topMargin = (int) (10f * density);
            gunImage.setLayoutParams(layoutParams);

            bulletsLeft--;
            playSound(soundRes);
            resetHandler.postDelayed(recoilResetRunnable, 100);

            refreshBullets();

            // Reached only on the shot that empties the magazine, so the reload is scheduled once.
            // The reload sound plays after 800 ms, and the magazine refills 1500 ms after that.
            if (bulletsLeft <= 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playSound(R.raw.remington700reload);
                        reloadHandler.postDelayed(reloadDoneRunnable, 1500);
                    }
                }, 100 * 8);
            }
        }
    }

    Runnable recoilResetRunnable = new Runnable() {
        @Override
        public void run() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gunImage.getLayoutParams();
            layoutParams.topMargin = 0;
            gunImage.setLayoutParams(layoutParams);
        }
    };

    Runnable reloadDoneRunnable = new Runnable() {
        @Override
        public void run() {
            bulletsLeft = 32;
            refreshBullets();
        }
    };

    int playerIndex = 0;
    /**
     * Up to ten sounds can overlap. When all slots are used, every player is stopped and released,
     * cutting off any still playing, and slots restart at 0. Leaving the screen releases them too.
     */
    private MediaPlayer[] players = {null, null, null, null, null, null, null, null, null, null};
    /**
     * Each call creates a new player for resId and starts it at once. playerIndex points at the
     * next empty slot.
     */
    public void playSound(int resId) {
        if (playerIndex >= players.length) {
            releasePlayers();
        }
        players[playerIndex] = MediaPlayer.create(this, resId);
        players[playerIndex].start();
        playerIndex++;
    }

    public void refreshBullets() {
        // Sets the first bulletsLeft ImageView children to bullets and the rest to empty. With 30
        // bullets and 32 images, images 0 to 29 show a bullet and images 30 and 31 show the
        // background. Children that are not images are skipped and use no index.
        int bullets = bulletsLeft;
        int index = 0;
        for (int i = 0; i < bulletsLayout.getChildCount(); i++) {
            View v = bulletsLayout.getChildAt(i);
            if (v instanceof ImageView) {
                int res = (index++) < bullets ? R.drawable.ic_gun_bullet : R.drawable.ic_gun_bullet_bg;
                ((ImageView) v).setImageResource(res);
            }
        }
    }

    public void playAnimation() {
        // Expects the gun image's drawable to be an AnimationDrawable, as set from animRes in
        // onCreate.
        AnimationDrawable anim = (AnimationDrawable) gunImage.getDrawable();
        anim.start();
    }

    public void resetAnimation() {
        // AnimationDrawable.start does nothing while the animation is already running. stop ends
        // any run in progress, so each rapid shot's playAnimation starts the animation again.
        AnimationDrawable anim = (AnimationDrawable) gunImage.getDrawable();
        anim.start();
        anim.stop();
    }

    public void releasePlayers() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].stop();
                players[i].release();
                players[i] = null;
            }
            // The index is reset inside the loop, so it is 0 once the loop ends.
            playerIndex = 0;
        }
    }
}
