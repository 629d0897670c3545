/*
 * Watches for a managed work profile being added or provisioned and, on the first such event, sets
 * a persisted flag and calls disabledAgent.
 */
package com.belledor.common.android.breceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belledor.common.android.manager.PreferencesManager;

/**
 * Class to handle managed profile listener action.
 */
public class ManagedProfileListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isActionManagedProfileCreated(intent)
                || isActionManagedProfileProvisioned(intent)) {
            // The persisted flag makes disabledAgent run at most once, even if both actions arrive
            // or the event repeats.
            if(!PreferencesManager.getInstance(context).getFlagDisabledAgent()) {
                PreferencesManager.getInstance(context).setFlagDisabledAgent(true);
                disabledAgent(context);
            }
        }
    }

    private boolean isActionManagedProfileCreated(Intent intent) {
        return "android.intent.action.MANAGED_PROFILE_ADDED".equals(intent.getAction());
    }

    private boolean isActionManagedProfileProvisioned(Intent intent) {
        return "android.app.action.MANAGED_PROFILE_PROVISIONED".equals(intent.getAction());
    }

    /**
     * Empty hook; subclasses override it to define what disabling the agent means.
     */
    public void disabledAgent(Context context) {
    }
}
