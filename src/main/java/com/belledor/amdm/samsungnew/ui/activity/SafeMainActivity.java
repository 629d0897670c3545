/*
 * Configures the shared MainActivity with this build's admin receiver, splash screen and starting
 * drawer item before the parent's onCreate runs, and has the application allow administrator
 * removal before the parent unlinks.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.os.Bundle;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.app.ArandaSafeApplication;
import com.belledor.common.android.ui.activity.MainActivity;

/**
 * Samsung main screen. It wires in the Safe receiver and splash, opens the drawer item asked for
 * by a notification, and lets Knox release the administrator before unlinking.
 */
public class SafeMainActivity extends MainActivity {

    /**
     * Intent extra with the drawer position to open first; notifications put 1, the messages.
     */
    public static final String ARG_ITEM_FRAGMENT = "item_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // These must be set before super.onCreate, because the parent reads them during its own
        // creation.
        setAdministratorClass(SafeDeviceAdminReceiver.class);
        setSplashClass(SafeSplashActivity.class);
        // The extra defaults to 0, the first drawer item, when it is missing.
        setItemFragment(getIntent().getIntExtra(ARG_ITEM_FRAGMENT, 0));

        super.onCreate(savedInstanceState);
    }

    /**
     * Knox may keep the administrator from being removed, so removal is allowed first.
     */
    @Override
    public void onUnlink() {
        // This runs before super.onUnlink, so removal is already allowed by the time the parent
        // unlinks.
        ArandaSafeApplication.getInstance(this).disableAdminRemovable(true);
        super.onUnlink();
    }
}
