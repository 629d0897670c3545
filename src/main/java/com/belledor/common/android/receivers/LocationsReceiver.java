package com.belledor.common.android.receivers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.belledor.common.android.service.geofence.GeofenceIntentService;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import org.json.JSONObject;

/**
 * This class is responsible for getting the GPS and network location of the device.
 * Contains all the necessary methods for a client to get GPS coordinates.
 * 
 */

public class LocationsReceiver implements IReceiver, LocationListener {

	private static final String TAG = "LocationsReceiver";

	private Context context;
	/**
	 * Represents the local device location manager
	 * 
	 * @see LocationManager
	 */
	private LocationManager manager;
	/**
	 * Zero milliseconds and one metre: general tracking asks for updates as often as the provider
	 * can give them.
	 */
	private static final int TIME_BETWEEN_NOTIFICATIONS = 0;
	private static final int DISTANCE_BETWEEN_NOTIFICATIONS = 1;
	/**
	 * Geofence tracking polls at most every 2 * 60 * 1000 = 120000 ms (two minutes), with no
	 * minimum distance.
	 */
	private static final int GEOFENCE_TIME_BETWEEN_NOTIFICATIONS = 2 * 60 * 1000;
	private static final int GEOFENCE_DISTANCE_BETWEEN_NOTIFICATIONS = 0;

	/**
	 * 60 * 1000 = 60000 ms, one minute.
	 */
	public static final long RANGE_OF_LOCATIONS = 60 * 1000;
	private Location currentLocationgps = null;
	private Location currentLocationnetwork = null;
	/**
	 * Singleton reference, but the constructor is public, so extra instances with their own state
	 * can still be created.
	 */
	private static LocationsReceiver instance;

	private boolean isStarted = false;

	/**
	 * Builds the device location manager.
	 * 
	 * @see LocationManager
	 * @param pContext
	 */
	public LocationsReceiver(Context pContext) {

		context = pContext;
		manager = (LocationManager) pContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationsReceiver getInstance(Context context) {

		if (instance == null) {

			instance = new LocationsReceiver(context);
		}

		return instance;
	}

	/**
	 * Not handled by this receiver.
	 * 
	 * @return always null
	 */
	@Override
	public JSONObject processCommand(int value) {

		return null;
	}

	/**
	 * Keeps, per provider, the location with the best accuracy received so far.
	 * 
	 * @see Location
	 */
	@Override
	public void onLocationChanged(Location location) {

		// Only the network provider is compared by name; any other provider, GPS or passive,
		// updates the GPS slot.
		if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {

			if (currentLocationnetwork == null) {

				currentLocationnetwork = location;

			} else {

				// A smaller accuracy value means a tighter radius, so the newer fix replaces the
				// stored one only when it is more precise. An old precise fix is therefore never
				// replaced by a newer, less precise one.
				if (currentLocationnetwork.getAccuracy() > location
						.getAccuracy()) {

					currentLocationnetwork = location;
				}
			}

		} else {

			if (currentLocationgps == null) {

				currentLocationgps = location;

			} else {

				if (currentLocationgps.getAccuracy() > location.getAccuracy()) {

					currentLocationgps = location;
				}
			}
		}

		// Manual geofence evaluation runs only below Oreo and only after startGeofenceLocation()
		// succeeded.
		if (Util.isOreoOrHigher() == false) {

			if (isStarted == true) {

				geofencePointEvaluate(location);
			}
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Starts getting GPS and network coordinates.
	 * 
	 * @return "true" if the updates were requested, otherwise a message telling
	 *         that permissions are missing or that location is disabled
	 * @see LocationManager
	 * 
	 */
	public String startLocation() {

		String result = "";

		// Either fine or coarse permission is enough to continue; the call returns early only when
		// both are missing.
		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			result = "No location permissions ";

			return result;
		}

		if (!manager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				&& !manager
						.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			result = "Location disabled ";

		} else {

			if (manager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				manager.requestLocationUpdates(
						android.location.LocationManager.GPS_PROVIDER,
						TIME_BETWEEN_NOTIFICATIONS,
						DISTANCE_BETWEEN_NOTIFICATIONS, this);

				if (manager != null) {

					// The last known location overwrites the best fix kept so far and may be null
					// when the provider has no cached fix.
					currentLocationgps = manager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				}
			}

			if (manager
					.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
				manager.requestLocationUpdates(
						android.location.LocationManager.NETWORK_PROVIDER,
						TIME_BETWEEN_NOTIFICATIONS,
						DISTANCE_BETWEEN_NOTIFICATIONS, this);
				if (manager != null) {
					currentLocationnetwork = manager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			// "true" is returned as text once at least one provider is enabled, even if only one
			// of them was registered.
			result = "true";
		}

		return result;
	}

	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * Unlike startLocation(), this needs GPS enabled; network updates are added only as an extra
	 * source. Returns and records whether tracking started.
	 */
	public boolean startGeofenceLocation() {

		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			isStarted = false;

			return isStarted;
		}

		if (!manager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

			isStarted = false;
			return isStarted;

		} else {

			if (manager
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				manager.requestLocationUpdates(
						android.location.LocationManager.GPS_PROVIDER,
						GEOFENCE_TIME_BETWEEN_NOTIFICATIONS,
						GEOFENCE_DISTANCE_BETWEEN_NOTIFICATIONS, this);

				if (manager != null) {

					// The returned location is not kept, so this call has no effect on the stored
					// fixes.
					manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				}
			}

			if (manager
					.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
				manager.requestLocationUpdates(
						android.location.LocationManager.NETWORK_PROVIDER,
						GEOFENCE_TIME_BETWEEN_NOTIFICATIONS,
						GEOFENCE_DISTANCE_BETWEEN_NOTIFICATIONS, this);
				if (manager != null) {

					manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			isStarted = true;
			return isStarted;
		}
	}

	/**
	 * Returns the best GPS location received, which contains the latitude and
	 * longitude of the device and its accuracy
	 * 
	 * @see Location
	 */
	public Location getCurrentLocationGPS() {

		return currentLocationgps;
	}

	/**
	 * Returns the best network location received, which contains the latitude
	 * and longitude of the device and its accuracy
	 * 
	 * @see Location
	 */
	public Location getCurrentLocationnetwork() {

		return currentLocationnetwork;
	}

	/**
	 * Stops the location updates of this listener.
	 * 
	 * @see LocationManager
	 */
	public void stopLocation() {
		if (manager != null) {

			manager.removeUpdates(this);

		}

		// Clearing the flag also stops geofence evaluation in onLocationChanged(); stored
		// locations are kept until init() runs.
		isStarted = false;
	}

	/**
	 * Resets the stored GPS and network locations.
	 * 
	 * @see Location
	 */

	public void init() {
		currentLocationgps = null;
		currentLocationnetwork = null;

	}

	private void geofencePointEvaluate(Location location) {

		Logger.log(context, "Information", TAG,
				"geofencePointEvaluate", "Location: " + location.toString());

		Intent intent = new Intent(context, GeofenceIntentService.class);

		// The position is passed to the service as text under the keys "longitud" and "latitud".
		intent.putExtra("longitud", location.getLongitude() + "");
		intent.putExtra("latitud", location.getLatitude() + "");

		context.startService(intent);

	}

}
