/*
 * Base activity for the ad screens. It starts the ad SDKs in onCreate, keeps one preloaded
 * interstitial in interstitialAd and loads banners on request. Subclasses call
 * showInterstitialThen with an AdListener. If an interstitial is ready it is shown, and the
 * listener's onAdClosed runs after the user dismisses it, after which the next interstitial is
 * loaded. If none is ready the call returns false and the caller acts at once.
 */
package com.ixratra.gunsounds.alarmcarkey;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixratra.gunsounds.R;
import com.ixratra.gunsounds.ads.AudienceNetworkInitializer;

import java.util.Map;

public class BaseAdActivity extends AppCompatActivity {

    /**
     * Holds the loaded interstitial that has not yet been dismissed, or null while none is ready.
     * The load callback sets it, and dismissal, a show failure or a load failure clear it.
     */
    InterstitialAd interstitialAd;

    /**
     * Starts an asynchronous load using the ad unit id from the id_interstitial_ads string
     * resource. The result arrives in the callback below, not as a return value.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,getString(R.string.id_interstitial_ads), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The full-screen callback is attached to each ad as it loads, so every
                        // new ad gets its own dismissal handling.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(final AdError adError) {
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }

                            // Preload the next ad, then run the pending action.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing the field before reloading makes showInterstitialThen
                                // return false until the new ad arrives.
                                interstitialAd = null;
                                loadInterstitialAd();
                                if (pendingCallback != null) {
                                    pendingCallback.onAdClosed();
                                }
                            }

                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError i) {
                        // A failed load leaves no ad, so later showInterstitialThen calls return
                        // false and callers go on without one. No retry is made here.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Does nothing for a null view. Otherwise it makes the banner visible and requests an ad for
     * it.
     */
    public void loadBannerAd(AdView adView) {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Action to run after the next interstitial is dismissed. Each showInterstitialThen call
     * overwrites it, even when no ad is shown.
     */
    AdListener pendingCallback;
    /**
     * Returns true when an ad was shown, so the caller must leave its follow-up to
     * callback.onAdClosed. It returns false when nothing was shown, and the caller should then act
     * immediately.
     */
    protected boolean showInterstitialThen(AdListener callback) {
        this.pendingCallback = callback;
        if (this.interstitialAd != null) {
            this.interstitialAd.show(BaseAdActivity.this);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ad SDK initializations start before the first interstitial load.
        // MobileAds.initialize reports back asynchronously.
        AudienceNetworkInitializer.initialize(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Once initialization finishes, logs each mediation adapter's description and
                // latency, for diagnostics only.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });

        // Subclasses call super.onCreate first, so the first interstitial starts loading before
        // their layouts are set.
        loadInterstitialAd();
    }
}
