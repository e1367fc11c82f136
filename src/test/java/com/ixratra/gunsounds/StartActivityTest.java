/*
 * Each test starts from a fresh device state, checks that the launcher intent for the package
 * resolves to StartActivity, and runs that activity through its full setup lifecycle. Taps go
 * through the views' click handlers, and the main looper is idled so posted work runs before the
 * next started activity is read from the shadow. The tests cover the three simulator entries, the
 * interstitial that delays one of them, the store links with and without a store app, and the rate
 * dialog shown on back.
 */
package com.ixratra.gunsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.ixratra.gunsounds.alarmcarkey.SelectKeyActivity;
import com.ixratra.gunsounds.guns.GunsMainMenuActivity;
import com.ixratra.gunsounds.stungun.SelectStunGunActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen, started as the launcher starts it. Run alone, this class starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    StartActivity home;

    @Before
    public void launch() {
        Host.freshDevice();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.ixratra.gunsounds");
        ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        // Fails early if the manifest's launcher entry names a different activity, so the rest of
        // the class tests the screen that the launcher opens.
        assertEquals(StartActivity.class.getName(), info.activityInfo.name);
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Clicks the view, runs whatever the click posted to the main looper at the current time, and
     * returns the next started activity, or null if nothing was started.
     */
    private Intent tap(int id) {
        home.findViewById(id).performClick();
        Host.idle(0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeOpensEachSimulatorForResultAndClosesOnTheirOk() {
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        int[] images = {R.id.iv_gun, R.id.iv_car_key, R.id.iv_stun_gun};
        Class<?>[] screens = {GunsMainMenuActivity.class, SelectKeyActivity.class, SelectStunGunActivity.class};
        // No ad has loaded yet, so each click is expected to start its screen at once. The
        // shadow's queue is read back in click order, each with request code 1.
        for (int i = 0; i < images.length; i++) {
            home.findViewById(images[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(1, started.requestCode);
        }

        // Only RESULT_OK from a simulator is expected to finish home. A cancelled result leaves it
        // open.
        shadowOf(home).receiveResult(new Intent(home, GunsMainMenuActivity.class), Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
        shadowOf(home).receiveResult(new Intent(home, GunsMainMenuActivity.class), Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLoadedInterstitialIsShownBeforeTheSimulatorOpens() {
        // After an interstitial has loaded, the click is expected to start nothing synchronously.
        // The simulator starts only once the main looper runs its posted work.
        Host.adLoaded();
        home.findViewById(R.id.iv_stun_gun).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        Host.idle(0);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SelectStunGunActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() {
        Intent rate = tap(R.id.btn_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The package id comes from the app and the publisher from the string resource. Ixratra
        // has nothing to escape, so the encoded address reads plainly.
        assertEquals(Uri.parse("market://details?id=com.ixratra.gunsounds"), rate.getData());
        assertEquals(Uri.parse("market://search?q=pub:Ixratra"), tap(R.id.btn_more_apps).getData());
    }

    @Test
    public void withoutAStoreAppTheWebAddressOpens() {
        // With checkActivities on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException, as on a device with no store app. Only the two web addresses
        // get a handler, so each tap falls back to its browser address.
        shadowOf(home.getApplication()).checkActivities(true);
        for (String web : new String[]{"https://play.google.com/store/apps/details?id=com.ixratra.gunsounds",
                "https://play.google.com/store/apps/developer?id=Ixratra"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.ixratra.gunsounds",
                tap(R.id.btn_rate_us).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Ixratra", tap(R.id.btn_more_apps).getDataString());
    }

    /**
     * Dialog buttons post their handlers to the main looper, so it is idled before any state is
     * checked.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.idle(0);
    }

    /**
     * Each back press is expected to show a new dialog with the rate title. Taking the latest
     * dialog ensures that an earlier, dismissed dialog is never pressed again.
     */
    private AlertDialog backDialog() {
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate Us With 5 Stars", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void backAsksToRateAndOnlyExitLeaves() {
        // Negative dismisses the dialog and stays, neutral opens the store rating page and stays,
        // and only positive finishes home.
        AlertDialog dialog = backDialog();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        press(backDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Uri.parse("market://details?id=com.ixratra.gunsounds"),
                shadowOf(home).getNextStartedActivity().getData());
        assertFalse(home.isFinishing());

        press(backDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
