/*
 * Carries out device-side actions: it parses a notification payload into a stored, grouped
 * status-bar notification, adds or removes launcher shortcuts for web addresses, releases
 * device-administrator rights, and runs unenrollment. Unenrollment with fromMdm set builds an
 * unenroll JSON event, sends it through BackTask.SendEvent with this object as callback, then
 * drops the local database; AsyncTaskCompleted afterwards wipes the device. Every method reads the
 * static context, which each constructor call overwrites, so the shared singleton uses the context
 * of the most recently built instance. Each shown notification is followed by an UpdateBadgeEvent
 * on the bus.
 */
package com.belledor.common.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;
import android.widget.Toast;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.BackTask;
import com.belledor.common.android.callback.ICallBack;
import com.belledor.common.android.db.DBManager;
import com.belledor.common.android.db.facade.FacadeNotifications;
import com.belledor.common.android.manager.NotificationsManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.UpdateBadgeEvent;
import com.belledor.common.android.ui.activity.ShowDialogActivity;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.JsonUtils;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.squareup.otto.Produce;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICallBack so it can serve as the callback of the unenroll SendEvent task; of the
 * callback methods, only AsyncTaskCompleted does any work.
 */
public class MiscellaneousReceiver implements ICallBack {

    // ====================================================================================================================
    // ATTRIBUTES
    // ====================================================================================================================
    /** The instance. */
    private static MiscellaneousReceiver instance;

    /** The context. */
    private static Context context;

    /** The Constant TAG. */
    private static final String TAG = "MiscellaneousReceiver";

    /** The Constant NOTIFICATION_ID. */
    private static final int NOTIFICATION_ID = 0;

    /**
     * Channel id used on Oreo and later for message notifications; it is public and not final, so
     * other code can change it before the next notification is shown.
     */
    public static String CHANNEL_ID = "amdm_messagin";

    /**
     * Instantiates a new miscellaneous receiver. *
     * 
     * @param pContext
     *            the context
     */
    public MiscellaneousReceiver(Context pContext) {

        // Assigns the static field, so building a second instance directly also changes the
        // context the singleton uses.
        context = pContext;

    }

    /**
     * Gets the single instance of MiscellaneousReceiver. *
     * 
     * @param context
     *            the context
     * @return single instance of MiscellaneousReceiver
     */
    public static MiscellaneousReceiver getInstance(Context context) {

        // Only the first call creates the instance; later calls ignore their context argument and
        // return the same object.
        if (instance == null) {

            instance = new MiscellaneousReceiver(context);
        }

        return instance;
    }

    /**
     * Expects pContent to hold a paramList array of objects with name and value; entries named
     * Title and Content give the notification text, other names are skipped, and a repeated name
     * keeps its last value. Example: [{name:Title,value:A},{name:Content,value:B}] shows title A
     * with text B.
     */
    public void processNotification(JSONObject pContent, Intent resultIntent, Class<?> activity) {

        String title = null;
        String content = null;

        try {
            JSONArray paramList = pContent.getJSONArray("paramList");

            for (int i = 0; i < paramList.length(); i++) {
                String name = paramList.getJSONObject(i).getString("name");

                if (name.equals("Title")) {
                    title = paramList.getJSONObject(i).getString("value");
                } else if (name.equals("Content")) {
                    content = paramList.getJSONObject(i).getString("value");
                }

            }

            // Runs even when neither entry was found, so title and content may both be null here.
            showNotificationMessage(title, content, resultIntent, activity);

        } catch (JSONException e) {

            // A missing paramList, or an entry without name or value, ends here and no
            // notification is shown.
            Logger.log(context, "Error", TAG, "processCommand",
                    "There was an error parsing the paramList item: " + pContent.toString());

            e.printStackTrace();
        } catch (NullPointerException e) {

            // A null pContent is reported here.
            e.printStackTrace();

            Logger.log(context, "Error", TAG, "processCommand",
                    "A null reference encountered when parsing a paramList item");
        }

    }

    /**
     * Remove administrator permissions.
     *
     * @param deviceAdminClass
     */
    public void removeAdminPermissions(Class<?> deviceAdminClass) {

        try {
            // Release the administrator privileges of the application

            ComponentName devAdminReceiver = new ComponentName(context, deviceAdminClass);

            DevicePolicyManager dpm = (DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);

            // Only NullPointerException is caught; other runtime exceptions from the policy
            // manager reach the caller.
            dpm.removeActiveAdmin(devAdminReceiver);

        } catch (NullPointerException e) {

            e.printStackTrace();

            Logger.log(context, "Error", TAG, "removeAdminPermissions",
                    "A null reference was encountered when removeAdminPermissions the device");
        }

    }

    /**
     * True starts the unenroll send flow (send event, drop tables, wipe when the send completes);
     * false only shows the unenroll dialog.
     */
    public void removeAdminPermissionsWorkProfile(boolean fromMdm) {

        if (fromMdm) {
            enviarServidor();
        } else {
            showUnEnrollDialog();
        }

    }

    private void showUnEnrollDialog() {

        Intent showDialogActivityIntent = new Intent(context, ShowDialogActivity.class);

        showDialogActivityIntent.putExtra("title", context.getResources().getString(R.string.title_unenroll));
        showDialogActivityIntent.putExtra("msg", context.getResources().getString(R.string.msg_unenroll));

        // Needed because context is not necessarily an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        showDialogActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(showDialogActivityIntent);

    }

    /**
     * Shows the same unenroll dialog as showUnEnrollDialog, without sending any event or wiping.
     */
    public void removeAdminPermissionsDeviceOwner() {

        Intent showDialogActivityIntent = new Intent(context, ShowDialogActivity.class);

        showDialogActivityIntent.putExtra("title", context.getResources().getString(R.string.title_unenroll));
        showDialogActivityIntent.putExtra("msg", context.getResources().getString(R.string.msg_unenroll));

        showDialogActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(showDialogActivityIntent);

    }

    @SuppressWarnings("deprecation")
    private void wipe() {
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        // Zero requests a wipe without extra options such as also clearing external storage; wipe
        // is reached only through AsyncTaskCompleted.
        int flags = 0;

        // Wipe all data (factory reset).
        mDevicePolicyManager.wipeData(flags);
    }

    /**
     * Builds the unenroll event from the stored removed-from-application cause. The event is sent
     * only when checkInternetConnectionInterface returns non-null and the JSON was built;
     * otherwise the user gets a toast and nothing is deleted.
     */
    private void enviarServidor() {

        JSONObject JsonObjectEvent = null;

        NetworkReceiver nr = NetworkReceiver.getInstance(context);

        try {
            JsonObjectEvent = JsonUtils.getJsonUnenroll(context, JsonUtils.getJsonCauseUnenroll(

            PreferencesManager.getInstance(context).getIsRemovedFromApplicacion()));
            // Reset only after a successful build; if getJsonUnenroll throws, this line is skipped
            // and the stored cause stays for the next attempt.
            PreferencesManager.getInstance(context).setIsRemovedFromApplication(false);

        } catch (Exception e) {

            Logger.log(context, "Error", "MainActivity", "onDisabled",
                    "An error occured processing JSON the unenrollment");

            e.printStackTrace();
        }

        if (nr.checkInternetConnectionInterface() != null && JsonObjectEvent != null) {

            // The dialog is shown before the send starts.
            showUnEnrollDialog();

            BackTask.SendEvent se = new BackTask.SendEvent(context);

            // Makes this object's AsyncTaskCompleted run after the send, which is what triggers
            // wipe().
            se.setCallback(this);

            se.execute(JsonObjectEvent);

            ArandaLog.d("Json remove administrator permissions: " + JsonObjectEvent.toString());

            // Delete all data from the database
            DBManager.getInstance(context).dropTables();

        } else {

            Logger.log(context, "Information", "MainActivity", "onDisabled",
                    "Device has no connection to internet");

            // Nothing is sent, dropped or wiped on this path, so the caller can try again once
            // connected.
            Toast.makeText(context, context.getString(R.string.verified_connection),
                    Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Show notification message.
     *
     * @param title
     * @param msg
     * @param resultIntent
     */
    public void showNotificationMessage(String title, String msg, Intent resultIntent,
            Class<?> activity) {

        try {
            String flagUnread = "0";

            Logger.log(context, "Information", TAG, "showNotificationMessage",
                    "Notification title: " + title + ", content: " + msg);

            // Stores the message before building the notification; the timestamp is kept as the
            // Date's toString() text, not as milliseconds, and rowid later goes into resultIntent
            // as messageId.
            long rowid = FacadeNotifications.insertValues(title, msg, ""
                    + Calendar.getInstance().getTime(), flagUnread);

            NotificationCompat.Builder mBuilder;
            // Oreo and later need a channel for a notification, so the high-importance channel is
            // created before the builder is bound to CHANNEL_ID; older versions use the builder
            // without a channel.
            if (Util.isOreoOrHigher()) {
                Util.createNotificationChannel(context, CHANNEL_ID,context.getString(R.string.messagin_name_channel),
                        context.getString(R.string.messagin_description_channel), NotificationManager.IMPORTANCE_HIGH);

                mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }

            mBuilder.setSmallIcon(R.drawable.notification).setContentTitle(title)
                    .setContentText(msg);

            // Every message is posted as the summary of one group and under the same
            // NOTIFICATION_ID, so each new message replaces the previous notification instead of
            // stacking.
            mBuilder.setGroup("ArandaNotification");
            mBuilder.setGroupSummary(true);

            String[] titles = FacadeNotifications.getUnreadNotifications();

            // The badge number is the count of all unread titles returned, not just this message.
            mBuilder.setNumber(titles.length);

            // With one unread title, the plain title and text are shown; from two upward, the
            // inbox style lists every unread title, for example 3 unread gives three lines and a
            // heading beginning with "3 ".
            if (titles.length > 1) {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                for (String titleNotification : titles) {
                    inboxStyle.addLine(titleNotification);
                }

                inboxStyle.setBigContentTitle(titles.length + " "
                        + context.getResources().getString(R.string.notification_group_title));
                inboxStyle.setSummaryText(context.getResources().getString(
                        R.string.notification_group_summary));

                mBuilder.setStyle(inboxStyle);
            }

            // A null resultIntent throws here and is caught below, so no notification is shown.
            resultIntent.putExtra("messageId", rowid);

            // The stack builder object will contain an artificial back stack
            // for the
            // started Activity.
            // This ensures that navigating backward from the Activity leads out
            // of
            // your application to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            stackBuilder.addParentStack(activity);

            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras,
            // such as messageId, are replaced by those of the latest message.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            
            // Builds the notification and issues it.
            Notification n = mBuilder.build();

            // Removes the notification once the user taps it.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            mNotificationManager.notify(NOTIFICATION_ID, n);

        } catch (NullPointerException e) {

            e.printStackTrace();

            Logger.log(context, "Error", TAG, "showNotificationMessage",
                    "A null reference was encountered when showing a notification");
        }

        // Posted outside the try, so the badge update happens even when showing the notification
        // failed.
        BusProvider.getInstance().post(updateBadgeEvent());
    }

    @Produce
    public UpdateBadgeEvent updateBadgeEvent() {

        return new UpdateBadgeEvent(NotificationsManager.getInstance(context)
                .getTotalUnreadNotifications());
    }

    /**
     * Returns true once the install broadcast is sent, and false if the icon cannot be decoded or
     * a null is met; the icon string must hold Base64 image data.
     */
    public boolean createWebClip(String name, String urlString, String iconBase64String) {

        try {
            Bitmap icon = null;

            try {
                // Invalid Base64 throws IllegalArgumentException, and undecodable bytes give a
                // null bitmap that createScaledBitmap rejects; both end in the inner catch and
                // return false.
                byte[] decodedString = Base64.decode(iconBase64String, Base64.DEFAULT);
                Bitmap initialIcon = BitmapFactory.decodeByteArray(decodedString, 0,
                        decodedString.length);

                // getDimension gives pixels as a float, and the cast truncates, so 96.5 becomes a
                // 96 by 96 icon.
                int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);

                icon = Bitmap.createScaledBitmap(initialIcon, iconSize, iconSize, true);

            } catch (Exception e) {

                Logger.log(context, "Error", TAG, "createWebClip",
                        "Couldn't parse the icon from the Base64 String");

                e.printStackTrace();
                return false;
            }

            Intent webClipIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            Intent webClipDescriptionIntent = new Intent();
            webClipDescriptionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webClipDescriptionIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, webClipIntent);
            webClipDescriptionIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            webClipDescriptionIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            // Launchers that handle this action add a shortcut that opens urlString with
            // ACTION_VIEW under the given name and icon.
            webClipDescriptionIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(webClipDescriptionIntent);

            Logger.log(context, "Information", TAG, "createWebClip", "Web clip added, name: " + name + ", URL: " + urlString);
            return true;

        } catch (NullPointerException e) {

            e.printStackTrace();

            Logger.log(context, "Error", TAG, "createWebClip",
                    "A null reference was encountered creating a web-clip");
        }

        return false;
    }

    /**
     * Rebuilds the shortcut description from name and URL as createWebClip does, without an icon,
     * and sends the uninstall action; it reports no result to the caller.
     */
    public void removeWebClip(String name, String urlString) {

        try {
            Intent webClipIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            Intent webClipDescriptionIntent = new Intent();
            webClipDescriptionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webClipDescriptionIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, webClipIntent);
            webClipDescriptionIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            webClipDescriptionIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            context.sendBroadcast(webClipDescriptionIntent);

            Logger.log(context, "Information", TAG, "removeWebClip",
                    "Web clip removed, name: " + name + ", URL: " + urlString);

        } catch (NullPointerException e) {

            e.printStackTrace();

            Logger.log(context, "Error", TAG, "removeWebClip",
                    "A null reference was encountered when deleting a web clip");
        }

    }

    @Override
    public Context getContext() {

        return null;
    }

    @Override
    public void AsyncTaskCancelled() {

    }

    @Override
    public void AsyncTaskStart() {

    }

    @Override
    public void AsyncTaskCompleted(Object result) {

        // Runs when the unenroll send finishes and wipes whatever the result, since result is
        // never inspected.
        wipe();
    }

    @Override
    public void AsyncTaskTrackingCompleted(Object result) {

    }

    @Override
    public void AsyncTaskProgress(int increment) {

    }
}
