/*
 * Switches kiosk mode on and off. startKioskMode records the state, enables the kiosk activity
 * component, turns on Knox kiosk mode, applies lock task for a device owner and finally launches
 * the kiosk activity. Both exit paths run leaveKioskMode, which undoes those steps and clears the
 * stored kiosk app list, disabling the component last. The policy path then also broadcasts inside
 * the app. The singleton keeps no fields; all kiosk state lives in PreferencesManager.
 */
package com.belledor.amdm.samsungnew.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.receivers.SSecurityReceiver;
import com.belledor.amdm.samsungnew.services.SafeKioskFloatActionButtonService;
import com.belledor.amdm.samsungnew.ui.activity.SafeKioskActivity;
import com.belledor.common.android.manager.KioskManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Samsung kiosk: the kiosk activity becomes the only home screen through Knox KioskMode, and for
 * a device owner (AFW_Kiosk) also through lock task and a persistent preferred HOME activity. The
 * kiosk apps and password are the ones PolicyManager stored.
 */
public class SafeKioskManager implements KioskManager {
    private static final String TAG = "SafeKioskManager";
    private static SafeKioskManager instance = null;

    /**
     * Created on the first call and then returned to every caller; it takes no Context, so one
     * instance serves every context.
     */
    public static SafeKioskManager getInstance() {
        if (instance == null) {
            instance = new SafeKioskManager();
        }
        return instance;
    }

    @Override
    public void startKioskMode(Context context) {
        Logger.log(context, "Information", TAG, "startKioskMode", "Starting kiosk mode");
        PreferencesManager.getInstance(context).setKeyStateSafeKioskMode(true);
        // The component is enabled before the activity is launched at the end, because a disabled
        // activity component cannot be started.
        setKioskActivityEnabled(context, true);

        // The Knox kiosk is on for both policy types; rollbackPolicy stops kiosk mode when it is.
        EnterpriseDeviceManager.getInstance(context).getKioskMode().enableKioskMode(context.getPackageName());
        if (Util.isDeviceOwner(context)) {
            // The lock task list holds the kiosk apps and this app, whose activity leads the task.
            List<String> packages = new ArrayList<>(PreferencesManager.getInstance(context).getKeyListApplicationKiosk());
            // new ArrayList copies the stored list, so adding this package never changes the kiosk
            // app list kept in preferences.
            packages.add(context.getPackageName());
            SSecurityReceiver.getInstance(context, SafeDeviceAdminReceiver.class, null).applyPolicyKioskMode(packages, SafeKioskActivity.class);
        }

        Intent kioskActivity = new Intent(context, SafeKioskActivity.class);
        // NEW_TASK together with CLEAR_TASK throws away any task the kiosk activity already had,
        // so a repeated start leaves a single kiosk activity at the root.
        kioskActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(kioskActivity);
    }

    /**
     * Exit chosen on the device from the kiosk settings; the kiosk activity closes itself.
     */
    @Override
    public void exitKioskMode(Context context) {
        Logger.log(context, "Information", TAG, "exitKioskMode", "Kiosk mode left by the user");
        leaveKioskMode(context);
    }

    /**
     * Exit because the policy was removed: the kiosk screens still open are told to close.
     */
    @Override
    public void stopKioskModeFromPolicy(Context context) {
        Logger.log(context, "Information", TAG, "stopKioskModeFromPolicy", "Kiosk mode removed by policy");
        leaveKioskMode(context);

        // setPackage keeps the broadcast inside this app. Both extras carry the same value, under
        // the two keys that listeners of this action read.
        Intent intent = new Intent("kioskReceiver");
        intent.putExtra("type", "exitKiosFromPolicy");
        intent.putExtra("type_kiosk_password", "exitKiosFromPolicy");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void leaveKioskMode(Context context) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.setKeyStateSafeKioskMode(false);
        // An empty list is what the float button and the password screen read as "no kiosk".
        preferencesManager.setKeyListApplicationKiosk(new ArrayList<String>());

        // Lock task is removed only under the same device owner check that startKioskMode used to
        // apply it, and before Knox kiosk mode is turned off.
        if (Util.isDeviceOwner(context)) {
            SSecurityReceiver.getInstance(context, SafeDeviceAdminReceiver.class, null).removePolicyKioskMode();
        }
        EnterpriseDeviceManager.getInstance(context).getKioskMode().disableKioskMode();

        // The float button service is stopped on both exit paths, whether the user or the policy
        // ended kiosk mode.
        context.stopService(new Intent(context, SafeKioskFloatActionButtonService.class));
        setKioskActivityEnabled(context, false);
    }

    /**
     * The kiosk activity answers HOME only while kiosk mode is on.
     */
    private void setKioskActivityEnabled(Context context, boolean enabled) {
        // DEFAULT returns the component to what the manifest declares rather than forcing it
        // disabled. DONT_KILL_APP keeps the running process alive while the setting changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, SafeKioskActivity.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }
}
