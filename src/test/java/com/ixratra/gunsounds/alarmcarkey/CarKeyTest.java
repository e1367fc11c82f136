/*
 * Drives the car-key screens with the DeviceCamera shadow in place, so opening the camera, setting
 * the torch and releasing the camera behave according to the state that Host sets. Tests begin at
 * the selection carousel and check the permission path. They then open each of the four key
 * screens directly, with the position extra and a created preview surface. Touch events on the
 * buttons are checked against the screen's private player field, the simulator background, the
 * stored release counter, the vibrator and the layout margins, with the main looper advanced by
 * fixed amounts to reach each timed step.
 */
package com.ixratra.gunsounds.alarmcarkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceCamera.class)
public class CarKeyTest {
    /**
     * Screens in carousel order. The index doubles as the car_key_position extra, and every loop
     * below relies on this order.
     */
    static final List<Class<? extends Activity>> KEY_SCREENS = Arrays.asList(MainActivity.class, CarKey2Activity.class, CarKey3Activity.class, CarKey4Activity.class);
    /**
     * Name of each screen's private player field, at the same index as the screens. The second
     * screen keeps its player under a different name, which is read by reflection.
     */
    static final String[] PLAYERS = {"mediaPlayer", "soundPlayer", "mediaPlayer", "mediaPlayer"};

    @Before
    public void device() {
        Host.freshDevice();
    }

    @Test
    public void eachKeyOfTheCarouselOpensItsSimulator() {
        Host.grantCamera(true);
        SelectKeyActivity select = Robolectric.buildActivity(SelectKeyActivity.class).setup().get();
        // Each pass clicks the centre key and then steps right once, so positions 0 to 3 are
        // visited in order.
        for (int position = 0; position < KEY_SCREENS.size(); position++) {
            select.findViewById(R.id.ivCarKeys).performClick();
            Intent started = shadowOf(select).getNextStartedActivity();
            assertEquals(KEY_SCREENS.get(position).getName(), started.getComponent().getClassName());
            assertEquals(position, started.getIntExtra("car_key_position", -1));
            select.findViewById(R.id.ivRightArrow).performClick();
        }
    }

    @Test
    public void arrowsWrapAroundAndTheSidesShowTheNeighbours() {
        SelectKeyActivity select = Robolectric.buildActivity(SelectKeyActivity.class).setup().get();
        int green1 = R.drawable.ic_green_simulater, green2 = R.drawable.ic_2_green_simulater;
        int green3 = R.drawable.ic_3_green_simulater, green4 = R.drawable.ic_4_green_simulater;
        // Positions traced: start at 0, one left step gives 3, two right steps give 1, three left
        // steps give 2. The side views always show the position minus one and plus one, modulo
        // four.
        assertArrayEquals(new int[]{green4, green1, green2}, Host.imagesOf(select, R.id.iv_left_key, R.id.ivCarKeys, R.id.iv_right_key));
        select.findViewById(R.id.ivLeftArrow).performClick();
        assertArrayEquals(new int[]{green3, green4, green1}, Host.imagesOf(select, R.id.iv_left_key, R.id.ivCarKeys, R.id.iv_right_key));
        select.findViewById(R.id.ivRightArrow).performClick();
        select.findViewById(R.id.ivRightArrow).performClick();
        assertArrayEquals(new int[]{green1, green2, green3}, Host.imagesOf(select, R.id.iv_left_key, R.id.ivCarKeys, R.id.iv_right_key));
        for (int i = 0; i < 3; i++) {
            select.findViewById(R.id.ivLeftArrow).performClick();
        }
        assertArrayEquals(new int[]{green2, green3, green4}, Host.imagesOf(select, R.id.iv_left_key, R.id.ivCarKeys, R.id.iv_right_key));
    }

    @Test
    public void theCameraPermissionIsAskedForAndADenialStays() {
        // With the permission denied, the click asks for it instead of opening a key. The shadow
        // records both the request and the system's permission activity.
        Host.grantCamera(false);
        SelectKeyActivity select = Robolectric.buildActivity(SelectKeyActivity.class).setup().get();
        select.findViewById(R.id.ivCarKeys).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(select).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(select).getNextStartedActivity().getAction());

        // The result is fed in by hand with the multi-permission request code. Both denied gives a
        // toast, no navigation and a screen that stays open. After the grant, the same call is
        // expected to open the first key.
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.CAMERA};
        select.onRequestPermissionsResult(PermissionUtils.PERMISSION_MULTIPLE, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permissions not granted!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(select.isFinishing());

        Host.grantCamera(true);
        select.onRequestPermissionsResult(PermissionUtils.PERMISSION_MULTIPLE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * setup runs create, start and resume. The surface-created callbacks are then fired so that
     * code waiting on the preview surface runs before any test touches a button.
     */
    private static ActivityController<? extends Activity> openKey(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KEY_SCREENS.get(position)).putExtra("car_key_position", position);
        ActivityController<? extends Activity> key = Robolectric.buildActivity(KEY_SCREENS.get(position), intent).setup();
        Host.createSurface(key.get().findViewById(R.id.surfaceView));
        return key;
    }

    @Test
    public void eachKeyLoopsItsSoundWhileHeldAndCountsReleases() {
        int[] red = {R.drawable.ic_red_simulater, R.drawable.ic_2_red_simulater, R.drawable.ic_3_red_simulater, R.drawable.ic_4_red_simulater};
        int[] green = {R.drawable.ic_green_simulater, R.drawable.ic_2_green_simulater, R.drawable.ic_3_green_simulater, R.drawable.ic_4_green_simulater};
        int[] buttons = {R.id.btnLock, R.id.btnUnlock, R.id.btnSound, R.id.btnBrokenCar, R.id.btn2X};
        int[] sounds = {R.raw.lock, R.raw.unlock, R.raw.horn, R.raw.alarm_car_broke, R.raw.circle_2x};
        int releases = 0;
        for (int key = 0; key < KEY_SCREENS.size(); key++) {
            Activity screen = openKey(key).get();
            View simulator = screen.findViewById(R.id.llSimulater);
            // Only the first two screens have the 2X button. The last entry in each table belongs
            // to it, so the other screens test one button fewer.
            int wired = key < 2 ? buttons.length : buttons.length - 1;
            assertEquals(key < 2, screen.findViewById(R.id.btn2X) != null);
            for (int b = 0; b < wired; b++) {
                View button = screen.findViewById(buttons[b]);
                Host.touch(button, MotionEvent.ACTION_DOWN);
                // Read after each press, because the field is expected to hold a player on down
                // and be null after up.
                MediaPlayer player = ReflectionHelpers.getField(screen, PLAYERS[key]);
                assertTrue(player.isPlaying());
                assertTrue(player.isLooping());
                assertEquals(sounds[b], shadowOf(player).getSourceResId());
                assertEquals(red[key], Host.backgroundOf(simulator));

                Host.touch(button, MotionEvent.ACTION_UP);
                assertNull(ReflectionHelpers.getField(screen, PLAYERS[key]));
                assertEquals(green[key], Host.backgroundOf(simulator));
                // releases counts every up across all four screens. The stored count is expected
                // to equal that total modulo 13, so the thirteenth release stores 0.
                assertEquals(++releases % 13, PreferencesHolder.getInstance(screen).getInt("sound_count", 0));
            }
        }
    }

    @Test
    public void theReleaseCounterWrapsAfterTwelve() {
        Activity screen = openKey(0).get();
        // Starting at 11, three releases store 12, then 0, then 1, so the counter runs from 0 to
        // 12 and wraps.
        PreferencesHolder.getInstance(screen).putInt("sound_count", 11);
        View lock = screen.findViewById(R.id.btnLock);
        int[] expected = {12, 0, 1};
        for (int count : expected) {
            Host.touch(lock, MotionEvent.ACTION_DOWN);
            Host.touch(lock, MotionEvent.ACTION_UP);
            assertEquals(count, PreferencesHolder.getInstance(screen).getInt("sound_count", -1));
        }
    }

    @Test
    public void vibrateAndShakeFollowTheTogglesAndShakeHidesTheLight() {
        Activity screen = openKey(1).get();
        // Uses the second key screen only. With shake checked, the light toggle is expected to be
        // hidden.
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        View layout = screen.findViewById(R.id.rlMain);
        View lock = screen.findViewById(R.id.btnLock);
        ((ToggleButton) screen.findViewById(R.id.tbVibrator)).setChecked(true);
        ((ToggleButton) screen.findViewById(R.id.tbShake)).setChecked(true);
        assertEquals(View.GONE, screen.findViewById(R.id.tbLight).getVisibility());

        Host.touch(lock, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The pattern is no wait, 15000 ms on, no pause. The shake moves margins by 20 in 80 ms
        // steps: after 80 ms the right margin is 20, and after 160 ms the left margin is 20.
        assertArrayEquals(new long[]{0, 15000, 0}, shadowOf(vibrator).getPattern());
        Host.idle(80);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(0, params.leftMargin);
        assertEquals(20, params.rightMargin);
        Host.idle(80);
        assertEquals(20, params.leftMargin);

        // Vibration stops at once on release. 400 ms later the layout is expected to rest with a
        // left margin of 20 and a right margin of 0.
        Host.touch(lock, MotionEvent.ACTION_UP);
        assertFalse(shadowOf(vibrator).isVibrating());
        Host.idle(400);
        assertEquals(20, params.leftMargin);
        assertEquals(0, params.rightMargin);

        ((ToggleButton) screen.findViewById(R.id.tbShake)).setChecked(false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tbLight).getVisibility());
    }

    @Test
    public void theLightToggleLightsTheTorchWhileHeld() {
        // Steps by 3, so only the first and fourth screens are checked.
        for (int key = 0; key < KEY_SCREENS.size(); key += 3) {
            Activity screen = openKey(key).get();
            View horn = screen.findViewById(R.id.btnSound);
            // The camera is read before the toggle and the press, so the screen is expected to
            // open it during setup and keep that same instance.
            Camera camera = ReflectionHelpers.getField(screen, "camera");
            ((ToggleButton) screen.findViewById(R.id.tbLight)).setChecked(true);

            Host.touch(horn, MotionEvent.ACTION_DOWN);
            // The torch is expected on within 40 ms of the press and off within 20 ms of release,
            // with the preview running only while it is lit.
            Host.idle(40);
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
            assertTrue(shadowOf(camera).isPreviewing());

            Host.touch(horn, MotionEvent.ACTION_UP);
            Host.idle(20);
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
            assertFalse(shadowOf(camera).isPreviewing());
        }
    }

    @Test
    public void backLeavesThroughTheInterstitialExceptOnTheFourthKey() {
        for (int key = 0; key < KEY_SCREENS.size(); key++) {
            Activity screen = openKey(key).get();
            Host.adLoaded();
            screen.onBackPressed();
            // With a loaded ad, back finishes at once only on the fourth screen. The other three
            // finish after the looper runs.
            assertEquals(key == 3, screen.isFinishing());
            Host.idle(0);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aCancelledPressOrALeftScreenStopsTheSoundTheBuzzAndTheShake() {
        for (int key = 0; key < KEY_SCREENS.size(); key++) {
            ActivityController<? extends Activity> controller = openKey(key);
            Activity screen = controller.get();
            Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) screen.findViewById(R.id.rlMain).getLayoutParams();
            View lock = screen.findViewById(R.id.btnLock);
            ((ToggleButton) screen.findViewById(R.id.tbVibrator)).setChecked(true);
            ((ToggleButton) screen.findViewById(R.id.tbShake)).setChecked(true);

            Host.touch(lock, MotionEvent.ACTION_DOWN);
            // A cancel must stop everything just as an up does. The second press is then left held
            // while the controller takes the screen to destroyed.
            Host.touch(lock, MotionEvent.ACTION_CANCEL);
            assertStopped(screen, PLAYERS[key], vibrator, params);

            Host.touch(lock, MotionEvent.ACTION_DOWN);
            controller.pause().stop().destroy();
            assertStopped(screen, PLAYERS[key], vibrator, params);
        }
    }

    /**
     * Expects the player field to be null and the vibrator idle. After 80 ms more the right margin
     * must be 0, so a shake step still scheduled would show up here.
     */
    private static void assertStopped(Activity screen, String player, Vibrator vibrator, LinearLayout.LayoutParams params) {
        assertNull(ReflectionHelpers.getField(screen, player));
        assertFalse(shadowOf(vibrator).isVibrating());
        Host.idle(80);
        assertEquals(0, params.rightMargin);
    }

    @Test
    public void leavingWhileTheTorchIsLitReleasesTheCameraAndTheNextVisitLightsItAgain() {
        for (int key = 0; key < KEY_SCREENS.size(); key++) {
            Activity screen = openKey(key).get();
            SurfaceView surface = screen.findViewById(R.id.surfaceView);
            View horn = screen.findViewById(R.id.btnSound);
            ((ToggleButton) screen.findViewById(R.id.tbLight)).setChecked(true);
            Host.touch(horn, MotionEvent.ACTION_DOWN);
            Host.idle(40);
            Camera left = ReflectionHelpers.getField(screen, "camera");

            // Destroying the surface while the torch is lit is expected to release the camera
            // within 20 ms, after which the shadow throws on getParameters for it. Creating the
            // surface again and pressing must give a new camera with the torch on.
            Host.destroySurface(surface);
            Host.idle(20);
            assertTrue(shadowOf(left).isReleased());
            Host.touch(horn, MotionEvent.ACTION_UP);
            Host.idle(20);

            Host.createSurface(surface);
            Host.touch(horn, MotionEvent.ACTION_DOWN);
            Host.idle(40);
            Camera back = ReflectionHelpers.getField(screen, "camera");
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());
        }
    }

    @Test
    public void withoutABackCameraOrWithItHeldElsewhereTheLightToggleLeavesTheKeyWorking() {
        for (int key = 0; key < KEY_SCREENS.size(); key++) {
            // Even screens get no back camera, so open returns null; odd screens get a camera held
            // elsewhere, so open throws. In both cases the sound must still start and stop.
            Host.DeviceCamera.state = key % 2 == 0 ? Host.DeviceCamera.State.NO_BACK_CAMERA : Host.DeviceCamera.State.HELD_BY_ANOTHER_APP;
            Activity screen = openKey(key).get();
            View horn = screen.findViewById(R.id.btnSound);
            ((ToggleButton) screen.findViewById(R.id.tbLight)).setChecked(true);
            Host.touch(horn, MotionEvent.ACTION_DOWN);
            Host.idle(40);
            assertTrue(((MediaPlayer) ReflectionHelpers.getField(screen, PLAYERS[key])).isPlaying());
            Host.touch(horn, MotionEvent.ACTION_UP);
            Host.idle(20);
            assertNull(ReflectionHelpers.getField(screen, PLAYERS[key]));
        }
    }
}
