/*
 * Handles an incoming push intent. When the device is enrolled, the intent's "message" extra is
 * parsed as JSON, and a wakeUp field makes it ask the given service class to fetch commands:
 * through Util's enqueue helper on Android 8.0 and later, or through startService before that.
 * When the device is not enrolled and the profile-owner flag is unset, it posts a high-importance
 * notification that opens the given activity instead. JSON errors are logged and swallowed, so the
 * caller never sees them.
 */
package com.belledor.common.android.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	/**
	 * Lazily created single instance; the class keeps no other state, so every caller shares one
	 * stateless object.
	 */
	private static PushManager pushManager;
	private static final String TAG = "PushManager";
	
	private PushManager()
	{
	}
	
	public static PushManager getInstance()
	{
		if (pushManager == null)
		{
			pushManager = new PushManager();
		}
		
		return pushManager;
	}
	
	public void pushProcess(Context context, Intent intent, Class<?> service, Class<?> activity)
	{
		String msg = null;
		
		msg = intent.getExtras().getString("message");
		Logger.log(context, "Information", TAG, "onMessage", "Push received from the server");
		Log.d("MDMIntentService", "pushProcess: Start - "+msg);
		if (PreferencesManager.getInstance(context).isEnrolled())
		{
			try
			{
				JSONObject jSonObject = new JSONObject(msg);
				// getString throws JSONException when wakeUp is absent, so such a message ends in
				// the malformed-JSON log rather than being skipped.
				String wakeUpValue = jSonObject.getString("wakeUp");
				if (wakeUpValue != null)
				{
					Logger.log(context, "Information", TAG, "onHandleIntent", "WakeUp push message received");
					
					// Android 8.0 and later limit starting services from the background, so there
					// the command fetch goes to Util's enqueue helper with the application
					// context.
					if (Util.isOreoOrHigher()) {
					    Util.enqueueCommandProcessorGetCommand(service, context.getApplicationContext());
                    } else {
                        Intent commandIntent = new Intent(context, service);
                        commandIntent.putExtra("getCommandKey", "");
                        context.startService(commandIntent);
                    }
				}
			}
			catch (JSONException e)
			{
				Logger.log(context, "Error", TAG, "onMessage", "Malformed JSON received from the server: " + msg);
				
				e.printStackTrace();
			}
			catch (NullPointerException e)
			{	
				e.printStackTrace();
				Logger.log(context, "Error", TAG, "onMessage", "A null reference was found when processing the message received from GCM");
			}
		}
		else
		{
			PreferencesManager preferencesManager;
			preferencesManager = PreferencesManager.getInstance(context);
			boolean is_profile_owner_state = preferencesManager.getFlagProfileOwner();
			// An unenrolled device that already carries the profile-owner flag gets no
			// notification; only the plain unenrolled state prompts the user.
			if (!is_profile_owner_state)
			{
				// The channel is created before building because Android 8.0 and later show a
				// notification only on an existing channel.
				Util.createNotificationChannel(context, MiscellaneousReceiver.CHANNEL_ID, context.getString(R.string.messagin_name_channel),
				        context.getString(R.string.messagin_description_channel), NotificationManager.IMPORTANCE_HIGH);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				        context, MiscellaneousReceiver.CHANNEL_ID)
				        .setSmallIcon(R.drawable.ic_notification_application_manager_2)
				        .setContentTitle(context.getResources().getString(R.string.notification_group_summary))
				        .setContentText(context.getResources().getString(R.string.msg_error_unenroll_device));
				Intent notificationIntent = new Intent(context, activity);
				// Request code 0 with flags 0 means repeated calls for the same activity get back
				// the same PendingIntent.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
				mBuilder.setContentIntent(contentIntent);
				
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
	
				// Text shown in the expanded view
				bigTextStyle.bigText(context.getResources().getString(R.string.msg_error_unenroll_device));
	
				// Set a title summary for a BigTextStyle notification
				bigTextStyle.setSummaryText(context.getResources().getString(R.string.notification_group_summary));
	
				// Moves the big view style object into the notification object.
				mBuilder.setStyle(bigTextStyle);
				NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(context);
				// Builds the notification and issues it.
				Notification notify = mBuilder.build();
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				// The fixed id 1 makes a repeat replace the earlier notification instead of
				// stacking it, and FLAG_AUTO_CANCEL removes it once tapped.
				mNotifyMgr.notify(1, notify);
			}
		}		
	}

}
