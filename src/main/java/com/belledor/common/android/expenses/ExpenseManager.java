/*
 * sendEventUpdateExpense is the entry point. It reads the latest plan row and zeroes the plan's
 * counters if a billing cycle has begun since the stored last-update time. It then records the new
 * update time and sends the unsent expense rows and the threshold events through sendEvent. The
 * state shared across runs lives in PreferencesManager: the last-update time and six sent flags,
 * one per threshold for data and for voice. validateBillingCycle and resetEventPreferencesKeys
 * clear those flags, and setSent raises them. Plan values are read from the cursor by column index
 * in PlanTable's order.
 */
package com.belledor.common.android.expenses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belledor.common.android.BackTask;
import com.belledor.common.android.db.facade.FacadeExpenses;
import com.belledor.common.android.db.facade.FacadePlan;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.PendingResponsesReceiver;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the consumption of the stored plan up to date and reports it: the data and voice used since
 * the last reading go to the server as an UpdateExpense event, and the first time in a billing cycle
 * that the data or the voice use reaches 50, 80 or 100 % of the plan an ExpenseEvent is sent.
 * Events that can't be sent are kept as pending responses.
 */
public class ExpenseManager {

    private static final String TAG = "ExpenseManager";

    /**
     * Must stay in ascending order: reachedThreshold keeps the last level that matches, which is
     * then the highest.
     */
    private static final int[] THRESHOLDS = {50, 80, 100};

    private Context context;

    public ExpenseManager(Context context) {
        this.context = context;
    }

    /**
     * Does nothing while there is no plan. Sends the server the usage not sent yet, then the
     * threshold events. Blocks on the sends, like the other senders of the command processor.
     */
    public void sendEventUpdateExpense() {
        Cursor plan = FacadePlan.getLastEntry();
        if (plan == null || !plan.moveToFirst()) {
            if (plan != null) {
                plan.close();
            }
            return;
        }
        // Column 10 (dueDate) is the billing day and column 15 (planId) identifies the row to
        // reset.
        validateBillingCycle(plan.getString(10), plan.getLong(15));
        plan.close();

        new NetworkManager(context).saveLastData();
        new PhoneCallsManager(context).saveLastDate();
        // Stored only after validateBillingCycle has read the previous value. Moving this line
        // above that check would make it compare against the current time and never reset the
        // counters.
        PreferencesManager.getInstance(context).setKeyLastUpdateConsumption(Util.getLongDate());

        // Expenses are sent before the threshold events; a JSONException while building the
        // expense items also skips the threshold events.
        try {
            sendUnsentExpenses();
            sendThresholdEvents();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new plan or a new billing cycle may raise every threshold event again.
     */
    public void resetEventPreferencesKeys() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.setKeyEvent50DataSent(false);
        preferencesManager.setKeyEvent80DataSent(false);
        preferencesManager.setKeyEvent100DataSent(false);
        preferencesManager.setKeyEvent50VoiceSent(false);
        preferencesManager.setKeyEvent80VoiceSent(false);
        preferencesManager.setKeyEvent100VoiceSent(false);
    }

    /**
     * With no date of a last update, the next update starts a billing cycle without resetting it.
     */
    public void resetDateLastUpdateConsumption() {
        PreferencesManager.getInstance(context).removeKeyLastUpdateConsumption();
    }

    /**
     * When the last update was before the start of the current billing cycle (the plan's billing
     * day of this month, or of the last month before that day) the plan's counters start again.
     */
    private void validateBillingCycle(String billingDay, long planId) {
        long lastUpdate = PreferencesManager.getInstance(context).getKeyLastUpdateConsumption();
        // Zero means no update has been recorded yet, so there is no earlier cycle to close.
        if (lastUpdate == 0) {
            return;
        }
        int day;
        try {
            // A non-numeric billing day ends the check without resetting anything.
            day = Integer.parseInt(billingDay.trim());
        } catch (NumberFormatException e) {
            return;
        }
        Calendar cycleStart = Calendar.getInstance();
        // For example, with billing day 31 on April 15, April has 30 days, and 15 < 30 moves the
        // date back to March, so the cycle starts March 31. On April 30 the date stays in April
        // and the cycle starts April 30. With day 5, January 3 gives December 5.
        if (cycleStart.get(Calendar.DAY_OF_MONTH) < Math.min(day, cycleStart.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            cycleStart.add(Calendar.MONTH, -1);
        }
        // Clamps the day to the month's length, so a billing day of 31 falls on February 28 or 29.
        cycleStart.set(Calendar.DAY_OF_MONTH, Math.min(day, cycleStart.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // The cycle starts at local midnight of the billing day.
        cycleStart.set(Calendar.HOUR_OF_DAY, 0);
        cycleStart.set(Calendar.MINUTE, 0);
        cycleStart.set(Calendar.SECOND, 0);
        cycleStart.set(Calendar.MILLISECOND, 0);

        if (lastUpdate < cycleStart.getTimeInMillis()) {
            ContentValues cv = new ContentValues();
            cv.put("dataCurrent", "0");
            cv.put("voiceCurrent", "0");
            cv.put("dataCurrentRoaming", "0");
            cv.put("voiceCurrentRoaming", "0");
            // Only the four current counters are zeroed; the limits and the other plan fields are
            // kept.
            FacadePlan.updatePlan(cv, planId);
            // Clearing the flags lets each threshold be reported once more in the new cycle.
            resetEventPreferencesKeys();
            Logger.log(context, "Information", TAG, "validateBillingCycle", "New billing cycle, consumption reset");
        }
    }

    /**
     * Each expense row not sent yet becomes an UpdateExpense item; the rows are removed once the event
     * is sent or kept as pending.
     */
    private void sendUnsentExpenses() throws JSONException {
        Cursor expenses = FacadeExpenses.getUnsentExpenses();
        if (expenses == null) {
            return;
        }
        // Read from the "Json" preferences, false when absent, and put on every item.
        boolean isShared = context.getSharedPreferences("Json", Context.MODE_PRIVATE).getBoolean("isShared", false);
        JSONArray itemList = new JSONArray();
        while (expenses.moveToNext()) {
            JSONArray paramList = new JSONArray();
            // Indexes follow the EXPENSES order with expense_id at 0: 1 to 4 are the voice and
            // data amounts, 5 the date, 8 the outgoing call number and 9 the guid.
            paramList.put(param(AppConstants.JSON.GUID_EXPENSE, expenses.getString(9)));
            paramList.put(param(AppConstants.JSON.DATE_EXPENSE, expenses.getString(5)));
            paramList.put(param(AppConstants.JSON.VOICE_EXPENSE, expenses.getString(1)));
            paramList.put(param(AppConstants.JSON.CELL_DATA_EXPENSE, expenses.getString(2)));
            paramList.put(param(AppConstants.JSON.VOICE_EXPENSE_ROAMING, expenses.getString(3)));
            paramList.put(param(AppConstants.JSON.CELL_DATA_EXPENSE_ROAMING, expenses.getString(4)));
            paramList.put(param(AppConstants.JSON.OUTGOING_CALL_NUMBER, expenses.getString(8)));
            paramList.put(param(AppConstants.JSON.EXPENSE_IS_SHARED, String.valueOf(isShared)));
            // Each item is {"itemType": UPDATE_EXPENSE, "paramList": [{"name": ..., "value": ...},
            // ...]}, and all the rows share one event.
            itemList.put(new JSONObject().put("itemType", AppConstants.JSON.UPDATE_EXPENSE).put("paramList", paramList));
        }
        expenses.close();
        // With no unsent rows, no event is sent.
        if (itemList.length() == 0) {
            return;
        }

        // A failed send is kept as a pending response, so the rows are marked sent and removed
        // whether or not the server accepted it.
        sendEvent(itemList);
        ContentValues sent = new ContentValues();
        sent.put("expense_sent", "1");
        sent.put("expense_date_sent", String.valueOf(Util.getLongDate()));
        Cursor unsent = FacadeExpenses.getUnsentExpenses();
        while (unsent != null && unsent.moveToNext()) {
            // Column 0 is expense_id, the key updateExpense matches on.
            FacadeExpenses.updateExpense(sent, unsent.getLong(0));
        }
        if (unsent != null) {
            unsent.close();
        }
        FacadeExpenses.deleteSentExpenses();
    }

    /**
     * Data use counts with the plan's correction factor, as the expenses screen shows it. A limit of
     * "0" or "" means no limit. Only the highest threshold reached is reported; the ones below it count
     * as sent.
     */
    private void sendThresholdEvents() throws JSONException {
        Cursor plan = FacadePlan.getLastEntry();
        if (plan == null || !plan.moveToFirst()) {
            if (plan != null) {
                plan.close();
            }
            return;
        }
        // Indexes follow PlanTable: 1 dataTop, 2 voiceTop, 6 dataCurrent, 7 voiceCurrent, 18
        // correctionFactor. Columns 6, 7 and 18 must hold numbers, since parseDouble throws an
        // unchecked exception on anything else. For example, dataCurrent 400 with a factor of 1.25
        // counts as 500.
        String dataTop = plan.getString(1);
        String voiceTop = plan.getString(2);
        double dataCurrent = Double.parseDouble(plan.getString(6)) * Double.parseDouble(plan.getString(18));
        double voiceCurrent = Double.parseDouble(plan.getString(7));
        plan.close();

        PreferencesManager pm = PreferencesManager.getInstance(context);
        // For example, a data limit of 1000 with a use of 850 is 85 %, so the level is 80. If the
        // 80 flag is unset, one event is sent and setSent marks both 50 and 80.
        int data = reachedThreshold(dataCurrent, dataTop);
        if (data > 0 && !isSent(pm, true, data)) {
            sendEvent(new JSONArray().put(expenseEventItem(dataCurrent, data, AppConstants.JSON.DATA)));
            setSent(pm, true, data);
        }
        int voice = reachedThreshold(voiceCurrent, voiceTop);
        if (voice > 0 && !isSent(pm, false, voice)) {
            sendEvent(new JSONArray().put(expenseEventItem(voiceCurrent, voice, AppConstants.JSON.VOICE_EXPENSE)));
            setSent(pm, false, voice);
        }
    }

    /**
     * Returns 50, 80 or 100 for the highest level reached, or 0 when there is no limit or no level
     * is reached.
     */
    private int reachedThreshold(double current, String top) {
        if (top == null || top.equals("0") || top.equals("")) {
            return 0;
        }
        // For example, 450 used of a limit of 600 gives 75 %, which reaches only 50.
        double percent = current * 100 / Double.parseDouble(top);
        int reached = 0;
        for (int threshold : THRESHOLDS) {
            if (percent >= threshold) {
                reached = threshold;
            }
        }
        return reached;
    }

    private boolean isSent(PreferencesManager pm, boolean data, int threshold) {
        // Only 50, 80 or 100 arrive here, so the default branch covers 100.
        switch (threshold) {
            case 50:
                return data ? pm.getKeyEvent50DataSent() : pm.getKeyEvent50VoiceSent();
            case 80:
                return data ? pm.getKeyEvent80DataSent() : pm.getKeyEvent80VoiceSent();
            default:
                return data ? pm.getKeyEvent100DataSent() : pm.getKeyEvent100VoiceSent();
        }
    }

    /**
     * Marks every level up to the one reached, so a later reading in the same cycle never reports
     * a lower level.
     */
    private void setSent(PreferencesManager pm, boolean data, int threshold) {
        if (data) {
            pm.setKeyEvent50DataSent(true);
            if (threshold >= 80) pm.setKeyEvent80DataSent(true);
            if (threshold >= 100) pm.setKeyEvent100DataSent(true);
        } else {
            pm.setKeyEvent50VoiceSent(true);
            if (threshold >= 80) pm.setKeyEvent80VoiceSent(true);
            if (threshold >= 100) pm.setKeyEvent100VoiceSent(true);
        }
    }

    /**
     * EXPENSE_LIMIT carries the threshold percentage, not the plan's limit, and current is the use
     * that reached it.
     */
    private JSONObject expenseEventItem(double current, int threshold, String type) throws JSONException {
        boolean isShared = context.getSharedPreferences("Json", Context.MODE_PRIVATE).getBoolean("isShared", false);
        JSONArray paramList = new JSONArray();
        paramList.put(param(AppConstants.JSON.CURRENT_EXPENSE, String.valueOf(current)));
        paramList.put(param(AppConstants.JSON.EXPENSE_LIMIT, String.valueOf(threshold)));
        paramList.put(param(AppConstants.JSON.EXPENSE_TYPE, type));
        paramList.put(param(AppConstants.JSON.EXPENSE_IS_SHARED, String.valueOf(isShared)));
        return new JSONObject().put("itemType", AppConstants.JSON.EXPENSE_EVENT).put("paramList", paramList);
    }

    private static JSONObject param(String name, String value) throws JSONException {
        return new JSONObject().put("name", name).put("value", value);
    }

    /**
     * Sends the event when there is a connection; without one, or when the server doesn't answer
     * "OK", the event is kept as a pending response.
     */
    private void sendEvent(JSONArray itemList) throws JSONException {
        // The envelope sent or kept as pending: commandType Event, the device identifier, the time
        // of sending and the items.
        JSONObject eventObj = new JSONObject();
        eventObj.put("commandType", "Event");
        eventObj.put("imei", Util.getImeiDevice(context));
        eventObj.put("executed", Util.getLongDate());
        eventObj.put("itemList", itemList);

        // A non-null interface means a connection is available.
        if (NetworkReceiver.getInstance(context).checkInternetConnectionInterface() != null) {
            ArandaLog.d(TAG + " - sendEvent - " + eventObj.toString());
            String resp = null;
            try {
                // get() waits on the calling thread for the task's result. An interrupt or a
                // failure inside the task leaves resp null.
                resp = new BackTask.SendEvent(context).execute(eventObj).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Anything but exactly "OK", including null, stores the same envelope as a pending
            // response, and the caller carries on as if it had been sent.
            if (resp == null || !resp.equals("OK")) {
                Logger.log(context, "Information", TAG, "sendEvent", "The event couldn't be sent, kept as pending");
                PendingResponsesReceiver.insertNewPendingResponse(eventObj);
            }
        } else {
            Logger.log(context, "Information", TAG, "sendEvent", "Device has no connection to internet");
            PendingResponsesReceiver.insertNewPendingResponse(eventObj);
        }
    }
}
