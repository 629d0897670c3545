// Stand-in for the DPC support library's com.google.android.apps.work.dpcsupport.ManagedConfigurationsSupport
// (not served by any registry): lets Google Play deliver managed configurations by handing it the
// app-restrictions scope of the DPC, when the DPC owns the device or profile.
package com.google.android.apps.work.dpcsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.Collections;

public class ManagedConfigurationsSupport {

    private static final String PLAY_STORE = "com.android.vending";

    private final Context context;
    private final ComponentName admin;

    public ManagedConfigurationsSupport(Context context, ComponentName admin) {
        this.context = context.getApplicationContext();
        this.admin = admin;
    }

    public void enableManagedConfigurations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String packageName = admin.getPackageName();
        if (dpm.isProfileOwnerApp(packageName) || dpm.isDeviceOwnerApp(packageName)) {
            dpm.setDelegatedScopes(admin, PLAY_STORE,
                    Collections.singletonList(DevicePolicyManager.DELEGATION_APP_RESTRICTIONS));
        }
    }
}
