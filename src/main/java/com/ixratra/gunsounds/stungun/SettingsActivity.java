/*
 * Lets the user toggle four boolean settings (flash, vibrate, camera and sound), each stored in
 * PrefsManager under its own key with a default of true. Each row has a switch and a status label.
 * Flipping the switch or tapping the row saves the new value and updates the label through the
 * matching set method. onCreate loads the stored values into the switches before it attaches any
 * listeners, so those first setChecked calls never reach checkedListener. Going back may first
 * show an interstitial ad.
 */
package com.ixratra.gunsounds.stungun;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdListener;
import com.ixratra.gunsounds.R;
import com.ixratra.gunsounds.alarmcarkey.BaseAdActivity;

public class SettingsActivity extends BaseAdActivity {

    /**
     * Reads the camera key with a default of true, the same key and default StunGunActivity reads.
     * prefs is assigned in onCreate, so none of these readers may run before it.
     */
    private boolean isCameraEnabled() {
        return prefs.getBoolean("camera", true);
    }

    /**
     * The shared PrefsManager instance, set in onCreate and used by every reader and setter here.
     */
    PrefsManager prefs;

    private boolean isFlashEnabled() {
        return prefs.getBoolean("flash", true);
    }

    private boolean isSoundEnabled() {
        return prefs.getBoolean("sound", true);
    }

    private boolean isVibrateEnabled() {
        return prefs.getBoolean("vibrate", true);
    }

    /**
     * Switch and status label pairs, one per setting, all bound in onCreate before any setter
     * runs.
     */
    SwitchCompat flashSwitch;
    TextView flashStatus;
    SwitchCompat vibrateSwitch;
    TextView vibrateStatus;
    SwitchCompat cameraSwitch;
    TextView cameraStatus;
    SwitchCompat soundSwitch;
    TextView soundStatus;

    /**
     * Receives flips made by the user, or by setChecked once the listener is attached, and routes
     * them by view id to the matching setter so the new state is saved and shown. Ids it does not
     * know fall through to default and are ignored.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.scFlashAlert:
                    setFlashEnabled(isChecked);
                    break;
                case R.id.scVibrate:
                    setVibrateEnabled(isChecked);
                    break;
                case R.id.scCameraAlert:
                    setCameraEnabled(isChecked);
                    break;
                case R.id.scSound:
                    setSoundEnabled(isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    // Tapping a whole row toggles its switch.
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.rlFlashAlert:
                    // The new value is the stored value inverted, not the switch's state.
                    // setChecked changes the switch and so fires checkedListener, which saves the
                    // value; the setter call that follows writes the same value a second time.
                    boolean isFlashEnabled = !isFlashEnabled();
                    flashSwitch.setChecked(isFlashEnabled);
                    setFlashEnabled(isFlashEnabled);
                    break;
                case R.id.rlVibrate:
                    boolean isVibrateEnabled = !isVibrateEnabled();
                    vibrateSwitch.setChecked(isVibrateEnabled);
                    setVibrateEnabled(isVibrateEnabled);
                    break;
                case R.id.rlCamera:
                    boolean isCameraEnabled = !isCameraEnabled();
                    cameraSwitch.setChecked(isCameraEnabled);
                    setCameraEnabled(isCameraEnabled);
                    break;
                case R.id.rlSound:
                    boolean isSoundEnabled = !isSoundEnabled();
                    soundSwitch.setChecked(isSoundEnabled);
                    setSoundEnabled(isSoundEnabled);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Commits the value through PrefsManager and then relabels the status text. cameraStatus must
     * already be bound, so this only works from onCreate onward.
     */
    private void setCameraEnabled(boolean cameraEnabled) {
        prefs.putBoolean("camera",
                cameraEnabled);
        cameraStatus.setText(getString(cameraEnabled ? R.string.enabled : R.string.disabled));
    }

    private void setFlashEnabled(boolean flashEnabled) {
        prefs.putBoolean("flash",
                flashEnabled);
        flashStatus.setText(getString(flashEnabled ? R.string.enabled : R.string.disabled));
    }

    private void setSoundEnabled(boolean soundEnabled) {
        prefs.putBoolean("sound",
                soundEnabled);
        soundStatus.setText(getString(soundEnabled ? R.string.enabled : R.string.disabled));
    }

    private void setVibrateEnabled(boolean vibrateEnabled) {
        prefs.putBoolean("vibrate",
                vibrateEnabled);
        vibrateStatus.setText(getString(vibrateEnabled ? R.string.enabled : R.string.disabled));
    }

    // If an interstitial is shown, going back waits until it is closed.
    @Override
    public void onBackPressed() {
        // showInterstitialThen reports whether an ad was shown. The listener finishes the
        // navigation through SettingsActivity.super, which skips this override so the ad is not
        // offered again.
        boolean shown = showInterstitialThen(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                SettingsActivity.super.onBackPressed();
            }
        });
        if (!shown)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().hide();
        prefs = PrefsManager.getInstance(this);
        flashSwitch = findViewById(R.id.scFlashAlert);
        flashStatus = findViewById(R.id.tvFlashStatus);
        vibrateSwitch = findViewById(R.id.scVibrate);
        vibrateStatus = findViewById(R.id.tvVibrateStatus);
        cameraSwitch = findViewById(R.id.scCameraAlert);
        cameraStatus = findViewById(R.id.tvCameraStatus);
        soundSwitch = findViewById(R.id.scSound);
        soundStatus = findViewById(R.id.tvSoundStatus);

        // Each stored value goes to the switch and then through its setter. The setter fills the
        // status label and writes the value back, so on first launch the default true gets stored.
        boolean flashEnabled = isFlashEnabled();
        flashSwitch.setChecked(flashEnabled);
        setFlashEnabled(flashEnabled);

        boolean vibrateEnabled = isVibrateEnabled();
        vibrateSwitch.setChecked(vibrateEnabled);
        setVibrateEnabled(vibrateEnabled);

        boolean cameraEnabled = isCameraEnabled();
        cameraSwitch.setChecked(cameraEnabled);
        setCameraEnabled(cameraEnabled);

        boolean soundEnabled = isSoundEnabled();
        soundSwitch.setChecked(soundEnabled);
        setSoundEnabled(soundEnabled);


        // Listeners are attached only now, after the initial setChecked calls, so loading the
        // state does not trigger extra saves.
        flashSwitch.setOnCheckedChangeListener(checkedListener);
        vibrateSwitch.setOnCheckedChangeListener(checkedListener);
        cameraSwitch.setOnCheckedChangeListener(checkedListener);
        soundSwitch.setOnCheckedChangeListener(checkedListener);
        findViewById(R.id.rlFlashAlert).setOnClickListener(clickListener);
        findViewById(R.id.rlVibrate).setOnClickListener(clickListener);
        findViewById(R.id.rlCamera).setOnClickListener(clickListener);
        findViewById(R.id.rlSound).setOnClickListener(clickListener);
        loadBannerAd(findViewById(R.id.adView));
    }
}
