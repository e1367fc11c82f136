/*
 * Shows a carousel of five stun gun images with previews of the neighbours on both sides, and
 * launches StunGunActivity for the chosen one. Arrow taps move currentIndex with wraparound, and
 * each move refreshes both previews. Tapping the center image launches only when the camera
 * permission is held, passing currentIndex as "stun_gun_position", and shows an interstitial ad
 * first when it can. Without the permission a dialog asks for it, and onRequestPermissionsResult
 * launches or shows a toast. onCreate also stores the screen size in DisplaySize, which DrawView
 * reads when it places its corners.
 */
package com.ixratra.gunsounds.stungun;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.ixratra.gunsounds.R;
import com.ixratra.gunsounds.alarmcarkey.BaseAdActivity;
import com.ixratra.gunsounds.alarmcarkey.PermissionUtils;

public class SelectStunGunActivity extends BaseAdActivity implements View.OnClickListener{

    int[] gunImages = new int[]{R.drawable.stungun_off_1, R.drawable.stungun_off_2, R.drawable.stungun_off_3, R.drawable.stungun_off_4, R.drawable.stungun_off_5};

    /**
     * Taken from the array length, so adding an image to gunImages extends the carousel and its
     * wraparound without other changes.
     */
    int gunCount = gunImages.length;
    int currentIndex = 0;

    ImageView stunGunView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface.createFromAsset(getAssets(), "flasher.ttf");

        setContentView(R.layout.activity_select_stun_gun);


        getSupportActionBar().hide();

        stunGunView = findViewById(R.id.ivStunGun);

        findViewById(R.id.ivLeftArrow).setOnClickListener(this);
        findViewById(R.id.ivRightArrow).setOnClickListener(this);
        findViewById(R.id.ivStunGun).setOnClickListener(this);

        // Must run before StunGunActivity is started, because DrawView builds its corners from
        // DisplaySize when it is created.
        readScreenSize();
        loadBannerAd(findViewById(R.id.adView));


        // At index 0 the left preview shows the last image (4) and the right preview shows image
        // 1.
        updateLeftGun(currentIndex);
        updateRightGun(currentIndex);

    }

    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError ignore) { // Older device
            // Fallback for displays without getSize(Point), which reads width and height
            // separately.
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        DisplaySize.width = size.x;
        DisplaySize.height = size.y;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission is checked directly instead of reading grantResults or requestCode, so
        // the launch depends only on the current camera permission.
        if (PermissionUtils.hasCameraPermission(SelectStunGunActivity.this)) {
            Intent intent = new Intent(SelectStunGunActivity.this,
                    StunGunActivity.class);
            intent.putExtra("stun_gun_position", currentIndex);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Camera permissions not granted!", Toast.LENGTH_LONG).show();
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivLeftArrow:
                // Wraps before decrementing: from 0 the index becomes gunCount, then 4 after --,
                // so the left arrow cycles 0 → 4 → 3 and so on.
                if (currentIndex - 1 < 0) currentIndex = gunCount;
                stunGunView.setImageResource(gunImages[--currentIndex]);
                updateLeftGun(currentIndex);
                updateRightGun(currentIndex);
                break;
            case R.id.ivRightArrow:
                // Wraps before incrementing: from 4 the index becomes -1, then 0 after ++.
                if (currentIndex + 1 >= gunCount) currentIndex = -1;
                stunGunView.setImageResource(gunImages[++currentIndex]);
                updateLeftGun(currentIndex);
                updateRightGun(currentIndex);
                break;
            case R.id.ivStunGun:

                if (PermissionUtils.hasCameraPermission(this)) {
                    Intent intent = new Intent(SelectStunGunActivity.this,
                            StunGunActivity.class);
                    intent.putExtra("stun_gun_position", currentIndex);
                    // When showInterstitialThen returns false the activity starts at once;
                    // otherwise it starts from onAdClosed once the ad is dismissed.
                    if(!showInterstitialThen(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startActivity(intent);
                        }
                    }))
                        startActivity(intent);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You need to provide the camera permissions in order to enable the camera");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Only the OK button requests the permission; the result comes
                                // back in onRequestPermissionsResult.
                                PermissionUtils.requestCameraPermission(SelectStunGunActivity.this);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                }

                break;
        }
    }

    /**
     * Shows the previous image with wraparound; index is a local copy, so currentIndex is not
     * changed. Example: index 0 becomes 5, then 4.
     */
    private void updateLeftGun(int index){
        if (index - 1 < 0) index = gunCount;
        index--;
        ((ImageView) findViewById(R.id.iv_left_gun)).setImageResource(gunImages[index]);
    }

    /**
     * Shows the next image with wraparound; index 4 becomes -1, then 0.
     */
    private void updateRightGun(int index){
        if (index + 1 >= gunCount) index = -1;
        index++;
        ((ImageView) findViewById(R.id.iv_right_gun)).setImageResource(gunImages[index]);
    }


    @Override
    public void onBackPressed() {
        if(!showInterstitialThen(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The outer class's superclass is named explicitly, because a plain super here
                // would refer to AdListener.
                SelectStunGunActivity.super.onBackPressed();
            }
        }))
            super.onBackPressed();
    }
}
