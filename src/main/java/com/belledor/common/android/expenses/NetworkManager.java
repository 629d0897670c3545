/*
 * Turns the change in the mobile TrafficStats counters between two calls into a data expense.
 * saveLastData compares the current totals with the ones kept in preferences, passes a non-zero
 * difference and the roaming state to saveConsumption, and then always stores the new totals.
 * saveConsumption converts the bytes to the plan's unit, inserts one expense row and adds the
 * amount to the plan's running total. deleteData clears the stored totals and the flag, so the
 * next saveLastData records a baseline and counts nothing.
 */
package com.belledor.common.android.expenses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import com.belledor.common.android.db.facade.FacadeExpenses;
import com.belledor.common.android.db.facade.FacadePlan;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

/**
 * Mobile data usage: the bytes sent and received over the cell network since the last reading
 * (TrafficStats totals kept in KEY_LAST_CELL_RX_BYTES / KEY_LAST_CELL_TX_BYTES). Each reading is
 * stored as an expense row and added to the plan's current data, or to its roaming data while the
 * phone is roaming.
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    private Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }

    /**
     * Counts the traffic since the last reading and keeps the current totals as the new reading.
     * The first reading after deleteData only keeps the totals.
     */
    public void saveLastData() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        long rxBytes = TrafficStats.getMobileRxBytes();
        long txBytes = TrafficStats.getMobileTxBytes();

        // The flag says a previous reading exists; without it the difference would be the whole
        // counter since boot.
        if (preferencesManager.getKeyIsPreferenceCellConsumptionSet()) {
            long lastRx = preferencesManager.getKeyLastCellRxBytes();
            long lastTx = preferencesManager.getKeyLastCellTxBytes();
            // The totals start again from 0 when the phone restarts.
            long bytes = (rxBytes >= lastRx ? rxBytes - lastRx : rxBytes)
                    + (txBytes >= lastTx ? txBytes - lastTx : txBytes);
            // Example: last rx 5000 now 8000, last tx 1000 now 600 after a restart, gives 3000 +
            // 600 = 3600 bytes. Nothing is written when no traffic was counted.
            if (bytes > 0) {
                // A missing telephony service counts as not roaming.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                saveConsumption(bytes, tm != null && tm.isNetworkRoaming());
            }
        }

        // These run on every call, the first included, so the next reading is measured from now.
        preferencesManager.setKeyLastCellRxBytes(rxBytes);
        preferencesManager.setKeyLastCellTxBytes(txBytes);
        preferencesManager.setKeyIsPreferenceCellConsumptionSet(true);
    }

    /**
     * Forgets the last reading, so the next saveLastData starts counting from there.
     */
    public void deleteData() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.setKeyLastCellRxBytes(0);
        preferencesManager.setKeyLastCellTxBytes(0);
        // With the flag cleared the stored zeros are never used as a baseline.
        preferencesManager.setKeyIsPreferenceCellConsumptionSet(false);
    }

    /**
     * Stores the bytes in the plan's data unit (megabytes, or gigabytes when the plan says so).
     */
    private void saveConsumption(long bytes, boolean roaming) {
        String measure = "";
        // The newest plan row gives the unit and the running totals; with no plan the amount stays
        // in megabytes and only the expense row is written.
        Cursor plan = FacadePlan.getLastEntry();
        if (plan != null && plan.moveToFirst()) {
            // Columns 13 and 11 give the unit read while roaming and at home.
            measure = plan.getString(roaming ? 13 : 11);
        }
        // Example: 3,145,728 bytes / 1,048,576 = 3.0 MB, or 3.0 / 1024, about 0.0029, on a
        // gigabyte plan.
        double amount = bytes / (1024.0 * 1024.0);
        if ("Gigabytes".equalsIgnoreCase(measure)) {
            amount = amount / 1024.0;
        }

        // The amount goes in the second argument at home or the fourth while roaming, the other
        // staying "0"; the date is the one Util.getLongDate gives when saving.
        FacadeExpenses.insertValues("0", roaming ? "0" : String.valueOf(amount), "0",
                roaming ? String.valueOf(amount) : "0", String.valueOf(Util.getLongDate()), "0", "0", "0",
                Util.getGUID());

        // moveToFirst runs again because the cursor was read above; the stored total (column 6, or
        // 8 roaming) is parsed and the amount added, e.g. "10.5" + 3.0 is stored as "13.5", on the
        // row keyed by column 15.
        if (plan != null && plan.moveToFirst()) {
            int column = roaming ? 8 : 6;
            ContentValues cv = new ContentValues();
            cv.put(roaming ? "dataCurrentRoaming" : "dataCurrent",
                    String.valueOf(Double.parseDouble(plan.getString(column)) + amount));
            FacadePlan.updatePlan(cv, plan.getLong(15));
        }
        if (plan != null) {
            plan.close();
        }
        Logger.log(context, "Information", TAG, "saveConsumption", "Cell data used: " + bytes + " bytes, roaming " + roaming);
    }
}
