/*
 * Drives the gun menu carousel and the gun screen it opens. The menu's centre click starts the gun
 * screen with animation and sound resource extras, and the tests reuse that intent to build the
 * gun screen itself. A held touch fires repeatedly on timers, so each check advances the main
 * looper by the screen's own fireDelay. It then reads bulletsLeft, the delay and the private
 * players array to check recoil, the magazine images, the reload and the ten-player limit.
 */
package com.ixratra.gunsounds.guns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixratra.gunsounds.Host;
import com.ixratra.gunsounds.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GunsTest {
    /**
     * Eleven guns in carousel order, paired index for index with SOUNDS.
     */
    static final int[] ANIMATIONS = {R.drawable.aa_12_animation, R.drawable.aughbar_animation, R.drawable.barrett_animation,
            R.drawable.fal_animation, R.drawable.famas_animation, R.drawable.m14_animation, R.drawable.mini_animation,
            R.drawable.mp5k_animation, R.drawable.shotgun_animation, R.drawable.tar21_animation, R.drawable.wa2000_animation};
    static final int[] SOUNDS = {R.raw.aa_12_single, R.raw.aughbarsingle, R.raw.barrett50, R.raw.fn_fal, R.raw.famas,
            R.raw.m14_signle_fire, R.raw.miniuzisinglefire, R.raw.mp5ksinglefire, R.raw.shotgun, R.raw.tar_21,
            R.raw.wa2000_singlefire};

    GunsMainMenuActivity menu;

    @Before
    public void openMenu() {
        Host.freshDevice();
        menu = Robolectric.buildActivity(GunsMainMenuActivity.class).setup().get();
    }

    private Intent pick() {
        menu.findViewById(R.id.ivGun).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachGunOfTheCarouselOpensWithItsAnimationAndSound() {
        // After eleven right steps the carousel is back at the first gun, which the final pick
        // checks.
        for (int i = 0; i < ANIMATIONS.length; i++) {
            Intent started = pick();
            assertEquals(GunsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(ANIMATIONS[i], started.getIntExtra("animation", 0));
            assertEquals(SOUNDS[i], started.getIntExtra("sound", 0));
            menu.findViewById(R.id.ivRightArrow).performClick();
        }
        assertEquals(ANIMATIONS[0], pick().getIntExtra("animation", 0));
    }

    @Test
    public void arrowsWrapAroundAndTheSidesShowTheNeighbours() {
        // The sides show the index minus and plus one, modulo eleven. From 0 the left side is 10;
        // one left step gives 9, 10, 0; two right steps from there give 0, 1, 2.
        assertArrayEquals(new int[]{ANIMATIONS[10], ANIMATIONS[0], ANIMATIONS[1]}, Host.imagesOf(menu, R.id.iv_left_gun, R.id.ivGun, R.id.iv_right_gun));
        menu.findViewById(R.id.ivLeftArrow).performClick();
        assertArrayEquals(new int[]{ANIMATIONS[9], ANIMATIONS[10], ANIMATIONS[0]}, Host.imagesOf(menu, R.id.iv_left_gun, R.id.ivGun, R.id.iv_right_gun));
        menu.findViewById(R.id.ivRightArrow).performClick();
        menu.findViewById(R.id.ivRightArrow).performClick();
        assertArrayEquals(new int[]{ANIMATIONS[0], ANIMATIONS[1], ANIMATIONS[2]}, Host.imagesOf(menu, R.id.iv_left_gun, R.id.ivGun, R.id.iv_right_gun));
    }

    /**
     * Steps the menu right index times before picking. The menu keeps its position, so a second
     * call in the same test would start from where the first one left off.
     */
    private ActivityController<GunsActivity> openGun(int index) {
        for (int i = 0; i < index; i++) {
            menu.findViewById(R.id.ivRightArrow).performClick();
        }
        return Robolectric.buildActivity(GunsActivity.class, pick()).setup();
    }

    /** Opens the first gun and holds it down. */
    private GunsActivity holdFirstGun() {
        GunsActivity gun = openGun(0).get();
        Host.touch(gun.findViewById(R.id.ivGun), MotionEvent.ACTION_DOWN);
        return gun;
    }

    /**
     * The magazine holds 32, so the shot count is 32 minus the bullets left.
     */
    private static int shots(GunsActivity gun) {
        return 32 - gun.bulletsLeft;
    }

    /**
     * Checks all 32 slots: the first loaded ones show a bullet and the rest show the empty
     * background.
     */
    private static void assertMagazine(GunsActivity gun, int loaded) {
        LinearLayout bullets = gun.findViewById(R.id.llBullets);
        assertEquals(32, bullets.getChildCount());
        for (int i = 0; i < 32; i++) {
            assertEquals(i < loaded ? R.drawable.ic_gun_bullet : R.drawable.ic_gun_bullet_bg,
                    Host.imageOf((ImageView) bullets.getChildAt(i)));
        }
    }

    private static MediaPlayer[] players(GunsActivity gun) {
        return ReflectionHelpers.getField(gun, "players");
    }

    @Test
    public void holdingTheGunFiresWithRecoilSoundAndAnimationUntilRelease() {
        GunsActivity gun = openGun(4).get();
        ImageView image = gun.findViewById(R.id.ivGun);
        Host.touch(image, MotionEvent.ACTION_DOWN);
        // The down itself fires the first shot and sets a recoil top margin of 10 dp, which
        // returns to 0 within 100 ms. The second shot comes by 140 ms, and after release no more
        // shots fire.
        assertEquals(1, shots(gun));
        assertMagazine(gun, 31);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        assertEquals((int) (10 * gun.getResources().getDisplayMetrics().density),
                ((RelativeLayout.LayoutParams) image.getLayoutParams()).topMargin);
        assertEquals(R.raw.famas, shadowOf(players(gun)[0]).getSourceResId());
        assertTrue(players(gun)[0].isPlaying());

        Host.idle(100);
        assertEquals(0, ((RelativeLayout.LayoutParams) image.getLayoutParams()).topMargin);
        Host.idle(40);
        assertEquals(2, shots(gun));

        Host.touch(image, MotionEvent.ACTION_UP);
        Host.idle(1000);
        assertEquals(2, shots(gun));
    }

    @Test
    public void theFireDelayRampsDownToThirtyAndRestartsAtOneHundred() {
        GunsActivity gun = holdFirstGun();
        ImageView image = gun.findViewById(R.id.ivGun);
        for (int shot = 2; shot <= 14; shot++) {
            // Before shot 2 the delay is 140, falling by 10 per shot until it reaches 30 before
            // shot 13, where it stays. Release sets it to 100. The new press fires shot 15 at once
            // and lowers the delay by 10, so shot 16 comes after exactly 90 ms.
            assertEquals(Math.max(30, 150 - 10 * (shot - 1)), gun.fireDelay);
            Host.idle(gun.fireDelay);
            assertEquals(shot, shots(gun));
        }
        Host.touch(image, MotionEvent.ACTION_UP);
        assertEquals(100, gun.fireDelay);
        Host.touch(image, MotionEvent.ACTION_DOWN);
        Host.idle(89);
        assertEquals(15, shots(gun));
        Host.idle(1);
        assertEquals(16, shots(gun));
    }

    @Test
    public void anEmptyMagazinePlaysTheReloadAndRefills() {
        GunsActivity gun = holdFirstGun();
        ImageView image = gun.findViewById(R.id.ivGun);
        // Empties the magazine one delay at a time. The extra 500 ms confirms that no shot fires
        // once no bullets are left.
        while (gun.bulletsLeft > 0) {
            Host.idle(gun.fireDelay);
        }
        Host.idle(500);
        assertEquals(32, shots(gun));
        assertMagazine(gun, 0);
        Host.touch(image, MotionEvent.ACTION_UP);

        // After release, the reload sound is expected in one of the player slots within 300 ms,
        // and the magazine is expected full again 1500 ms later.
        Host.idle(300);
        boolean reloading = false;
        for (MediaPlayer player : players(gun)) {
            reloading |= player != null && shadowOf(player).getSourceResId() == R.raw.remington700reload;
        }
        assertTrue(reloading);
        Host.idle(1500);
        assertMagazine(gun, 32);
    }

    @Test
    public void atMostTenShotSoundsOverlap() {
        // After ten shots every slot holds a player. The eleventh shot is expected to leave only
        // slot 0 filled and the other nine null.
        GunsActivity gun = holdFirstGun();
        while (shots(gun) < 10) {
            Host.idle(gun.fireDelay);
        }
        for (MediaPlayer player : players(gun)) {
            assertNotNull(player);
        }
        Host.idle(gun.fireDelay);
        assertNotNull(players(gun)[0]);
        for (int i = 1; i < 10; i++) {
            assertNull(players(gun)[i]);
        }
    }

    @Test
    public void leavingTheScreenStopsTheFire() {
        ActivityController<GunsActivity> controller = openGun(0);
        Host.touch(controller.get().findViewById(R.id.ivGun), MotionEvent.ACTION_DOWN);
        // Pausing while the gun is held is expected to cancel the pending shots: one second later
        // only the shot fired on the down is counted.
        controller.pause();
        Host.idle(1000);
        assertEquals(1, shots(controller.get()));
    }
}
