package com.belledor.amdm.samsungnew.services;

import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessor;
import com.belledor.common.android.service.CommandProcessorService;

/**
 * The 10-minute timer below Oreo (resends unsent commands, updates expenses); the server's
 * replies go to SafeCommandProcessor. From Oreo on SafeGlobalJobService does this work.
 */
public class SafeCommandProcessorService extends CommandProcessorService {

    @Override
    public void onCreate() {
        super.onCreate();
        setCommandProcessorClass(SafeCommandProcessor.class);
    }
}
