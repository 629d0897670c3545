/*
 * Holds static checks for enrollment; checkDeviceAdmin asks DevicePolicyManager whether the given
 * receiver class, taken as a component of this app's package, is an active device administrator.
 */
package com.belledor.common.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Checks on what the enrollment depends on.
 */
public class DependenciesChecker {

    /**
     * True when the given device administrator receiver of this app is active.
     */
    public static boolean checkDeviceAdmin(Context context, Class<?> adminClass) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The component takes its package from the context, so the class must be a receiver of
        // this app to be found active.
        return manager.isAdminActive(new ComponentName(context, adminClass));
    }
}
