/*
 * Picks, as the service is built, which command processor class handles incoming push messages,
 * with the main activity as the paired class for both choices.
 */
package com.belledor.amdm.samsungnew;

import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessor;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.common.android.fcm.FCMListenerService;
import com.belledor.common.android.util.Util;

public class FCMIntentService extends FCMListenerService {
    public FCMIntentService() {
        // Oreo and later get the job-based processor, and older releases get the plain service
        // processor.
        if (Util.isOreoOrHigher()){
            setProcessor(JobSafeCommandProcessor.class, SafeMainActivity.class);
        }
        else {
            setProcessor(SafeCommandProcessor.class, SafeMainActivity.class);
        }
    }
}
