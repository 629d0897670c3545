/*
 * Keeps a polling loop on a Handler created in onCreate. Each start cancels any pending run and
 * posts pollingTask after a delay computed from the "Polling" preferences. Each run polls when the
 * device is enrolled and schedules the next run. sendPolling, which the job scheduler also uses,
 * records the count and date that this delay is computed from. START_STICKY asks the system to
 * restart the service, which rebuilds the loop.
 */
package com.belledor.amdm.samsungnew.services.polling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessor;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polling below Oreo: asks the server for the next command at the intervals that the
 * Configuration command stores in the "Polling" preferences (SafePollingJobScheduler does it from
 * Oreo on). Every start re-reads the intervals (the Configuration command starts it with
 * "rechargeVariables"); the extra "getCommand" also fetches a command at once.
 */
public class SafePollingService extends Service {
    private static final String TAG = "SafePollingService";

    /**
     * Every post and removal goes through this one handler, and each schedule clears it first, so
     * at most one run is pending.
     */
    private Handler handler;

    private final Runnable pollingTask = new Runnable() {
        @Override
        public void run() {
            // When the device is not enrolled, the request is skipped but the loop goes on.
            if (PreferencesManager.getInstance(SafePollingService.this).isEnrolled()) {
                sendPolling(SafePollingService.this);
            }
            scheduleNextPolling();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an enrolled device fetches a command at once; in either case the schedule is
        // rebuilt from the current preferences.
        if (intent != null && intent.getBooleanExtra("getCommand", false)
                && PreferencesManager.getInstance(this).isEnrolled()) {
            Intent commandIntent = new Intent(this, SafeCommandProcessor.class);
            commandIntent.putExtra("getCommandKey", "");
            startService(commandIntent);
        }
        scheduleNextPolling();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the pending run ends the loop with the service.
        handler.removeCallbacks(pollingTask);
        super.onDestroy();
    }

    /**
     * Waits, counted from the last polling, the period of the tier that the polling count has
     * reached: the first period for the first attempts, then the second, then the third.
     */
    private void scheduleNextPolling() {
        handler.removeCallbacks(pollingTask);
        // With polling no longer configured, the removal above leaves nothing scheduled.
        if (!Util.isPollingConfig(this)) {
            return;
        }
        SharedPreferences pref = getSharedPreferences("Polling", Context.MODE_PRIVATE);
        int countPolling = pref.getInt("CountPolling", 0);
        int firstAttempts = pref.getInt("firsAttemspPolling", 0);
        long period;
        // With firsAttemspPolling 3 and SecondAttemspPolling 5, counts 0–2 use firstPeriodTask,
        // counts 3–7 use secondPeriodTask and count 8 and up use tirdPeriodTask; missing keys read
        // as 0 and fall straight to the third tier.
        if (countPolling < firstAttempts) {
            period = pref.getLong("firstPeriodTask", 0);
        } else if (countPolling < firstAttempts + pref.getInt("SecondAttemspPolling", 0)) {
            period = pref.getLong("secondPeriodTask", 0);
        } else {
            period = pref.getLong("tirdPeriodTask", 0);
        }
        // With the last polling at 10000, a period of 60000 and now at 40000, the wait is 30000
        // ms. An overdue polling gives a negative delay and runs after 1000 ms.
        long delay = pref.getLong("datePolling", 0) + period - Util.getLongDate();
        handler.postDelayed(pollingTask, delay < 0 ? 1000 : delay);
    }

    /**
     * Hands a polling request to the command processor, which sends it and runs the command the
     * server answers, then counts the polling and stores its date.
     */
    static void sendPolling(Context context) {
        try {
            JSONObject polling = new JSONObject();
            polling.put("responseId", "");
            polling.put("commandType", "Action");
            polling.put("imei", Util.getImeiDevice(context));

            // From Oreo on, the request is queued as job work; below Oreo, a service is started.
            if (Util.isOreoOrHigher()) {
                Util.enqueueSendPolling(JobSafeCommandProcessor.class, context, polling.toString());
            } else {
                Intent in = new Intent(context, SafeCommandProcessor.class);
                in.putExtra("sendPolling", polling.toString());
                context.startService(in);
            }
        } catch (JSONException e) {
            // On a JSON error nothing is handed off, but the count and date below are still
            // updated.
            e.printStackTrace();
        }

        SharedPreferences pref = context.getSharedPreferences("Polling", Context.MODE_PRIVATE);
        int countPolling = pref.getInt("CountPolling", 0) + 1;
        // commit writes both values before returning, so the next scheduleNextPolling reads them.
        pref.edit().putInt("CountPolling", countPolling).putLong("datePolling", Util.getLongDate()).commit();
        ArandaLog.d(TAG + " - polling " + countPolling);
        Logger.log(context, "Information", TAG, "sendPolling", "Polling " + countPolling + " sent");
    }
}
