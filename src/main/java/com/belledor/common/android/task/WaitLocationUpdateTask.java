package com.belledor.common.android.task;

import android.location.Location;
import android.os.AsyncTask;

import com.belledor.common.android.callback.ILocationCallback;
import com.belledor.common.android.receivers.LocationsReceiver;

/**
 * Waits a fixed time for the location receiver to collect fixes, then hands the best one to the
 * callback.
 */
public class WaitLocationUpdateTask extends AsyncTask<Void, Void, Void> {


    private LocationsReceiver locationReceiver;
    private ILocationCallback iLocationCallback;
    private long timeRequest;

    public WaitLocationUpdateTask(LocationsReceiver locationReceiver, ILocationCallback iLocationCallback) {
        this.locationReceiver = locationReceiver;
        this.iLocationCallback = iLocationCallback;

        // The wait is always the full 60000 ms, even when a fix arrives sooner.
        timeRequest = 60000L; //1 minute
    }

    @Override
    protected Void doInBackground(Void... voids) {
        long currentTimeInMillis = System.currentTimeMillis();
        long timeEndLocationRequest = currentTimeInMillis + timeRequest;
        //keep in this while until the time passes, then we got a location or we timeout.
        while (currentTimeInMillis < timeEndLocationRequest) {
            currentTimeInMillis = System.currentTimeMillis();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        //first, we can stop the location receiver
        locationReceiver.stopLocation();
        Location location = null;
        // GPS is used before network; location stays null when neither gave a fix.
        if (locationReceiver.getCurrentLocationGPS() != null) {
            location = locationReceiver.getCurrentLocationGPS();
        } else if (locationReceiver.getCurrentLocationnetwork() != null) {
            location = locationReceiver.getCurrentLocationnetwork();
        }
        //second, we need to 'recicle' the reciver again to be able to use it again in the next time
        //we need to use it
        locationReceiver.init();
        //now that we waited enough for the location, we can return the location result
        iLocationCallback.AsyncLocationTaskCompleted(location);
    }


}
