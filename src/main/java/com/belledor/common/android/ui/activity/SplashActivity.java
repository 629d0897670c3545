/*
 * Shows the splash layout, then after a fixed delay picks one of four target intents and starts it
 * in place of itself. A subclass fills the targets through the create*Intent methods, and nextStep
 * only reads them. When the stored profile-owner flag is set, no delayed step is scheduled. In
 * that case onActivityResult closes the screen once request 1 returns.
 */
package com.belledor.common.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Util;

/**
 * Start screen. Subclasses give the target activities through the create*Intent methods before
 * calling onCreate; after the splash time nextStep() opens the main screen when the device is
 * enrolled, the work-profile provisioning when this app is the profile owner, the enrollment
 * wizard when an enrollment is under way, and the authentication options otherwise.
 */
public class SplashActivity extends BaseActionBarActivity {

    /**
     * Delay in milliseconds, as postDelayed expects.
     */
    private static final int SPLASH_TIME = 2000;

    private Intent intentProvisioningAfw;
    private Intent intentEnroll;
    private Intent intentAuthenticationOption;
    private Intent intentMain;
    private Class<?> pollingCommandProcessorClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        setOrientation();

        // With the profile-owner flag the subclass only shows the uninstall dialog and sets no
        // targets, so there is no next step.
        if (!PreferencesManager.getInstance(getApplicationContext()).getFlagProfileOwner()) {
            // The Handler is created on the main thread in onCreate, so nextStep runs on the UI
            // thread two seconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextStep();
                }
            }, SPLASH_TIME);
        }
    }

    /**
     * The checks run in order and the first match wins, so a profile owner goes to provisioning
     * even when already enrolled. The create*Intent method for the chosen branch must have run
     * first; otherwise intent is null here.
     */
    protected void nextStep() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(getApplicationContext());
        Intent intent;
        // Inside the work profile the provisioning screen goes on to the main screen by itself
        // once the profile is configured.
        if (Util.isProfileOwner(this)) {
            intent = intentProvisioningAfw;
        } else if (preferencesManager.isEnrolled()) {
            intent = intentMain;
        } else if (!preferencesManager.getEnrollmentCode().equals("")) {
            // A login already accepted by the server: the wizard resumes from the stored state.
            intent = intentEnroll;
        } else {
            intent = intentAuthenticationOption;
        }
        startActivity(intent);
        // Finishing takes the splash off the back stack, so back from the target does not show it
        // again.
        finish();
    }

    /**
     * Request code 1 is the uninstall dialog: whatever the answer, the splash has nothing left to
     * show.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are only passed to the superclass.
        if (requestCode == 1) {
            finish();
        }
    }

    /**
     * Only stores the intent; nothing is started until nextStep picks it.
     */
    protected void createProvisioningAfwIntent(Class<?> provisioningAfwClass) {
        intentProvisioningAfw = new Intent(this, provisioningAfwClass);
    }

    protected void createEnrollIntent(Class<?> enrollClass) {
        intentEnroll = new Intent(this, enrollClass);
    }

    protected void createAuthenticationOptionIntent(Class<?> authenticationOptionClass) {
        intentAuthenticationOption = new Intent(this, authenticationOptionClass);
    }

    protected void createMainIntent(Class<?> mainClass) {
        intentMain = new Intent(this, mainClass);
    }

    /**
     * The class is only stored in a field.
     */
    protected void setPollingCommandProcessorClass(Class<?> pollingCommandProcessorClass) {
        this.pollingCommandProcessorClass = pollingCommandProcessorClass;
    }

    /**
     * This class returns null.
     */
    public Class<?> getDeviceAdminClass() {
        return null;
    }
}
