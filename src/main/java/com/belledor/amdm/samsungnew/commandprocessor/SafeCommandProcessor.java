/*
 * Forwards every intent started on the service to a new SafeCommandProcessorHelper, so the command
 * handling is shared with JobSafeCommandProcessor.
 */
package com.belledor.amdm.samsungnew.commandprocessor;

import android.app.IntentService;
import android.content.Intent;

/**
 * Command processor below Oreo: started as a service with one of the extras that
 * SafeCommandProcessorHelper reads, and runs each intent on the service's worker thread.
 */
public class SafeCommandProcessor extends IntentService {
    private static final String TAG = "SafeCommandProcessor";

    public SafeCommandProcessor() {
        // IntentService takes a name for its worker thread, and TAG supplies it.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new SafeCommandProcessorHelper(this).onHandleIntent(intent, this, TAG);
    }
}
