/*
 * doInBackground builds an Event command holding the device IMEI and one item of type
 * ANDROID_FW_TOKEN_SET whose only parameter, AFW_TOKEN_SET, is "true". It posts the command to the
 * server's send-event operation and returns the raw reply, or null when building or sending fails.
 * onPostExecute reports success only for the exact reply "OK" and error code 0 otherwise, and
 * cancellation goes to the canceled callback, all under SEND_SET_TOKEN_AFW.
 */
package com.belledor.common.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belledor.common.android.callback.IProvisioningAfwTasks;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.ProvisioningAfwActivity;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.ws.ConsumerWebServices;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 6 of the work-profile provisioning: sends an AndroidFWTokenSet event telling the server
 * that the managed account was added with the user token; any result other than "OK" is reported
 * as an error.
 */
public class SendAndroidFWTokenSet extends AsyncTask<Void, Void, String> {

    private Context context;
    private IProvisioningAfwTasks mCallBack;

    public SendAndroidFWTokenSet(IProvisioningAfwTasks mCallBack) {
        this.mCallBack = mCallBack;
        context = mCallBack.getContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            Logger.log(context, "Information", "SendAndroidFWTokenSet", "doInBackground", "Sending event");
            // The operation path is appended to the server URL kept in preferences.
            String server = PreferencesManager.getInstance(context).getUrlServer() + AppConstants.WebOperations.WEB_METHOD_SEND_EVENT;
            ArandaLog.d("URL Serrver: " + server);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("name", AppConstants.JSON.AFW_TOKEN_SET);
            // The value is the string "true", not a JSON boolean.
            jsonParam.put("value", "true");
            JSONArray paramList = new JSONArray();
            paramList.put(jsonParam);

            JSONObject jsonObjEvent = new JSONObject();
            jsonObjEvent.put("itemType", AppConstants.JSON.ANDROID_FW_TOKEN_SET);
            jsonObjEvent.put("paramList", paramList);

            // The body sent:
            // {"commandType":"Event","imei":...,"itemList":[{"itemType":...,"paramList":[{"name":...,"value":"true"}]}]}.
            JSONObject jsonObjResponseCMD = new JSONObject();
            jsonObjResponseCMD.put("commandType", "Event");
            jsonObjResponseCMD.put("imei", Util.getImeiDevice(context));
            JSONArray itemList = new JSONArray();
            itemList.put(jsonObjEvent);
            jsonObjResponseCMD.put("itemList", itemList);

            Log.i("json :", jsonObjResponseCMD.toString());
            // The reply is returned as it is; onPostExecute decides what it means.
            return ConsumerWebServices.sendData(jsonObjResponseCMD.toString(), server, Util.getVersionApp(context), context);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(context, "Error", "SendAndroidFWTokenSet", "doInBackground", "Exception: " + e.getMessage());
        }
        // Reached after either exception; null takes the error branch.
        return null;
    }

    @Override
    protected void onPostExecute(String asyncResponse) {
        // The match is exact and case-sensitive, so "ok" or "OK" with spaces is an error.
        if (asyncResponse != null && asyncResponse.equals("OK")) {
            mCallBack.onProvisioningAfwTaskSuccessCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.SEND_SET_TOKEN_AFW, asyncResponse);
        } else {
            mCallBack.onProvisioningAfwTaskErrorCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.SEND_SET_TOKEN_AFW, 0, "");
        }
    }

    @Override
    protected void onCancelled() {
        mCallBack.onProvisioningAfwTaskCanceledCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.SEND_SET_TOKEN_AFW);
    }
}
