/*
 * Lets the user browse four car key images in a wrapping carousel and open the screen for the
 * chosen key. position indexes keyResIds, and the arrows move it with wraparound, refreshing the
 * centre image and the left and right previews. Tapping the centre key needs camera permission. If
 * it is granted, an interstitial is shown first when one is ready, then launchNext starts the
 * activity chosen by position and passes position as car_key_position. Otherwise permission is
 * requested, and launchNext runs from the result.
 */
package com.ixratra.gunsounds.alarmcarkey;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ixratra.gunsounds.R;

public class SelectKeyActivity extends BaseAdActivity
        implements View.OnClickListener {

    ImageView keyImage;
    int[] keyResIds = new int[] {R.drawable.ic_green_simulater,
            R.drawable.ic_2_green_simulater,
            R.drawable.ic_3_green_simulater,
            R.drawable.ic_4_green_simulater
    };
    int keyCount = keyResIds.length;

    /**
     * Index into keyResIds, from 0 to keyCount - 1. It starts at 0.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Typeface.createFromAsset(getAssets(), "flasher.ttf");
        setContentView(R.layout.activity_select_key);
        getSupportActionBar().hide();

        keyImage = findViewById(R.id.ivCarKeys);

        findViewById(R.id.ivLeftArrow).setOnClickListener(this);
        findViewById(R.id.ivRightArrow).setOnClickListener(this);
        findViewById(R.id.ivCarKeys).setOnClickListener(this);
        initScreenSize();

        AdView adView = findViewById(R.id.adView);
        loadBannerAd(adView);

        // With position 0, the right preview shows keyResIds[1] and the left preview wraps to
        // keyResIds[3].
        nextKey(position);
        previousKey(position);
    }

    /**
     * Maps each position from 0 to 3 onto one activity. Any other value falls back to
     * MainActivity.
     */
    private Class getNextActivityClass()
    {
        switch (position)
        {
            case 0:
                return MainActivity.class;
            case 1:
                return CarKey2Activity.class;
            case 2:
                return CarKey3Activity.class;
            case 3:
                return CarKey4Activity.class;
        }
        return MainActivity.class;
    }

    private void initScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        try {
            // getSize can be missing on old platforms, and then the older getWidth and getHeight
            // calls supply the size.
            display.getSize(p);
        } catch (NoSuchMethodError ignored) {
            p.x = display.getWidth();
            p.y = display.getHeight();
        }
        // Publishes the measured size in pixels to the ScreenSize statics for other code to read.
        ScreenSize.width = p.x;
        ScreenSize.height = p.y;
    }

    private void previousKey(int position) {
        // Picks the wrapped neighbour before position. For 2 it shows index 1. For 0 the index
        // becomes keyCount, so keyResIds[3] is shown.
        int previousIndex = position - 1 < 0 ? keyCount : position;
        int previousResId = keyResIds[previousIndex - 1];
        ImageView ivLeftKey = findViewById(R.id.iv_left_key);
        ivLeftKey.setImageResource(previousResId);
    }

    private void nextKey(int position) {
        // Picks the wrapped neighbour after position. For 1 it shows index 2. For 3 the index
        // becomes -1, so keyResIds[0] is shown.
        int nextIndex = position + 1 >= keyCount ? -1: position;
        int nextResId = keyResIds[nextIndex + 1];
        ImageView ivRightKey = findViewById(R.id.iv_right_key);
        ivRightKey.setImageResource(nextResId);
    }

    private void launchNext() {
        Intent intent = new Intent(this, getNextActivityClass());
        intent.putExtra("car_key_position", position);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // If an ad is shown, leaving waits until the ad is dismissed. Otherwise the screen closes
        // at once.
        boolean shown = showInterstitialThen(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                SelectKeyActivity.super.onBackPressed();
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
                // Wraps from 0 to keyCount - 1. The centre then shows the new key, and both
                // previews follow.
                position = position - 1 < 0 ? keyCount - 1 : position - 1;
                int previousResId = keyResIds[position];
                keyImage.setImageResource(previousResId);
                previousKey(position);
                nextKey(position);
                break;
            case R.id.ivRightArrow:
                // Wraps from keyCount - 1 back to 0.
                position = position + 1 >= keyCount ? 0 : position + 1;
                int nextResId = keyResIds[position];
                keyImage.setImageResource(nextResId);
                previousKey(position);
                nextKey(position);
                break;
            case R.id.ivCarKeys:
                if (PermissionUtils.hasCameraPermission(this)) {
                    boolean shown = showInterstitialThen(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            launchNext();
                        }
                    });
                    if (!shown) {
                        launchNext();
                    }
                } else {
                    PermissionUtils.requestCameraPermission(this);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.PERMISSION_MULTIPLE:
                // Reads the current permission state rather than grantResults. On success it
                // launches directly, with no interstitial.
                if (PermissionUtils.hasCameraPermission(this)) {
                    launchNext();
                } else {
                    Toast.makeText(this, "Camera permissions not granted!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
