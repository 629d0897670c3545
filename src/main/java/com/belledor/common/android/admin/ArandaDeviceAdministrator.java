/*
 * Handles device-admin callbacks (enable, disable, password events) and offers static helpers that
 * apply DevicePolicyManager policies such as hiding, suspending or permission-granting packages.
 * When a password expires while the app is enrolled and is profile or device owner, bloquearPerfil
 * hides launcher apps, a block flag is stored in PreferencesManager and a notification is shown;
 * onPasswordChanged later clears that flag and unhides apps through desBloquearPerfil once the
 * password is sufficient. onDisabled undoes enrollment: it may wipe the work profile, resets
 * preferences, and either reports the unenrollment or queues it. PreferencesManager is the state
 * shared by these callbacks and by profileOrDeviceOwnerCompleted, which runs after provisioning
 * and sets the step-one flag read on disable.
 */
package com.belledor.common.android.admin;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.UserManager;
import android.util.Log;
import android.widget.Toast;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.BackTask;
import com.belledor.common.android.afwconfig.SetDataCollection;
import com.belledor.common.android.db.DBManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.PendingResponsesReceiver;
import com.belledor.common.android.ui.activity.ShowDialogActivity;
import com.belledor.common.android.util.AppUtils;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.JsonUtils;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Instance callbacks take their admin component, notification target and admin class from the four
 * hook methods below, while the static helpers take an admin class argument and build their own
 * ComponentName from it.
 */
public class ArandaDeviceAdministrator extends DeviceAdminReceiver implements Administrator{

    /**
     * Log tag for the receiver callbacks; profileOrDeviceOwnerCompleted logs with the caller's tag
     * instead, apart from its auto-grant message.
     */
    private static final String TAG = "ArandaDeviceAdminReceiver";


    /**
     * Every instance DevicePolicyManager call in this class (password callbacks, bloquearPerfil,
     * the user-restriction helpers, enableSystemApps, autoGrantRequestedPermissionsToSelf) uses
     * the value returned here as the admin component; this base returns null.
     */
    public ComponentName getComponentNameAdmin(Context context) {
        return null;
    }

    /**
     * Target activity of the block notifications; showNotification builds an explicit Intent to
     * this class. The base returns null.
     */
    public Class<?> getMainActivityClass(){
        return null;
    }

    /**
     * Admin class passed to the static desBloquearPerfil from onPasswordChanged, which builds its
     * ComponentName from it; the base returns null.
     */
    public Class<?> getAdminClass(){
        return null;
    }

    /**
     * Extra key under which showNotification stores the value 1 in the notification's intent; the
     * base returns null.
     */
    public String getMainActivityArgItemFragment(){
        return null;
    }

    /**
     * Only logs the request; the confirmation text shown to the user is whatever the base receiver
     * returns.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        Logger.log(context, "Warning", TAG, "onDisableRequested",
                "Administration diable requested");
        return super.onDisableRequested(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {

        // profileOrDeviceOwnerCompleted sets this flag in its profile-owner branch, so this path
        // wipes the managed profile before the rest of the cleanup runs.
        if(PreferencesManager.getInstance(context).getKeyStepOneProfileInstalled()){
            removeWorkProfile(context);
            Logger.log(context, "Information", TAG, "work profile removed",
                    "Work profile removed successfull");
        }

        // Runs before AppUtils.resetPreferences below, so stored preferences are still present for
        // whatever this hook does.
        rollbackPolicy(context);

        // Both flags are read before AppUtils.resetPreferences runs, and the from-server flag is
        // cleared at once so it applies only to this disable event.
        boolean fromServer = PreferencesManager.getInstance(context).getStatusUnenrollFromServer();
        boolean isEnrolled = PreferencesManager.getInstance(context).isEnrolled();
        PreferencesManager.getInstance(context).setStatusUnenrollFromServer(false);

        if(isEnrolled) {
            PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
            boolean flagProfileOwner = preferencesManager.getFlagProfileOwner();

            // The alert dialog is shown only when the device was enrolled and the profile-owner
            // flag is not set; ShowDialogActivity receives its text through the title and msg
            // extras.
            if(!flagProfileOwner) {
                //lanzar el dialog de la actividad alerta
                Intent i = new Intent(context, ShowDialogActivity.class);
                i.putExtra("title", context.getResources().getString(R.string.title_unenroll));
                i.putExtra("msg", context.getResources().getString(R.string.msg_unenroll));
                // A receiver has no activity task of its own, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }

        //reset preferences
        AppUtils.resetPreferences(context);

        NetworkReceiver nr = NetworkReceiver.getInstance(context);

        // An unenrollment started by the server needs no report back, so that branch only drops
        // the local tables; otherwise the device reports the unenrollment itself.
        if (!fromServer){

            JSONObject JsonObjectEvent = null;
            try {
                // The cause in the event depends on the removed-from-application flag, which is
                // then cleared. If building the JSON throws, JsonObjectEvent stays null and the
                // flag is not cleared.
                JsonObjectEvent = JsonUtils.getJsonUnenroll(context, JsonUtils.getJsonCauseUnenroll(PreferencesManager.getInstance(context).getIsRemovedFromApplicacion()));
                PreferencesManager.getInstance(context).setIsRemovedFromApplication(false);
            } catch (Exception e) {
                Logger.log(context, "Error", TAG, "onDisabled",
                        "An error occured processing JSON the unenrollment");
                e.printStackTrace();
            }

            // The event is sent and the tables dropped only when a connection interface exists and
            // the event was built; otherwise the event goes to the pending-responses queue and the
            // tables are left in place.
            if( nr.checkInternetConnectionInterface() != null && JsonObjectEvent != null){
                BackTask.SendEvent se = new BackTask.SendEvent(context);
                se.execute( JsonObjectEvent );
                ArandaLog.d("Json remove administrator permissions: "+JsonObjectEvent.toString());

                //Reset DB
                DBManager.getInstance(context).dropTables();
            }else{
                Logger.log(context, "Information", TAG, "onDisabled",
                        "Device has no connection to internet");
                PendingResponsesReceiver.insertNewPendingResponse(JsonObjectEvent);
            }

        }else{

            //Reset DB
            DBManager.getInstance(context).dropTables();
        }

        // Removes every notification this app posted, including the block notifications from
        // onPasswordExpiring.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();

        super.onDisabled(context, intent);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        Logger.log(context, "Information", TAG, "onEnabled",
                "Administration enabled");

        super.onEnabled(context, intent);

        Toast.makeText(context,"Administration Enabled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {

        Logger.log(context, "Warning", TAG, "onPasswordChanged",
                "The password has been changed");

        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = getComponentNameAdmin(context);

        // Nothing is done unless the device is enrolled and this app is profile or device owner;
        // the super call at the end runs in every case.
        if( PreferencesManager.getInstance(context).getStatusEnrolled() && ( Util.isProfileOwner(context) || Util.isDeviceOwner(context) ) ){

            // From Android N a profile owner can query the parent (device) password through
            // getParentProfileInstance, so both passwords must be sufficient before the profile is
            // unblocked.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Util.isProfileOwner(context)){

                if( manager.isActivePasswordSufficient() && manager.getParentProfileInstance(componentName).isActivePasswordSufficient() ){

                    // A timeout of 0 means the password never expires under this admin.
                    manager.setPasswordExpirationTimeout(componentName, 0);

                    // Unhides apps only if onPasswordExpiring blocked the profile, then clears the
                    // flag. Example: work password sufficient but device password not, so nothing
                    // changes and the profile stays blocked.
                    if( PreferencesManager.getInstance(context).getKeyProfileBlock() ){
                        ArandaDeviceAdministrator.desBloquearPerfil(context, this.getAdminClass());
                        PreferencesManager.getInstance(context).setKeyProfileBlock(false);
                    }
                }

            }else {

                // Before N, or for a device owner, only the admin's own password is checked; the
                // profile path uses the profile-block flag and the device-owner path uses the
                // device-block flag, matching what onPasswordExpiring sets.
                if (Util.isProfileOwner(context)) {

                    if (manager.isActivePasswordSufficient()) {

                        manager.setPasswordExpirationTimeout(componentName, 0);

                        if (PreferencesManager.getInstance(context).getKeyProfileBlock()) {
                            ArandaDeviceAdministrator.desBloquearPerfil(context, this.getAdminClass());
                            PreferencesManager.getInstance(context).setKeyProfileBlock(false);
                        }

                    }

                } else if (Util.isDeviceOwner(context)) {

                    if (manager.isActivePasswordSufficient()) {

                        manager.setPasswordExpirationTimeout(componentName, 0);

                        if (PreferencesManager.getInstance(context).getKeyDeviceBlock()) {
                            ArandaDeviceAdministrator.desBloquearPerfil(context, this.getAdminClass());
                            PreferencesManager.getInstance(context).setKeyDeviceBlock(false);
                        }
                    }
                }
            }
        }
        super.onPasswordChanged(context, intent);
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {

        Logger.log(context, "Warning", TAG, "onPasswordExpiring",
                "The set password is expiring or has expired. Date: " + Calendar.getInstance().getTime());

        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = getComponentNameAdmin(context);

        // Same gate as onPasswordChanged: enrolled and profile or device owner.
        if( PreferencesManager.getInstance(context).getStatusEnrolled() && ( Util.isProfileOwner(context) || Util.isDeviceOwner(context) )){

            // The expiration timeout is cleared on every event that passes the gate, whether or
            // not a block follows.
            manager.setPasswordExpirationTimeout(componentName, 0);

            // Case choice on N and later for a profile owner: both passwords insufficient gives
            // the combined message, only the profile password gives the profile message, only the
            // device password gives the device message, and both sufficient blocks nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Util.isProfileOwner(context)){

                if( !manager.isActivePasswordSufficient() && !manager.getParentProfileInstance(componentName).isActivePasswordSufficient() ){

                    bloquearPerfil(context);
                    PreferencesManager.getInstance(context).setKeyProfileBlock(true);
                    showNotification(context, context.getResources().getString(R.string.msg_tittle_notification_profile_block), context.getResources().getString(R.string.msg_content_notification_password_device_profile_not_met),
                            getMainActivityClass(), getMainActivityArgItemFragment());

                }else{

                    if( !manager.isActivePasswordSufficient()){

                        bloquearPerfil(context);
                        PreferencesManager.getInstance(context).setKeyProfileBlock(true);
                        showNotification(context, context.getResources().getString(R.string.msg_tittle_notification_profile_block), context.getResources().getString(R.string.msg_content_notification_password_profile_not_met),
                                getMainActivityClass(), getMainActivityArgItemFragment());

                    }else if(!manager.getParentProfileInstance(componentName).isActivePasswordSufficient()){

                        bloquearPerfil(context);
                        PreferencesManager.getInstance(context).setKeyProfileBlock(true);
                        showNotification(context, context.getResources().getString(R.string.msg_tittle_notification_profile_block), context.getResources().getString(R.string.msg_content_notification_password_device_not_met),
                                getMainActivityClass(), getMainActivityArgItemFragment());

                    }
                }
            }else{

                // Before N a profile owner checks only its own password, and the notification uses
                // the device-not-met text.
                if(Util.isProfileOwner(context)){

                    if( !manager.isActivePasswordSufficient()){

                        bloquearPerfil(context);
                        PreferencesManager.getInstance(context).setKeyProfileBlock(true);
                        showNotification(context, context.getResources().getString(R.string.msg_tittle_notification_profile_block), context.getResources().getString(R.string.msg_content_notification_password_device_not_met),
                                getMainActivityClass(), getMainActivityArgItemFragment());

                    }

                }else if(Util.isDeviceOwner(context)){

                    // A device owner stores the device-block flag instead of the profile-block
                    // flag and uses the device-block title; onPasswordChanged reads the same flag
                    // to undo the block.
                    if(!manager.isActivePasswordSufficient()){

                        bloquearPerfil(context);
                        PreferencesManager.getInstance(context).setKeyDeviceBlock(true);
                        showNotification(context, context.getResources().getString(R.string.msg_tittle_notification_device_block), context.getResources().getString(R.string.msg_content_device_owner_notification_password_device_not_met),
                                getMainActivityClass(), getMainActivityArgItemFragment());
                    }
                }
            }
        }

        super.onPasswordExpiring(context, intent);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {

        Logger.log(context, "Warning", TAG, "onPasswordFailed",
                "The user has failed trying to enter the device password");

        super.onPasswordFailed(context, intent);
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {

        Logger.log(context, "Information", TAG, "onPasswordSucceeded",
                "The user has entered correctly the device password");

        super.onPasswordSucceeded(context, intent);

    }

    /**
     * Hides every visible launcher app through setApplicationHidden; apps become visible again
     * only through desBloquearPerfil or unHiddenApp.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bloquearPerfil(Context context){

        // Stays empty for a profile owner. For a device owner it holds the settings package, so
        // settings stays reachable while other apps are hidden.
        String packageNameSettings = "";

        if (Util.isDeviceOwner(context)){
            packageNameSettings = getSettingPkgName(context);
        }

        //Inicializamos el administrador de politicas
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = getComponentNameAdmin(context);

        if ( Util.isProfileOwner(context) || Util.isDeviceOwner(context) ) {

            //obtenemos todos las actividades instaladas en el dispositivo que tengan un intent filter tipo LAUNCHER
            List<ResolveInfo> activityLauncherList = getAllLauncherIntentResolversSorted(context);

            //recorremos todas las actividades con intent filter tipo LAUNCHER
            for (ResolveInfo res : activityLauncherList) {

                // Apps that are already hidden are skipped, so this call only adds hidden apps.
                if (!manager.isApplicationHidden(componentName, res.activityInfo.packageName)) {

                    //el packageName de esta aplicación en el dispositivo
                    if (!res.activityInfo.packageName.equals(context.getPackageName())) {

                        // A device owner hides apps only when a settings package was found and the
                        // app is not that package; if no settings activity resolves, a device
                        // owner hides nothing. A profile owner hides regardless of the settings
                        // lookup.
                        if ( (Util.isDeviceOwner(context) && !packageNameSettings.equals("") && !res.activityInfo.packageName.equals(packageNameSettings) ) || Util.isProfileOwner(context) ) {

                            // A fixed set of six packages is always left visible.
                            if (res.activityInfo.packageName.equals("com.huawei.systemmanager") == false &&
                                    res.activityInfo.packageName.equals("com.android.stk") == false &&
                                    res.activityInfo.packageName.equals("com.touchtype.swiftkey") == false &&
                                    res.activityInfo.packageName.equals("com.android.systemui") == false &&
                                    res.activityInfo.packageName.equals("com.huawei.android.thememanager") == false &&
                                    res.activityInfo.packageName.equals("com.huawei.android.hwouc") == false) {
                                // Example for a device owner whose settings resolves to package S:
                                // a launcher app P is hidden, while S and this app's own package
                                // stay visible.
                                manager.setApplicationHidden(componentName, res.activityInfo.packageName, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the package of the first activity that answers ACTION_SETTINGS as a default handler,
     * or an empty string when there is none.
     */
    private static String getSettingPkgName(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos == null || resolveInfos.size() == 0 ? "" : resolveInfos.get(0).activityInfo.packageName;
    }

    /**
     * Opens mainActivityClass in a new task with ARG_ITEM_FRAGMENT set to 1, and leaves posting
     * the notification to MiscellaneousReceiver.
     */
    public static void showNotification(Context context, String title, String content, Class<?> mainActivityClass, String ARG_ITEM_FRAGMENT) {

        MiscellaneousReceiver mr = MiscellaneousReceiver.getInstance(context);

        Intent resultIntent = new Intent(context, mainActivityClass);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra(ARG_ITEM_FRAGMENT, 1 );

        mr.showNotificationMessage(title, content, resultIntent, mainActivityClass);
    }

    /**
     * Lists every activity with a MAIN/LAUNCHER filter, sorted in place by display label; in
     * bloquearPerfil the order only decides the order of the hide calls.
     */
    public static List<ResolveInfo> getAllLauncherIntentResolversSorted(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherIntentResolvers = mPackageManager.queryIntentActivities(launcherIntent, 0);
        // This list doesn't come in a sorted state so we have to sort it ourselves
        Collections.sort(launcherIntentResolvers, new ResolveInfo.DisplayNameComparator(mPackageManager));

        return launcherIntentResolvers;
    }

    /**
     * Remove the currently running profile.
     *
     * @param context application context
     */
    public void removeWorkProfile(Context context) {

        // When the caller is a profile owner, wipeData removes the managed profile and its data
        // rather than wiping the device; flags 0 asks for no extra wipe options.
        DevicePolicyManager myDevicePolicyMgr = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE );
        myDevicePolicyMgr.wipeData(0);
    }

    /*
    * Invoked when the provisioning flow is complete
    * This occurs when the work profile is ready to be used.
    */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void profileOrDeviceOwnerCompleted(Context context, Intent intent, Class<?> splashActivityClass, String tag) {

        // Method name used in this method's log entries.
        String metodo = "onProfileProvisioningComplete";
        DevicePolicyManager myDevicePolicyMgr;

        myDevicePolicyMgr = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        String packageName = context.getPackageName();
        // Ownership is read straight from DevicePolicyManager for this package instead of through
        // Util.
        boolean isProfileOwner = myDevicePolicyMgr.isProfileOwnerApp(packageName);
        boolean isDeviceOwner = myDevicePolicyMgr.isDeviceOwnerApp(packageName);

        // Runtime permissions exist from Android M, so auto-granting runs only there; the log file
        // is created on either branch, after the grant on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* Grant all runtime permissions to the app. This means the user will
             * not be prompted for runtime permissions. */
            autoGrantRequestedPermissionsToSelf(context, tag);
            Logger.createFile(context);
            Logger.log(context, "Information", TAG, metodo, "Auto grant permission to self enabled");
        } else{
            Logger.createFile(context);
        }

        //Recuperar extras de aprovisionamiento
        PersistableBundle adminExtras = intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

        if (isProfileOwner){

            SetDataCollection.setApplicationConfiguration(adminExtras, context);

            // onDisabled reads this flag to decide whether to wipe the work profile.
            PreferencesManager.getInstance(context).setKeyStepOneProfileInstalled(true);

            // Profile-owner setup adds the accounts restriction and then re-enables the system UI
            // package.
            disallowModifyAccounts(context);
            /*  únicamente se habilita la aplicación del sistema systemUI */
            enableSystemApps(context);

        } else if(isDeviceOwner) {
            PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
            // The device-owner branch sets this flag and keeps the server URL only when the extras
            // contain the urlServerExtraBundle key.
            preferencesManager.setKeyDONoAdb(true);

            if(adminExtras!=null && !adminExtras.isEmpty()){
                if(adminExtras.containsKey("urlServerExtraBundle")){
                    String server_url = adminExtras.getString("urlServerExtraBundle");

                    preferencesManager.setKeyUrlServerExtraBundleAFW(server_url);
                }
            }
        }

        // Launch the splash activity
        Log.i(tag, "launch AmdmSplashActivity");
        Logger.log(context, "Information", tag, metodo, "launch AmdmSplashActivity");
        // The splash activity is started in both cases, and also when the app is neither owner;
        // the receiver context needs FLAG_ACTIVITY_NEW_TASK.
        Intent splashIntent = new Intent(context,
                splashActivityClass);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splashIntent);
    }


    /** disallow modify accounts - prevent the user from changing existing accounts. */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void disallowModifyAccounts(Context context) {

        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = getComponentNameAdmin(context);

        // disallow user from modifying accounts
        manager.addUserRestriction(componentName, UserManager.DISALLOW_MODIFY_ACCOUNTS);

    }

    /**
     * Adds DISALLOW_INSTALL_UNKNOWN_SOURCES for the current user under the hook's admin component.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void disabledInstallUnknowsResources(Context context) {

        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = getComponentNameAdmin(context);

        manager.addUserRestriction(componentName, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);

    }

    /**
     * Adds DISALLOW_DEBUGGING_FEATURES for the current user under the hook's admin component.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void disabledDebuggingFeatures(Context context) {

        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = getComponentNameAdmin(context);

        manager.addUserRestriction(componentName, UserManager.DISALLOW_DEBUGGING_FEATURES);

    }

    /**
     * Re-enables the system UI package in the profile during profile-owner setup.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void enableSystemApps(Context context) {

        ComponentName componentName = getComponentNameAdmin(context);
        DevicePolicyManager systemService =(DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            // enableSystemApp throws IllegalArgumentException when the package is not a system app
            // on the device; that case is ignored so provisioning goes on.
            systemService.enableSystemApp(componentName, "com.android.systemui");

        } catch (IllegalArgumentException e) {

        }
    }

    /** grant all requested runtime permissions, so the user will not be prompted. */
    @TargetApi(Build.VERSION_CODES.M)
    private void autoGrantRequestedPermissionsToSelf(Context context, String tag) {

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        String packageName = context.getPackageName();
        ComponentName adminComponentName = getComponentNameAdmin(context);
        List<String> permissions = getRuntimePermissions(context.getPackageManager(),
                packageName,tag);
        for (String permission : permissions) {
            boolean success = devicePolicyManager.setPermissionGrantState(adminComponentName,
                    packageName, permission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
            if (!success) {
                Log.e(tag, "Failed to auto grant permission to self: " + permission);
            }
        }
    }

    /**
     * Returns an empty list when the package cannot be found or requests no permissions; otherwise
     * it keeps only the entries that isRuntimePermission accepts.
     */
    private List<String> getRuntimePermissions(PackageManager packageManager, String packageName,
                                               String tag) {
        List<String> permissions = new ArrayList<>();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "Could not retrieve info about the package: "
                    + packageName, e);
            return permissions;
        }

        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            for (String requestedPerm : packageInfo.requestedPermissions) {
                if(isRuntimePermission(packageManager, requestedPerm,tag)) {
                    permissions.add(requestedPerm);
                }
            }
        }

        return permissions;
    }

    /**
     * The mask drops the flag bits and keeps the base protection level. Example: 0x12 & 0xF = 2
     * (signature), not dangerous, so false. A permission the system doesn't know also gives false.
     */
    private boolean isRuntimePermission(PackageManager packageManager, String permission,
                                        String tag) {
        try {
            PermissionInfo pInfo = packageManager.getPermissionInfo(permission, 0);
            if (pInfo != null &&
                    (pInfo.protectionLevel &  PermissionInfo.PROTECTION_MASK_BASE)
                            == PermissionInfo.PROTECTION_DANGEROUS) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(tag, "Could not retrieve info about the permission: " + permission);
        }
        return false;
    }

    /**
     * Unhides one package, only for a device owner; a profile owner gets no change.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static void unHiddenApp(Context context, final String packageName, Class<?> adminClass) {

        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = new ComponentName(context, adminClass);

        if (Util.isDeviceOwner(context)) {

            if ( manager.isApplicationHidden(componentName, packageName) ) {
                manager.setApplicationHidden(componentName, packageName, false);
            }
        }
    }

    /**
     * Unhides every hidden installed package, not only those bloquearPerfil hid, so apps hidden
     * through desHabilitarApp or unHiddenApp's counterpart become visible too.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static void desBloquearPerfil(Context context, Class<?> adminClass){

        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = new ComponentName(context, adminClass);

        if ( Util.isProfileOwner(context) || Util.isDeviceOwner(context) ) {

            for (ApplicationInfo applicationInfo : getAllInstalledApplicationsSorted(context)) {

                if ( manager.isApplicationHidden(componentName, applicationInfo.packageName) ) {

                    manager.setApplicationHidden(componentName, applicationInfo.packageName, false);
                }
            }
        }
    }

    private static List<ApplicationInfo> getAllInstalledApplicationsSorted(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        // Hidden packages count as not installed for the user, so this flag is what makes them
        // appear in the list desBloquearPerfil walks.
        List<ApplicationInfo> allApps = mPackageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // This list doesn't come in a sorted state so we have to sort it ourselves
        Collections.sort(allApps, new ApplicationInfo.DisplayNameComparator(mPackageManager));

        return allApps;
    }

    /*
    * Check to see if package is suspended or not
    * @param packageName, the package to check for
    * @return true if application is suspended, false otherwise.
    */
    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isPackageSuspended(Context context, String packageName, Class<?> adminClass, String tag){

        // Stays false when the lookup throws NameNotFoundException; the error is logged.
        boolean result=false;
        try{
            DevicePolicyManager manager = (DevicePolicyManager)
                    context.getSystemService(
                            Context.DEVICE_POLICY_SERVICE);

            ComponentName componentName = new ComponentName(context, adminClass);

            result = manager.isPackageSuspended(componentName,
                    packageName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "Unable check if package is " +
                    "suspended", e);
        }

        return result;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static boolean suspenderApp(Context context, String packageName, Class<?> adminClass) {

        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = new ComponentName(context, adminClass);

        // setPackagesSuspended returns the packages it could not suspend, so an empty array means
        // this single package was suspended.
        String[] packages = manager.setPackagesSuspended(componentName, new String[]{
                packageName}, true);

        // if 0 items are returned from setPackagesSuspended, then the package is suspended.
        return (packages.length == 0);
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static void habilitarApp(Context context, final String packageName, Class<?> adminClass){

        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = new ComponentName(context, adminClass);

        // Lifts the suspension; the array of packages that failed is not checked.
        manager.setPackagesSuspended(componentName, new String[]{
                packageName}, false);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static void desHabilitarApp(Context context, final String packageName, Class<?> adminClass) {

        DevicePolicyManager manager = (DevicePolicyManager)
                context.getSystemService(
                        Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = new ComponentName(context, adminClass);

        // Hides the package only when this app is profile or device owner, the package is still
        // visible and it is not this app itself.
        if ( Util.isProfileOwner(context) || Util.isDeviceOwner(context) ) {

            if ( !manager.isApplicationHidden(componentName, packageName) ) {

                //packageName de esta aplicacion en el dispositivo
                if (!packageName.equals(context.getPackageName())) {
                    manager.setApplicationHidden(componentName, packageName, true);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setPermissionApps(Context context, String namePackage, String namePermission, String statePermission, Class<?> adminClass) {

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, adminClass);

        // Maps the state name to the matching grant-state constant; any other string, including a
        // different case, changes nothing. A null statePermission throws NullPointerException.
        if (statePermission.equals("PERMISSION_GRANT_STATE_GRANTED")) {

            devicePolicyManager.setPermissionGrantState(componentName, namePackage, namePermission, DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

        } else if (statePermission.equals("PERMISSION_GRANT_STATE_DEFAULT")) {

            devicePolicyManager.setPermissionGrantState(componentName, namePackage, namePermission, DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT);

        } else if (statePermission.equals("PERMISSION_GRANT_STATE_DENIED")) {

            devicePolicyManager.setPermissionGrantState(componentName, namePackage, namePermission, DevicePolicyManager.PERMISSION_GRANT_STATE_DENIED);

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void removePermissionApps(Context context, String namePackage, String namePermission, Class<?> adminClass) {

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, adminClass);
        // Returns the permission to the default state, so the user or app decides it again.
        devicePolicyManager.setPermissionGrantState(componentName, namePackage, namePermission, DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void blockUninstallApp(Context context, String packageName, boolean blockUninstallApp, Class<?> adminClass) {

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, adminClass);
        // Passing true blocks uninstalling the package and false allows it again.
        devicePolicyManager.setUninstallBlocked(componentName, packageName, blockUninstallApp);

    }

    /**
     * Empty here; onDisabled calls it before preferences are reset.
     */
    public void rollbackPolicy(Context context){

    }

}
