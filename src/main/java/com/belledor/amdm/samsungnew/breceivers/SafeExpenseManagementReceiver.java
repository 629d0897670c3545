/*
 * Supplies the job-based command processor class to the shared expense management receiver and
 * otherwise inherits it unchanged.
 */
package com.belledor.amdm.samsungnew.breceivers;

import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.common.android.breceivers.ExpenseManagementReceiver;

public class SafeExpenseManagementReceiver extends ExpenseManagementReceiver {
    @Override
    public Class<?> getJobCommandProcessor() {
        return JobSafeCommandProcessor.class;
    }
}
