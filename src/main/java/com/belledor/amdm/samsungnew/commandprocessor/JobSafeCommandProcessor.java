/*
 * Hands every work item of the job to a new SafeCommandProcessorHelper, the same handler
 * SafeCommandProcessor uses below Oreo, so both entry points share one command path.
 */
package com.belledor.amdm.samsungnew.commandprocessor;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

/**
 * Command processor from Oreo on: the job (id 1002) that the Util.enqueue* helpers fill with one
 * work item per extra. The items are handled one at a time, off the main thread.
 */
public class JobSafeCommandProcessor extends JobIntentService {
    private static final String TAG = "JobSafeCommandProcessor";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The service itself is passed as the context, and TAG goes to the helper with it. A new
        // helper for each item carries no state from one item to the next.
        new SafeCommandProcessorHelper(this).onHandleIntent(intent, this, TAG);
    }
}
