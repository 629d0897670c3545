/*
 * saveLastDate turns new outgoing call-log entries into voice expenses. It needs a stored date,
 * the READ_CALL_LOG permission and the newest plan row. It queries the calls newer than that date
 * in date order, writes one expense row per counted call, adds the sum to the plan's running voice
 * total and saves the newest date seen. The first run, and the first after deleteData, only stores
 * the current date as the starting point. Roaming state and unit are read once, so every call in a
 * batch is booked the same way.
 */
package com.belledor.common.android.expenses;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.belledor.common.android.db.facade.FacadeExpenses;
import com.belledor.common.android.db.facade.FacadePlan;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

/**
 * Voice usage: the outgoing calls in the call log after the last date read (KEY_LAST_PHONE_CALL_LOG).
 * Each call is stored as an expense row with its number and added to the plan's current voice, or
 * to its roaming voice while the phone is roaming. Calls to the plan's exception numbers are not
 * counted.
 */
public class PhoneCallsManager {

    private static final String TAG = "PhoneCallsManager";

    private Context context;

    public PhoneCallsManager(Context context) {
        this.context = context;
    }

    /**
     * Counts the calls made since the last date and keeps the date of the newest one. The first call
     * after deleteData only keeps the current date.
     */
    public void saveLastDate() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        // Zero means there is no starting point; deleteData writes it.
        long lastDate = preferencesManager.getLastPhoneCallLog();
        if (lastDate == 0) {
            preferencesManager.setLastPhoneCallLog(Util.getLongDate());
            return;
        }
        // Without the permission the stored date is kept, so these calls are still counted on a
        // later run once it is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            Logger.log(context, "Information", TAG, "saveLastDate", "No permission to read the call log");
            return;
        }

        // Only outgoing calls strictly after the stored date come back, oldest first; the strict >
        // keeps the newest call already counted from being counted again.
        Cursor calls = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE},
                CallLog.Calls.DATE + " > ? AND " + CallLog.Calls.TYPE + " = ?",
                new String[]{String.valueOf(lastDate), String.valueOf(CallLog.Calls.OUTGOING_TYPE)},
                CallLog.Calls.DATE + " ASC");
        // A null cursor leaves the date unchanged, so the same range is queried next time.
        if (calls == null) {
            return;
        }

        Cursor plan = FacadePlan.getLastEntry();
        boolean hasPlan = plan != null && plan.moveToFirst();
        // Column 17 is split on commas and checked by Util.exceptionNumber; with no plan or a null
        // value nothing is excluded.
        String[] exceptions = hasPlan && plan.getString(17) != null ? plan.getString(17).split(",") : new String[0];
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean roaming = tm != null && tm.isNetworkRoaming();
        // The voice unit of the plan: minutes, or seconds for any other value.
        boolean minutes = hasPlan && "Minutes".equalsIgnoreCase(plan.getString(roaming ? 14 : 12));

        // Sum of the amounts written, in the plan's unit, added to the plan at the end.
        double total = 0;
        while (calls.moveToNext()) {
            String number = calls.getString(0);
            long date = calls.getLong(2);
            // The date moves forward even for excluded calls, so they are passed over once and not
            // queried again.
            lastDate = Math.max(lastDate, date);
            if (Util.exceptionNumber(exceptions, number)) {
                continue;
            }
            // The duration is in seconds: 90 s gives 1.5 on a minutes plan and 90 otherwise.
            double amount = minutes ? calls.getLong(1) / 60.0 : calls.getLong(1);
            total += amount;
            // At home the amount is the first argument, while roaming the third; the call's own
            // date and number go with it.
            FacadeExpenses.insertValues(roaming ? "0" : String.valueOf(amount), "0",
                    roaming ? String.valueOf(amount) : "0", "0", String.valueOf(date), "0", "0", number,
                    Util.getGUID());
        }
        calls.close();

        // A zero total (no calls, all excluded or all of zero length) leaves the plan untouched;
        // columns 7 and 9 hold the stored totals, column 15 the row key.
        if (hasPlan && total > 0) {
            ContentValues cv = new ContentValues();
            cv.put(roaming ? "voiceCurrentRoaming" : "voiceCurrent",
                    String.valueOf(Double.parseDouble(plan.getString(roaming ? 9 : 7)) + total));
            FacadePlan.updatePlan(cv, plan.getLong(15));
        }
        if (plan != null) {
            plan.close();
        }
        // Becomes the lower bound of the next query: the newest call date read, or unchanged when
        // no call came back.
        preferencesManager.setLastPhoneCallLog(lastDate);
        Logger.log(context, "Information", TAG, "saveLastDate", "Voice used: " + total + ", roaming " + roaming);
    }

    /**
     * Forgets the last date, so the next saveLastDate starts counting from then.
     */
    public void deleteData() {
        // Zero makes the next saveLastDate store the current date instead of counting.
        PreferencesManager.getInstance(context).setLastPhoneCallLog(0);
    }
}
