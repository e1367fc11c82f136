/*
 * Robolectric tests that drive the stun-gun screens through their views and lifecycle, then check
 * image ids, visibility, vibration, sound, the camera's flash mode and preview, dialogs, toasts,
 * started intents and stored preferences. Host supplies the device setup, the camera shadow,
 * touches, image lookups and waits. SelectStunGunActivity is tested for its wrap-around carousel
 * and its camera permission flow. StunGunActivity is opened at a carousel position through
 * openStunGun. SettingsActivity is tested for four switches whose stored values StunGunActivity
 * applies after a pause and resume.
 */
package com.ixratra.gunsounds.stungun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.ixratra.gunsounds.Host;
import com.ixratra.gunsounds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
public class StunGunTest {
    /**
     * Off-state drawables of the five guns, indexed by carousel position; their count bounds every
     * loop over positions.
     */
    static final int[] OFF = {R.drawable.stungun_off_1, R.drawable.stungun_off_2, R.drawable.stungun_off_3,
            R.drawable.stungun_off_4, R.drawable.stungun_off_5};
    /**
     * Permission names handed to onRequestPermissionsResult. It has two entries so that each
     * grant-result array the tests pass has a matching name.
     */
    static final String[] ASKED = {Manifest.permission.CAMERA, Manifest.permission.CAMERA};

    @Before
    public void device() {
        // Runs before every test. Tests change the camera grant and assign the static
        // Host.DeviceCamera.state, so each test starts from whatever Host.freshDevice sets.
        Host.freshDevice();
    }

    @Test
    public void eachStunGunOfTheCarouselOpensWhenTheCameraIsAllowed() {
        Host.grantCamera(true);
        SelectStunGunActivity select = Robolectric.buildActivity(SelectStunGunActivity.class).setup().get();
        // Clicking the centre gun and then the right arrow visits positions 0 to 4 in turn. Each
        // started intent must carry the position it was clicked at.
        for (int position = 0; position < OFF.length; position++) {
            select.findViewById(R.id.ivStunGun).performClick();
            Intent started = shadowOf(select).getNextStartedActivity();
            assertEquals(StunGunActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(position, started.getIntExtra("stun_gun_position", -1));
            select.findViewById(R.id.ivRightArrow).performClick();
        }
    }

    @Test
    public void arrowsWrapAroundAndTheSidesShowTheNeighbours() {
        SelectStunGunActivity select = Robolectric.buildActivity(SelectStunGunActivity.class).setup().get();
        // At position 0 the left side wraps to the last gun: left OFF[4], centre OFF[0], right
        // OFF[1].
        assertArrayEquals(new int[]{OFF[4], OFF[0], OFF[1]}, Host.imagesOf(select, R.id.iv_left_gun, R.id.ivStunGun, R.id.iv_right_gun));
        select.findViewById(R.id.ivLeftArrow).performClick();
        assertArrayEquals(new int[]{OFF[3], OFF[4], OFF[0]}, Host.imagesOf(select, R.id.iv_left_gun, R.id.ivStunGun, R.id.iv_right_gun));
        select.findViewById(R.id.ivRightArrow).performClick();
        select.findViewById(R.id.ivRightArrow).performClick();
        // Left from 0 wraps to 4; two steps right go 4 to 0 to 1, so the sides become OFF[0] and
        // OFF[2].
        assertArrayEquals(new int[]{OFF[0], OFF[1], OFF[2]}, Host.imagesOf(select, R.id.iv_left_gun, R.id.ivStunGun, R.id.iv_right_gun));
    }

    /**
     * Clicks the centre gun while the camera is not allowed and returns the dialog that click
     * shows. It is called twice because the negative button dismisses the first dialog.
     */
    private static AlertDialog explanation(SelectStunGunActivity select) {
        select.findViewById(R.id.ivStunGun).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void withoutTheCameraADialogExplainsAndOkAsksForIt() {
        Host.grantCamera(false);
        SelectStunGunActivity select = Robolectric.buildActivity(SelectStunGunActivity.class).setup().get();
        // Moves to position 1 so that the start after the grant can be told apart by its extra.
        select.findViewById(R.id.ivRightArrow).performClick();
        AlertDialog dialog = explanation(select);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertFalse(dialog.isShowing());
        // The negative button must close the dialog without asking for any permission.
        assertNull(shadowOf(select).getLastRequestedPermission());

        explanation(select).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(select).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request shows up as a started activity with the request-permissions
        // action. Reading it here also removes it from the queue of started intents.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(select).getNextStartedActivity().getAction());

        select.onRequestPermissionsResult(1, ASKED, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permissions not granted!", ShadowToast.getTextOfLatestToast());
        // Null means nothing new was started after the consumed permission intent: a denial only
        // toasts.
        assertNull(shadowOf(select).getNextStartedActivity());

        // The grant is set before the result arrives, so any permission check the activity makes
        // on that result sees the camera as allowed.
        Host.grantCamera(true);
        select.onRequestPermissionsResult(1, ASKED, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both results granted, StunGunActivity starts at position 1, the gun selected
        // earlier in this test.
        assertEquals(1, shadowOf(select).getNextStartedActivity().getIntExtra("stun_gun_position", -1));
    }

    /**
     * Opens StunGunActivity at the given position through create, start and resume, then creates
     * the surface of its surfaceView. After that the hold test expects the camera to be
     * previewing. The controller is returned so callers can also drive pause, resume and destroy.
     */
    private static ActivityController<StunGunActivity> openStunGun(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StunGunActivity.class).putExtra("stun_gun_position", position);
        ActivityController<StunGunActivity> controller = Robolectric.buildActivity(StunGunActivity.class, intent).setup();
        Host.createSurface(controller.get().findViewById(R.id.surfaceView));
        Host.idle(0);
        return controller;
    }

    @Test
    public void holdingTheGunSparksBoltsBuzzesAndStrobesTheTorchUntilRelease() {
        StunGunActivity stunGun = openStunGun(1).get();
        ImageView gun = stunGun.findViewById(R.id.ivStunGun);
        ImageView spark = stunGun.findViewById(R.id.ivSpark);
        ImageView blink = stunGun.findViewById(R.id.ivBlink);
        DrawView bolts = stunGun.findViewById(R.id.electricView);
        Vibrator vibrator = (Vibrator) stunGun.getSystemService(Context.VIBRATOR_SERVICE);
        Camera camera = ReflectionHelpers.getField(stunGun, "camera");
        assertEquals(OFF[1], Host.imageOf(gun));
        assertTrue(shadowOf(camera).isPreviewing());

        Host.touch(gun, MotionEvent.ACTION_DOWN);
        // Position 1 shows the second on-image, stungun_on_2.
        assertEquals(R.drawable.stungun_on_2, Host.imageOf(gun));
        assertEquals(View.VISIBLE, spark.getVisibility());
        assertEquals(R.drawable.spark_1, Host.imageOf(spark));
        assertEquals(View.VISIBLE, blink.getVisibility());
        assertTrue(shadowOf(vibrator).isVibrating());
        // A vibration pattern in Android's form: wait 0 ms, vibrate 10 ms, pause 100 ms.
        assertArrayEquals(new long[]{0, 10, 100}, shadowOf(vibrator).getPattern());
        assertTrue(shadowOf(bolts.soundPool).wasResourcePlayed(R.raw.fallout));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // The bolts' touch point must be the activity's leftX and leftY.
        assertEquals(new Point(stunGun.leftX, stunGun.leftY), ReflectionHelpers.getField(bolts, "touchPoint"));
        // Draws the bolts into a 480 by 800 bitmap while they are active, so drawing the touched
        // state must complete without throwing.
        bolts.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

        // After 25 ms the spark must be on its second frame, the preview must be stopped, and the
        // blink view must show one of lightDrawables.
        Host.idle(25);
        assertEquals(R.drawable.spark_2, Host.imageOf(spark));
        assertFalse(shadowOf(camera).isPreviewing());
        int frame = Host.imageOf(blink);
        // Checks whether the blink frame equals any entry of lightDrawables, since an int array
        // has no contains method.
        boolean isLightFrame = false;
        for (int light : stunGun.lightDrawables) {
            isLightFrame |= light == frame;
        }
        assertTrue(isLightFrame);

        // Release must undo everything the press set: off-image, hidden spark and blink, no
        // vibration, flash off and preview running again.
        Host.touch(gun, MotionEvent.ACTION_UP);
        assertEquals(OFF[1], Host.imageOf(gun));
        assertEquals(View.GONE, spark.getVisibility());
        assertEquals(View.GONE, blink.getVisibility());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // The spark stays on spark_2 for 100 ms after release, so its animation ended with the
        // touch.
        Host.idle(100);
        assertEquals(R.drawable.spark_2, Host.imageOf(spark));
    }

    @Test
    public void onlyGunsTwoFourAndFiveShowTheSpark() {
        for (int position = 0; position < OFF.length; position++) {
            StunGunActivity stunGun = openStunGun(position).get();
            Host.touch(stunGun.findViewById(R.id.ivStunGun), MotionEvent.ACTION_DOWN);
            // Positions 0 and 2 (the first and third guns) keep the spark hidden; the test name
            // counts guns from one.
            assertEquals(position != 0 && position != 2, stunGun.findViewById(R.id.ivSpark).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void theSettingsIconOpensSettingsWhichApplyOnReturn() {
        ActivityController<StunGunActivity> controller = openStunGun(0);
        StunGunActivity stunGun = controller.get();
        stunGun.findViewById(R.id.ivSetting).performClick();
        // The settings icon must start SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(stunGun).getNextStartedActivity().getComponent().getClassName());

        // Writes the four settings to false directly through PrefsManager. The pause and resume
        // that follow make the open activity apply them.
        for (String key : new String[]{"flash", "vibrate", "camera", "sound"}) {
            PrefsManager.getInstance(stunGun).putBoolean(key, false);
        }
        controller.pause().resume();
        ImageView blink = stunGun.findViewById(R.id.ivBlink);
        assertEquals(View.VISIBLE, blink.getVisibility());
        // With the settings off, the blink view stays visible showing R.drawable.bg.
        assertEquals(R.drawable.bg, Host.imageOf(blink));

        Camera camera = ReflectionHelpers.getField(stunGun, "camera");
        DrawView bolts = stunGun.findViewById(R.id.electricView);
        Host.touch(stunGun.findViewById(R.id.ivStunGun), MotionEvent.ACTION_DOWN);
        // Even 25 ms into a hold there is no vibration and no sound, the preview keeps running,
        // and the flash mode is not torch.
        Host.idle(25);
        assertFalse(shadowOf((Vibrator) stunGun.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(shadowOf(bolts.soundPool).wasResourcePlayed(R.raw.fallout));
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
        Host.touch(stunGun.findViewById(R.id.ivStunGun), MotionEvent.ACTION_UP);
        // Release leaves the blink image on bg.
        assertEquals(R.drawable.bg, Host.imageOf(blink));
    }

    @Test
    public void eachSettingStartsOnAndARowTapOrSwitchFlipsAndStoresIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Four parallel arrays, one index per setting: row, switch, status text and preference
        // key.
        int[] rows = {R.id.rlFlashAlert, R.id.rlVibrate, R.id.rlCamera, R.id.rlSound};
        int[] switches = {R.id.scFlashAlert, R.id.scVibrate, R.id.scCameraAlert, R.id.scSound};
        int[] statuses = {R.id.tvFlashStatus, R.id.tvVibrateStatus, R.id.tvCameraStatus, R.id.tvSoundStatus};
        String[] keys = {"flash", "vibrate", "camera", "sound"};
        PrefsManager prefs = PrefsManager.getInstance(settings);
        for (int i = 0; i < rows.length; i++) {
            SwitchCompat onOff = settings.findViewById(switches[i]);
            TextView status = settings.findViewById(statuses[i]);
            assertTrue(onOff.isChecked());
            assertEquals("Enabled", status.getText().toString());

            settings.findViewById(rows[i]).performClick();
            assertFalse(onOff.isChecked());
            assertEquals("Disabled", status.getText().toString());
            // The default of true means this false can only come from a stored value.
            assertFalse(prefs.getBoolean(keys[i], true));

            onOff.performClick();
            // Tapping the switch itself stores true again; the false default proves the write.
            assertTrue(prefs.getBoolean(keys[i], false));
            assertEquals("Enabled", status.getText().toString());
        }
    }

    @Test
    public void withTheCameraHeldElsewhereOrNoTorchTheGunStillSparks() {
        for (Host.DeviceCamera.State state : new Host.DeviceCamera.State[]{Host.DeviceCamera.State.HELD_BY_ANOTHER_APP, Host.DeviceCamera.State.NO_TORCH}) {
            // The state is assigned before openStunGun so the activity gets its camera under that
            // state.
            Host.DeviceCamera.state = state;
            StunGunActivity stunGun = openStunGun(1).get();
            ImageView gun = stunGun.findViewById(R.id.ivStunGun);
            Host.touch(gun, MotionEvent.ACTION_DOWN);
            Host.idle(50);
            // 50 ms into a hold, the spark reaches its third frame even when the camera is held by
            // another app or has no torch.
            assertEquals(R.drawable.spark_3, Host.imageOf(stunGun.findViewById(R.id.ivSpark)));
            Host.touch(gun, MotionEvent.ACTION_UP);
            assertEquals(OFF[1], Host.imageOf(gun));
        }
    }

    @Test
    public void aCancelledHoldTurnsAllOffAndALeftScreenStopsRedrawing() {
        ActivityController<StunGunActivity> controller = openStunGun(1);
        StunGunActivity stunGun = controller.get();
        ImageView gun = stunGun.findViewById(R.id.ivStunGun);
        ImageView spark = stunGun.findViewById(R.id.ivSpark);
        DrawView bolts = stunGun.findViewById(R.id.electricView);
        Vibrator vibrator = (Vibrator) stunGun.getSystemService(Context.VIBRATOR_SERVICE);
        Host.touch(gun, MotionEvent.ACTION_DOWN);
        // Cancel must act like release: off-image, hidden spark, no vibration.
        Host.touch(gun, MotionEvent.ACTION_CANCEL);
        assertEquals(OFF[1], Host.imageOf(gun));
        assertEquals(View.GONE, spark.getVisibility());
        assertFalse(shadowOf(vibrator).isVibrating());
        Host.idle(100);
        // After the cancel, the spark stays on its first frame through 100 ms, so the animation
        // never advanced.
        assertEquals(R.drawable.spark_1, Host.imageOf(spark));

        // Calls the bolts' own touch listener directly, at 10,10. A cancel must clear the touching
        // flag and leave the vibrator off.
        bolts.touchListener.onTouch(bolts, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bolts.touchListener.onTouch(bolts, MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(ReflectionHelpers.<Boolean>getField(bolts, "touching"));

        controller.pause().stop().destroy();
        Host.idle(2000);
        // After destroy and 2000 ms, Duration.ZERO means the main looper has no task scheduled, so
        // nothing keeps redrawing.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void boltsKeepTheStoredColourAndDrawNearTheTopRightCorner() {
        ActivityController<StunGunActivity> controller = openStunGun(0);
        StunGunActivity stunGun = controller.get();
        // commit writes the colour synchronously, so it is stored before the resume that reads it.
        stunGun.getSharedPreferences(stunGun.getString(R.string.preference_name), Context.MODE_PRIVATE).edit()
                .putString(stunGun.getString(R.string.preference_color), "red").commit();
        controller.pause().resume();
        DrawView bolts = stunGun.findViewById(R.id.electricView);
        // Touches at x = DisplaySize.width - 1, y = 0, the top-right corner, so the drawing is
        // checked at the edge of the screen.
        bolts.touchListener.onTouch(bolts, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, DisplaySize.width - 1, 0, 0));
        bolts.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // The glow colour must be the one the stored "red" yields.
        assertEquals(Color.argb(119, 255, 111, 111), ReflectionHelpers.<Paint>getField(bolts, "glowPaint").getColor());
    }
}
