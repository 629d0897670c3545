/*
 * On each location-provider change, for an enrolled device with READ_PHONE_STATE granted, reports
 * whether any location provider is enabled. The report is a JSON event, sent immediately when a
 * network interface exists or queued as a pending response otherwise. If turning off GPS is not
 * allowed and GPS is off, it calls the overridable enabledGps hook. The receiver also builds a
 * LocationListener that stores one fix in the location table and then unregisters itself. That
 * listener relies on the manager and listener fields set during onReceive.
 */
package com.belledor.common.android.breceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.belledor.common.android.BackTask;
import com.belledor.common.android.db.facade.FacadeLocation;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.PendingResponsesReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderChangeBReceiver extends BroadcastReceiver {

    private static final String  TAG = "ProviderChangeBReceiver";

    private static final long TIME_INTERVAL     = 1000*60;
    private static final float DISTANCE_INTERVAL= 90;

    /**
     * Shared between onReceive and the listener callback; onReceive must assign both before the
     * callback's removeUpdates can use them.
     */
    private LocationManager manager     = null;
    private LocationListener listener   = null;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        ArandaLog.d(TAG+" - onReceive");

        String action = intent.getAction();
        // All four conditions must hold: a non-null action equal to PROVIDERS_CHANGED ignoring
        // case, an enrolled device, and READ_PHONE_STATE granted. Otherwise nothing is sent.
        if( action != null && action.equalsIgnoreCase("android.location.PROVIDERS_CHANGED") && PreferencesManager.getInstance(ctx).isEnrolled() && ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ){
            listener    = getListener(ctx);
            manager     = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            // Location counts as available when either GPS or the network provider is enabled;
            // false is sent only when both are off.
            if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                sendEventGPSAvailable(ctx, true);
            }else if(manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                sendEventGPSAvailable(ctx, true);
            }else{
                sendEventGPSAvailable(ctx, false);
            }

            // GPS specifically must be on when turning it off is not allowed, so the hook runs
            // even if the network provider is enabled.
            if(!PreferencesManager.getInstance(ctx).getKeyAllowTurnOffGps())
                if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    enabledGps(ctx);
                }
        }
    }

    /**
     * Empty hook for subclasses that can switch GPS back on.
     */
    public void enabledGps(Context context){}

    /**
     * Produces an event of the form {commandType: "Event", imei, executed, itemList: [{itemType:
     * "LocationSensorStatus", paramList: [{name: "isLocationAvailable", value}]}]}.
     */
    private void sendEventGPSAvailable(Context ctx, boolean available){
        try {
            JSONObject isLocationAvailable = new JSONObject();
            isLocationAvailable.put("name","isLocationAvailable");
            isLocationAvailable.put("value",available);

            JSONObject itemType = new JSONObject();
            itemType.put("itemType","LocationSensorStatus");
            itemType.put("paramList",new JSONArray().put(isLocationAvailable));

            JSONObject eventObj = new JSONObject();
            eventObj.put("commandType","Event");
            eventObj.put("imei", Util.getImeiDevice(ctx));
            eventObj.put("executed", Util.getLongDate());
            eventObj.put("itemList",new JSONArray().put(itemType));

            NetworkReceiver networkReceiver = NetworkReceiver.getInstance(ctx);
            // A null interface is treated as no connectivity, and the event is stored as a pending
            // response instead of being sent.
            if(networkReceiver.checkInternetConnectionInterface() != null){
                ArandaLog.d(TAG+" - sendEventGPSAvailable - "+eventObj.toString());
                BackTask.SendEvent sendEvent = new BackTask.SendEvent(ctx);
                sendEvent.execute(new JSONObject[]{eventObj});
            }else{
                Logger.log(ctx, "Information", TAG, "sendEventGPSAvailable", "Device has no connection to internet");
                PendingResponsesReceiver.insertNewPendingResponse(eventObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private LocationListener getListener(final Context ctx){
        return new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                ArandaLog.d(TAG+" - onStatusChanged - Provider: "+provider+" - Status: "+status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                ArandaLog.d(TAG+" - onProviderEnabled - Provider: "+provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                ArandaLog.d(TAG+" - onProviderDisabled - Provider: "+provider);
            }

            @Override
            public void onLocationChanged(Location location) {
                ArandaLog.d(TAG+" - onLocationChanged - Location: "+location.getLatitude()+","+location.getLongitude());

                // Latitude, longitude, altitude and the current time in epoch milliseconds are all
                // stored as strings.
                FacadeLocation.insertValues(""+ location.getLatitude(), ""+ location.getLongitude(), ""+location.getAltitude(), ""+Calendar.getInstance().getTime().getTime());
                Logger.log(ctx, "Information", TAG, "getListener", "Location saved on the database");

                // Unregistering after the first fix means each registration records exactly one
                // location.
                manager.removeUpdates(listener);
            }
        };
    }

}
