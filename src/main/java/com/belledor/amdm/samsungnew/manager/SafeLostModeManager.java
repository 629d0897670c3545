/*
 * Keeps lost mode state in PreferencesManager and in the Polling shared preferences. startLostMode
 * stores the password, title and description, starts tracking, hides launcher apps for a device
 * owner and opens the lock screen. endLostMode clears the same keys, turns tracking off and
 * cancels it, unhides the apps that were recorded, and broadcasts lostModeReceiver. On a local end
 * it also sends a DeviceFound event. The singleton holds no fields of its own.
 */
package com.belledor.amdm.samsungnew.manager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.services.polling.SafeTrackingJobScheduler;
import com.belledor.amdm.samsungnew.ui.activity.SafeLostModeActivity;
import com.belledor.common.android.BackTask;
import com.belledor.common.android.admin.ArandaDeviceAdministrator;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.PendingResponsesReceiver;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Samsung lost mode (DeviceLost / DeviceFound): a lock screen shows the title and description sent
 * by the server until its password is typed or DeviceFound arrives. Meanwhile the device is
 * tracked as the DeviceTracking command would set it, and a device owner hides the launcher apps.
 */
public class SafeLostModeManager {
    private static final String TAG = "SafeLostModeManager";
    private static SafeLostModeManager instance = null;

    public static SafeLostModeManager getInstance() {
        if (instance == null) {
            instance = new SafeLostModeManager();
        }
        return instance;
    }

    /**
     * The texts and the lost flag are stored first, so they are in place before the lock screen
     * starts at the end. accuracyType and accuracyTime must be non-null, since startTracking calls
     * equals on them.
     */
    public void startLostMode(Context context, String password, String title, String description, String accuracyType, String accuracyTime) {
        Logger.log(context, "Information", TAG, "startLostMode", "Starting lost mode");
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.setKeyPasswordLostMode(password);
        preferencesManager.setKeyTitleLostMode(title);
        preferencesManager.setKeyDescriptionLostMode(description);
        preferencesManager.setKeyIsLostMode(true);

        startTracking(context, accuracyType, accuracyTime);

        if (Util.isDeviceOwner(context)) {
            // Apps that were hidden already stay out of the list, so the end of lost mode leaves
            // them hidden.
            DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName componentName = new ComponentName(context, SafeDeviceAdminReceiver.class);
            List<String> hiddenApps = new ArrayList<>();
            // One package can own several launcher activities. The hiddenApps check hides and
            // records it only once, and this app is skipped so its own lock screen stays
            // reachable.
            for (ResolveInfo resolveInfo : ArandaDeviceAdministrator.getAllLauncherIntentResolversSorted(context)) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (!packageName.equals(context.getPackageName()) && !hiddenApps.contains(packageName)
                        && !manager.isApplicationHidden(componentName, packageName)) {
                    ArandaDeviceAdministrator.desHabilitarApp(context, packageName, SafeDeviceAdminReceiver.class);
                    hiddenApps.add(packageName);
                }
            }
            // Overwrites any earlier list; endLostMode unhides exactly the packages stored here.
            preferencesManager.setKeyLostModeListApplicationHidden(hiddenApps);
        }

        Intent lockScreen = new Intent(context, SafeLostModeActivity.class);
        // NEW_TASK with CLEAR_TASK starts the lock screen as the root of a fresh task, removing
        // whatever that task held.
        lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(lockScreen);
    }

    /**
     * local is true when the lost mode password was typed on the device; the server is then told
     * with a DeviceFound event, since no command of its own is answered.
     */
    public void endLostMode(Context context, boolean local) {
        Logger.log(context, "Information", TAG, "endLostMode", "Ending lost mode, local: " + local);
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.setKeyIsLostMode(false);
        // Empty strings, not null, are what clear the stored password, title and description.
        preferencesManager.setKeyPasswordLostMode("");
        preferencesManager.setKeyTitleLostMode("");
        preferencesManager.setKeyDescriptionLostMode("");

        // Tracking is turned off and cancelled even when startTracking skipped it for None. commit
        // writes synchronously, so the flag is already false when the job is cancelled.
        SharedPreferences.Editor editor = context.getSharedPreferences("Polling", Context.MODE_PRIVATE).edit();
        editor.putBoolean("flag_tracking", false);
        editor.commit();
        Util.trackingSchedulerCancel(context);

        for (String packageName : preferencesManager.getKeyLostModeListApplicationHidden()) {
            ArandaDeviceAdministrator.unHiddenApp(context, packageName, SafeDeviceAdminReceiver.class);
        }
        // Emptying the list means a second endLostMode finds nothing more to unhide.
        preferencesManager.setKeyLostModeListApplicationHidden(new ArrayList<String>());

        // setPackage keeps the broadcast inside this app, and the exitLostMode type is what a
        // listening lock screen acts on.
        Intent intent = new Intent("lostModeReceiver");
        intent.putExtra("type", "exitLostMode");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        if (local) {
            notifyToServer(context);
        }
    }

    /**
     * Same settings as the DeviceTracking command: accuracyTime in seconds, a default time per
     * accuracy when it is 0, and no tracking for None.
     */
    private void startTracking(Context context, String accuracyType, String accuracyTime) {
        if (accuracyType.equals("") || accuracyType.equals("None")) {
            return;
        }
        // accuracyTime must be empty or a decimal number. Any other text throws
        // NumberFormatException out of startLostMode before any app is hidden or the lock screen
        // opens.
        long timeTracking = accuracyTime.equals("") ? 0 : Long.parseLong(accuracyTime) * 1000;
        // Worked values: "90" gives 90000 ms for any type. With 0 or "", High gives 300000 ms,
        // Medium gives 1200000 ms and any other type gives 3600000 ms.
        if (timeTracking <= 0) {
            if (accuracyType.equals("High")) {
                timeTracking = 5 * 60 * 1000;
            } else if (accuracyType.equals("Medium")) {
                timeTracking = 20 * 60 * 1000;
            } else {
                timeTracking = 60 * 60 * 1000;
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("Polling", Context.MODE_PRIVATE).edit();
        // The interval is stored under time_tracking_high whatever the accuracy. dateTracking
        // takes Util.getLongDate() at this start.
        editor.putLong("time_tracking_high", timeTracking);
        editor.putBoolean("flag_tracking", true);
        editor.putLong("dateTracking", Util.getLongDate());
        editor.commit();
        Util.scheduleTrackingProccesorService(SafeTrackingJobScheduler.class, context.getApplicationContext());
    }

    /**
     * Builds an Event command holding one DeviceFound item. It sends the event at once when a
     * network interface is found; otherwise it stores the event with PendingResponsesReceiver.
     */
    private void notifyToServer(Context context) {
        try {
            JSONObject item = new JSONObject();
            item.put("itemType", "DeviceFound");

            JSONObject eventObj = new JSONObject();
            eventObj.put("commandType", "Event");
            eventObj.put("imei", Util.getImeiDevice(context));
            eventObj.put("executed", Util.getLongDate());
            eventObj.put("itemList", new JSONArray().put(item));

            if (NetworkReceiver.getInstance(context).checkInternetConnectionInterface() != null) {
                new BackTask.SendEvent(context).execute(eventObj);
            } else {
                Logger.log(context, "Information", TAG, "notifyToServer", "Device has no connection to internet");
                PendingResponsesReceiver.insertNewPendingResponse(eventObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
