/*
 * Restores, inside a new work profile, the state carried in the provisioning admin extras. Single
 * values go to PreferencesManager, and the polling settings and server version go to their own
 * SharedPreferences files. Each table's JSON text is turned by getRows into rows for the matching
 * facade's insertValues. setApplicationConfiguration is the only entry point and does everything
 * in one pass; the plan goes through setPlanConfiguration because it arrives as one JSON object
 * rather than an array. Each key list given to getRows must follow the target table's column
 * order, since a row is a plain array handed over by position.
 */
package com.belledor.common.android.afwconfig;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;

import com.belledor.common.android.db.facade.FacadeExpenses;
import com.belledor.common.android.db.facade.FacadeGeofenceConfig;
import com.belledor.common.android.db.facade.FacadeLocationTracking;
import com.belledor.common.android.db.facade.FacadeNotifications;
import com.belledor.common.android.db.facade.FacadePendingResponses;
import com.belledor.common.android.db.facade.FacadePlan;
import com.belledor.common.android.db.facade.FacadePolicyBlackApps;
import com.belledor.common.android.db.facade.FacadePolicyPasswordRestrictions;
import com.belledor.common.android.db.facade.FacadePolicyRequiredApps;
import com.belledor.common.android.db.facade.FacadePolicyRestrictions;
import com.belledor.common.android.db.facade.FacadePolicySummary;
import com.belledor.common.android.db.facade.FacadePolicyWhiteApps;
import com.belledor.common.android.db.facade.FacadePolicyWiFi;
import com.belledor.common.android.db.facade.FacadeRuleSets;
import com.belledor.common.android.db.facade.FacadeRuleSetsItemList;
import com.belledor.common.android.db.facade.FacadeRuleSetsParamList;
import com.belledor.common.android.db.facade.FacadeWebClips;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.ArandaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The inverse of GetDataCollection: inside the new work profile, puts every value of the
 * provisioning admin extras back into the preference or table it was read from.
 */
public class SetDataCollection {

    /**
     * Reads each value from the extras and hands it on. A key missing from the extras is not
     * skipped: its setter gets null from getString, 0 from getInt or getLong, or false after
     * Boolean.parseBoolean.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setApplicationConfiguration(PersistableBundle adminExtras, Context context){

        // A provisioning started without extras (ProfileOwnerAndroid10Activity) has nothing to restore.
        if (adminExtras == null) {
            return;
        }

        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        preferencesManager.setUrlServer(adminExtras.getString("server"));
        preferencesManager.setLastReportDate(adminExtras.getString("KEY_LAST_REPORT_DATE"));
        preferencesManager.setInstallationDate(adminExtras.getString("KEY_INSTALLED_DATE"));
        preferencesManager.setVersionApp(adminExtras.getInt("appVersion"));
        // The flags and counters travel as text and are parsed back into their types.
        preferencesManager.setStatusAgreeLicense(Boolean.parseBoolean(adminExtras.getString("KEY_LICENSE_AGREED")));
        preferencesManager.setTermAndConditions(adminExtras.getString("KEY_TERMS_CONDITIONS"));
        preferencesManager.setEnrollmentCode(adminExtras.getString("KEY_ENROLLMENT_CODE"));
        preferencesManager.setStatusEnrolled(Boolean.parseBoolean(adminExtras.getString("KEY_IS_ENROLLED")));
        // The profile cannot read the device identifier, so Util.getImeiDevice reads this one.
        preferencesManager.setImei(adminExtras.getString("imei"));
        preferencesManager.setWaitForELM(Boolean.parseBoolean(adminExtras.getString("KEY_WAIT_FOR_ELM")));

        // These three counters must be present as decimal text. Unlike parseBoolean,
        // Long.parseLong throws NumberFormatException on null or non-numeric input, nothing here
        // catches it, and every later step would then be skipped.
        preferencesManager.setLastPhoneCallLog(Long.parseLong(adminExtras.getString("KEY_LAST_PHONE_CALL_LOG")));
        preferencesManager.setKeyLastCellRxBytes(Long.parseLong(adminExtras.getString("KEY_LAST_CELL_RX_BYTES")));
        preferencesManager.setKeyLastCellTxBytes(Long.parseLong(adminExtras.getString("KEY_LAST_CELL_TX_BYTES")));
        preferencesManager.setKeyIsPreferenceCellConsumptionSet(Boolean.parseBoolean(adminExtras.getString("KEY_IS_PREFERENCE_CELL_CONSUMPTION_SET")));
        preferencesManager.setKeyLastDueDateValidation(adminExtras.getString("KEY_LAST_DUE_DATE_VALIDATION"));
        preferencesManager.setKeyNextDueDateValidation(adminExtras.getString("KEY_NEXT_DUE_DATE_VALIDATION"));

        // Restoring these flags carries over which 50, 80 and 100 % events were already sent in
        // the billing cycle, since ExpenseManager.isSent checks them before sending one again.
        preferencesManager.setKeyEvent50VoiceSent(Boolean.parseBoolean(adminExtras.getString("KEY_EVENT_50_VOICE_SENT")));
        preferencesManager.setKeyEvent80VoiceSent(Boolean.parseBoolean(adminExtras.getString("KEY_EVENT_80_VOICE_SENT")));
        preferencesManager.setKeyEvent100VoiceSent(Boolean.parseBoolean(adminExtras.getString("KEY_EVENT_100_VOICE_SENT")));
        preferencesManager.setKeyEvent50DataSent(Boolean.parseBoolean(adminExtras.getString("KEY_EVENT_50_DATA_SENT")));
        preferencesManager.setKeyEvent80DataSent(Boolean.parseBoolean(adminExtras.getString("KEY_EVENT_80_DATA_SENT")));
        preferencesManager.setKeyEvent100DataSent(Boolean.parseBoolean(adminExtras.getString("KEY_EVENT_100_DATA_SENT")));

        // CONFIGURATION POLLING
        // Same keys, spelling included, as the "Polling" file they were read from.
        SharedPreferences.Editor pollingEditor = context.getSharedPreferences("Polling", Context.MODE_PRIVATE).edit();
        // Typed values are read with the bundle's getInt and getLong, which give 0 when the key is
        // absent; only flag_tracking travels as text.
        pollingEditor.putInt("CountPolling", adminExtras.getInt("CountPolling"));
        pollingEditor.putLong("firstPeriodTask", adminExtras.getLong("firstPeriodTask"));
        pollingEditor.putLong("secondPeriodTask", adminExtras.getLong("secondPeriodTask"));
        pollingEditor.putLong("tirdPeriodTask", adminExtras.getLong("tirdPeriodTask"));
        pollingEditor.putInt("firsAttemspPolling", adminExtras.getInt("firsAttemspPolling"));
        pollingEditor.putInt("SecondAttemspPolling", adminExtras.getInt("SecondAttemspPolling"));
        pollingEditor.putInt("tirdAttemspPolling", adminExtras.getInt("tirdAttemspPolling"));
        pollingEditor.putLong("datePolling", adminExtras.getLong("datePolling"));
        pollingEditor.putLong("time_tracking_high", adminExtras.getLong("time_tracking_high"));
        pollingEditor.putBoolean("flag_tracking", Boolean.parseBoolean(adminExtras.getString("flag_tracking")));
        pollingEditor.putLong("dateTracking", adminExtras.getLong("dateTracking"));
        // commit() writes the polling file synchronously before the method goes on to the tables.
        pollingEditor.commit();
        // END CONFIGURATION POLLING

        // SERVER SETTINGS
        context.getSharedPreferences("server_file", Context.MODE_PRIVATE).edit()
                .putString("serverVersion", adminExtras.getString("serverVersion")).commit();

        // OTHER DATA
        setPlanConfiguration(adminExtras.getString("planData"));

        // insertValues receives the row as a positional array, so the keys are listed in column
        // order: latitude, longitude, altitude, date.
        for (String[] row : getRows(adminExtras.getString("locationTrackingData"),
                "COLUMN_LATITUDE", "COLUMN_LONGITUDE", "COLUMN_ALTITUDE", "COLUMN_DATE")) {
            FacadeLocationTracking.insertValues(row);
        }
        // Seven values, from the zone id to the transition, in the order of the seven geofence
        // columns.
        for (String[] row : getRows(adminExtras.getString("geofencesData"),
                "COLUMN_ZONE_ID", "COLUMN_ZONE_NAME", "COLUMN_ZONE_LATITUDE", "COLUMN_ZONE_LONGITUDE",
                "COLUMN_ZONE_RADIUS", "COLUMN_ZONE_EXPIRATION_TIME", "COLUMN_ZONE_TRANSITION")) {
            FacadeGeofenceConfig.insertValues(row);
        }
        // COLUMN_ID is the expense's row id, which the profile's table numbers anew on insert.
        for (String[] row : getRows(adminExtras.getString("expensesData"),
                "COLUMN_AMOUNT_CONSUMED_VOICE", "COLUMN_AMOUNT_CONSUMED_CELL_DATA",
                "COLUMN_AMOUNT_CONSUMED_VOICE_ROAMING", "COLUMN_AMOUNT_CONSUMED_CELL_DATA_ROAMING",
                "COLUMN_EXPENSE_DATE", "COLUMN_EXPENSE_SENT", "COLUMN_EXPENSE_DATE_SENT")) {
            FacadeExpenses.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("notificationData"),
                "COLUMN_TITLE", "COLUMN_MESSAGE", "COLUMN_DATE", "COLUMN_STATUS")) {
            FacadeNotifications.insertValues(row);
        }
        // Restored rows keep their command_sent value, so responses already marked "1" stay
        // marked.
        for (String[] row : getRows(adminExtras.getString("pendingResponseData"),
                "COLUMN_RESPONSE", "COLUMN_ID", "COLUMN_COMMAND_SENT")) {
            FacadePendingResponses.insertValues(row);
        }

        //RULE SETS
        for (String[] row : getRows(adminExtras.getString("ruleSetItemListData"), "COLUMN_ITEM_ID", "COLUMN_ITEM_TYPE")) {
            // Items, params and rule sets are restored as separate flat tables. A param row points
            // at its item only through the COLUMN_ITEM_ID text, so both tables must come from the
            // same extras to keep matching.
            FacadeRuleSetsItemList.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("ruleSetParamListData"), "COLUMN_NAME", "COLUMN_VALUE", "COLUMN_ITEM_ID")) {
            FacadeRuleSetsParamList.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("ruleSetData"), "COLUMN_COMMAND_ID", "COLUMN_RULESET_NAME", "COLUMN_VERSION")) {
            FacadeRuleSets.insertValues(row);
        }

        //POLICIES
        for (String[] row : getRows(adminExtras.getString("restrictionData"), "COLUMN_NAME", "COLUMN_VALUE")) {
            // An absent or empty key gives no rows, so a device without this policy adds nothing
            // to the table.
            FacadePolicyRestrictions.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("policyWifiData"), "COLUMN_SSID", "COLUMN_PASSWORD", "COLUMN_SECURITY_TYPE")) {
            FacadePolicyWiFi.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("passwordRestrictionData"), "COLUMN_NAME", "COLUMN_VALUE")) {
            FacadePolicyPasswordRestrictions.insertValues(row);
        }
        // These keys are looked up exactly as spelled. A key spelled differently makes getString
        // return null, and getRows silently returns no rows.
        for (String[] row : getRows(adminExtras.getString("policiySummaryData"), "COLUMN_ID", "COLUMN_NAME", "COLUMN_DESCRIPTION")) {
            FacadePolicySummary.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("policiyWebClipsData"), "COLUMN_NAME", "COLUMN_URL")) {
            FacadeWebClips.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("requiredListAppsData"), "COLUMN_PACKAGE_NAME", "COLUMN_APP_NAME")) {
            FacadePolicyRequiredApps.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("datosWhiteList"), "COLUMN_PACKAGE_NAME", "COLUMN_APP_NAME")) {
            FacadePolicyWhiteApps.insertValues(row);
        }
        for (String[] row : getRows(adminExtras.getString("datosBlackList"), "COLUMN_PACKAGE_NAME", "COLUMN_APP_NAME")) {
            FacadePolicyBlackApps.insertValues(row);
        }
    }

    // PLAN_DATA
    private static void setPlanConfiguration(String datosPlan) {
        // The plan is a single JSON object, so it is wrapped in brackets to reuse getRows: {...}
        // becomes [{...}] and gives one row. Null or empty becomes "" and gives none.
        List<String[]> rows = getRows(datosPlan == null || datosPlan.isEmpty() ? "" : "[" + datosPlan + "]",
                "COLUMN_NAME", "COLUMN_DATA_TOP", "COLUMN_VOICE_TOP", "COLUMN_DATA_TOP_ROAMING",
                "COLUMN_VOICE_TOP_ROAMING", "COLUMN_DESCRIPTION", "COLUMN_DATA_CURRENT", "COLUMN_VOICE_CURRENT",
                "COLUMN_DATA_CURRENT_ROAMING", "COLUMN_VOICE_CURRENT_ROAMING",
                "COLUMN_DUE_DATE", "COLUMN_MEASURE_DATA", "COLUMN_MEASURE_VOICE", "COLUMN_MEASURE_DATA_ROAMING",
                "COLUMN_MEASURE_VOICE_ROAMING", "COLUMN_PLAN_ID", "COLUMN_CARRIER", "COLUMN_EXCEPTIONS",
                "COLUMN_CORRECTION_FACTOR");
        for (String[] row : rows) {
            FacadePlan.insertValues(row);
        }
    }

    /**
     * The rows of a JSON array written by GetDataCollection, each with the values of the given keys
     * in the order of the table's columns. An empty text (an empty table) or malformed JSON gives
     * no rows; a missing value stays null.
     */
    private static List<String[]> getRows(String data, String... keys) {
        // A new list on every call, so callers always get a list to iterate and never null.
        List<String[]> rows = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return rows;
        }
        try {
            // Throws JSONException when the text is not a JSON array; the list then stays empty.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object also throws. Rows built before it are kept and
                // the rest are dropped.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String[] row = new String[keys.length];
                for (int k = 0; k < keys.length; k++) {
                    // isNull is true both for a missing key and for a JSON null, so neither
                    // becomes text.
                    row[k] = jsonObject.isNull(keys[k]) ? null : jsonObject.getString(keys[k]);
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            // The error is only logged. The caller gets the rows read so far, and the restore
            // carries on with the next table.
            ArandaLog.e("Malformed data in the provisioning extras", e);
        }
        return rows;
    }
}
