/*
 * Queues geofence intents as JobIntentService work and hands each one to a new GeofenceHelper,
 * tagged with this class's TAG.
 */
package com.belledor.common.android.service.geofence;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class GeofenceJobIntentService extends JobIntentService {

    protected static final String TAG = "GeofenceJobIntentService";
    /**
     * JobIntentService requires one fixed job ID per service class, so every enqueue uses this
     * constant.
     */
    private static final int JOB_ID = 573;

    /**
     * Static entry point that other components call to schedule an intent for this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GeofenceJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        GeofenceHelper geofenceHelper = new GeofenceHelper();
        geofenceHelper.processIntent(this, intent, TAG);
    }
}
