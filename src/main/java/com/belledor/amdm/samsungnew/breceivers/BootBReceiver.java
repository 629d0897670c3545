/*
 * After boot, on an enrolled device, restarts background work. On Oreo and later it schedules the
 * global job if it is not yet scheduled and re-registers stored geofences. On older releases it
 * starts the polling and command processor services directly. Geofences are read from the local
 * config table, and monitoring starts only when every one was re-added.
 */
package com.belledor.amdm.samsungnew.breceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belledor.amdm.samsungnew.services.SafeCommandProcessorService;
import com.belledor.amdm.samsungnew.services.SafeGlobalJobService;
import com.belledor.amdm.samsungnew.services.polling.SafePollingService;
import com.belledor.common.android.db.facade.FacadeGeofenceConfig;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.GeofenceReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;

public class BootBReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ArandaLog.d("Boot broadcast message received");

        if(PreferencesManager.getInstance(context).isEnrolled()) {
            if(Util.isOreoOrHigher()){
                // The check keeps a second copy of the global job from being scheduled when one
                // already exists.
                if (!Util.isGlobalServiceScheduler(context.getApplicationContext())){
                    Util.scheduleGlobalService(SafeGlobalJobService.class, context.getApplicationContext());
                }
            }else{
                context.startService(new Intent(context.getApplicationContext(), SafePollingService.class));
                context.startService(new Intent(context.getApplicationContext(), SafeCommandProcessorService.class));
            }
            if(Util.isOreoOrHigher()) {
                activeGeofenceAfterReboot(context);
            }
        }
    }

    private void activeGeofenceAfterReboot(Context context){
        Cursor mCursor = FacadeGeofenceConfig.getAll();
        if (mCursor != null && mCursor.getCount() > 0) {
            GeofenceReceiver geofenceReceiver = GeofenceReceiver.getInstance(context);
            mCursor.moveToFirst();
            boolean isGeofenceConfigOk = true;
            while(!mCursor.isAfterLast()){
                // Columns: id, uri, latitude, longitude, radius, (5 unused), priority
                boolean addGeofenceOk = geofenceReceiver.addGeofenceAfterReboot(
                        mCursor.getString(0),
                        mCursor.getString(1),
                        Double.parseDouble(mCursor.getString(2)),
                        Double.parseDouble(mCursor.getString(3)),
                        Float.parseFloat(mCursor.getString(4)),
                        -1L,
                        Integer.parseInt(mCursor.getString(6)));
                // Latches the first failure: once a geofence fails to add, later successes cannot
                // set the flag back, yet the loop still tries every row. For example, the results
                // true, false, true leave the flag false, so startGeofence is not called.
                if(isGeofenceConfigOk){
                    isGeofenceConfigOk = addGeofenceOk;
                }
                mCursor.moveToNext();
            }
            if(isGeofenceConfigOk) {
                geofenceReceiver.startGeofence();
            }
        }
        // The cursor is also closed when the table is empty, since only a null cursor is skipped
        // here.
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
