/*
 * Starts Audience Network SDK initialization only when it is not yet initialized, with an instance
 * of this class as listener that logs the result message under the FBAudienceNetwork tag.
 */
package com.ixratra.gunsounds.ads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public class AudienceNetworkInitializer implements AudienceNetworkAds.InitListener {
    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context).withInitListener(new AudienceNetworkInitializer()).initialize();
        }
    }

    public void onInitialized(AudienceNetworkAds.InitResult result) {
            Log.d("FBAudienceNetwork", result.getMessage());
    }
}
