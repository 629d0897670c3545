package com.belledor.common.android.receivers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.belledor.common.android.breceivers.GeofenceBroadCastReceiver;
import com.belledor.common.android.db.facade.FacadeGeofenceConfig;
import com.belledor.common.android.service.geofence.GeofenceIntentService;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * GeofenceReceiver class is responsible for add a geo-fence to the system services and remove geo-fence
 * from the system.
 * 
 */
public class GeofenceReceiver implements OnCompleteListener<Void> {

    /**
     * Lazily created singleton with no synchronization; the first caller's Context is kept for the
     * life of the process and later contexts are ignored.
     */
    private static GeofenceReceiver instance;

    private Context context;

    private String TAG = "GeofenceReceiver";

    /*
     * Provides access to the Geofencing API.
     */
    private GeofencingClient mGeofencingClient;

    /*
     * Names and geofences added since the last removal.
     */
    private List<String> mGeofenceListNames = new ArrayList<String>();
    /**
     * Both lists grow together, one entry per added zone, and are cleared together only in
     * removeGeofences(); geofences are not sent to the system until startGeofence() runs.
     */
    private List<Geofence> mGeofenceList = new ArrayList<Geofence>();
    private PendingIntent mGeofencePendingIntent;

    private GeofenceReceiver(Context pContext) {

        context = pContext;

        mGeofencingClient = LocationServices.getGeofencingClient(context);

        // Initially set the PendingIntent used in addGeofences() and removeGeofences() to null.
        mGeofencePendingIntent = null;

    }

    /**
     * Not thread-safe: two threads seeing null at once can each build an instance and one will be
     * lost.
     */
    public static GeofenceReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceReceiver(context);
        }

        return instance;
    }

    /**
     * Queues a geofence and persists its parameters so it can be rebuilt with
     * addGeofenceAfterReboot(); the geofence is not registered until startGeofence(). Returns
     * false if the builder rejects the values, and then nothing is added or stored.
     */
    public boolean addGeofence(String zoneId, String zoneName, double jLatitude, double jLongitude,
            float jRadius, long jExpirationDuration, int jResponses) {

        try {
            Geofence.Builder geofenceObject = new Geofence.Builder();

            geofenceObject.setRequestId(zoneId);

            geofenceObject.setCircularRegion(jLatitude, jLongitude, jRadius);

            geofenceObject.setExpirationDuration(jExpirationDuration);

            geofenceObject.setTransitionTypes(jResponses);

            // The list is added to before the database insert, so if the insert throws, the
            // geofence stays queued even though the method returns false.
            mGeofenceList.add(geofenceObject.build());

            mGeofenceListNames.add(zoneName);

            FacadeGeofenceConfig.insertValues(zoneId, zoneName, Double.toString(jLatitude), Double
                    .toString(jLongitude), Float.toString(jRadius), Long
                    .toString(jExpirationDuration), Integer.toString(jResponses));

            return true;

        } catch (IllegalArgumentException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as addGeofence() but without writing to FacadeGeofenceConfig, so restoring stored zones
     * does not insert them a second time.
     */
    public boolean addGeofenceAfterReboot(String zoneId, String zoneName, double jLatitude,
            double jLongitude, float jRadius, long jExpirationDuration, int jResponses) {

        try {
            Geofence.Builder geofenceObject = new Geofence.Builder();

            geofenceObject.setRequestId(zoneId);

            geofenceObject.setCircularRegion(jLatitude, jLongitude, jRadius);

            geofenceObject.setExpirationDuration(jExpirationDuration);

            geofenceObject.setTransitionTypes(jResponses);

            mGeofenceList.add(geofenceObject.build());

            mGeofenceListNames.add(zoneName);

            return true;

        } catch (IllegalArgumentException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Registers geofences, which triggers {@link GeofenceBroadCastReceiver} (Oreo or higher) or
     * {@link GeofenceIntentService} when the Geofence transition occurs.
     * 
     * @throws java.lang.SecurityException
     */
    public void startGeofence() throws SecurityException {

        try {
            Logger.log(context, "Information", TAG, "startGeofence",
                    "Added " + Integer.toString(mGeofenceList.size()) + " locations");

            // Sends every geofence queued since the last removal, so calling this twice without
            // removeGeofences() registers earlier zones again under the same request ids. The
            // result arrives asynchronously in onComplete().
            mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                    .addOnCompleteListener(this);

        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            ArandaLog
                    .e("Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission",
                            securityException);
            Logger.log(context, "Error", TAG, "startGeofence",
                    "Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission");
        }

    }

    /**
     * Removes geofences, which stops further notifications when the device enters or exits
     * previously registered geofences.
     */
    public void removeGeofences() {
        try {

            // The local lists and stored config are cleared at once, without waiting for the
            // system removal to complete; a failed removal is only logged in onComplete().
            mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(
                    this);
            mGeofenceList.clear();
            mGeofenceListNames.clear();
            // After this, stored zones are gone, so nothing can be restored by
            // addGeofenceAfterReboot() until zones are added again.
            FacadeGeofenceConfig.deleteData();

        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            ArandaLog
                    .e("Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission",
                            securityException);
            Logger.log(context, "Error", TAG, "removeGeofences",
                    "Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission");
        }
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored. Also
     * specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // With both initial triggers set, a device already inside or outside a zone at
        // registration gets an immediate transition rather than waiting for the next crossing.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER
                | GeofencingRequest.INITIAL_TRIGGER_EXIT);

        builder.addGeofences(mGeofenceList);

        return builder.build();
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        PendingIntent geofencePendingIntent;
        // mGeofencePendingIntent is never assigned after the constructor, so this branch is never
        // taken and a new PendingIntent is built on every call; request code 0 with
        // FLAG_UPDATE_CURRENT makes the system return the same underlying intent each time.
        if (mGeofencePendingIntent != null) {
            geofencePendingIntent = mGeofencePendingIntent;
        } else {
            // Oreo or higher delivers to a broadcast receiver, older versions to the service.
            if (Util.isOreoOrHigher()) {
                Intent intent = new Intent(context, GeofenceBroadCastReceiver.class);
                // FLAG_UPDATE_CURRENT specifies that if a previous PendingIntent already exists,
                // then the current one
                // should be updated.
                geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent = new Intent(context, GeofenceIntentService.class);
                geofencePendingIntent = PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

            }
        }

        return geofencePendingIntent;
    }

    /**
     * Shared completion callback for both add and remove tasks, so the log cannot tell which
     * operation succeeded or failed.
     */
    @Override
    public void onComplete(@NonNull Task<Void> task) {

        if (task.isSuccessful()) {

            ArandaLog.d("GeofenceBroadCastReceiver: OnResult SUCCESS");
            Logger.log(context, "Information", TAG, "onResult", "SUCCESS");

        } else {
            // If adding the geofences failed
            ArandaLog.d("onResult FAILED");
            Logger.log(context, "Error", TAG, "onResult", "FAILED");
        }

    }

}
