/*
 * Start menu that opens one of three sections (guns, car key, stun gun) from three image views,
 * each possibly after an interstitial from BaseAdActivity.showInterstitialThen. It also shows a
 * banner and has rate and more-apps buttons. Every section is launched with request code 1, so
 * when any of them returns RESULT_OK this screen finishes as well. A back press is caught by a
 * dialog that offers exit, rating or staying.
 */
package com.ixratra.gunsounds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.ixratra.gunsounds.alarmcarkey.BaseAdActivity;
import com.ixratra.gunsounds.alarmcarkey.SelectKeyActivity;
import com.ixratra.gunsounds.alarmcarkey.StoreLinks;
import com.ixratra.gunsounds.guns.GunsMainMenuActivity;
import com.ixratra.gunsounds.stungun.SelectStunGunActivity;

public class StartActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * Request code 1 is the only one onClick uses. A child that ends with RESULT_OK closes this
     * menu too, while a plain back from the child returns here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; only the Exit button below reaches the default back
        // handling.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Rate Us With 5 Stars");
        builder.setMessage("If you enjoy our app you can support our work by rating on the market.\nIt won't take more than a minute\nThanks");
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Calling the superclass method skips this override, so the dialog is not shown
                // again.
                StartActivity.super.onBackPressed();
            }
        });

        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Rating dismisses the dialog but keeps the app open.
                StoreLinks.rateApp(StartActivity.this, getPackageName());
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Stays null when the ad path takes over or the view id matches no case, so nothing starts
        // here.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.iv_gun:
                // When showInterstitialThen returns false, intent is set and the screen is started
                // directly below. Otherwise the onAdClosed() override starts it, with the same
                // request code.
                if (!showInterstitialThen(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        startActivityForResult(new Intent(StartActivity.this, GunsMainMenuActivity.class), 1);
                    }
                }))
                    intent = new Intent(StartActivity.this, GunsMainMenuActivity.class);
                break;
            case R.id.iv_car_key:
                if (!showInterstitialThen(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        startActivityForResult(new Intent(StartActivity.this, SelectKeyActivity.class), 1);
                    }
                }))
                    intent = new Intent(StartActivity.this, SelectKeyActivity.class);
                break;
            case R.id.iv_stun_gun:
                if (!showInterstitialThen(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        startActivityForResult(new Intent(StartActivity.this, SelectStunGunActivity.class), 1);
                    }
                }))
                    intent = new Intent(StartActivity.this, SelectStunGunActivity.class);
                break;
        }

        // Uses the same request code 1 as the ad path, so onActivityResult treats both launches
        // alike.
        if (intent != null)
            startActivityForResult(intent, 1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        getSupportActionBar().hide();
        // All three section views share onClick, which picks the screen by view id.
        findViewById(R.id.iv_gun).setOnClickListener(this);
        findViewById(R.id.iv_car_key).setOnClickListener(this);
        findViewById(R.id.iv_stun_gun).setOnClickListener(this);


        // Banner loading is handed to BaseAdActivity with the adView from the layout.
        loadBannerAd(findViewById(R.id.adView));
        // Rate Us starts rating directly, without the exit dialog used on back press.
        findViewById(R.id.btn_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLinks.rateApp(StartActivity.this, getPackageName());
            }
        });

        findViewById(R.id.btn_more_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLinks.showMoreApps(StartActivity.this);
            }
        });

    }
}
