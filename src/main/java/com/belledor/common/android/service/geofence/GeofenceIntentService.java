/*
 * Runs geofence handling on an IntentService worker thread, passing each intent to a new
 * GeofenceHelper along with this class's TAG for its log lines.
 */
package com.belledor.common.android.service.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.belledor.common.android.util.ArandaLog;

public class GeofenceIntentService extends IntentService {
	
	protected static final String TAG = "GeofenceIntentService";

	public GeofenceIntentService() {
		super("GeofenceIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofenceHelper geofenceHelper = new GeofenceHelper();
		geofenceHelper.processIntent(this, intent, TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Logs teardown, which IntentService performs once its queue of intents is empty.
		ArandaLog.d(TAG + " - onDestroy");
	}

}
