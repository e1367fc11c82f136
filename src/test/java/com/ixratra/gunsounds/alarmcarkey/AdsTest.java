/*
 * Checks the interstitial flow on the key selection screen. Without a loaded ad a click acts at
 * once; with one loaded, the action waits until the main looper runs. The ad field is expected to
 * be cleared after use and filled again by the next load. The SDK's static loader is reset before
 * each test so that every test sees the SDK initialise.
 */
package com.ixratra.gunsounds.alarmcarkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.ixratra.gunsounds.Host;
import com.ixratra.gunsounds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    SelectKeyActivity screen;

    @Before
    public void open() {
        Host.freshDevice();
        // The static field lasts across tests in one run. Clearing it makes the screen's setup
        // load the SDK again, and the first test checks that the loader is non-null afterwards.
        sdkLoader().set(null);
        Host.grantCamera(true);
        screen = Robolectric.buildActivity(SelectKeyActivity.class).setup().get();
    }

    /**
     * The Audience Network SDK loads its code once a run, when the app first initialises it.
     */
    private static AtomicReference<?> sdkLoader() {
        return ReflectionHelpers.getStaticField(DynamicLoaderFactory.class, "sDynamicLoader");
    }

    @Test
    public void aLoadedInterstitialIsShownBeforeTheActionAndTheNextOneLoads() {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        assertNotNull(DynamicLoaderFactory.getDynamicLoader());

        View key = screen.findViewById(R.id.ivCarKeys);
        assertNull(screen.interstitialAd);
        key.performClick();
        assertNotNull(shadowOf(screen).getNextStartedActivity());

        Host.adLoaded();
        assertNotNull(screen.interstitialAd);
        // With an ad loaded, the click is expected to start nothing until the looper runs.
        // Afterwards MainActivity opens, the field is null, and one more load period fills it
        // again.
        key.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        Host.idle(0);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(screen.interstitialAd);
        Host.adLoaded();
        assertNotNull(screen.interstitialAd);
    }

    /**
     * A key click and then back both go through the same loaded ad. Once the looper runs, only
     * back's finish takes effect and no key screen starts, so the later action replaces the
     * pending one.
     */
    @Test
    public void onlyTheLatestActionRunsWhenTheAdCloses() {
        Host.adLoaded();
        screen.findViewById(R.id.ivCarKeys).performClick();
        screen.onBackPressed();
        Host.idle(0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
