/*
 * Receives each broadcast delivered to this receiver and hands its intent unchanged to
 * GeofenceJobIntentService for background processing.
 */
package com.belledor.common.android.breceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belledor.common.android.service.geofence.GeofenceJobIntentService;

public class GeofenceBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceJobIntentService.enqueueWork(context, intent);
    }

}
