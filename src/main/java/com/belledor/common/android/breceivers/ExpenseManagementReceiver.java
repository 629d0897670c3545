/*
 * Runs the periodic expense check when its alarm or a boot broadcast arrives, but only on an
 * enrolled device whose polling preferences have flag_expenses set. A boot first re-arms the
 * hourly alarm through scheduleCheck with this receiver's runtime class, and then the check runs.
 * From Oreo on it is enqueued as work with the class from getJobCommandProcessor; below Oreo it
 * runs through ExpenseManager directly.
 */
package com.belledor.common.android.breceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belledor.common.android.expenses.ExpenseManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;

/**
 * Periodic check of the expenses of an enrolled device with a plan (flag_expenses in the "Polling"
 * preferences): the consumption is updated and sent and the threshold events raised, through the
 * job command processor from Oreo on and directly below it. The check is armed when a plan
 * arrives and again after a boot.
 */
public class ExpenseManagementReceiver extends BroadcastReceiver {

    /**
     * One hour in milliseconds, used both as the delay before the first check and as the interval
     * between checks.
     */
    private static final long PERIOD_CHECK = AlarmManager.INTERVAL_HOUR;

    @Override
    public void onReceive(Context context, Intent intent) {
        ArandaLog.d("ExpenseManagementReceiver - onReceive");

        // Both conditions are needed. A missing flag_expenses reads as false, so no check runs and
        // no alarm is re-armed.
        if (PreferencesManager.getInstance(context).isEnrolled()
                && context.getSharedPreferences("Polling", Context.MODE_PRIVATE).getBoolean("flag_expenses", false)) {
            // Alarms do not survive a reboot, so the boot broadcast re-arms one. getClass() makes
            // a subclass re-arm itself rather than this base class.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                scheduleCheck(context, getClass());
            }
            // The Oreo path passes the value of getJobCommandProcessor to
            // Util.enqueueGetConsumption; below Oreo the whole check runs inside onReceive.
            if (Util.isOreoOrHigher()) {
                Util.enqueueGetConsumption(getJobCommandProcessor(), context.getApplicationContext());
            } else {
                new ExpenseManager(context).sendEventUpdateExpense();
            }
        }
    }

    /**
     * The flavour's command processor job, which runs the "getConsumption" work.
     */
    public Class<?> getJobCommandProcessor() {
        // Returns null in this class; the Oreo path uses whatever this returns.
        return null;
    }

    /**
     * Arms the repeating check on the given receiver; arming it again replaces the alarm.
     */
    public static void scheduleCheck(Context context, Class<?> receiverClass) {
        // Request code 0 and an explicit intent to receiverClass give the same PendingIntent on
        // every call, so setting the alarm again replaces the previous one instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, receiverClass), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and inexact repeating lets the system batch
        // the alarm, so a check may come later than exactly every hour.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + PERIOD_CHECK, PERIOD_CHECK, pendingIntent);
    }
}
