/*
 * Static helpers used across the app: immutable lookup tables that turn command, policy, rule and
 * language names into integer codes, plus device queries, dialogs, notifications and job
 * scheduling. Most methods take a Context and fetch the system service they need on each call, so
 * the class keeps no state of its own beyond the unmodifiable maps. The polling and tracking
 * schedulers read intervals and timestamps from a private "Polling" SharedPreferences file. Each
 * job kind's schedule, pending-check and cancel methods share one AppConstants job id. All
 * command-processor work goes through a single job id, and an Intent extra key tells each kind of
 * request apart.
 */
package com.belledor.common.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.db.facade.FacadePolicyBlackApps;
import com.belledor.common.android.db.facade.FacadePolicyWhiteApps;
import com.belledor.common.android.manager.PreferencesManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Holds only static members; every method is called as Util.name(...) and nothing here needs an
 * instance.
 */
public class Util {

    /**
     * Maps command names to integer codes. Collections.unmodifiableMap makes any later put or
     * remove throw UnsupportedOperationException. A name not listed yields null from get, so
     * callers that unbox the result to int must check for null first.
     */
    public static final Map<String, Integer> actionMap = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put("ChangePassword", 0);
            put("DeployApp", 1);
            put("GetDeviceInfo", 2);
            put("Unenroll", 3);
            put("GetLocationInfo", 4);
            put("LockDevice", 5);
            put("RemovePolicy", 6);
            put("WipeDevice", 7);
            put("SendTextMessage", 8);
            put("ClearPassword", 9);
            put("PolicyInfo", 10);
            put("UnInstallApplication", 11);
            put("InstallApplication", 12);
            put("TriggerSound", 13);
            put("UpdateExpense", 14);
            put("DeviceTracking", 15);
            // AFW
            put("SetAndroidFWUserToken", 16);
            put("ChangePasswordProfileAFW", 17);

            put("RequestRemoteControl", 18);
            put("DeviceLost", 19);
            put("DeviceFound", 20);
            put("Configuration", 21);
        }
    });

    /**
     * Maps policy names to integer codes. The codes are not contiguous, so the map size cannot
     * stand in for the highest code, and a name missing here returns null.
     */
    public static final Map<String, Integer> policyMap = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put("MinLength", 0);
            put("MinLetters", 1);
            put("MinLower", 2);
            put("MinUpper", 3);
            put("MinNonLetter", 4);
            put("MinNumeric", 5);
            put("MinSymbols", 6);
            put("PasswordQuality", 7);
            put("allowCamera", 8);

            put("allowVoiceRoaming", 9);
            put("allowRoamingData", 10);

            put("allowBluetooth", 13);

            put("allowVoiceDialing", 16);
            put("allowAndroidBrowserJavaScript", 17);
            put("allowAndroidBrowserPopups", 18);
            put("acceptAndroidBrowserCookies", 19);
            put("allowCloudBackup", 20);

            put("encryptAndroidDevice", 21);

            put("allowSms", 22);

            // Unnamed entries; the empty key ends up mapped to 24
            put("", 23);
            put("", 24);

            put("allowWiFi", 25);
            put("allowUsbDebugging", 26);
            put("allowUsbMassStorage", 27);
            put("allowUsbMediaPlayer", 28);
            put("allowUsbTethering", 29);

            // Email account settings
            put("EmailAddress", 30);
            put("IncomingProtocol", 31);
            put("IncomingMailServerHostName", 32);
            put("IncomingMailServerPortNumber", 33);
            put("IncomingMailServerUsername", 34);
            put("IncomingPassword", 35);
            put("OutgoingProtocol", 36);
            put("OutgoingMailServerHostName", 37);
            put("OutgoingMailServerPortNumber", 38);
            put("OutgoingMailServerUsername", 39);
            put("OutgoingPassword", 40);

            put("encryptAndroidDevice", 41);
            put("allowGPS", 42);
            put("allowPlaystore", 43);
            put("allowVideoRecording", 44);
            put("allowMicrophone", 45);
            put("allowAudioRecord", 46);
            put("allowFirmwareRecovery", 47);
            put("allowOTAUpgrade", 48);
            put("allowScreenCapture", 49);
            put("allowSmartClipMode", 50);
            put("allowSVoice", 51);
            put("allowAddAccounts", 52);
            put("forceExternalStorageEncryption", 53);
            put("allowFactoryReset", 54);
            put("allowNonMarketApps", 55);
            put("allowClipboard", 56);
            put("allowClipboardShare", 57);
            put("allowSafeMode", 58);
            put("allowDeveloperMode", 59);
            put("allowShareList", 60);
            put("allowBackupGoogleServer", 61);
            put("allowGoogleAccountsAutoSync", 62);
            put("allowGoogleCrashReport", 63);
            put("allowSdCard", 64);
            put("allowSDCardWrite", 65);
            put("allowSDCardMove", 66);
            put("allowInstallApps",67);
            put("allowUninstallApps", 68);
            put("allowStopSystemApp", 69);
            put("allowNotificationApps", 70);

            put("allowYoutube", 71);
            put("allowAndroidBrowser", 72);
            put("allowAirplaneMode", 73);
            put("allowVpn", 74);
            put("allowNfc", 75);
            put("allowCellularData", 76);
        }
    });

    /**
     * Uses the same codes 0 to 7 as the password entries at the top of policyMap, with keys ending
     * in _Device, so device password settings can share one set of cases with them.
     */
    public static final Map<String, Integer> policyMap_Password_Device = Collections
            .unmodifiableMap(new HashMap<String, Integer>() {
                {
                    put("MinLength_Device", 0);
                    put("MinLetters_Device", 1);
                    put("MinLower_Device", 2);
                    put("MinUpper_Device", 3);
                    put("MinNonLetter_Device", 4);
                    put("MinNumeric_Device", 5);
                    put("MinSymbols_Device", 6);
                    put("PasswordQuality_Device", 7);
                }
            });

    /**
     * Profile-scoped twin of policyMap_Password_Device: identical codes 0 to 7, with keys ending
     * in _Profile.
     */
    public static final Map<String, Integer> policyMap_Password_Profile = Collections
            .unmodifiableMap(new HashMap<String, Integer>() {
                {
                    put("MinLength_Profile", 0);
                    put("MinLetters_Profile", 1);
                    put("MinLower_Profile", 2);
                    put("MinUpper_Profile", 3);
                    put("MinNonLetter_Profile", 4);
                    put("MinNumeric_Profile", 5);
                    put("MinSymbols_Profile", 6);
                    put("PasswordQuality_Profile", 7);
                }
            });

    /**
     * Maps work-profile restriction names to codes 0 through 37, each code used exactly once.
     */
    public static final Map<String, Integer> policyMapAFW = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put("ALLOW_PARENT_PROFILE_APP_LINKING", 0);
            put("DISALLOW_ADD_USER", 1);
            put("DISALLOW_ADJUST_VOLUME", 2);
            put("DISALLOW_APPS_CONTROL", 3);
            put("DISALLOW_CONFIG_BLUETOOTH", 4);
            put("DISALLOW_CONFIG_CELL_BROADCASTS", 5);
            put("DISALLOW_CONFIG_CREDENTIALS", 6);
            put("DISALLOW_CONFIG_MOBILE_NETWORKS", 7);
            put("DISALLOW_CONFIG_TETHERING", 8);
            put("DISALLOW_CONFIG_VPN", 9);
            put("DISALLOW_CONFIG_WIFI", 10);
            put("DISALLOW_CREATE_WINDOWS", 11);
            put("DISALLOW_CROSS_PROFILE_COPY_PASTE", 12);
            put("DISALLOW_DATA_ROAMING", 13);
            put("DISALLOW_DEBUGGING_FEATURES", 14);
            put("DISALLOW_FACTORY_RESET", 15);
            put("DISALLOW_FUN", 16);
            put("DISALLOW_INSTALL_APPS", 17);
            put("DISALLOW_INSTALL_UNKNOWN_SOURCES", 18);
            put("DISALLOW_MODIFY_ACCOUNTS", 19);
            put("DISALLOW_MOUNT_PHYSICAL_MEDIA", 20);
            put("DISALLOW_NETWORK_RESET", 21);
            put("DISALLOW_OUTGOING_BEAM", 22);
            put("DISALLOW_OUTGOING_CALLS", 23);
            put("DISALLOW_REMOVE_USER", 24);
            put("DISALLOW_SAFE_BOOT", 25);
            put("DISALLOW_SET_USER_ICON", 26);
            put("DISALLOW_SET_WALLPAPER", 27);
            put("DISALLOW_SHARE_LOCATION", 28);
            put("DISALLOW_SMS", 29);
            put("DISALLOW_UNINSTALL_APPS", 30);
            put("DISALLOW_UNMUTE_MICROPHONE", 31);
            put("DISALLOW_USB_FILE_TRANSFER", 32);
            put("ENSURE_VERIFY_APPS", 33);

            put("Runtime_Permission_Policy", 34);

            put("DISALLOW_CAMERA", 35);
            put("DISALLOW_SCREEN_CAPTURE", 36);

            put("ALLOW_TURN_OFF_GPS", 37);
        }
    });

    /**
     * Maps rule set names to codes 0 to 6.
     */
    public static final Map<String, Integer> rulesetMap = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put("Geofencing", 0);
            put("Unenroll", 1);
            put("JailbreakRoot", 2);
            put("PolicyFulfillment", 3);
            put("WorkHorary", 4);
            put("NewInventory", 5);
            put("Expense", 6);
        }
    });

    /**
     * Only nine policies have display names, so get for any other policyMap key returns null and
     * callers need their own fallback text.
     */
    public static final Map<String, String> policyNamesMap = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            // Keys match policyMap; values are the display names of the policies
            put("MinLength", "Minimum length");
            put("MinLetters", "Minimum letters");
            put("MinLower", "Minimum lower-case letters");
            put("MinUpper", "Minimum upper-case letters");
            put("MinNonLetter", "Minimum non-letter characters");
            put("MinNumeric", "Minimum number characters");
            put("MinSymbols", "Minimum symbol characters");
            put("PasswordQuality", "Password quality");
            put("allowCamera", "Camera");
        }
    });

    /**
     * Keys are bare two-letter language codes, like those Locale.getLanguage returns. A lookup
     * with a full tag such as "es-ES" finds nothing and returns null.
     */
    public static final Map<String, Integer> suportLanguages = Collections
            .unmodifiableMap(new HashMap<String, Integer>() {
                {
                    put("es", 0);
                    put("pt", 1);
                    put("en", 2);
                }
            });

    /**
     * Builds and shows a dialog with a single button that dismisses it. The Context has to supply
     * a window token, normally an Activity, for show() to succeed.
     */
    public static void singleButtonAlertDialog(Context context, String mainTitle, String textMid, String buttonName) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(mainTitle);
        alertBuilder.setMessage(textMid);
        // With setCancelable(false), back presses and outside taps are ignored, so this button is
        // the only way to close the dialog.
        alertBuilder.setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Same single-button pattern as singleButtonAlertDialog, but the error title, message and OK
     * label come from string resources.
     */
    public static void showServerCommunicationErrorDialog(Context context) {
        AlertDialog.Builder dialogBuilderA = new AlertDialog.Builder(context);
        dialogBuilderA.setCancelable(false);
        dialogBuilderA.setTitle(context.getResources().getString(R.string.dialog_error));
        dialogBuilderA.setMessage(context.getResources().getString(R.string.dialog_error_msg));

        dialogBuilderA.setPositiveButton(context.getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertA = dialogBuilderA.create();
        alertA.show();
    }

    /**
     * Returns the default display's height in pixels through the deprecated Display.getHeight, so
     * the value follows the current orientation.
     */
    public static int getScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Width counterpart of getScreenHeight; portrait and landscape swap the two values.
     */
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Returns the versionName with "v " in front; for example, versionName 2.3.1 gives "v 2.3.1".
     * If the package lookup fails, only the prefix "v " is returned.
     */
    public static String getVersionApp(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "v " + version;
    }

    /**
     * Returns this app's versionCode, or 0 when the package cannot be found.
     */
    public static int getVersionCodeApp(Context c) {
        int versionCode = 0;
        try {
            versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    // Para obtener el nombre de la app
    public static String getApplicationName(Context context) {
        String Appname = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            Appname = info.applicationInfo.loadLabel(context.getPackageManager())
                    .toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return Appname;
    }

    /**
     * Returns today's date as yyyy-MM-dd, a ten-character string taken from a fresh
     * GregorianCalendar in the default time zone.
     */
    public static String getDatePhone() {
        Calendar calendar = new GregorianCalendar();
        Date trialTime = calendar.getTime();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return ft.format(trialTime);
    }

    /**
     * Returns the current time in milliseconds since the epoch, read through Joda-Time. The
     * scheduling methods below subtract this from stored timestamps, so those timestamps must use
     * the same unit.
     */
    public static long getLongDate() {
        DateTime date = new DateTime();
        return date.getMillis();
    }

    /**
     * Returns the time of day on a 24-hour clock; a quarter past three in the afternoon gives
     * 15:15:00.
     */
    public static String getHourPhone() {
        Date dt = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return ft.format(dt.getTime());
    }

    /**
     * SCREENLAYOUT_SIZE_MASK isolates the size bits of screenLayout. The large flag matches LARGE
     * exactly and xlarge matches XLARGE or any larger bucket, so small and normal screens return
     * false.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Builds a device identifier. A profile owner on Lollipop or later gets the value stored in
     * preferences. Without READ_PHONE_STATE the result is empty. Otherwise the first available
     * hardware id is joined by a hyphen to ANDROID_ID, giving "<id>-<androidId>": IMEI, then MEID,
     * then serial on Oreo and later; device id, then serial, before Oreo.
     */
    public static String getImeiDevice(Context context) {
        String uid = "";
        TelephonyManager phoneManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);

        // The profile-owner branch comes first, so a work profile never reaches the
        // TelephonyManager calls below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isProfileOwner(context)) {
            // For Android work profile, imei is saved in preferences
            uid = preferencesManager.getImei();
        } else if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            uid = "";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (phoneManager.getImei() != null) {
                uid = phoneManager.getImei() + "-" + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } else if (phoneManager.getMeid() != null) {
                uid = phoneManager.getMeid() + "-" + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } else {
                uid = Build.getSerial() + "-" + Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } else if (phoneManager.getDeviceId() != null) {
            uid = phoneManager.getDeviceId() + "-" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            uid = Build.SERIAL + "-" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return uid;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable status shows the
     * library's resolution dialog with request code 9000, which the activity can match in
     * onActivityResult. Any other status shows an error dialog and finishes the activity. Both
     * failure paths return false.
     */
    public static boolean checkPlayServices(Activity activity) {
        int statusCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activity);
        boolean boolPlay = true;
        if (statusCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity,
                        9000);
                dialog.show();
            } else {
                Util.singleButtonAlertDialog(activity, activity.getResources().getString(R.string.dialog_error),
                        activity.getResources().getString(R.string.dialog_error_play),
                        activity.getResources().getString(R.string.dialog_ok));
                activity.finish();
            }
            boolPlay = false;
        }
        return boolPlay;
    }

    @TargetApi(19)
    public static boolean hasPermissionForBlocking(Context context) {
        boolean status = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow returns a mode instead of throwing. Any mode other than
                // MODE_ALLOWED, including MODE_DEFAULT, counts as not granted.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    List<String> lstBlackAppsAll = FacadePolicyBlackApps.getAllAppsBlackList();
                    List<String> lstWhiteAppsAll = FacadePolicyWhiteApps.getAllAppsWhiteList();

                    boolean isBlackList = false;
                    boolean isWhiteList = false;

                    if (!lstBlackAppsAll.isEmpty()) {
                        isBlackList = true;
                    }

                    // Example: an empty black list and a white list with two entries make
                    // isWhiteList true, so status becomes false. With both lists empty, status
                    // stays true even though access is missing.
                    if (!lstWhiteAppsAll.isEmpty()) {
                        isWhiteList = true;
                    }
                    //If Package usage permission not granted
                    status = !(isWhiteList || isBlackList);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return status;
    }

    // Check Usage Access Setting for Android 5.0+
    public static boolean usageAccessForApps(Context context) {
        // Starts false, so devices below Lollipop and failed package lookups report no usage
        // access; only MODE_ALLOWED sets it true.
        boolean status = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    // Package usage permission granted
                    status = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    // Android for work integration
    @TargetApi(21)
    public static boolean isDeviceOrProfileOwner(Context context) {
        // The API-level test runs first in the return expression. On releases before Lollipop the
        // owner checks are never called, and the result is false.
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String packageName = context.getPackageName();

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (dpm.isDeviceOwnerApp(packageName) || dpm.isProfileOwnerApp(packageName));
    }

    // Android for work integration
    @TargetApi(21)
    public static boolean isDeviceOwner(Context context) {
        // True only when this app is the device owner on Lollipop or later; a profile owner alone
        // returns false.
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String packageName = context.getPackageName();

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && dpm.isDeviceOwnerApp(packageName);
    }

    // Android for work integration
    @TargetApi(21)
    public static boolean isProfileOwner(Context context) {
        // True when this app is the profile owner, as in a work profile; always false below
        // Lollipop because of the short-circuit.
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        String packageName = context.getPackageName();

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && dpm.isProfileOwnerApp(packageName);
    }

    /***
     * Validate if the device supports Android Profile (Android for Work)
     ***/
    public static void validateAndroidFWsupport(Context context) {
        PackageManager pm = context.getPackageManager();

        // The branches run in order and the first match wins. A device-owner app is always marked
        // supported. Below Lollipop it is unsupported. One hard-coded package is unsupported below
        // Oreo. Every other case follows the FEATURE_MANAGED_USERS system feature. The result is
        // stored through PreferencesManager rather than returned.
        if (isDeviceOwner(context)) {
            PreferencesManager.getInstance(context).setFlagAndroidWSupportedMobile(true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PreferencesManager.getInstance(context).setFlagAndroidWSupportedMobile(false);
        } else if (context.getPackageName().equals("com.belledor.amdm.samsungnew") && !Util.isOreoOrHigher()) {
            PreferencesManager.getInstance(context).setFlagAndroidWSupportedMobile(false);
        } else {
            // Retrieve if Android Profile is supported.
            PreferencesManager.getInstance(context).setFlagAndroidWSupportedMobile(pm
                    .hasSystemFeature(PackageManager.FEATURE_MANAGED_USERS));
        }
    }

    /**
     * On Android 6.0+, check if the device is unprovisioned and has no device owner.
     */
    public static boolean isReadyInstallDeviceOwner(Context context) {
        // Below Marshmallow this returns false without querying anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isDeviceUnprovisionedAndNoDeviceOwner(context);
        }
        return false;
    }

    public static boolean isDeviceUnprovisionedAndNoDeviceOwner(Context context) {
        // From Nougat, the platform's isProvisioningAllowed answers for a fully managed device
        // setup. On Marshmallow, the answer is built from the provisioning flag and a scan of
        // active admins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final DevicePolicyManager devicePolicyManager =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // On Android 7.0+, check if provisioning is allowed.
            return devicePolicyManager.isProvisioningAllowed(
                    DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE);
        } else {
            return !isDeviceProvisioned(context) && !isManaged(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDeviceProvisioned(Context context) {
        // Reads the global DEVICE_PROVISIONED flag. A missing setting falls back to 0, so the
        // device counts as unprovisioned, and any non-zero value counts as provisioned.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0 /* false */) != 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isManaged(Context context) {
        final DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getActiveAdmins returns null rather than an empty list when no admin is active, hence
        // the null check. The loop stops at the first admin package that is a device or profile
        // owner.
        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        if (activeAdmins != null) {
            for (ComponentName admin : activeAdmins) {
                String adminPackageName = admin.getPackageName();
                if (devicePolicyManager.isDeviceOwnerApp(adminPackageName)
                        || devicePolicyManager.isProfileOwnerApp(adminPackageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isOreoOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Huawei device detection is disabled; always returns false.
     */
    public static boolean isHuaweiDevice() {
        return false;
    }

    /**
     * @return true si es Android N o mayor
     */
    public static boolean isNougatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /*
     * Start command processor jobservice
     * @param mdmProcessorClass Class of command processor JobService
     */
    @TargetApi(26)
    public static void enqueueCommandProcessor(Class<?> mdmProcessorClass, Context context, String jsonCommand) {
        // The JSON command travels in the work item's Intent under the key "Json". enqueue with a
        // job id that is already pending adds this item to that job's work queue, so several
        // commands can line up behind each other.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Intent workIntent = new Intent();
        workIntent.putExtra("Json", jsonCommand);

        ComponentName serviceComponent = new ComponentName(context, mdmProcessorClass);

        // Every command-processor helper in this class uses JOB_ID_COMMANDPROCESSOR. Their work
        // items therefore share one queue and are delivered to whichever JobService class the
        // caller passes in.
        JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_COMMANDPROCESSOR, serviceComponent);
        // A zero minimum latency and zero override deadline let the job run as soon as the
        // scheduler allows.
        builder.setMinimumLatency(0);
        builder.setOverrideDeadline(0); // 0 second
        JobWorkItem workItem = new JobWorkItem(workIntent);

        jobScheduler.enqueue(builder.build(), workItem);
    }

    @TargetApi(26)
    public static void enqueueCommandProcessorGetCommand(Class<?> mdmProcessorClass, Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Intent workIntent = new Intent();
        // The "getCommandKey" extra marks this work item as a command-fetch request; the key, not
        // its value, identifies it.
        workIntent.putExtra("getCommandKey", "");

        ComponentName serviceComponent = new ComponentName(context, mdmProcessorClass);

        JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_COMMANDPROCESSOR, serviceComponent);
        builder.setMinimumLatency(0);
        builder.setOverrideDeadline(0); // 0 second
        JobWorkItem workItem = new JobWorkItem(workIntent);

        jobScheduler.enqueue(builder.build(), workItem);
    }

    @TargetApi(26)
    public static void enqueueCommandProcessorUnsentCommand(Class<?> mdmProcessorClass, Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Intent workIntent = new Intent();
        // The "processUnsentCommands" extra marks this work item as the unsent-commands request;
        // only the key is meaningful.
        workIntent.putExtra("processUnsentCommands", "");

        ComponentName serviceComponent = new ComponentName(context, mdmProcessorClass);

        JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_COMMANDPROCESSOR, serviceComponent);
        builder.setMinimumLatency(0);
        builder.setOverrideDeadline(0); // 0 second
        JobWorkItem workItem = new JobWorkItem(workIntent);

        jobScheduler.enqueue(builder.build(), workItem);
    }

    /***
     * Start polling jobservice
     *
     * @param pollingProcessorClass Class of polling JobService
     */
    @TargetApi(21)
    public static void schedulePollingProccesorService(Class<?> pollingProcessorClass, Context context) {
        // The interval depends on the number of polls so far. While CountPolling is below the
        // first attempt count, the first period applies; below the sum of both attempt counts, the
        // second; after that, the third. For example, with 3 first and 5 second attempts, counts 0
        // to 2 use the first period, 3 to 7 the second, and 8 onward the third.
        SharedPreferences pref = context.getSharedPreferences("Polling", 0); // 0 - for private mode

        int countPolling = pref.getInt("CountPolling", 0);

        // Periods and the last polling time are milliseconds and default to 0 when they were never
        // stored.
        Long FIRST_PERIOD_TASK = pref.getLong("firstPeriodTask", 0);
        Long SECOND_PERIOD_TASK = pref.getLong("secondPeriodTask", 0);
        Long TIRD_PERIOD_TASK = pref.getLong("tirdPeriodTask", 0);

        Long DATE_POLLING = pref.getLong("datePolling", 0);

        int FIRST_ATTEMPS_POLLING = pref.getInt("firsAttemspPolling", 0);
        int SECOND_ATTEMPS_POLLING = pref.getInt("SecondAttemspPolling", 0);

        ComponentName serviceComponent = new ComponentName(context, pollingProcessorClass);
        JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_POLLING, serviceComponent);

        Long period = null;

        if (countPolling < FIRST_ATTEMPS_POLLING) {
            period = FIRST_PERIOD_TASK;
        } else {
            if (countPolling < (FIRST_ATTEMPS_POLLING + SECOND_ATTEMPS_POLLING)) {
                period = SECOND_PERIOD_TASK;
            } else {
                period = TIRD_PERIOD_TASK;
            }
        }
        // Compara el último evento con respecto del tiempo que toca realizar otro polling
        Long date = Util.getLongDate();

        // The delay is the time left until the last poll plus the chosen period. If datePolling
        // was 20000 ms ago and the period is 60000 ms, the delay is 40000 ms, so the job may start
        // after 40 s and must start by 42 s.
        period = ((DATE_POLLING + period) - date);

        // An overdue poll gives a negative value, which is clamped to 1000 ms so the job starts
        // about a second later; a delay of exactly 0 is kept. With nothing stored, the delay
        // equals minus the current time and is clamped the same way.
        if (period < 0) {
            period = new Long(1000);
        }

        builder.setMinimumLatency(period);
        builder.setOverrideDeadline(period + 2000); // 2 second

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // schedule replaces any pending job with JOB_ID_POLLING, so calling this again resets the
        // timer instead of adding a second poll.
        jobScheduler.schedule(builder.build());
    }

    // @return true if the device status is polling config
    public static boolean isPollingConfig(Context context) {
        // Reads the polling_config flag from the shared "Polling" file; it is false when never
        // written.
        SharedPreferences pref = context.getSharedPreferences("Polling", 0); // 0 -for private mode
        return pref.getBoolean("polling_config", false);
    }

    @TargetApi(24)
    public static boolean isPollingScheduler(Context context) {
        // getPendingJob needs API 24, hence the target. A non-null JobInfo means a polling job is
        // currently scheduled.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = jobScheduler.getPendingJob(AppConstants.JOB_ID_POLLING);

        if (jobInfo != null) {
            return true;
        }

        return false;
    }

    /**
     * stop polling
     */
    @TargetApi(21)
    public static void pollingSchedulerCancel(Context context) {
        // Cancels by id, so only the polling job stops; the tracking and global jobs use other
        // ids.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(AppConstants.JOB_ID_POLLING);
    }

    /**
     * Start device tracking jobservice
     *
     * @param pollingProcessorClass Class of tracking JobService
     */
    @TargetApi(21)
    public static void scheduleTrackingProccesorService(Class<?> pollingProcessorClass, Context context) {
        // Tracking is scheduled one minute ahead of its configured interval: a time_tracking_high
        // of 300000 ms becomes a 240000 ms period.
        SharedPreferences pref = context.getSharedPreferences("Polling", 0); // 0 -for private mode

        long TIME_TRACKIN = pref.getLong("time_tracking_high", 0);
        long DATE_TRACKING = pref.getLong("dateTracking", 0);

        ComponentName serviceComponent = new ComponentName(context, pollingProcessorClass);
        JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_TRACKING, serviceComponent);

        long period = TIME_TRACKIN - 60000L; // 1 minute
        // Compara el último evento con respecto del tiempo que toca realizar otro polling
        long date = Util.getLongDate();
        // The delay is counted from dateTracking. With dateTracking 100000 ms ago and a 240000 ms
        // period, it is 140000 ms. Overdue values become 1000 ms below, and the deadline adds 2000
        // ms.
        period = ((DATE_TRACKING + period) - date);

        if (period < 0) {
            period = 1000L;
        }

        builder.setMinimumLatency(period);
        builder.setOverrideDeadline(period + 2000); // 2 second

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again with JOB_ID_TRACKING replaces the pending tracking job, as with
        // polling.
        jobScheduler.schedule(builder.build());
    }

    // @return true if the device status is tracking config
    public static boolean isTrackingConfig(Context context) {
        // Reads flag_tracking from the same "Polling" preferences file the polling scheduler uses;
        // false when absent.
        SharedPreferences pref = context.getSharedPreferences("Polling", 0); // 0 -for private mode
        return pref.getBoolean("flag_tracking", false);
    }

    @TargetApi(24)
    public static boolean isTrackingScheduler(Context context) {
        // Same pending-job check as isPollingScheduler, applied to JOB_ID_TRACKING.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = jobScheduler.getPendingJob(AppConstants.JOB_ID_TRACKING);

        if (jobInfo != null) {
            return true;
        }

        return false;
    }

    /**
     * stop device tracking
     */
    @TargetApi(21)
    public static void trackingSchedulerCancel(Context context) {
        // Cancels only the tracking job.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(AppConstants.JOB_ID_TRACKING);
    }

    /**
     * Start global service jobservice
     *
     * @param GlobalServiceClass Class of global JobService
     */

    @TargetApi(21)
    public static void scheduleGlobalService(Class<?> GlobalServiceClass, Context context) {
        // Uses a fixed window: the job runs no sooner than 10 s and no later than 12 s after
        // scheduling, regardless of stored timestamps. Rescheduling with the same id replaces a
        // pending run.
        ComponentName serviceComponent = new ComponentName(context, GlobalServiceClass);
        JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_GLOBAL, serviceComponent);

        builder.setMinimumLatency(10000);
        builder.setOverrideDeadline(12000); // 12 second

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }


    @TargetApi(24)
    public static boolean isGlobalServiceScheduler(Context context) {
        // Pending-job check for JOB_ID_GLOBAL; needs API 24 for getPendingJob.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = jobScheduler.getPendingJob(AppConstants.JOB_ID_GLOBAL);

        if (jobInfo != null) {
            return true;
        }

        return false;
    }

    /**
     * stop global service
     */
    @TargetApi(21)
    public static void globalServiceSchedulerCancel(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(AppConstants.JOB_ID_GLOBAL);
    }

    /**
     * Set go home screen
     **/
    @TargetApi(21)
    public static void setHomeActivity(Context context, Class<?> deviceAdmin, Class<?> homeActivity) {
        // Registers homeActivity as the persistent preferred handler for MAIN intents with the
        // HOME and DEFAULT categories, so pressing Home opens it without a chooser.
        // DevicePolicyManager accepts this only when deviceAdmin is the admin component of a
        // device or profile owner; otherwise it throws SecurityException.
        DevicePolicyManager mDevicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminReceiver = new ComponentName(context, deviceAdmin);
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_MAIN);
        mFilter.addCategory(Intent.CATEGORY_HOME);
        mFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mDevicePolicyManager.addPersistentPreferredActivity(mAdminReceiver, mFilter,
                new ComponentName(context.getPackageName(), homeActivity.getName()));
        // The home activity is also force-enabled, so it resolves even if the manifest declares it
        // disabled. DONT_KILL_APP keeps the process alive through the change.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), homeActivity.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @TargetApi(21)
    public static void exitHomeActivity(Context context, Class<?> deviceAdmin, Class<?> homeActivity) {
        DevicePolicyManager mDevicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminReceiver = new ComponentName(context, deviceAdmin);
        // Clears every persistent preferred activity this package registered, not only the home
        // one. The activity then returns to its manifest enabled state. Pass the same admin class
        // that was used in setHomeActivity.
        mDevicePolicyManager.clearPackagePersistentPreferredActivities(mAdminReceiver, context.getPackageName());
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), homeActivity.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    public static void goToHomeDevice(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity Context such
        // as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void createNotificationChannel(Context context, String CHANNEL_ID,
                                                 CharSequence name, String description, int importance) {

        // Notification channels exist only from Oreo; on older releases this does nothing. Calling
        // it again with an existing id does not create a duplicate channel.
        if (isOreoOrHigher()) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @SuppressWarnings("deprecation")
    public static Notification getNotification(Context context, String CHANNEL_ID, Class activity,
                                               @DrawableRes int icon, int ticker, @StringRes int contentText, @StringRes int contentTitle) {
        // ticker, contentText and contentTitle are all string resource ids resolved here; an
        // unknown id throws Resources.NotFoundException.
        CharSequence tickerText = context.getResources().getString(ticker);
        CharSequence contentTitleText = context.getResources().getString(contentTitle);
        CharSequence contentTextText = context.getResources().getString(contentText);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setContentTitle(contentTitleText)
                .setContentText(contentTextText)
                .setOngoing(true);
        // On Oreo and later, the activity is offered as an action button rather than the tap
        // target, and the timestamp is set explicitly. Before Oreo, tapping the notification
        // itself opens the activity. setOngoing(true) keeps the notification from being swiped
        // away in both cases.
        if (isOreoOrHigher()) {

            if (activity != null) {
                // With request code 0 and flags 0, a repeated call for the same activity gets back
                // the existing matching PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, activity), 0);
                mBuilder.addAction(icon, context.getString(R.string.remote_control_launch_activity), contentIntent);
            }

            mBuilder.setWhen(System.currentTimeMillis());

        } else {
            if (activity != null) {
                Intent notificationIntent = new Intent(context, activity);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The request code is the current time cast to int, so calls normally get distinct
                // PendingIntents. FLAG_UPDATE_CURRENT refreshes the intent if two codes happen to
                // coincide.
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
            }
        }
        return mBuilder.build();
    }

    @TargetApi(21)
    public static void setEnabledGpsOnDeviceOwner(Context context, ComponentName adminReceiver, DevicePolicyManager dpm) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Acts only when this app is the device owner and the GPS provider is off. It then writes
        // LOCATION_MODE as sensors-only through setSecureSetting, which turns on GPS without
        // network location. dpm and adminReceiver must belong to the device-owner admin.
        if (Util.isDeviceOwner(context) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            dpm.setSecureSetting(adminReceiver, Settings.Secure.LOCATION_MODE, String.valueOf(Settings.Secure.LOCATION_MODE_SENSORS_ONLY));
        }
    }

    /**
     * Start consumption jobservice
     *
     * @param mdmProcessorClass Class of command processor JobService
     */
    @TargetApi(26)
    public static void enqueueGetConsumption(Class<?> mdmProcessorClass, Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Intent workIntent = new Intent();
        // The "getConsumption" key marks this work item. It shares the command-processor job id,
        // so it queues behind any pending command work.
        workIntent.putExtra("getConsumption", "");

        ComponentName serviceComponent = new ComponentName(context, mdmProcessorClass);

        JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_COMMANDPROCESSOR, serviceComponent);
        builder.setMinimumLatency(0);
        builder.setOverrideDeadline(0); // 0 second
        JobWorkItem workItem = new JobWorkItem(workIntent);

        jobScheduler.enqueue(builder.build(), workItem);
    }


    /**
     * Generating random String (GUID)
      */
    public static String getGUID(){

        // Returns a random version-4 UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }


    /**
     * Start send polling jobservice
     * @param mdmProcessorClass Class of command processor JobService
     */
    @TargetApi(26)
    public static void enqueueSendPolling(Class<?> mdmProcessorClass, Context context, String jsonCommand) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        Intent workIntent = new Intent();
        // The polling payload goes under the "sendPolling" key and joins the same
        // command-processor work queue as the other enqueue helpers.
        workIntent.putExtra("sendPolling", jsonCommand);

        ComponentName serviceComponent = new ComponentName(context, mdmProcessorClass);

        JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_COMMANDPROCESSOR, serviceComponent);


        builder.setMinimumLatency(0);
        builder.setOverrideDeadline(0); // 0 second


        JobWorkItem workItem = new JobWorkItem(workIntent);

        jobScheduler.enqueue(builder.build(), workItem);
    }

    //Valida si el servicio indicado está en ejecución.
    public static boolean isServiceRun(Context context, Class<?> serviceDownloadConfig) {

        boolean isRunning = false;
        // getRunningServices is deprecated, and from Oreo it returns only the caller's own
        // services, so this check effectively covers services of this app.
        ActivityManager manager = (ActivityManager)context.getApplicationContext()
                                   .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name and stops at the first hit.
            if (serviceDownloadConfig.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;

            }
        }

        return isRunning;
    }

    /**
     * True when phoneNumber is the same number as one of the entries (PhoneNumberUtils.compare);
     * blank entries match nothing.
     */
    public static boolean exceptionNumber(String[] numbers, String phoneNumber) {
        for (String number : numbers) {
            // Each entry is trimmed before both the blank test and the comparison, so " 5551234 "
            // matches "5551234". A null array or null entry throws NullPointerException.
            if (!number.trim().isEmpty() && PhoneNumberUtils.compare(number.trim(), phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    public static int getLGGateNumberVersion(String version)
    {
        // Removes every dot and parses the rest as a decimal int; for example, "4.1.2" gives 412.
        // Any remaining non-digit character throws NumberFormatException.
        String ver = version.replace(".", "");
        return Integer.parseInt(ver);
    }
}
