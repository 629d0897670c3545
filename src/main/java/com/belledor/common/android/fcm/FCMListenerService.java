/*
 * Relays Firebase Cloud Messaging callbacks into the app's device-management flow. When the token
 * is refreshed on an enrolled device, it stores the token and app version, queues an UpdateToken
 * event as a pending response, and starts the processor to send unsent commands. Each incoming
 * push has its "message" data value wrapped in an Intent and handed to PushManager. The processor
 * and main classes used in both paths are held as instance state, set only through setProcessor.
 */
package com.belledor.common.android.fcm;

import android.content.Intent;
import android.util.Log;

import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.manager.PushManager;
import com.belledor.common.android.receivers.PendingResponsesReceiver;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {
    /**
     * Both stay null until setProcessor is called on this instance; they are passed as-is to the
     * processor start and to PushManager.
     */
    private Class<?> intentMainClass, processorClass;
    private static final String TAG = "FCMListenerService";

    @Override
    public void onNewToken(String refreshedToken) {
        Log.i("onNewToken", refreshedToken);
        Logger.log(FCMListenerService.this, "Information", TAG, "onNewToken", refreshedToken);
        PreferencesManager preferenceManager = PreferencesManager.getInstance(FCMListenerService.this);
        // Unenrolled devices only get the log entries, so no token is stored and nothing is
        // queued.
        if (preferenceManager.isEnrolled()) {
            int versionApp = Util.getVersionCodeApp(FCMListenerService.this);
            PreferencesManager.getInstance(FCMListenerService.this).setRegistrationId(refreshedToken);
            PreferencesManager.getInstance(FCMListenerService.this).setVersionApp(versionApp);
            // The event is queued before the processor starts, so the unsent-command pass can pick
            // up the new token.
            createNewTokenPendingEvent(refreshedToken);

            // Oreo and later go through the helper that enqueues work; older versions start the
            // processor service directly with a "processUnsentCommands" extra.
            if (Util.isOreoOrHigher()) {
                Util.enqueueCommandProcessorUnsentCommand(processorClass, this);
            } else {
                Intent i = new Intent(FCMListenerService.this, processorClass);
                i.putExtra("processUnsentCommands", "");
                startService(i);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Map.get returns null when the data payload has no "message" key, and that null is put
        // into the Intent unchanged.
        String message = remoteMessage.getData().get("message");
        Logger.log(this, "Information", TAG, "onMessage", "Push received from the server");
        Log.d("FCMListenerService", "Push received from the server");
        Log.d("MDMIntentService", "onMessage: Before PushManager.pushProcess");

        Intent intent = new Intent();
        intent.putExtra("message", message);

        // The Intent is built here and never started; PushManager reads the "message" extra from
        // it.
        PushManager.getInstance().pushProcess(FCMListenerService.this, intent, processorClass, intentMainClass);

        Log.d("MDMIntentService", "onMessage: After PushManager.pushProcess");
    }

    /**
     * Set the processor class and the main intent class
     */
    public void setProcessor(Class<?> processorClass, Class<?> intentMainClass) {
        this.processorClass = processorClass;
        this.intentMainClass = intentMainClass;
    }


    @Override
    public void onDestroy() {
        Log.d("MDMIntentService", "FCMListenerService :After PushManager.pushProcess");
        super.onDestroy();
    }

    /**
     * Create a pending event that carries the new token
     *
     * @param token the new registration token
     */
    private void createNewTokenPendingEvent(String token) {
        // Builds {commandType:"Event", imei, isValid:true, itemList:{itemType:"UpdateToken",
        // paramList:[{name:"token", value:token}]}}.
        JSONObject jsonEvent = new JSONObject();
        JSONObject item = new JSONObject();
        JSONObject itemParam = new JSONObject();
        JSONArray paramList = new JSONArray();
        try {
            jsonEvent.put("commandType", "Event");
            jsonEvent.put("imei", Util.getImeiDevice(FCMListenerService.this));
            jsonEvent.put("isValid", true);
            item.put("itemType", "UpdateToken");
            itemParam.put("name", "token");
            itemParam.put("value", token);
            paramList.put(itemParam);
            item.put("paramList", paramList);
            // itemList holds the single item object, not an array of items.
            jsonEvent.put("itemList", item);
            PendingResponsesReceiver.insertNewPendingResponse(jsonEvent);
        } catch (JSONException e) {
            // A JSON failure is only printed, so no pending event is queued for this token.
            e.printStackTrace();
        }
    }
}
