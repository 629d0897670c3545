package com.belledor.amdm.samsungnew.services;

import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessor;
import com.belledor.common.android.callback.ILocationCallback;
import com.belledor.common.android.receivers.IReceiver;
import com.belledor.common.android.receivers.LocationsReceiver;
import com.belledor.common.android.task.WaitLocationUpdateTask;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes the replies of GetDeviceInfo and GetLocationInfo (extra "command") with the location
 * of the device and hands them to the command processor, which sends them.
 */
public class SafeLocationService extends Service implements ILocationCallback {

    private static final String TAG = "SafeLocationService";
    public static String CHANNEL_ID = "amdm_location";
    /** Replies waiting for the location being requested. */
    private final List<String> pendingCommands = new ArrayList<String>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServiceInForeground();
        if (intent != null && intent.hasExtra("command")) {
            pendingCommands.add(intent.getStringExtra("command"));
            // A location request already running answers every reply that is waiting.
            if (pendingCommands.size() == 1) {
                LocationsReceiver locationsReceiver = LocationsReceiver.getInstance(getApplicationContext());
                String status = locationsReceiver.startLocation();
                if (status.equals("true")) {
                    new WaitLocationUpdateTask(locationsReceiver, this).execute();
                } else {
                    sendResponses(null, status);
                }
            }
        }
        return START_NOT_STICKY;
    }

    private void startServiceInForeground() {
        if (Util.isOreoOrHigher()) {
            Util.createNotificationChannel(this, CHANNEL_ID, getString(R.string.amdm_service_title),
                    getString(R.string.amdm_service_is_running), NotificationManager.IMPORTANCE_LOW);
            startForeground(7349, Util.getNotification(this, CHANNEL_ID, null, R.drawable.ic_launcher_2,
                    R.string.amdm_service_running, R.string.amdm_service_is_running, R.string.amdm_service_title));
        }
    }

    @Override
    public void AsyncLocationTaskCompleted(Object result) {
        sendResponses((Location) result, "Location not available");
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Adds the location item to each waiting reply (or marks it not valid when there is no
     * location) and hands it to the command processor.
     */
    private void sendResponses(Location location, String errorMessage) {
        for (String command : pendingCommands) {
            try {
                JSONObject response = new JSONObject(command);
                if (location != null) {
                    JSONArray itemList = response.optJSONArray("itemList");
                    if (itemList == null) {
                        itemList = new JSONArray();
                        response.put("itemList", itemList);
                    }
                    itemList.put(getLocationItem(location));
                }
                Intent intent = new Intent();
                intent.putExtra("command", response.toString());
                intent.putExtra("isTracking", false);
                intent.putExtra("isValid", location != null);
                intent.putExtra("errorMessage", errorMessage);
                sendToCommandProcessor(intent);
            } catch (JSONException e) {
                ArandaLog.e("Error building the location response", e);
            }
        }
        pendingCommands.clear();
        stopForeground(true);
        stopSelf();
    }

    private JSONObject getLocationItem(Location location) throws JSONException {
        JSONArray paramList = new JSONArray();
        paramList.put(new JSONObject().put("name", AppConstants.Receivers.LOC_LATITUDE).put("value", "" + location.getLatitude()));
        paramList.put(new JSONObject().put("name", AppConstants.Receivers.LOC_LONGITUDE).put("value", "" + location.getLongitude()));
        paramList.put(new JSONObject().put("name", AppConstants.Receivers.LOC_ALTITUDE).put("value", "" + location.getAltitude()));
        paramList.put(new JSONObject().put("name", AppConstants.Receivers.LOC_DATE).put("value",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime()))));
        return new JSONObject().put("itemType", IReceiver.LOCATION_INFO).put("paramList", paramList);
    }

    /**
     * Same job (1002) as the other work of the command processor.
     */
    private void sendToCommandProcessor(Intent intent) {
        if (Util.isOreoOrHigher()) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_COMMANDPROCESSOR, new ComponentName(this, JobSafeCommandProcessor.class));
            builder.setMinimumLatency(0);
            builder.setOverrideDeadline(0);
            jobScheduler.enqueue(builder.build(), new JobWorkItem(intent));
        } else {
            intent.setClass(this, SafeCommandProcessor.class);
            startService(intent);
        }
    }
}
