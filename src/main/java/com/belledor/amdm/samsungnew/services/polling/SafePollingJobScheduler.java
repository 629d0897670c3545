/*
 * Runs one polling per job and then schedules the next run, but only while the device is enrolled
 * and polling is configured; otherwise this run schedules no successor.
 */
package com.belledor.amdm.samsungnew.services.polling;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Util;

/**
 * Polling from Oreo on (job 1000): each run asks the server for the next command through the
 * command processor job and schedules the next run by the intervals of the "Polling" preferences.
 */
@TargetApi(Build.VERSION_CODES.O)
public class SafePollingJobScheduler extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        if (PreferencesManager.getInstance(context).isEnrolled() && Util.isPollingConfig(context)) {
            SafePollingService.sendPolling(context);
            Util.schedulePollingProccesorService(SafePollingJobScheduler.class, context);
        }
        // False: the work was handed off inside this call, so the job is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing to stop, and no retry is asked for.
        return false;
    }
}
