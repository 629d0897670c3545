/*
 * Builds and reads the JSON used for unenrollment events and policy data. getJsonCauseUnenroll
 * builds the single item that getJsonUnenroll puts in its itemList. The event also carries the
 * device IMEI and a timestamp from Util.
 */
package com.belledor.common.android.util;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {



    public static JSONObject getJsonUnenroll(Context context, JSONObject causeUnenroll) throws JSONException {
        JSONObject json = new JSONObject();
        // responseId, errorCode and errorMessage hold the text "null", not JSONObject.NULL, so
        // they serialize as quoted strings.
        json.put("responseId", "null");
        json.put("commandType", "Event");
        json.put("imei", Util.getImeiDevice(context));
        json.put("executed", Util.getLongDate());
        json.put("isValid", true);
        json.put("errorCode", "null");
        json.put("errorMessage", "null");

        JSONArray itemList = new JSONArray();
        itemList.put(causeUnenroll);


        json.put("itemList", itemList);


        return json;
    }

    /**
     * true gives "UnenrollByApp" (unenrolled from the app); false gives "UnenrollByOSPrivileges".
     */
    public static JSONObject getJsonCauseUnenroll(boolean unenrollFromApp) throws JSONException {
        JSONObject json = new JSONObject();
        if (unenrollFromApp) {
            json.put("itemType", "UnenrollByApp");
        } else {
            json.put("itemType", "UnenrollByOSPrivileges");
        }
        return json;

    }


    /**
     * Returns the forceSafe value of the last item, in array order, that has both a key equal to
     * typeList ignoring case and a forceSafe entry, and false if no item has both. Example:
     * [{"apps":1,"forceSafe":true},{"APPS":2,"forceSafe":false}] with typeList "apps" gives false.
     * getBoolean throws JSONException when forceSafe cannot be read as a boolean.
     */
    public static boolean findForceSafeInList(JSONArray array, String typeList) throws JSONException{
        boolean forceSafe = false;

        for(int i=0;i<array.length();i++) {
            JSONObject item = array.optJSONObject(i);

            Iterator<String> keys = item.keys();
            while(keys.hasNext() )
            {
                String key = keys.next();
                if (key.equalsIgnoreCase(typeList)){
                    if(item.has("forceSafe")) {
                        forceSafe = item.getBoolean("forceSafe");

                    }
                }

            }

        }
        return forceSafe;
    }

    // Obtain data policy application
    public static JSONObject obtainPolicyApplication(String rawPolicy) {
        // Starts from an empty object, so malformed or unparsable input gives {} after the error
        // is logged, never null.
        JSONObject policy = new JSONObject();
        try {
            policy = new JSONObject(rawPolicy);
        } catch (JSONException e) {
            ArandaLog.e("Error parsing policy Application data", e);
        }

        return policy;
    }

}
