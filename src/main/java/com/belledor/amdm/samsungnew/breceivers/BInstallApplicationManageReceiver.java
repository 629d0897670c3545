/*
 * Reacts to a broadcast naming a package, but only while the device is enrolled. With an active
 * admin, it checks the package against the policy whitelist and either uninstalls or disables it,
 * depending on a preference. In kiosk mode it then blocks uninstalling the package if it is on the
 * kiosk list, and it rebroadcasts a kioskReceiver event. Both steps take the package name from the
 * packageName extra.
 */
package com.belledor.amdm.samsungnew.breceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belledor.amdm.samsungnew.app.ArandaSafeApplication;
import com.belledor.amdm.samsungnew.receivers.SApplicationPolicyReceiver;
import com.belledor.amdm.samsungnew.receivers.SUninstallApplicationReceiver;
import com.belledor.common.android.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class BInstallApplicationManageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(PreferencesManager.getInstance(context).isEnrolled()) {
            String packageName = intent.getExtras().getString("packageName");

            // This app's own package is excluded from the whitelist check, so the agent never
            // disables or uninstalls itself through this path.
            if (ArandaSafeApplication.getInstance(context).isAdminEnabled() &&
                    !packageName.equalsIgnoreCase(context.getPackageName())) {
                validateWhiteList(context, packageName);
            }

            if (PreferencesManager.getInstance(context).getKeyStateSafeKioskMode()) {
                PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
                // Iterates a new list built from the stored kiosk list rather than the collection
                // returned by the preferences manager.
                List<String> applictionList = new ArrayList<String>(preferencesManager.getKeyListApplicationKiosk());
                SApplicationPolicyReceiver sApplicationPolicyReceiver;
                for (String packageNameInstalled : applictionList) {
                    if (packageNameInstalled.equals(packageName)) {
                        sApplicationPolicyReceiver = SApplicationPolicyReceiver.getInstance(context);
                        sApplicationPolicyReceiver.setApplicationUninstallationDisabled(packageName);
                        Intent brIntent = new Intent("kioskReceiver");
                        brIntent.putExtra("type", "installAppKiosk");
                        brIntent.putExtra("packageApp", packageName);
                        context.sendBroadcast(brIntent);
                        // Stops at the first match, so a package listed twice is handled and
                        // broadcast only once.
                        return;
                    }
                }
            }
        }
    }

    private void validateWhiteList(Context context, String packageName) {
        SApplicationPolicyReceiver sApplicationPolicyReceiver = SApplicationPolicyReceiver.getInstance(context);

        List<String> list = sApplicationPolicyReceiver.getListAppsToWhiteList();
        // An empty whitelist means no restriction. A package missing from a non-empty list is
        // uninstalled when the force flag is set, and only disabled otherwise. For example, with
        // the list [a, b], package c and the flag false, c is disabled and a is left alone.
        if(!list.isEmpty() && !list.contains(packageName)) {
            boolean isForceSafeWhiteList = PreferencesManager.getInstance(context).getForceSafeWhiteList();
            if(isForceSafeWhiteList){
                removeApplication(packageName, context);
            }else{
                disableApplication(packageName, context);
            }
        }
    }

    private void disableApplication(String packageName, Context context) {
        SApplicationPolicyReceiver sApplicationPolicyReceiver = SApplicationPolicyReceiver.getInstance(context);
        sApplicationPolicyReceiver.disableApplication(packageName);
    }

    private void removeApplication(String packageName, Context context) {
        SUninstallApplicationReceiver sUninstallApplicationReceiver = SUninstallApplicationReceiver.getInstance(context);
        sUninstallApplicationReceiver.uninstallApplicationWithSafe(packageName,true);
    }

    /**
     * Takes the text after the first colon of the URI, so "package:x.y" yields "x.y". A null URI
     * yields the initial empty string.
     */
    protected String getPackageFromData(Uri data) {
        String packageName = "";
        try {
            packageName = data.toString().split(":")[1];
        } catch (NullPointerException | PatternSyntaxException ignored) {
        }
        return packageName;
    }
}
