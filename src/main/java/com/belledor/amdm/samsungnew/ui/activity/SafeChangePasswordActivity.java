/*
 * Plugs the Samsung admin receiver into the shared change-password screen; getAdminClass is the
 * only member and returns that receiver class.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.common.android.ui.activity.ChangePasswordActivity;

/**
 * Samsung device password change in kiosk mode, checked against the Samsung admin's policy.
 */
public class SafeChangePasswordActivity extends ChangePasswordActivity {

    @Override
    public Class<?> getAdminClass() {
        return SafeDeviceAdminReceiver.class;
    }
}
