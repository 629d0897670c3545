/*
 * Shuts the agent down when the managed profile reports it disabled. It sets the profile owner
 * flag, clears the server URL and releases device admin if it was granted. It then stops the
 * command, polling and geofence services, and finally disables this app's own package. A lazily
 * created singleton exposes the listener.
 */
package com.belledor.amdm.samsungnew.breceivers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.app.ArandaSafeApplication;
import com.belledor.amdm.samsungnew.services.SafeCommandProcessorService;
import com.belledor.amdm.samsungnew.services.polling.SafePollingService;
import com.belledor.common.android.breceivers.ManagedProfileListener;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.service.geofence.GeofenceIntentService;
import com.belledor.common.android.util.ArandaLog;

public class SafeManagedProfileListener extends ManagedProfileListener {

    private static SafeManagedProfileListener managedProfileListener = null;

    public static SafeManagedProfileListener getInstance(){
        if (managedProfileListener == null){
            managedProfileListener = new SafeManagedProfileListener();
        }
        return managedProfileListener;
    }

    @Override
    public void disabledAgent(Context context) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.setFlagProfileOwner(true);
        preferencesManager.setUrlServer("");

        if(preferencesManager.getStatusGrantedAdministratorPermissions()) {
            // Removability is set before admin permissions are removed, so the admin is no longer
            // locked against removal when that call runs.
            disableRemoveAdmin(context);
            MiscellaneousReceiver.getInstance(context).removeAdminPermissions(SafeDeviceAdminReceiver.class);
        }
        context.stopService(new Intent(context.getApplicationContext(), SafeCommandProcessorService.class));
        context.stopService(new Intent(context.getApplicationContext(), SafePollingService.class));
        context.stopService(new Intent(context.getApplicationContext(), GeofenceIntentService.class));
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0, rather than DONT_KILL_APP, let the platform kill the app on disabling, so
        // this has to stay the final step after the services are stopped.
        packageManager.setApplicationEnabledSetting(context.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    private void disableRemoveAdmin(Context context){
        // Acts only when the admin is not already removable; it then clears the stored ELM auth
        // status and makes the admin removable.
        if(!ArandaSafeApplication.getInstance(context).isAdminRemovable()){
            ArandaLog.d("enable remove admin");
            PreferencesManager.getInstance(context.getApplicationContext()).setELMAuthStatus(false);
            ArandaSafeApplication.getInstance(context).disableAdminRemovable(true);
        }
    }
}
