// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.location.LocationPolicy: keeps the GPS
// state (starting from what the platform's LocationManager reports) and whether the user may change it.
package com.samsung.android.knox.location;

import android.content.Context;
import android.location.LocationManager;

public class LocationPolicy {

    private boolean gpsOn;
    private boolean gpsStateChangeAllowed = true;

    public LocationPolicy(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsOn = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public synchronized boolean isGPSOn() {
        return gpsOn;
    }

    /**
     * Only the kept state changes; the GPS provider is not switched, unlike Knox.
     */
    public synchronized boolean startGPS(boolean start) {
        gpsOn = start;
        return true;
    }

    public synchronized boolean setGPSStateChangeAllowed(boolean allow) {
        gpsStateChangeAllowed = allow;
        return true;
    }

    public synchronized boolean isGPSStateChangeAllowed() {
        return gpsStateChangeAllowed;
    }
}
