/*
 * Device administrator receiver that plugs this app's classes into its base administrator class.
 * It supplies its own component, the main activity class and that activity's fragment argument
 * key, and it routes policy rollback and provisioning completion to shared helpers.
 */
package com.belledor.amdm.samsungnew.admin;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessorHelper;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.amdm.samsungnew.ui.activity.SafeSplashActivity;
import com.belledor.common.android.admin.ArandaDeviceAdministrator;

public class SafeDeviceAdminReceiver extends ArandaDeviceAdministrator {
    private static final String TAG = "SafeDeviceAdminReceiver";

    @Override
    public void rollbackPolicy(Context context){
        // Rolling back is left entirely to the helper, called with fixed arguments and the
        // context; no state of this receiver is passed.
        SafeCommandProcessorHelper.rollbackPolicy(-1, null, false, context);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        // The splash activity class, not the main activity, is what the shared completion routine
        // receives here, along with TAG.
        profileOrDeviceOwnerCompleted(context, intent, SafeSplashActivity.class, TAG);
    }

    /**
     * Static twin of getComponentNameAdmin for callers without an instance. Both build the
     * component from the application context, so the result is the same whichever context is
     * passed in.
     */
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), SafeDeviceAdminReceiver.class);
    }

    @Override
    public ComponentName getComponentNameAdmin(Context context) {
        return new ComponentName(context.getApplicationContext(), SafeDeviceAdminReceiver.class);
    }
    @Override
    public Class<?> getMainActivityClass() {
        return SafeMainActivity.class;
    }
    @Override
    public Class<?> getAdminClass() {
        return SafeDeviceAdminReceiver.class;
    }
    @Override
    public String getMainActivityArgItemFragment() {
        return SafeMainActivity.ARG_ITEM_FRAGMENT;
    }
}
