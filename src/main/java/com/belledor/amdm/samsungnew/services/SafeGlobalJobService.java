package com.belledor.amdm.samsungnew.services;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.amdm.samsungnew.services.polling.SafePollingJobScheduler;
import com.belledor.amdm.samsungnew.services.polling.SafeTrackingJobScheduler;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;

/**
 * From Oreo on, the work of the 10-minute timer of CommandProcessorService (job 1003): resends the
 * unsent commands and updates the expenses through the command processor job, keeps the polling
 * and tracking jobs scheduled when their configuration is set, and schedules itself again.
 */
@TargetApi(Build.VERSION_CODES.O)
public class SafeGlobalJobService extends JobService {

    // cada 10 minutos, como CommandProcessorService
    private static final long PERIOD_TASK = 600000L;

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        ArandaLog.d("SafeGlobalJobService onStartJob");

        if (PreferencesManager.getInstance(context).isEnrolled()) {
            Util.enqueueCommandProcessorUnsentCommand(JobSafeCommandProcessor.class, context);
            Util.enqueueGetConsumption(JobSafeCommandProcessor.class, context);

            if (Util.isPollingConfig(context) && !Util.isPollingScheduler(context)) {
                Util.schedulePollingProccesorService(SafePollingJobScheduler.class, context);
            }
            if (Util.isTrackingConfig(context) && !Util.isTrackingScheduler(context)) {
                Util.scheduleTrackingProccesorService(SafeTrackingJobScheduler.class, context);
            }

            JobInfo.Builder builder = new JobInfo.Builder(AppConstants.JOB_ID_GLOBAL, new ComponentName(context, SafeGlobalJobService.class));
            builder.setMinimumLatency(PERIOD_TASK);
            builder.setOverrideDeadline(PERIOD_TASK + 2000);
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(builder.build());
        }
        // The work above only queues other jobs, so this one is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
