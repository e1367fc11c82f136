/*
 * Lets the user pick one of eleven guns in a wrapping carousel and open GunsActivity for it.
 * position indexes the parallel arrays animResIds and soundResIds. The arrows move it with
 * wraparound and refresh the centre image and both side previews. Tapping the centre passes the
 * matching ids as the animation and sound extras.
 */
package com.ixratra.gunsounds.guns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ixratra.gunsounds.R;
import com.ixratra.gunsounds.alarmcarkey.BaseAdActivity;

public class GunsMainMenuActivity extends BaseAdActivity
        implements View.OnClickListener {

    public int[] animResIds = new int[]{
            R.drawable.aa_12_animation,
            R.drawable.aughbar_animation,
            R.drawable.barrett_animation,
            R.drawable.fal_animation,
            R.drawable.famas_animation,
            R.drawable.m14_animation,
            R.drawable.mini_animation,
            R.drawable.mp5k_animation,
            R.drawable.shotgun_animation,
            R.drawable.tar21_animation,
            R.drawable.wa2000_animation
    };

    /**
     * Must stay in the same order as animResIds, with at least as many entries, because one
     * position indexes both and count comes only from animResIds.
     */
    public int[] soundResIds = new int[]{
            R.raw.aa_12_single,
            R.raw.aughbarsingle,
            R.raw.barrett50,
            R.raw.fn_fal,
            R.raw.famas,
            R.raw.m14_signle_fire,
            R.raw.miniuzisinglefire,
            R.raw.mp5ksinglefire,
            R.raw.shotgun,
            R.raw.tar_21,
            R.raw.wa2000_singlefire
    };

    int position, count;
    AdView adView;
    ImageView gunImage;
    /**
     * Field initializers run before this constructor body, so animResIds is already filled when
     * count is read.
     */
    public GunsMainMenuActivity() {
        count = animResIds.length;
        position = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guns_main_menu);
        getSupportActionBar().hide();

        adView = findViewById(R.id.adView);
        loadBannerAd(adView);

        gunImage = findViewById(R.id.ivGun);

        findViewById(R.id.ivLeftArrow).setOnClickListener(this);
        findViewById(R.id.ivRightArrow).setOnClickListener(this);
        findViewById(R.id.ivGun).setOnClickListener(this);

        // With position 0, the left preview wraps to the last gun and the right preview shows
        // animResIds[1].
        previousGun(position);
        nextGun(position);
    }

    private void previousGun(int position) {
        // For position 0 the index becomes count, so animResIds[count - 1] is shown. Otherwise the
        // gun before position is shown.
        int previousIndex = position - 1 < 0 ? count: position;
        int previousResId = animResIds[previousIndex - 1];
        ImageView ivLeftGun = findViewById(R.id.iv_left_gun);
        ivLeftGun.setImageResource(previousResId);
    }

    private void nextGun(int position) {
        // For the last position the index becomes -1, so animResIds[0] is shown. Otherwise the gun
        // after position is shown.
        int nextIndex = position + 1 >= count ? -1: position;
        int nextResId = animResIds[nextIndex + 1];
        ImageView ivRightGun = findViewById(R.id.iv_right_gun);
        ivRightGun.setImageResource(nextResId);
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, leaving waits until it is dismissed. Otherwise the screen
        // closes immediately.
        boolean shown = showInterstitialThen(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                GunsMainMenuActivity.super.onBackPressed();
            }
        });
        if (!shown) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeftArrow:
                // Wraps from 0 to count - 1, which is 10 with eleven guns.
                position = position - 1 < 0 ? count - 1 : position - 1;
                int previousResId = animResIds[position];
                gunImage.setImageResource(previousResId);
                previousGun(position);
                nextGun(position);
                break;
            case R.id.ivRightArrow:
                position = position + 1 >= count ? 0 : position + 1;
                int nextResId = animResIds[position];
                gunImage.setImageResource(nextResId);
                previousGun(position);
                nextGun(position);
                break;
            // Opens the gun screen directly, with no interstitial. GunsActivity reads these extras
            // with its own defaults.
            case R.id.ivGun:
                Intent intent = new Intent(this, GunsActivity.class);
                intent.putExtra("animation", animResIds[position]);
                intent.putExtra("sound", soundResIds[position]);
                startActivity(intent);
                break;
        }
    }
}
