/*
 * Each tracking run works only while the device is enrolled and tracking is configured. It samples
 * one location into LocationsTracking and packs every stored row, oldest first, into a single
 * DeviceTracking event. It then writes dateTracking in the "Polling" preferences and schedules the
 * next run. The event also carries the date of its newest row, so the processor knows which rows
 * this send covered. Values are stored as text and read back by column position.
 */
package com.belledor.amdm.samsungnew.services.polling;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;

import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessor;
import com.belledor.common.android.db.facade.FacadeLocationTracking;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.LocationsReceiver;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device tracking (job 1001), set up by the DeviceTracking command: each run stores the current
 * location in LocationsTracking and sends every stored row to the server as a tracking event. The
 * command processor deletes the rows up to lastDataSendForTracking once the server answers "OK",
 * so rows that could not be sent go with the next run.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SafeTrackingJobScheduler extends JobService {
    private static final String TAG = "SafeTrackingJobScheduler";

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        // If either check fails, the run stores, sends and schedules nothing.
        if (PreferencesManager.getInstance(context).isEnrolled() && Util.isTrackingConfig(context)) {
            // Saved before sending, so the new location is part of this event.
            saveLocation(context);
            sendTracking(context);

            // Written even when no location was found or nothing was sent.
            context.getSharedPreferences("Polling", Context.MODE_PRIVATE).edit().putLong("dateTracking", Util.getLongDate()).commit();
            Util.scheduleTrackingProccesorService(SafeTrackingJobScheduler.class, context);
        }
        // False: all the work ran inside this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private void saveLocation(Context context) {
        LocationsReceiver locationsReceiver = new LocationsReceiver(context);
        // Any answer other than the text "true" stores nothing and logs nothing.
        if (locationsReceiver.startLocation().equals("true")) {
            Location location = locationsReceiver.getCurrentLocationGPS();
            if (location == null) {
                location = locationsReceiver.getCurrentLocationnetwork();
            }
            // Stopped before storing, whichever outcome.
            locationsReceiver.stopLocation();
            if (location != null) {
                // The date is the epoch in milliseconds, so the rows sort by it as text.
                FacadeLocationTracking.insertValues(location.getLatitude() + "", location.getLongitude() + "",
                        location.getAltitude() + "", Util.getLongDate() + "");
            } else {
                Logger.log(context, "Error", TAG, "saveLocation", "No location available");
            }
        }
    }

    private void sendTracking(Context context) {
        // Ascending date order puts the newest row last.
        Cursor cursor = FacadeLocationTracking.getAllOrderByAsc("date");
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        try {
            JSONArray itemList = new JSONArray();
            String lastDataSendForTracking = "";
            // Columns: latitude, longitude, altitude, date
            while (cursor.moveToNext()) {
                JSONArray paramList = new JSONArray();
                paramList.put(new JSONObject().put("name", "Latitude").put("value", cursor.getString(0)));
                paramList.put(new JSONObject().put("name", "Longitude").put("value", cursor.getString(1)));
                paramList.put(new JSONObject().put("name", "Altitude").put("value", cursor.getString(2)));
                paramList.put(new JSONObject().put("name", "Date").put("value", cursor.getString(3)));
                itemList.put(new JSONObject().put("itemType", "DeviceTracking").put("paramList", paramList));
                // Overwritten on each row, so it ends as the newest date in the event.
                lastDataSendForTracking = cursor.getString(3);
            }

            JSONObject event = new JSONObject();
            event.put("commandType", "Event");
            event.put("imei", Util.getImeiDevice(context));
            event.put("itemList", itemList);

            Intent workIntent = new Intent();
            workIntent.putExtra("command", event.toString());
            workIntent.putExtra("isTracking", true);
            // The cut-off travels with the command; rows newer than it, saved after this read, are
            // not part of the event.
            workIntent.putExtra("lastDataSendForTracking", lastDataSendForTracking);
            if (Util.isOreoOrHigher()) {
                // Same job and queue as the Util.enqueue* helpers.
                JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_COMMANDPROCESSOR, new ComponentName(context, JobSafeCommandProcessor.class));
                builder.setMinimumLatency(0);
                // A zero latency and zero deadline ask for the work to run at once.
                builder.setOverrideDeadline(0);
                ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                        .enqueue(builder.build(), new JobWorkItem(workIntent));
            } else {
                // Below Oreo, the same extras go to the started service.
                workIntent.setClass(context, SafeCommandProcessor.class);
                context.startService(workIntent);
            }
        } catch (JSONException e) {
            // On a JSON error nothing is sent and the rows stay for the next run.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }
}
