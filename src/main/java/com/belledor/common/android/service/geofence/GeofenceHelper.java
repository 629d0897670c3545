/*
 * Turns a geofence trigger into a user notification and a server event. processIntent takes one of
 * two paths depending on the platform version. Below Oreo, it reads a position from the intent
 * extras, checks it against every zone stored through FacadeGeofenceConfig, and records each enter
 * or exit that the stored state allows. On Oreo and above, it reads a GeofencingEvent and reports
 * the geofences that triggered it. Both paths post one notification through sendNotification and
 * build the same JSON event, which is sent with BackTask.SendEvent. The event is handed to
 * PendingResponsesReceiver when there is no connection, the reply is not "OK", or the wait fails.
 */
package com.belledor.common.android.service.geofence;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.BackTask;
import com.belledor.common.android.db.facade.FacadeGeofenceConfig;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.PendingResponsesReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceHelper {

	/**
	 * Notification channel for geofence alerts on Oreo and above; sendNotification registers it
	 * and attaches it to the builder.
	 */
	private static final String CHANNEL_ID = "channel_geofence";
	
	/**
	 * Entry point shared by both services; TAG only labels log lines. On pre-Oreo devices, an
	 * intent without extras is ignored and the stored zone table decides which transitions are
	 * reported; on newer devices the Play services event decides.
	 */
	public void processIntent(Context context, Intent intent, String TAG){
		if (!Util.isOreoOrHigher()){
			if((intent != null)  && (intent.getExtras() != null)){
				//obtiene la zonas bajadas de ELM para verificar las que disparó el listener
				Cursor mCursor = FacadeGeofenceConfig.getAll();
				//obtiene la ubicacion donde ocurrió la notificación
				double x = Double.parseDouble(intent.getStringExtra("longitud"));
				// The position arrives as strings in the "longitud" and "latitud" extras. A
				// missing or non-numeric extra makes parseDouble throw out of processIntent, since
				// only JSON, interrupt and execution exceptions are caught below.
				double y = Double.parseDouble(intent.getStringExtra("latitud"));
				// With no stored zones nothing is sent or notified.
				if(mCursor!=null && mCursor.getCount()>0){	
					mCursor.moveToFirst(); // Siempre hay que mover el puntero a la primera posición
				    // Declared outside the try so the interrupt and execution handlers can queue
				    // the event that was being sent.
				    JSONObject eventObj = null;
				    try {
				    	// itemsList collects one GeofencingStatus item per zone whose state
				    	// changed, and msg accumulates the matching localized texts, each followed
				    	// by a space; both are used only after the whole cursor has been read.
				    	List<JSONObject> itemsList = new ArrayList<JSONObject>();
				    	String msg = "";
						while (!mCursor.isAfterLast()) {

							// Column 0 is the zone ID, column 6 the stored transition, column 3
							// the centre longitude, column 2 its latitude and column 4 the radius;
							// these indexes must match the column order
							// FacadeGeofenceConfig.getAll returns.
							String zoneId = mCursor.getString(0);
							int transition = Integer.parseInt(mCursor.getString(6));
							double xRegion = Double.parseDouble(mCursor.getString(3));
							double yRegion = Double.parseDouble(mCursor.getString(2));
							double rRegion = Double.parseDouble(mCursor.getString(4));

							Location location = new Location("location1");
							location.setLatitude(y);
							location.setLongitude(x);

							Location location2 = new Location("location2");
							location2.setLatitude(yRegion);
							location2.setLongitude(xRegion);

							// distanceTo gives metres between the reported position and the zone
							// centre, so the radius column is compared as metres. With radius 100,
							// a distance of 80 counts as inside and a distance of 120 as outside.
							double distancia = location.distanceTo(location2);

							Logger.log(context, "Information", TAG,
									"processIntent",
									"zone id: " + zoneId + " trasition: " + transition +
											" radio: " + rRegion + " distancia: " + distancia);

							if(distancia<=rRegion){ //está adentro de la zona -> enter zone
								// Stored values 2 and 3 allow an entry to be reported. The row is
								// then set to 1, so a later position inside the same zone no
								// longer matches, and the entry is reported once until an exit
								// flips the row back.
								if((transition==3)||(transition==2)){
									Logger.log(context, "Information", TAG,
											"processIntent", "enter the zoneid: " + zoneId);

									ContentValues regionEnterZone = new ContentValues();
									regionEnterZone.put("zone_transition", 1);
									FacadeGeofenceConfig.updateRegion(regionEnterZone,
											Integer.parseInt(zoneId));
									Log.i("zone id", zoneId + " transition: enter the zone " +
											"transition almacenada: " + transition);
									// Construye un mensaje con los cambios de intenerio
									JSONObject itemType = new JSONObject();
									// Each item has the shape {itemType,
									// paramList:[{name:zoneid,value},{name:entering,value}]}, the
									// same shape sendEventToServer builds, so the server receives
									// one format from both paths.
									itemType.put("itemType", "GeofencingStatus");
									List<JSONObject> paramArray = new ArrayList<JSONObject>();
									paramArray.add(new JSONObject()
											.put("name", "zoneid")
											.put("value", zoneId));

									paramArray.add(new JSONObject()
											.put("name", "entering")
											.put("value", true));
									itemType.put("paramList", new JSONArray(paramArray));
									itemsList.add(itemType);

									// Obtiene el nombre de la zona
									String zoneName = FacadeGeofenceConfig.getZoneName(Integer.parseInt(zoneId));
									// A zone with no stored name still produces the template text,
									// with an empty name.
									msg =  msg +  context.getResources().getString(R.string.entering_zone,
											(zoneName != null ? zoneName : "")) + " ";
								}
							}else{//está afuera de la zona -> exit zone
								// Mirror of the entry case: stored 1 or 3 allows an exit, which
								// sets the row to 2, so repeated outside positions stay silent
								// until the device is inside again.
								if((transition==3)||(transition==1)){
									Logger.log(context, "Information", TAG,
											"processIntent", "exit the zoneid: " + zoneId);

									ContentValues regionExitZone = new ContentValues();
									regionExitZone.put("zone_transition", 2);
									FacadeGeofenceConfig.updateRegion(regionExitZone,
											Integer.parseInt(zoneId));
									Log.i("zone id", zoneId + " transition: exit the zone transition" +
											" almacenada: " + transition);

									// Construye un mensaje con los cambios de intenerio
									JSONObject itemType = new JSONObject();
									itemType.put("itemType", "GeofencingStatus");
									List<JSONObject> paramArray = new ArrayList<JSONObject>();

									paramArray.add(new JSONObject()
											.put("name", "zoneid")
											.put("value", zoneId));
									paramArray.add(new JSONObject()
											.put("name", "entering")
											.put("value", false));
									itemType.put("paramList", new JSONArray(paramArray));
									itemsList.add(itemType);

									// Obtiene el nombre de la zona
									String zoneName = FacadeGeofenceConfig.getZoneName(Integer.parseInt(zoneId));
									msg =  msg +  context.getResources().getString(
											R.string.leave_zone, (zoneName != null ? zoneName : "")) + " ";
								}
							}
							// Advancing at the end of each row is what lets the loop reach
							// isAfterLast and stop.
							mCursor.moveToNext();
						}
						

						// Nothing is notified or sent when no zone changed state, for example when
						// every row's stored transition already matches the position.
						if (itemsList.size() > 0) {

							// All changed zones share one notification, whose title is the
							// concatenated msg.
							sendNotification(context, msg);

							// Armar el objeto de respuesta con el evento del Geofencing y enviarlo al servidor
							eventObj = new JSONObject();
							eventObj.put("isValid", true);
							eventObj.put("commandType", "Event");
							eventObj.put("imei", Util.getImeiDevice(context.getApplicationContext()));
							eventObj.put("itemList", new JSONArray(itemsList));

							Logger.log(context.getApplicationContext(), "Information", TAG,
									"sendEventToServer", "Send geofencing event to server");

							NetworkReceiver nr = NetworkReceiver.getInstance(context.getApplicationContext());
							// A null connection interface is treated as offline, and the event is
							// queued without a send attempt. Otherwise the send runs on
							// BackTask.SendEvent and get() blocks this thread until it replies.
							if (nr.checkInternetConnectionInterface() != null) {
								BackTask.SendEvent at = new BackTask.SendEvent(context.getApplicationContext());
								String resp = at.execute(eventObj).get();

								// Any reply other than exactly "OK", including null, queues the
								// event for a later resend.
								if (resp == null || !resp.equals("OK")) {
									Logger.log(context, "Information", TAG,
											"sendEventToServer", "Device has no connection to internet");

									PendingResponsesReceiver.insertNewPendingResponse(eventObj);
								}
							} else {
								Logger.log(context, "Information", TAG,
										"sendEventToServer", "Device has no connection to internet");

								PendingResponsesReceiver.insertNewPendingResponse(eventObj);
							}
						}
					} catch (JSONException e) {
						// A JSON error only prints the trace; no event is queued.
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
						PendingResponsesReceiver.insertNewPendingResponse(eventObj);
					} catch (ExecutionException e) {
						e.printStackTrace();
						PendingResponsesReceiver.insertNewPendingResponse(eventObj);
					} finally {
						// The cursor is closed whatever happens in the loop; the else branch below
						// closes a cursor that has no rows.
						mCursor.close();
					}
				} else if (mCursor != null) {mCursor.close();}
			}
		} else {
			// First check for errors
	        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
	        // On error only the mapped message is logged; no notification or event is produced.
	        if (geofencingEvent.hasError()) {
	            // Get the error message for the error code
	            String errorMessage = getErrorString(context, geofencingEvent.getErrorCode());
	            Log.e(TAG, errorMessage);
	            Logger.log(context.getApplicationContext(), "Error", TAG,
						"onHandleIntent", errorMessage);
	            return;
	        }
	        // Get the transition type
	        int geofenceTransition = geofencingEvent.getGeofenceTransition();
	        // Test that the reported transition was of interest
	        if (   (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) 
	        	|| (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)) {
	            // Get the geofence TAG(s) that triggered this event
	            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
				String msg = "";
				// Mensaje de entrada o salida de la zona
				String zoneName = FacadeGeofenceConfig.getZoneName(Integer.parseInt(triggeringGeofences.get(0).getRequestId()));
				if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
					msg = msg + context.getResources().getString(R.string.entering_zone,
							(zoneName != null ? zoneName : ""));
				} else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
					msg = msg + context.getResources().getString(R.string.leave_zone,
							(zoneName != null ? zoneName : ""));
				}

				// The notification is posted before the send, so the user is alerted even if the
				// send blocks or fails.
				sendNotification(context, msg);
				// Envía el evento al server
				sendEventToServer(context, geofenceTransition, triggeringGeofences, TAG);
				Log.i(TAG, "Geofencing event: " + msg);
				Logger.log(context.getApplicationContext(), "Information", TAG,
						"onHandleIntent", msg);
	        }
	        else {
	            // Log the error
	            Log.e(TAG, "Invalid transition: " + geofenceTransition);
	            // Any transition other than ENTER or EXIT, such as dwell, is logged as an error
	            // and nothing is sent.
	            Logger.log(context.getApplicationContext(), "Error", TAG,
						"onHandleIntent", "Invalid transition: " + geofenceTransition);
	        }
		}
	}

	/**
	 * Builds one geofence notification whose tap opens an app main activity with its parent back
	 * stack; the title is the zone text and the body a fixed prompt.
	 */
	private void sendNotification(Context context, String notificationDetails) {
		ArandaLog.d("sendNotification");

		Class<?> openClass = null;
		try {
			// The activity is chosen by class name: the ELM auth flag takes precedence, then the
			// package name, with a third activity as the fallback.
			if(PreferencesManager.getInstance(context.getApplicationContext()).getELMAuthStatus()) {
				openClass = Class.forName("com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity");
			}else if("com.belledor.amdm.android".equals(context.getPackageName())) {
				openClass = Class.forName("com.belledor.amdm.android.ui.activity.AmdmMainActivity");
			}else {
				openClass = Class.forName("com.belledor.amdm.lg.ui.activity.GateMainActivity");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Create an explicit content Intent that starts the main Activity.
		Intent notificationIntent = new Intent(context.getApplicationContext(), openClass);

		// Construct a task stack.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Add the main Activity to the task stack as the parent.
		stackBuilder.addParentStack(openClass);

		// Push the content Intent onto the stack.
		stackBuilder.addNextIntent(notificationIntent);

		// Get a PendingIntent containing the entire back stack.
		PendingIntent notificationPendingIntent =
				stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

	    // Create a notification.
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_notification_application_manager_2)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher_2)).setColor(Color.RED)
				.setContentTitle(notificationDetails)
				.setContentText(context.getResources().getString(R.string.click_geofencing_event))
				.setContentIntent(notificationPendingIntent);

		// Tapping the notification dismisses it.
		builder.setAutoCancel(true);
		if (Util.isOreoOrHigher()){
			final String channelName = context.getString(R.string.messagin_alert_geofencing);
			final String channelDescription = context.getString(
					R.string.messagin_description_channel_geofence_alert);

			// Oreo and above require a channel. It is created before build() and set on the
			// builder, with IMPORTANCE_HIGH so the alert can appear as a heads-up notification.
			Util.createNotificationChannel(context, CHANNEL_ID, channelName, channelDescription,
					NotificationManager.IMPORTANCE_HIGH);
			builder.setChannelId(CHANNEL_ID);
		}

	    // The fixed notification ID 0 means each new geofence notification replaces the previous
	    // one instead of stacking.
	    NotificationManager mNotificationManager =
	    	    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Build the notification and issues it with notification manager.
	    mNotificationManager.notify(0, builder.build());
	}
	
	/**
	 * Oreo-path sender that builds one GeofencingStatus item per triggering geofence. All items
	 * share the same entering flag, which is true only for ENTER; for example, two geofences
	 * exited together yield two items with entering false. Delivery and queuing follow the same
	 * rules as the pre-Oreo path.
	 */
	private void sendEventToServer(Context context, int geofenceTransition,
								   List<Geofence> triggeringGeofences, String TAG) {

		// Created before the try so the interrupt and execution handlers always queue a non-null
		// object.
		JSONObject eventObj = new JSONObject();

		try {
			List<JSONObject> itemsList = new ArrayList<JSONObject>();
			for (Geofence geofence : triggeringGeofences) {
				// Construye un mensaje con los cambios de intenerio
				JSONObject itemType = new JSONObject();
				itemType.put("itemType", "GeofencingStatus");
				List<JSONObject> paramArray = new ArrayList<JSONObject>();
				paramArray.add(new JSONObject()
						.put("name", "zoneid")
						.put("value", geofence.getRequestId()));
				paramArray.add(new JSONObject()
						.put("name", "entering")
						.put("value", (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)));
				itemType.put("paramList", new JSONArray(paramArray));
				itemsList.add(itemType);
			}

			eventObj.put("isValid", true);
			eventObj.put("commandType", "Event");
			eventObj.put("imei", Util.getImeiDevice(context.getApplicationContext()));
			eventObj.put("itemList", new JSONArray(itemsList));

			Logger.log(context.getApplicationContext(), "Information", TAG,
					"sendEventToServer", "Send geofencing event to server");

			NetworkReceiver nr = NetworkReceiver.getInstance(context.getApplicationContext());
			if (nr.checkInternetConnectionInterface() != null) {
				BackTask.SendEvent at = new BackTask.SendEvent(context.getApplicationContext());
				// get() blocks until the background send finishes, so this method returns only
				// after the reply is known.
				String resp = at.execute(eventObj).get();

				if (resp == null || !resp.equals("OK")) {
					Logger.log(context, "Information", TAG,
							"sendEventToServer", "Device has no connection to internet");

					PendingResponsesReceiver.insertNewPendingResponse(eventObj);
				}
			} else {
				Logger.log(context, "Information", TAG,
						"sendEventToServer", "Device has no connection to internet");

				PendingResponsesReceiver.insertNewPendingResponse(eventObj);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			PendingResponsesReceiver.insertNewPendingResponse(eventObj);
		} catch (ExecutionException e) {
			e.printStackTrace();
			PendingResponsesReceiver.insertNewPendingResponse(eventObj);
		}
	}
	
	/**
	 * Maps a Play services geofence status code to a fixed English message, with generic text for
	 * unlisted codes; processIntent uses it only for logging.
	 */
	private String getErrorString(Context context, int errorCode) {
        context.getResources();
        switch (errorCode) {
        	case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
	        	return "Geofence service is not available now";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Your app has registered too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "You have provided too many PendingIntents to the addGeofences() call";
            default:
                return "Unknown error: the Geofence service is not available now";
        }
    }

}
