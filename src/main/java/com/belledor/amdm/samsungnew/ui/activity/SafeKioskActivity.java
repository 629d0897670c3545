/*
 * Runs the kiosk screen. onCreate copies and sorts the kiosk app list from preferences and hands
 * it, with the dialer and camera resolvers, to KioskFragment in kioskContainer. It then pins the
 * screen with lock task for a device owner and starts the floating button service when the stored
 * flag is on. The settings image asks for a password and puts KioskSettingsFragment on the back
 * stack. Every other action arrives as a "kioskReceiver" broadcast whose "type" extra picks the
 * branch: leave, open an app, toggle the floating button, or add an installed app. Leaving always
 * stops lock task before finishing.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.manager.SafeKioskManager;
import com.belledor.amdm.samsungnew.services.SafeKioskFloatActionButtonService;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.fragment.KioskFragment;
import com.belledor.common.android.ui.fragment.KioskSettingsFragment;
import com.belledor.common.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Kiosk screen: the grid of the kiosk apps and, behind the settings button, the kiosk settings
 * (basic without a password, advanced with the kiosk password). It acts on the in-app
 * "kioskReceiver" broadcasts of the grid, the settings, the install receivers and
 * SafeKioskManager.
 */
public class SafeKioskActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The fragment is kept so that install broadcasts can add to the grid that is showing.
     */
    private KioskFragment kioskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);
        findViewById(R.id.imgSettingsKiosk).setOnClickListener(this);

        PackageManager packageManager = getPackageManager();
        // The preference list is copied, so sorting never reorders the collection the preferences
        // returned.
        List<String> applicationList = new ArrayList<>(PreferencesManager.getInstance(this).getKeyListApplicationKiosk());
        // Sorting as strings makes the grid order independent of the order in which apps were
        // added.
        Collections.sort(applicationList);
        kioskFragment = new KioskFragment();
        kioskFragment.setApplicationList(applicationList);
        // resolveActivity returns null when no app handles the action, and that null is passed on
        // as is.
        kioskFragment.setResolveInfoCaller(packageManager.resolveActivity(new Intent(Intent.ACTION_DIAL), 0));
        kioskFragment.setResolveInfoCamera(packageManager.resolveActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.kioskContainer, kioskFragment).commit();

        // The receiver is registered before lock task starts, so exit broadcasts work from the
        // first moment.
        registerReceiver(kioskReceiver, new IntentFilter("kioskReceiver"));

        // Lock task starts only for a device owner; closeKiosk applies the same check before
        // stopping it.
        if (Util.isDeviceOwner(this)) {
            startLockTask();
        }
        // The floating button starts only when the stored flag is set; the battery toggle below
        // flips the same flag.
        if (PreferencesManager.getInstance(this).getKeyStatusBarVisibility()) {
            startFloatActionButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system password screen is out of reach in lock task, so the kiosk asks for a device
        // password that meets the policy itself.
        DevicePolicyManager manager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // While the active password falls short, the change screen is opened again on every
        // resume.
        if (Util.isDeviceOwner(this) && !manager.isActivePasswordSufficient()) {
            startActivity(new Intent(this, SafeChangePasswordActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The exception from unregistering a receiver that is not registered is swallowed so
            // destruction still completes.
            unregisterReceiver(kioskReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Back only closes the settings; the kiosk grid stays.
     */
    @Override
    public void onBackPressed() {
        // Only the settings fragment is popped; with an empty back stack nothing happens and the
        // grid stays.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgSettingsKiosk) {
            askPasswordForSettings();
        }
    }

    private void askPasswordForSettings() {
        final EditText passwordEdit = new EditText(this);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.kiosk_settings);
        builder.setMessage(R.string.kiosk_password_message);
        builder.setView(passwordEdit);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = passwordEdit.getText().toString();
                // An empty entry always goes to basic settings, before the stored password is
                // compared; a wrong one shows a toast and opens nothing.
                if (password.isEmpty()) {
                    showSettings(KioskSettingsFragment.TYPE_BASIC_SETTINGS);
                } else if (password.equals(PreferencesManager.getInstance(SafeKioskActivity.this).getKeyPasswordKiosk())) {
                    showSettings(KioskSettingsFragment.TYPE_ADVANCED_SETTINGS);
                } else {
                    Toast.makeText(SafeKioskActivity.this, R.string.kiosk_password_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener means cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.but_cancel, null);
        builder.show();
    }

    private void showSettings(int settingType) {
        KioskSettingsFragment kioskSettingsFragment = new KioskSettingsFragment();
        kioskSettingsFragment.setSettingType(settingType);
        // Replace plus addToBackStack means a pop brings back the KioskFragment that was showing.
        getSupportFragmentManager().beginTransaction().replace(R.id.kioskContainer, kioskSettingsFragment)
                .addToBackStack(null).commit();
    }

    /**
     * "caller" and "camera" are the markers of the dialer and the camera; anything else is a
     * package name.
     */
    private void openApp(String packageApp) {
        Intent intent;
        if (packageApp.equals("caller")) {
            intent = new Intent(Intent.ACTION_DIAL);
        } else if (packageApp.equals("camera")) {
            intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        } else {
            // getLaunchIntentForPackage returns null for a package with no launcher activity or
            // one that is not installed.
            intent = getPackageManager().getLaunchIntentForPackage(packageApp);
        }
        // A target that cannot be resolved is skipped silently, with nothing shown.
        if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void startFloatActionButton() {
        Intent service = new Intent(this, SafeKioskFloatActionButtonService.class);
        // On Oreo and later, a service started this way must call startForeground shortly after it
        // starts.
        if (Util.isOreoOrHigher()) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    private void closeKiosk() {
        if (Util.isDeviceOwner(this)) {
            // Lock task is stopped before finish, so the device is no longer pinned once the kiosk
            // closes.
            stopLockTask();
        }
        finish();
    }

    private BroadcastReceiver kioskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // "exitKiosk" first has SafeKioskManager end kiosk mode, while the next branch only
            // closes the screen.
            if ("exitKiosk".equals(type)) {
                SafeKioskManager.getInstance().exitKioskMode(SafeKioskActivity.this);
                closeKiosk();
            } else if ("exitKiosFromPolicy".equals(type)) {
                closeKiosk();
            } else if ("openApp".equals(type)) {
                openApp(intent.getStringExtra("packageApp"));
            } else if ("showHideBatteryKiosk".equals(type)) {
                // The floating button shows the battery; the choice is kept for the next start.
                PreferencesManager preferencesManager = PreferencesManager.getInstance(SafeKioskActivity.this);
                // The stored flag is flipped and saved, so the next onCreate follows it; for
                // example, true becomes false and the service is stopped.
                boolean visible = !preferencesManager.getKeyStatusBarVisibility();
                preferencesManager.setKeyStatusBarVisibility(visible);
                if (visible) {
                    startFloatActionButton();
                } else {
                    stopService(new Intent(SafeKioskActivity.this, SafeKioskFloatActionButtonService.class));
                }
            } else if ("installAppKiosk".equals(type)) {
                // The extra is passed straight to the grid, and is null when the broadcast left it
                // out.
                kioskFragment.addApplication(intent.getStringExtra("packageApp"));
            }
        }
    };
}
