/*
 * Collects the agent's stored state into one PersistableBundle for the device-admin side of the
 * app. Scalar values come from PreferencesManager and from the "Polling" and "server_file"
 * SharedPreferences files; table contents come from the database facades and are serialized as
 * JSON strings. getApplicationConfiguration is the only public entry point: it reads the
 * preferences, calls each private helper, and puts every result under its own key. Each helper
 * fetches a cursor, reads columns by position, builds JSON, closes the cursor, and returns the
 * text. A helper returns an empty string when there is no cursor, no row, or a failure inside its
 * try.
 */
package com.belledor.common.android.afwconfig;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import com.belledor.common.android.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so it keeps no state between calls and each call
 * rereads every source from scratch.
 */
public class GetDataCollection {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static PersistableBundle getApplicationConfiguration(Context context){

        // The values read below are taken at the time of this call. A later change to the
        // preferences is not reflected in the bundle this call returns.
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        String url_server = preferencesManager.getUrlServer();
        String last_report_date = preferencesManager.getLastReportDate();
        String installation_date = preferencesManager.getInstallationDate();
        int version_app = preferencesManager.getVersionApp();
        boolean status_agree_license = preferencesManager.getStatusAgreeLicense();
        String terms_and_conditions = preferencesManager.getTermsAndConditions();
        String enroll_code = preferencesManager.getEnrollmentCode();
        boolean is_enrollment = preferencesManager.isEnrolled();
        // The IMEI is fetched through Util rather than from the stored preferences, and it is put
        // under the lowercase key "imei".
        String imei = Util.getImeiDevice(context);
        // Fixed at true, so KEY_WAIT_FOR_ELM is always the string "true" whatever else is stored.
        boolean waitForELM = true;

        // These three counters are longs turned into decimal text before they are stored. For
        // example, a stored 1048576 becomes "1048576", so a reader needs Long.parseLong to get the
        // number back.
        String lastPhoneCallLog = Long.toString(preferencesManager.getLastPhoneCallLog());
        String keyLastCellRxBytes = Long.toString(preferencesManager.getKeyLastCellRxBytes());
        String keyLastCellTxBytes = Long.toString(preferencesManager.getKeyLastCellTxBytes());
        // The two due-date values are already strings and pass through unchanged, with no parsing
        // or reformatting here.
        String lastDateString = preferencesManager.getKeyLastDueDateValidation();
        String nextDateString = preferencesManager.getKeyNextDueDateValidation();
        // This flag and the six threshold flags below are kept as booleans only until they are
        // put, where each becomes "true" or "false" text.
        boolean keyIsPreferenceCellConsumptionSet = preferencesManager.getKeyIsPreferenceCellConsumptionSet();

        boolean key50VoiceSent = preferencesManager.getKeyEvent50VoiceSent();
        boolean key80VoiceSent = preferencesManager.getKeyEvent80VoiceSent();
        boolean key100VoiceSent = preferencesManager.getKeyEvent100VoiceSent();
        boolean key50DataSent = preferencesManager.getKeyEvent50DataSent();
        boolean key80DataSent = preferencesManager.getKeyEvent80DataSent();
        boolean key100DataSent = preferencesManager.getKeyEvent100DataSent();

        // CONFIGURATION POLLING
        // Cargar datos de las preferencias del polling
        SharedPreferences sharedPreferences;
        // A separate preferences file named "Polling", opened in MODE_PRIVATE. Every getter below
        // passes a default, so a key that was never written gives 0 or false instead of failing.
        // That default is then copied into the bundle like a real value.
        sharedPreferences = context.getSharedPreferences("Polling", Context.MODE_PRIVATE);
        int countPolling = sharedPreferences.getInt("CountPolling", 0);
        // The three periods and the three attempt counts form matching first, second and third
        // groups. Each value is copied later under the same key string that is read here.
        long FIRST_PERIOD_TASK = sharedPreferences.getLong("firstPeriodTask", 0);
        long SECOND_PERIOD_TASK = sharedPreferences.getLong("secondPeriodTask", 0);
        long TIRD_PERIOD_TASK = sharedPreferences.getLong("tirdPeriodTask", 0);
        int FIRST_ATTEMPS_POLLING = sharedPreferences.getInt("firsAttemspPolling", 0);
        int SECOND_ATTEMPS_POLLING = sharedPreferences.getInt("SecondAttemspPolling", 0);
        int TIRD_ATTEMPS_POLLING = sharedPreferences.getInt("tirdAttemspPolling", 0);
        // Read as a raw long and later copied with putLong, so the number reaches the bundle
        // unchanged.
        long DATE_POLLING = sharedPreferences.getLong("datePolling", 0);

        // The local name differs from the key "time_tracking_high"; only the key string matters to
        // whoever reads the bundle.
        long TIME_TRACKIN = sharedPreferences.getLong("time_tracking_high", 0);
        boolean FLAG_TRACKING = sharedPreferences.getBoolean("flag_tracking", false);
        long DATE_TRACKING = sharedPreferences.getLong("dateTracking", 0);
        // END CONFIGURATION POLLING

        // FILE
        // Cargar datos de las preferencias del servidor
        SharedPreferences sharedPreferencesServerFile;
        // A third source, the "server_file" preferences. When serverVersion was never stored, the
        // default empty string is read, and that value is still written, so the key is present in
        // every bundle.
        sharedPreferencesServerFile = context.getSharedPreferences("server_file", Context.MODE_PRIVATE);
        String serverVersion = sharedPreferencesServerFile.getString("serverVersion", "");
        // SERVER SETTINGS

        //Creamos el objeto PersistableBundle
        PersistableBundle adminExtras = new PersistableBundle();
        //Adicionamos datos al objeto

        adminExtras.putString("server", url_server);
        // Date strings are stored as PreferencesManager returns them, without conversion to a
        // number or another format.
        adminExtras.putString("KEY_LAST_REPORT_DATE", last_report_date);
        adminExtras.putString("KEY_INSTALLED_DATE", installation_date);
        // appVersion is the one PreferencesManager value kept as an int. The other
        // PreferencesManager values are stored as strings.
        adminExtras.putInt("appVersion", version_app);
        // Booleans are written as "true" or "false" strings. PersistableBundle.putBoolean exists
        // only from API 22, one level above the LOLLIPOP target, so string form works on both
        // levels.
        adminExtras.putString("KEY_LICENSE_AGREED", Boolean.toString(status_agree_license));
        adminExtras.putString("KEY_TERMS_CONDITIONS", terms_and_conditions);
        adminExtras.putString("KEY_ENROLLMENT_CODE", enroll_code);
        adminExtras.putString("KEY_IS_ENROLLED", Boolean.toString(is_enrollment));
        adminExtras.putString("imei", imei);
        adminExtras.putString("KEY_WAIT_FOR_ELM", Boolean.toString(waitForELM));

        // These three keys carry the text produced from longs earlier. The polling values further
        // down are stored with putLong instead, so a reader must use getString here and getLong
        // there.
        adminExtras.putString("KEY_LAST_PHONE_CALL_LOG", lastPhoneCallLog);
        adminExtras.putString("KEY_LAST_CELL_RX_BYTES", keyLastCellRxBytes);
        adminExtras.putString("KEY_LAST_CELL_TX_BYTES", keyLastCellTxBytes);
        adminExtras.putString("KEY_IS_PREFERENCE_CELL_CONSUMPTION_SET", Boolean.toString(keyIsPreferenceCellConsumptionSet));
        adminExtras.putString("KEY_LAST_DUE_DATE_VALIDATION", lastDateString);
        adminExtras.putString("KEY_NEXT_DUE_DATE_VALIDATION", nextDateString);

        // Each of these six threshold flags follows the same rule: the value comes back as "true"
        // or "false" text under a KEY_EVENT_ name.
        adminExtras.putString("KEY_EVENT_50_VOICE_SENT", Boolean.toString(key50VoiceSent));
        adminExtras.putString("KEY_EVENT_80_VOICE_SENT", Boolean.toString(key80VoiceSent));
        adminExtras.putString("KEY_EVENT_100_VOICE_SENT", Boolean.toString(key100VoiceSent));
        adminExtras.putString("KEY_EVENT_50_DATA_SENT", Boolean.toString(key50DataSent));
        adminExtras.putString("KEY_EVENT_80_DATA_SENT", Boolean.toString(key80DataSent));
        adminExtras.putString("KEY_EVENT_100_DATA_SENT", Boolean.toString(key100DataSent));
        // CONFIGURATION POLLING
        adminExtras.putInt("CountPolling", countPolling);
        // The polling values keep their numeric types: ints go in with putInt and longs with
        // putLong, matching how they were read from the "Polling" file.
        adminExtras.putLong("firstPeriodTask", FIRST_PERIOD_TASK);
        adminExtras.putLong("secondPeriodTask", SECOND_PERIOD_TASK);
        adminExtras.putLong("tirdPeriodTask", TIRD_PERIOD_TASK);
        adminExtras.putInt("firsAttemspPolling", FIRST_ATTEMPS_POLLING);
        adminExtras.putInt("SecondAttemspPolling", SECOND_ATTEMPS_POLLING);
        adminExtras.putInt("tirdAttemspPolling", TIRD_ATTEMPS_POLLING);
        adminExtras.putLong("datePolling", DATE_POLLING);

        adminExtras.putLong("time_tracking_high", TIME_TRACKIN);
        // flag_tracking is the one value from the "Polling" file that is converted to text. A
        // reader gets "true" or "false", and getBoolean on this key would not return it.
        adminExtras.putString("flag_tracking", Boolean.toString(FLAG_TRACKING));
        adminExtras.putLong("dateTracking", DATE_TRACKING);

        // An empty serverVersion is stored as it is; no check here tells a missing version apart
        // from a stored one.
        adminExtras.putString("serverVersion", serverVersion);
        // SERVER SETTINGS

        // OTHER DATA

        String datosPlan=getPlanConfiguration();
        // Each helper returns JSON text, or an empty string when its table yields no row. A reader
        // therefore sees "" rather than "[]" for an empty table.
        String datosGeofences=getGeofencesConfiguration();
        String datosExpenses=getExpensesData();
        String datosNotification=getNotificationData();
        String datosPendingResponse=getPendingResponsesData();
        // Read here but put after planData. The keys are all distinct, so the order of the puts
        // does not change the resulting bundle.
        String locationTracking = getLocationTracking();

        //RULE SETS

        String datosRuleSetItemList = getRuleSetItemListData();
        // The three rule-set strings are separate flat arrays with no nesting. The only link
        // between the item list and the param list is the COLUMN_ITEM_ID value that objects in
        // both carry.
        String datosRuleSetsParamList = getRuleSetParamListData();
        String datosRuleSets = getRuleSetsData();

        //END RULE SETS

        // END OTHER DATA

        adminExtras.putString("planData", datosPlan);
        adminExtras.putString("locationTrackingData", locationTracking);
        adminExtras.putString("geofencesData", datosGeofences);
        adminExtras.putString("expensesData", datosExpenses);
        adminExtras.putString("notificationData", datosNotification);
        adminExtras.putString("pendingResponseData", datosPendingResponse);

        //RULE SETS
        adminExtras.putString("ruleSetItemListData", datosRuleSetItemList);
        adminExtras.putString("ruleSetParamListData", datosRuleSetsParamList);
        adminExtras.putString("ruleSetData", datosRuleSets);
        //END RULE SETS

        //POLICIES
        adminExtras.putString("restrictionData", getRestrictionData());
        // From here the policy helpers are called inline inside putString, so each table is
        // queried just before its key is stored. policiySummaryData and policiyWebClipsData must
        // be matched exactly as written.
        adminExtras.putString("policyWifiData", getPolicyWifiConfiguration());
        adminExtras.putString("passwordRestrictionData", getPolicyPasswordRestrictionsData());
        adminExtras.putString("policiySummaryData", getPolicySummaryData());
        adminExtras.putString("policiyWebClipsData", getPolicyWebClipsData());
        adminExtras.putString("requiredListAppsData", getRequieredListAppsData());
        // The white and black lists are stored under datosWhiteList and datosBlackList, not under
        // a name ending in Data like the other entries.
        adminExtras.putString("datosWhiteList", getWhiteListConfiguration());
        adminExtras.putString("datosBlackList", getBlackListConfiguration());

        // The bundle is handed back to the caller; this class does not store it anywhere.
        return adminExtras;

    }

    // PLAN_DATA
    private static String getPlanConfiguration() {

        // Stays empty unless a row is read and every put below succeeds, because the assignment is
        // the last step inside the try.
        String datosPlan="";

        Cursor planTableCursor=null;

        // Only the cursor from getLastEntry is used, and only its first row. Unlike the other
        // helpers, the result is a single JSON object rather than an array.
        planTableCursor= FacadePlan.getLastEntry();

        // A null cursor skips both the reading and the close, and the method returns the empty
        // string.
        if (planTableCursor!=null) {
            if (planTableCursor.moveToFirst()) {
                // Every column is read purely by position, 0 through 18. The facade's query must
                // return them in this order, or each field lands under the wrong key.
                String name= planTableCursor.getString(0);//COLUMN_NAME
                String dataTop= planTableCursor.getString(1);//COLUMN_DATA_TOP
                String voiceTop= planTableCursor.getString(2);//COLUMN_VOICE_TOP
                String dataTopRoaming= planTableCursor.getString(3);//COLUMN_DATA_TOP_ROAMING
                String voiceTopRoaming= planTableCursor.getString(4);//COLUMN_VOICE_TOP_ROAMING
                String description= planTableCursor.getString(5);//COLUMN_DESCRIPTION
                String dataCurrent= planTableCursor.getString(6);//COLUMN_DATA_CURRENT
                String voiceCurrent= planTableCursor.getString(7);//COLUMN_VOICE_CURRENT
                String dataCurrentRoaming= planTableCursor.getString(8);//COLUMN_DATA_CURRENT_ROAMING
                String voiceCurrentRoaming= planTableCursor.getString(9);//COLUMN_VOICE_CURRENT_ROAMING
                String dueDate = planTableCursor.getString(10);//COLUMN_DUE_DATE
                String measureData = planTableCursor.getString(11);//COLUMN_MEASURE_DATA
                String measureVoice = planTableCursor.getString(12);//COLUMN_MEASURE_VOICE
                String measureDataRoaming = planTableCursor.getString(13);//COLUMN_MEASURE_DATA_ROAMING
                String measureVoiceRoaming = planTableCursor.getString(14);//COLUMN_MEASURE_VOICE_ROAMING

                String planId = planTableCursor.getString(15);//COLUMN_PLAN_ID
                String carrier = planTableCursor.getString(16);//COLUMN_CARRIER
                String exceptions = planTableCursor.getString(17);//COLUMN_EXCEPTIONS
                String correctionFactor = planTableCursor.getString(18);//COLUMN_CORRECTION_FACTOR

                // Any exception inside this block is caught. The cursor is still closed afterwards
                // and the method returns the empty string.
                try {
                    JSONObject jsonPlan = new JSONObject();
                    // TABLE_NAME is a fixed marker added to the 19 column values, giving 20 keys
                    // when no value is null. org.json's put removes a key when handed null, so a
                    // null column leaves its key out of the object.
                    jsonPlan.put("TABLE_NAME","PLAN_TABLE");
                    jsonPlan.put("COLUMN_NAME",name);
                    jsonPlan.put("COLUMN_DATA_TOP",dataTop);
                    jsonPlan.put("COLUMN_VOICE_TOP",voiceTop);
                    jsonPlan.put("COLUMN_DATA_TOP_ROAMING",dataTopRoaming);
                    jsonPlan.put("COLUMN_VOICE_TOP_ROAMING",voiceTopRoaming);
                    jsonPlan.put("COLUMN_DESCRIPTION",description);
                    jsonPlan.put("COLUMN_DATA_CURRENT",dataCurrent);
                    jsonPlan.put("COLUMN_VOICE_CURRENT",voiceCurrent);
                    jsonPlan.put("COLUMN_DATA_CURRENT_ROAMING",dataCurrentRoaming);
                    jsonPlan.put("COLUMN_VOICE_CURRENT_ROAMING",voiceCurrentRoaming);
                    jsonPlan.put("COLUMN_DUE_DATE",dueDate);
                    jsonPlan.put("COLUMN_MEASURE_DATA",measureData);
                    jsonPlan.put("COLUMN_MEASURE_VOICE",measureVoice);
                    jsonPlan.put("COLUMN_MEASURE_DATA_ROAMING",measureDataRoaming);
                    jsonPlan.put("COLUMN_MEASURE_VOICE_ROAMING",measureVoiceRoaming);
                    jsonPlan.put("COLUMN_PLAN_ID", planId);
                    jsonPlan.put("COLUMN_CARRIER", carrier);
                    jsonPlan.put("COLUMN_EXCEPTIONS", exceptions);
                    jsonPlan.put("COLUMN_CORRECTION_FACTOR", correctionFactor);
                    // Assigned only after all twenty puts succeed. A failure partway through
                    // leaves the result at the empty string.
                    datosPlan=jsonPlan.toString();

                } catch (Exception e) {
                }

            }
            // Close cursor
            planTableCursor.close();
        }

        return datosPlan;

    }
    //END GET PLAN DATA

    //GET LOCATION_TRACKING_DATA
    private static String getLocationTracking() {
        // Collects every location row from FacadeLocationTracking.getAll into a JSON array with
        // one object per row, in cursor order.
        String locationTracking="";
        Cursor locationTrackingTableCursor=null;
        locationTrackingTableCursor= FacadeLocationTracking.getAll();
        if (locationTrackingTableCursor!=null) {
            // With zero rows both this check and moveToFirst keep the body from running. The
            // cursor is still closed below, and the empty string is returned.
            if(locationTrackingTableCursor.getCount()>0){
                if (locationTrackingTableCursor.moveToFirst()) {
                    // Coordinates and altitude are read with getString, so the JSON holds them as
                    // quoted text rather than numbers. For example, a stored 19.43 appears as
                    // "19.43".
                    String latitude= locationTrackingTableCursor.getString(0);//COLUMN_LATITUDE
                    String longitude= locationTrackingTableCursor.getString(1);//COLUMN_LONGITUDE
                    String altitude= locationTrackingTableCursor.getString(2);//COLUMN_ALTITUDE
                    String date = locationTrackingTableCursor.getString(3);//COLUMN_DATE

                    // The first row's object is built before the loop and the remaining rows
                    // inside it. For three rows, the loop runs twice and the array ends with three
                    // objects.
                    JSONArray jsonArray= new JSONArray();
                    JSONObject jsonObject= new JSONObject();

                    try {
                        jsonObject.put("COLUMN_LATITUDE",latitude);
                        jsonObject.put("COLUMN_LONGITUDE",longitude);
                        jsonObject.put("COLUMN_ALTITUDE",altitude);
                        jsonObject.put("COLUMN_DATE",date);

                        jsonArray.put(jsonObject);

                        // Retrieve each row of the table, if any (Excluding first row)
                        while (locationTrackingTableCursor.moveToNext()) {
                            latitude= locationTrackingTableCursor.getString(0);//COLUMN_LATITUDE
                            longitude= locationTrackingTableCursor.getString(1);//COLUMN_LONGITUDE
                            altitude= locationTrackingTableCursor.getString(2);//COLUMN_ALTITUDE
                            date = locationTrackingTableCursor.getString(3);//COLUMN_DATE
                            JSONObject jsonObject2= new JSONObject();
                            jsonObject2.put("COLUMN_LATITUDE",latitude);
                            jsonObject2.put("COLUMN_LONGITUDE",longitude);
                            jsonObject2.put("COLUMN_ALTITUDE",altitude);
                            jsonObject2.put("COLUMN_DATE",date);
                            jsonArray.put(jsonObject2);

                        }//while
                        // The array is turned into text only after the loop finishes. A failure on
                        // any later row therefore discards the rows already collected.
                        locationTracking=jsonArray.toString();

                    } catch (Exception e) {
                    }

                }//if (locationTrackingTableCursor.moveToFirst())
            }
            // Close cursor
            locationTrackingTableCursor.close();
        }//if (locationTrackingTableCursor!=null)
        // The cursor has been closed on every path that obtained one, whether the data was read,
        // the table was empty, or an exception was caught.
        return locationTracking;
    }
    //END GET LOCATION TRACKING

    //GET BLACKLIST CONFIGURATION
    private static String getBlackListConfiguration() {

        // Returns a JSON array of package-name and app-name objects for every row of
        // FacadePolicyBlackApps.getAll. Returns the empty string when the cursor is null or empty,
        // or when the try block throws.
        String datosBlackList="";

        Cursor blackListTableCursor=null;

        blackListTableCursor = FacadePolicyBlackApps.getAll();

        if (blackListTableCursor!=null) {
            if (blackListTableCursor.moveToFirst()) {
                // Column 0 is taken as the package name and column 1 as the app name. The
                // whitelist and required-apps helpers read the same two-column layout.
                String package_name =blackListTableCursor.getString(0); //package_name
                String app_name =blackListTableCursor.getString(1); //app_name

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {

                    jsonObject.put("COLUMN_PACKAGE_NAME",package_name);
                    jsonObject.put("COLUMN_APP_NAME",app_name);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (blackListTableCursor.moveToNext()) {
                        package_name = blackListTableCursor.getString(0); //package_name
                        app_name = blackListTableCursor.getString(1); //app_name
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_PACKAGE_NAME",package_name);
                        jsonObject2.put("COLUMN_APP_NAME",app_name);
                        jsonArray.put(jsonObject2);
                    }//while

                    // With two rows, for example, the text is an array of two objects, each with
                    // COLUMN_PACKAGE_NAME and COLUMN_APP_NAME.
                    datosBlackList=jsonArray.toString();

                } catch (Exception e) {
                }

            }//if (blackListTableCursor.moveToFirst())
            // Close cursor
            blackListTableCursor.close();
        }//if (blackListTableCursor!=null)
        return datosBlackList;
    }
    //END GET BLACKLIST CONFIGURATION


    //GET WHITELIST CONFIGURATION
    private static String getWhiteListConfiguration() {

        // Same shape and empty-case rules as the blacklist helper, but over
        // FacadePolicyWhiteApps.getAll. The result is stored under the datosWhiteList key.
        String datosWhiteList="";

        Cursor whiteListTableCursor=null;

        whiteListTableCursor = FacadePolicyWhiteApps.getAll();

        if (whiteListTableCursor!=null) {
            // moveToFirst returns false on an empty cursor. That skips all JSON work, leaves the
            // empty string, and still reaches the close call.
            if (whiteListTableCursor.moveToFirst()) {
                String package_name =whiteListTableCursor.getString(0); //package_name
                String app_name =whiteListTableCursor.getString(1); //app_name

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {

                    jsonObject.put("COLUMN_PACKAGE_NAME",package_name);
                    jsonObject.put("COLUMN_APP_NAME",app_name);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (whiteListTableCursor.moveToNext()) {
                        package_name = whiteListTableCursor.getString(0); //package_name
                        app_name = whiteListTableCursor.getString(1); //app_name
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_PACKAGE_NAME",package_name);
                        jsonObject2.put("COLUMN_APP_NAME",app_name);
                        jsonArray.put(jsonObject2);
                    }//while

                    // Only an array built from every row is returned; a partial array is never
                    // returned.
                    datosWhiteList=jsonArray.toString();

                } catch (Exception e) {
                }

            }//if (whiteListTableCursor.moveToFirst())
            // Close cursor
            whiteListTableCursor.close();
        }//if (whiteListTableCursor!=null)
        return datosWhiteList;
    }
    //END GET WHITELIST CONFIGURATION


    //GET GEOFENCES CONFIGURATION
    private static String getGeofencesConfiguration() {

        // Each geofence row becomes one object with seven fields. Ids and numeric values alike
        // stay as strings because every column is read with getString.
        String datosGeofences="";

        Cursor geofencingListTableCursor=null;

        geofencingListTableCursor = FacadeGeofenceConfig.getAll();

        if (geofencingListTableCursor!=null) {
            if (geofencingListTableCursor.moveToFirst()) {
                // Positions 0 to 6 must follow the facade's column order: id, name, latitude,
                // longitude, radius, expiration time, transition.
                String zone_id =geofencingListTableCursor.getString(0); //zone_id
                String zone_name =geofencingListTableCursor.getString(1); //zone_name
                String zone_latitude =geofencingListTableCursor.getString(2); //zone_latitude
                String zone_longitude =geofencingListTableCursor.getString(3); //zone_longitude
                String zone_radius =geofencingListTableCursor.getString(4); //zone_radius
                String zone_expiration_time =geofencingListTableCursor.getString(5); //zone_expiration_time
                String zone_transition =geofencingListTableCursor.getString(6); //zone_transition

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {

                    jsonObject.put("COLUMN_ZONE_ID",zone_id);
                    jsonObject.put("COLUMN_ZONE_NAME",zone_name);
                    jsonObject.put("COLUMN_ZONE_LATITUDE",zone_latitude);
                    jsonObject.put("COLUMN_ZONE_LONGITUDE",zone_longitude);
                    jsonObject.put("COLUMN_ZONE_RADIUS",zone_radius);
                    jsonObject.put("COLUMN_ZONE_EXPIRATION_TIME",zone_expiration_time);
                    jsonObject.put("COLUMN_ZONE_TRANSITION",zone_transition);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (geofencingListTableCursor.moveToNext()) {

                        zone_id = geofencingListTableCursor.getString(0); //zone_id
                        zone_name = geofencingListTableCursor.getString(1); //zone_name
                        zone_latitude = geofencingListTableCursor.getString(2); //zone_latitude
                        zone_longitude = geofencingListTableCursor.getString(3); //zone_longitude
                        zone_radius = geofencingListTableCursor.getString(4); //zone_radius
                        zone_expiration_time = geofencingListTableCursor.getString(5); //zone_expiration_time
                        zone_transition = geofencingListTableCursor.getString(6); //zone_transition
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_ZONE_ID",zone_id);
                        jsonObject2.put("COLUMN_ZONE_NAME",zone_name);
                        jsonObject2.put("COLUMN_ZONE_LATITUDE",zone_latitude);
                        jsonObject2.put("COLUMN_ZONE_LONGITUDE",zone_longitude);
                        jsonObject2.put("COLUMN_ZONE_RADIUS",zone_radius);
                        jsonObject2.put("COLUMN_ZONE_EXPIRATION_TIME",zone_expiration_time);
                        jsonObject2.put("COLUMN_ZONE_TRANSITION",zone_transition);
                        jsonArray.put(jsonObject2);
                    }//while

                    // With a single geofence the loop body never runs, and the array holds just
                    // the object built before the loop.
                    datosGeofences=jsonArray.toString();

                } catch (Exception e) {
                }

            }//if (geofencingListTableCursor.moveToFirst())
            // Close cursor
            geofencingListTableCursor.close();
        }//if (geofencingListTableCursor!=null)
        return datosGeofences;
    }
    //END GET GEOFENCES CONFIGURATION


    //GET EXPENSES_DATA
    private static String getExpensesData() {

        // The cursor comes from FacadeExpenses.getUnsentExpenses rather than a getAll call. Which
        // rows it contains is decided by that facade method.
        String datosExpenses="";

        Cursor expensesTableCursor=null;

        expensesTableCursor = FacadeExpenses.getUnsentExpenses();

        if (expensesTableCursor!=null) {
            if (expensesTableCursor.moveToFirst()) {
                // Eight columns, 0 to 7, are read by position. expense_sent and expense_date_sent
                // are passed along as stored text with no interpretation.
                String expense_id = expensesTableCursor.getString(0); //id
                String amount_consumed_voice = expensesTableCursor.getString(1); //amount_consumed_voice
                String amount_consumed_cell_data = expensesTableCursor.getString(2); //amount_consumed_cell_data
                String amount_consumed_voice_roaming = expensesTableCursor.getString(3); //amount_consumed_voice_roaming
                String amount_consumed_cell_data_roaming = expensesTableCursor.getString(4); //amount_consumed_cell_data_roaming
                String expense_date = expensesTableCursor.getString(5); //expense_date
                String expense_sent = expensesTableCursor.getString(6); //expense_sent
                String expense_date_sent = expensesTableCursor.getString(7); //expense_date_sent

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {

                    jsonObject.put("COLUMN_ID",expense_id);
                    jsonObject.put("COLUMN_AMOUNT_CONSUMED_VOICE",amount_consumed_voice);
                    jsonObject.put("COLUMN_AMOUNT_CONSUMED_CELL_DATA",amount_consumed_cell_data);
                    jsonObject.put("COLUMN_AMOUNT_CONSUMED_VOICE_ROAMING",amount_consumed_voice_roaming);
                    jsonObject.put("COLUMN_AMOUNT_CONSUMED_CELL_DATA_ROAMING",amount_consumed_cell_data_roaming);
                    jsonObject.put("COLUMN_EXPENSE_DATE",expense_date);
                    jsonObject.put("COLUMN_EXPENSE_SENT",expense_sent);
                    jsonObject.put("COLUMN_EXPENSE_DATE_SENT", expense_date_sent);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (expensesTableCursor.moveToNext()) {
                        expense_id = expensesTableCursor.getString(0); //id
                        amount_consumed_voice = expensesTableCursor.getString(1); //amount_consumed_voice
                        amount_consumed_cell_data = expensesTableCursor.getString(2); //amount_consumed_cell_data
                        amount_consumed_voice_roaming = expensesTableCursor.getString(3); //amount_consumed_voice_roaming
                        amount_consumed_cell_data_roaming = expensesTableCursor.getString(4); //amount_consumed_cell_data_roaming
                        expense_date = expensesTableCursor.getString(5); //expense_date
                        expense_sent = expensesTableCursor.getString(6); //expense_sent
                        expense_date_sent = expensesTableCursor.getString(7); //expense_date_sent
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_ID",expense_id);
                        jsonObject2.put("COLUMN_AMOUNT_CONSUMED_VOICE",amount_consumed_voice);
                        jsonObject2.put("COLUMN_AMOUNT_CONSUMED_CELL_DATA",amount_consumed_cell_data);
                        jsonObject2.put("COLUMN_AMOUNT_CONSUMED_VOICE_ROAMING",amount_consumed_voice_roaming);
                        jsonObject2.put("COLUMN_AMOUNT_CONSUMED_CELL_DATA_ROAMING",amount_consumed_cell_data_roaming);
                        jsonObject2.put("COLUMN_EXPENSE_DATE",expense_date);
                        jsonObject2.put("COLUMN_EXPENSE_SENT",expense_sent);
                        jsonObject2.put("COLUMN_EXPENSE_DATE_SENT",expense_date_sent);
                        jsonArray.put(jsonObject2);
                    }//while

                    // This method only reads. It records nothing back to the expenses table, so
                    // the same rows can appear in the next bundle.
                    datosExpenses=jsonArray.toString();

                } catch (Exception e) {
                }

            }//if (expensesTableCursor.moveToFirst())
            // Close cursor
            expensesTableCursor.close();
        }//if (expensesTableCursor!=null)
        return datosExpenses;
    }
    //END GET EXPENSES DATA

    //GET NOTIFICATION DATA
    private static String getNotificationData() {

        // Serializes every notification row as an object of title, message, date and status, in
        // the order the cursor returns them.
        String datosNotification="";

        Cursor NotificationTableCursor=null;

        NotificationTableCursor = FacadeNotifications.getAll();

        if (NotificationTableCursor!=null) {
            if (NotificationTableCursor.moveToFirst()) {
                // Four columns by position. Status is copied as text, whatever its stored type.
                String title = NotificationTableCursor.getString(0); //title
                String message = NotificationTableCursor.getString(1); //message
                String date = NotificationTableCursor.getString(2); //date
                String status = NotificationTableCursor.getString(3); //status

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {

                    jsonObject.put("COLUMN_TITLE",title);
                    jsonObject.put("COLUMN_MESSAGE",message);
                    jsonObject.put("COLUMN_DATE",date);
                    jsonObject.put("COLUMN_STATUS",status);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (NotificationTableCursor.moveToNext()) {
                        title = NotificationTableCursor.getString(0); //title
                        message = NotificationTableCursor.getString(1); //message
                        date = NotificationTableCursor.getString(2); //date
                        status = NotificationTableCursor.getString(3); //status
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_TITLE",title);
                        jsonObject2.put("COLUMN_MESSAGE",message);
                        jsonObject2.put("COLUMN_DATE",date);
                        jsonObject2.put("COLUMN_STATUS",status);
                        jsonArray.put(jsonObject2);
                    }//while

                    // Any exception on any row leaves the result at the empty string, not a
                    // shorter array.
                    datosNotification=jsonArray.toString();

                } catch (Exception e) {
                }

            }//if (NotificationTableCursor.moveToFirst())
            // Close cursor
            NotificationTableCursor.close();
        }//if (NotificationTableCursor!=null)
        return datosNotification;
    }
    //END GET NOTIFICATION DATA

    //GET PENDING RESPONSES DATA
    private static String getPendingResponsesData() {

        // Rows come from getUnsentCommands, and which rows that includes is decided by the facade.
        String datosPendingResponse="";

        Cursor pendingResponseTableCursor=null;

        pendingResponseTableCursor = FacadePendingResponses.getUnsentCommands();

        if (pendingResponseTableCursor!=null) {
            if (pendingResponseTableCursor.moveToFirst()) {
                // Column 0 is stored JSON text. It is embedded under COLUMN_RESPONSE as a plain
                // string, not a nested object, so a stored {"a":1} appears as "{\"a\":1}" and must
                // be parsed a second time.
                String json = pendingResponseTableCursor.getString(0); //json
                String command_id = pendingResponseTableCursor.getString(1); //command_id
                String command_sent = pendingResponseTableCursor.getString(2); //command_sent

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {

                    // The key names differ from the column names: the json column goes to
                    // COLUMN_RESPONSE and command_id goes to COLUMN_ID.
                    jsonObject.put("COLUMN_RESPONSE",json);
                    jsonObject.put("COLUMN_ID",command_id);
                    jsonObject.put("COLUMN_COMMAND_SENT",command_sent);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (pendingResponseTableCursor.moveToNext()) {
                        json = pendingResponseTableCursor.getString(0); //json
                        command_id = pendingResponseTableCursor.getString(1); //command_id
                        command_sent = pendingResponseTableCursor.getString(2); //command_sent
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_RESPONSE",json);
                        jsonObject2.put("COLUMN_ID",command_id);
                        jsonObject2.put("COLUMN_COMMAND_SENT",command_sent);
                        jsonArray.put(jsonObject2);
                    }//while

                    datosPendingResponse=jsonArray.toString();

                } catch (Exception e) {
                }

            }//if (pendingResponseTableCursor.moveToFirst())
            // Close cursor
            pendingResponseTableCursor.close();
        }//if (pendingResponseTableCursor!=null)
        return datosPendingResponse;
    }
    //END GET PENDING RESPONSES DATA

    //GET RESTRICTION DATA
    private static String getRestrictionData() {

        // Builds an array of name/value pairs from FacadePolicyRestrictions.getAll. Password
        // restrictions use the same COLUMN_NAME/COLUMN_VALUE shape, so only the bundle key tells
        // the two apart.
        String datosRestriction="";

        Cursor restrictionTableCursor=null;

        restrictionTableCursor = FacadePolicyRestrictions.getAll();

        if (restrictionTableCursor!=null) {
            if (restrictionTableCursor.moveToFirst()) {
                // Both columns are strings. A value such as a number or a boolean stays in the
                // text form the cursor returns.
                String name =restrictionTableCursor.getString(0); //name
                String value =restrictionTableCursor.getString(1); //value

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {

                    jsonObject.put("COLUMN_NAME",name);
                    jsonObject.put("COLUMN_VALUE",value);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (restrictionTableCursor.moveToNext()) {
                        name = restrictionTableCursor.getString(0); //name
                        value = restrictionTableCursor.getString(1); //value
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_NAME",name);
                        jsonObject2.put("COLUMN_VALUE",value);
                        jsonArray.put(jsonObject2);
                    }//while

                    // An empty restrictions table gives the empty string here, not an empty array.
                    datosRestriction=jsonArray.toString();

                } catch (Exception e) {
                }

            }//if (restrictionTableCursor.moveToFirst())
            // Close cursor
            restrictionTableCursor.close();
        }//if (restrictionTableCursor!=null)
        return datosRestriction;
    }
    //END GET RESTRICTION DATA

    //GET POLICY WIFI CONFIGURATION
    private static String getPolicyWifiConfiguration() {

        // Each Wi-Fi row becomes ssid, password and security-type fields, copied as stored into
        // the JSON text.
        String datosPolicyWifi="";

        Cursor policyWifiTableCursor=null;

        policyWifiTableCursor = FacadePolicyWiFi.getAll();
        if (policyWifiTableCursor!= null) {

            if (policyWifiTableCursor.moveToFirst()) {
                // Three columns by position. security_type is copied as text, with no mapping to
                // any platform constant in this method.
                String ssid =policyWifiTableCursor.getString(0); //ssid
                String password =policyWifiTableCursor.getString(1); //password
                String security_type =policyWifiTableCursor.getString(2); //security_type

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {

                    jsonObject.put("COLUMN_SSID",ssid);
                    jsonObject.put("COLUMN_PASSWORD",password);
                    jsonObject.put("COLUMN_SECURITY_TYPE",security_type);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (policyWifiTableCursor.moveToNext()) {
                        ssid = policyWifiTableCursor.getString(0); //ssid
                        password = policyWifiTableCursor.getString(1); //password
                        security_type = policyWifiTableCursor.getString(2); //security_type
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_SSID",ssid);
                        jsonObject2.put("COLUMN_PASSWORD",password);
                        jsonObject2.put("COLUMN_SECURITY_TYPE",security_type);
                        jsonArray.put(jsonObject2);
                    }//while

                    // For two networks, for example, the array holds two objects with COLUMN_SSID,
                    // COLUMN_PASSWORD and COLUMN_SECURITY_TYPE.
                    datosPolicyWifi=jsonArray.toString();

                } catch (Exception e) {
                }

            }
            // Close cursor
            policyWifiTableCursor.close();
        }

        return datosPolicyWifi;
    }
    //END GET POLICY WIFI CONFIGURATION

    //GET POLICY PASWORD RESTRICTION DATA
    private static String getPolicyPasswordRestrictionsData() {

        // Name/value pairs from FacadePolicyPasswordRestrictions.getAll, in the same layout as
        // restrictionData, stored under passwordRestrictionData.
        String datosPaswordRestriction="";

        Cursor passwordRestrictionTableCursor=null;

        passwordRestrictionTableCursor = FacadePolicyPasswordRestrictions.getAll();

        if (passwordRestrictionTableCursor!= null) {

            if (passwordRestrictionTableCursor.moveToFirst()) {
                // Column 0 is the restriction name and column 1 its value, both read as strings.
                String name= passwordRestrictionTableCursor.getString(0); //name
                String value= passwordRestrictionTableCursor.getString(1); //value

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {
                    jsonObject.put("COLUMN_NAME",name);
                    jsonObject.put("COLUMN_VALUE",value);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (passwordRestrictionTableCursor.moveToNext()) {
                        name = passwordRestrictionTableCursor.getString(0); //name
                        value = passwordRestrictionTableCursor.getString(1); //value
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_NAME",name);
                        jsonObject2.put("COLUMN_VALUE",value);
                        jsonArray.put(jsonObject2);
                    }
                    // The cursor is closed just after this block, whether or not the array was
                    // built.
                    datosPaswordRestriction=jsonArray.toString();

                } catch (Exception e) {
                }

            }
            // Close cursor
            passwordRestrictionTableCursor.close();

        }

        return datosPaswordRestriction;
    }
    //END GET POLICY PASWORD RESTRICTION DATA

    //GET POLICY SUMMARY DATA
    private static String getPolicySummaryData() {

        // Serializes policy summaries as id, name and description. Every row the cursor returns is
        // included, not only the first.
        String datosPolicySummary="";

        Cursor policySummaryCursor=null;

        policySummaryCursor = FacadePolicySummary.getAll();

        if (policySummaryCursor!= null) {

            if (policySummaryCursor.moveToFirst()) {
                // The id is read with getString, so a numeric id reaches the JSON as text, for
                // example "12".
                String policyId= policySummaryCursor.getString(0); //ID
                String policyName= policySummaryCursor.getString(1); //name
                String policyDescription= policySummaryCursor.getString(2); //description

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {
                    jsonObject.put("COLUMN_ID",policyId);
                    jsonObject.put("COLUMN_NAME",policyName);
                    jsonObject.put("COLUMN_DESCRIPTION",policyDescription);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (policySummaryCursor.moveToNext()) {
                        policyId = policySummaryCursor.getString(0); //ID
                        policyName = policySummaryCursor.getString(1); //name
                        policyDescription = policySummaryCursor.getString(2); //description
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_ID",policyId);
                        jsonObject2.put("COLUMN_NAME",policyName);
                        jsonObject2.put("COLUMN_DESCRIPTION",policyDescription);
                        jsonArray.put(jsonObject2);
                    }
                    // One object per summary row in cursor order; an exception on any row discards
                    // them all.
                    datosPolicySummary=jsonArray.toString();

                } catch (Exception e) {
                }

            }
            // Close cursor
            policySummaryCursor.close();

        }

        return datosPolicySummary;
    }
    //END GET POLICY SUMMARY DATA

    //GET POLICY WEB CLIPS DATA
    private static String getPolicyWebClipsData() {

        // Pairs of name and url for each web-clip row from FacadeWebClips.getAll. The url is a
        // JSON string value, so a JSON parser returns it unchanged.
        String datosPolicyWebClips="";

        Cursor policyWebClipsTableCursor=null;

        policyWebClipsTableCursor = FacadeWebClips.getAll();

        if (policyWebClipsTableCursor!= null) {

            if (policyWebClipsTableCursor.moveToFirst()) {
                // Column 0 is the display name and column 1 the url.
                String name= policyWebClipsTableCursor.getString(0); //name
                String url= policyWebClipsTableCursor.getString(1); //url

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {
                    jsonObject.put("COLUMN_NAME",name);
                    jsonObject.put("COLUMN_URL",url);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (policyWebClipsTableCursor.moveToNext()) {
                        name = policyWebClipsTableCursor.getString(0); //name
                        url = policyWebClipsTableCursor.getString(1); //url
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_NAME",name);
                        jsonObject2.put("COLUMN_URL",url);
                        jsonArray.put(jsonObject2);
                    }
                    // The text is stored under policiyWebClipsData.
                    datosPolicyWebClips=jsonArray.toString();

                } catch (Exception e) {
                }

            }
            // Close cursor
            policyWebClipsTableCursor.close();

        }

        return datosPolicyWebClips;
    }
    //END GET POLICY WEB CLIPS DATA

    //GET REQUIEREDLISTAPPS DATA
    private static String getRequieredListAppsData() {

        // The same package-name and app-name pairs as the white and black lists, taken from
        // FacadePolicyRequiredApps.getAll and stored under requiredListAppsData.
        String datosRequiredListApps="";

        Cursor requiredListAppsCursor=null;

        requiredListAppsCursor = FacadePolicyRequiredApps.getAll();

        if (requiredListAppsCursor!= null) {

            if (requiredListAppsCursor.moveToFirst()) {
                // The same two-column positional layout as the white and black lists: package name
                // first, app name second.
                String package_name =requiredListAppsCursor.getString(0); //package_name
                String app_name =requiredListAppsCursor.getString(1); //app_name

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {
                    jsonObject.put("COLUMN_PACKAGE_NAME",package_name);
                    jsonObject.put("COLUMN_APP_NAME",app_name);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (requiredListAppsCursor.moveToNext()) {
                        package_name =requiredListAppsCursor.getString(0); //package_name
                        app_name =requiredListAppsCursor.getString(1); //app_name
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_PACKAGE_NAME",package_name);
                        jsonObject2.put("COLUMN_APP_NAME",app_name);
                        jsonArray.put(jsonObject2);
                    }
                    datosRequiredListApps=jsonArray.toString();


                } catch (Exception e) {
                }

            }
            // Close cursor
            requiredListAppsCursor.close();

        }

        return datosRequiredListApps;
    }
    //END GET REQUIEREDLISTAPPS DATA

    //RULE SETS, RULESETSPARAMLIST AND RULESETSITEMLIST
    private static String getRuleSetItemListData() {

        // Each rule-set item row becomes an object of COLUMN_ITEM_ID and COLUMN_ITEM_TYPE, in
        // cursor order.
        String datosRuleSetItemList="";

        Cursor ruleSetItemListCursor=null;

        ruleSetItemListCursor = FacadeRuleSetsItemList.getAll();

        if (ruleSetItemListCursor!= null) {

            if (ruleSetItemListCursor.moveToFirst()) {
                // The id and type are both read as strings, so an integer id such as 7 appears as
                // "7".
                String ItemId =ruleSetItemListCursor.getString(0); //ItemId
                String ItemType =ruleSetItemListCursor.getString(1); //ItemType

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {
                    jsonObject.put("COLUMN_ITEM_ID",ItemId);
                    jsonObject.put("COLUMN_ITEM_TYPE",ItemType);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (ruleSetItemListCursor.moveToNext()) {
                        ItemId =ruleSetItemListCursor.getString(0); //ItemId
                        ItemType =ruleSetItemListCursor.getString(1); //ItemType
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_ITEM_ID",ItemId);
                        jsonObject2.put("COLUMN_ITEM_TYPE",ItemType);
                        jsonArray.put(jsonObject2);
                    }
                    datosRuleSetItemList=jsonArray.toString();


                } catch (Exception e) {
                }

            }
            // Close cursor
            ruleSetItemListCursor.close();

        }

        return datosRuleSetItemList;
    }

    /**
     * Each parameter row carries the id of the item it belongs to under COLUMN_ITEM_ID, the same
     * key used in the item list. For example, a parameter with COLUMN_ITEM_ID "7" pairs with the
     * item whose COLUMN_ITEM_ID is "7".
     */
    private static String getRuleSetParamListData() {

        String datosRuleSetsParamList="";

        Cursor ruleSetsParamListCursor=null;

        ruleSetsParamListCursor = FacadeRuleSetsParamList.getAll();

        if (ruleSetsParamListCursor!= null) {

            if (ruleSetsParamListCursor.moveToFirst()) {
                // The key names differ from the variable names: ParamName is stored under
                // COLUMN_NAME, ParamValue under COLUMN_VALUE, and ParamItemId under
                // COLUMN_ITEM_ID.
                String ParamName =ruleSetsParamListCursor.getString(0); //ParamName
                String ParamValue =ruleSetsParamListCursor.getString(1); //ParamValue
                String ParamItemId =ruleSetsParamListCursor.getString(2); //ParamItemId

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {
                    jsonObject.put("COLUMN_NAME",ParamName);
                    jsonObject.put("COLUMN_VALUE",ParamValue);
                    jsonObject.put("COLUMN_ITEM_ID",ParamItemId);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (ruleSetsParamListCursor.moveToNext()) {
                        ParamName = ruleSetsParamListCursor.getString(0); //ParamName
                        ParamValue = ruleSetsParamListCursor.getString(1); //ParamValue
                        ParamItemId = ruleSetsParamListCursor.getString(2); //ParamItemId
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_NAME",ParamName);
                        jsonObject2.put("COLUMN_VALUE",ParamValue);
                        jsonObject2.put("COLUMN_ITEM_ID",ParamItemId);
                        jsonArray.put(jsonObject2);
                    }
                    // A table with no parameters yields the empty string. A reader then finds no
                    // parameters even when the item list is non-empty.
                    datosRuleSetsParamList=jsonArray.toString();


                } catch (Exception e) {
                }

            }
            // Close cursor
            ruleSetsParamListCursor.close();

        }

        return datosRuleSetsParamList;
    }

    /**
     * Rule-set headers: command id, name and version for every row of FacadeRuleSets.getAll,
     * serialized in cursor order.
     */
    private static String getRuleSetsData() {

        String datosRuleSets="";

        Cursor ruleSetsCursor=null;

        ruleSetsCursor = FacadeRuleSets.getAll();

        if (ruleSetsCursor!= null) {

            if (ruleSetsCursor.moveToFirst()) {
                String CommandId =ruleSetsCursor.getString(0); //CommandId
                String RuleSetName =ruleSetsCursor.getString(1); //RuleSetName
                // Version is read with getString, so it reaches the JSON as text even when stored
                // as a number; for example, 3 becomes "3".
                String Version =ruleSetsCursor.getString(2); //Version

                JSONArray jsonArray= new JSONArray();
                JSONObject jsonObject= new JSONObject();

                try {
                    jsonObject.put("COLUMN_COMMAND_ID",CommandId);
                    jsonObject.put("COLUMN_RULESET_NAME",RuleSetName);
                    jsonObject.put("COLUMN_VERSION",Version);
                    jsonArray.put(jsonObject);
                    // Retrieve each row of the table, if any (Excluding first row)
                    while (ruleSetsCursor.moveToNext()) {
                        CommandId = ruleSetsCursor.getString(0); //CommandId
                        RuleSetName = ruleSetsCursor.getString(1); //RuleSetName
                        Version = ruleSetsCursor.getString(2); //Version
                        JSONObject jsonObject2=new JSONObject();
                        jsonObject2.put("COLUMN_COMMAND_ID",CommandId);
                        jsonObject2.put("COLUMN_RULESET_NAME",RuleSetName);
                        jsonObject2.put("COLUMN_VERSION",Version);
                        jsonArray.put(jsonObject2);
                    }
                    // Set only after the loop completes, so either every rule-set row is included
                    // or the result stays empty.
                    datosRuleSets=jsonArray.toString();


                } catch (Exception e) {
                }

            }
            // Close cursor
            ruleSetsCursor.close();

        }

        // Returns the empty string when the cursor is null or empty, or when the try block throws;
        // otherwise it returns the full array.
        return datosRuleSets;
    }
}
