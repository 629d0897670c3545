/*
 * Reacts to package-installation broadcasts by extracting the package name, rebroadcasting it
 * inside this app, and pushing stored configuration to one specific browser package. A second
 * static entry point applies device-policy rules to a newly installed package. It blocks uninstall
 * or applies per-app permissions from the AFW application table, and disables the app when a block
 * preference is set. It also restores kiosk or hidden-app state when running as device owner. Both
 * static methods take only a context and a package name, so other receivers can call them
 * directly.
 */
package com.belledor.common.android.breceivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.belledor.common.android.admin.ArandaDeviceAdministrator;
import com.belledor.common.android.db.facade.FacadeAplicationsAfw;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallApplicationBReceiver extends BroadcastReceiver {


    /**
     * Action and extra key of the internal broadcast sent for each non-empty installed package
     * name.
     */
    public static final String INTENT_INSTALL_APPLICATION = "com.belledor.common.android.install.application";
    public static final String INTENT_INSTALL_PACKAGE_NAME = "packageName";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only ACTION_PACKAGE_ADDED is handled, compared without regard to case; every other
        // action is ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
            final Uri data = intent.getData();
            String packageInstalled = getPackageFromData(data);
            prosscessPackageNameSuperClass(context, packageInstalled);
        }
    }

    /**
     * Package URIs have the form "package:com.example.app", so splitting on ":" and taking index 1
     * yields "com.example.app". A null URI throws NullPointerException, which is caught and leaves
     * the result as "".
     */
    protected String getPackageFromData(Uri data) {
        String packageInstalled = "";
        try {
            packageInstalled = (data.toString().split(":"))[1];
        } catch (NullPointerException | PatternSyntaxException e) {

        }
        return packageInstalled;
    }


    /**
     * Called with the bare package name; an empty name skips the rebroadcast but still reaches the
     * browser-package comparison below.
     */
    public static void prosscessPackageNameSuperClass(Context context, String packageInstalled) {
        ArandaLog.d("add package: " + packageInstalled);


        if (!TextUtils.isEmpty(packageInstalled)) {
            // setPackage restricts delivery of the rebroadcast to receivers inside this same
            // application.
            Intent intentInstallapp = new Intent(INTENT_INSTALL_APPLICATION).putExtra(INTENT_INSTALL_PACKAGE_NAME, packageInstalled)
                    .setPackage(context.getPackageName());
            context.sendBroadcast(intentInstallapp);

        }

        if (packageInstalled.equals("onsite.securewebbrowser.aranda.com.co.arandasecurewebbrowser")) {

                String configuration = PreferencesManager.getInstance(context).getKeySecureBrowsing();

                // An empty stored configuration means there is nothing to push, so the provider is
                // not contacted.
                if(!configuration.equals("")){
                    String PROVIDER_NAME = "onsite.securewebbrowser.aranda.com.co.arandasecurewebbrowser.provider.ManagedConfigurationProvider";
                    String URL = "content://" + PROVIDER_NAME;

                    Uri CONTENT_URI = Uri.parse(URL);
                    ContentValues values = new ContentValues();
                    // The provider receives two values: fromMdm set to true, and the stored
                    // configuration string.
                    values.put("fromMdm", true);
                    values.put("configuration", configuration);

                    // Any failure from the insert, such as the provider not being available, is
                    // printed and swallowed so the receiver keeps running.
                    try{
                        context.getContentResolver().insert(
                                CONTENT_URI, values);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
        }

    }

    /**
     * Runs three independent stages in order: table-driven policy, the block-all preference, and
     * the kiosk or hidden lists. The third stage applies only to a device owner.
     */
    public static void proccessPackageName(Context context, String packageInstalled, Class<?> classDeviceAdministrator) {
        if ((Util.isDeviceOwner(context) || Util.isProfileOwner(context))) {
            // Cursor columns are read by position: 0 is the package name, 1 is a JSON array of
            // {name, value} permission objects, and 2 is a state string.
            Cursor cur = FacadeAplicationsAfw.getAll();
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String packageName = cur.getString(0);
                    if (packageName.equals(packageInstalled)) {
                        String appsPermission = cur.getString(1);
                        String state = cur.getString(2);
                        try {
                            // State "true" blocks uninstall. State "false" applies the listed
                            // permissions instead. Any other state value leaves the app untouched.
                            if (state.equals("true")) {
                                ArandaDeviceAdministrator.blockUninstallApp(context, packageName, true, classDeviceAdministrator);
                            } else if (state.equals("false")) {
                                JSONArray appsPermissionArray = new JSONArray(appsPermission);
                                // Per-app permissions are applied only on API 23 (M) or later; on
                                // older releases a "false" row does nothing.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    for (int k = 0; k < appsPermissionArray.length(); k++) {
                                        JSONObject permission = appsPermissionArray.getJSONObject(k);
                                        String namePermission = permission.getString("name");
                                        String statePermission = permission.getString("value");
                                        ArandaDeviceAdministrator.setPermissionApps(context, packageName, namePermission, statePermission, classDeviceAdministrator);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The cursor is closed here even when it was empty, after all rows have been read.
            if (cur != null) {
                cur.close();
            }
        }

        // The app is disabled when the profile-owner block flag is set in profile-owner mode, or
        // the device-owner block flag is set in device-owner mode.
        if ((Util.isProfileOwner(context) && PreferencesManager.getInstance(context).getKeyProfileBlock()) || (Util.isDeviceOwner(context) && PreferencesManager.getInstance(context).getKeyDeviceBlock())) {
            ArandaDeviceAdministrator.desHabilitarApp(context, packageInstalled, classDeviceAdministrator);
        }

        if (Util.isDeviceOwner(context)) {
            PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
            // The list is copied into a new ArrayList, so local changes here do not alter the list
            // object returned by the preferences.
            List<String> applictionList = new ArrayList<>(preferencesManager.getKeyListApplicationKiosk());
            // When a kiosk list exists, the hidden-app list is not consulted at all.
            if (applictionList.size() > 0) {
                for (String packageName : applictionList) {
                    if (packageName.equals(packageInstalled)) {
                        ArandaDeviceAdministrator.blockUninstallApp(context, packageName, true, classDeviceAdministrator);
                        ArandaDeviceAdministrator.unHiddenApp(context, packageInstalled, classDeviceAdministrator);

                        // Notifies the kiosk receiver that a kiosk app was installed, passing its
                        // package name.
                        Intent brIntent = new Intent("kioskReceiver");
                        brIntent.putExtra("type", "installAppKiosk");
                        brIntent.putExtra("packageApp", packageInstalled);
                        context.sendBroadcast(brIntent);
                    }

                }
            } else {
                List<String> applictionHiddenList = new ArrayList<>(preferencesManager.getKeyListApplicationHidden());
                if (applictionHiddenList.size() > 0) {
                    for (String packageName : applictionHiddenList) {
                        if (packageName.equals(packageInstalled)) {
                            ArandaDeviceAdministrator.unHiddenApp(context, packageInstalled, classDeviceAdministrator);
                            // Removing inside a for-each loop is safe here only because of the
                            // immediate break. Continuing to iterate would throw
                            // ConcurrentModificationException, so at most one matching entry is
                            // removed.
                            applictionHiddenList.remove(packageName);
                            break;
                        }
                    }
                    // The list is written back even when no entry matched, in which case it is
                    // stored unchanged.
                    preferencesManager.setKeyListApplicationHidden(applictionHiddenList);
                }
            }
        }

    }


}
