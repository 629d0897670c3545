/*
 * Posts a PushHandleChanged event to the server's event endpoint, carrying the stored registration
 * id and a profile-ready flag. It then tells an IProvisioningAfwTasks callback whether the server
 * answered exactly "OK". doInBackground builds the command and returns the raw reply text, or null
 * when building or sending failed. onPostExecute turns that into success or into an error with
 * code 0 and an empty message, and onCancelled reports cancellation.
 */
package com.belledor.common.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belledor.common.android.callback.IProvisioningAfwTasks;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.ProvisioningAfwActivity;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.ws.ConsumerWebServices;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRegistrationIdAfwTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private IProvisioningAfwTasks mCallBack;

    public SendRegistrationIdAfwTask(IProvisioningAfwTasks mCallBack) {
        this.mCallBack = mCallBack;
        context = mCallBack.getContext();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            Logger.log(context, "Information", "SendRegistrationIdAfwTask", "doInBackground", "Sending event");
            ArandaLog.d("SendRegistrationIdAfwTask, doInBackground, Sending event");
            String server = PreferencesManager.getInstance(context).getUrlServer() + "WS/Mobile/AndroidEventApp.svc/saveeventdata/";
            ArandaLog.d("URL Serrver: " + server);

            JSONObject jsonObjResponseCMD;
            // A JSONException while building the body is swallowed here, so execution falls
            // through to return null and the caller sees a plain error.
            try {

                JSONObject pushHandleParam = new JSONObject();
                pushHandleParam.put("name", "pushHandle");
                pushHandleParam.put("value", PreferencesManager.getInstance(context).getRegistrationId());
                JSONObject profileReadyParam = new JSONObject();
                profileReadyParam.put("name", "androidFWProfileReady");
                profileReadyParam.put("value", "true");

                JSONArray paramList = new JSONArray();
                paramList.put(pushHandleParam);
                paramList.put(profileReadyParam);

                JSONObject jsonObjEvent = new JSONObject();
                jsonObjEvent.put("itemType", "PushHandleChanged");
                jsonObjEvent.put("paramList", paramList);

                jsonObjResponseCMD = new JSONObject();
                jsonObjResponseCMD.put("commandType", "Event");
                jsonObjResponseCMD.put("imei", Util.getImeiDevice(context));
                JSONArray itemList = new JSONArray();
                itemList.put(jsonObjEvent);
                jsonObjResponseCMD.put("itemList", itemList);

                Log.i("json :", jsonObjResponseCMD.toString());
                return ConsumerWebServices.sendData(jsonObjResponseCMD.toString(), server, Util.getVersionApp(context), context);

            } catch (JSONException e) {

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after either caught exception; null is the failure signal that onPostExecute
        // checks first.
        return null;
    }

    @Override
    protected void onPostExecute(String asyncResponse) {
        if (asyncResponse != null) {
            // The reply is compared as raw text, not parsed. Only the exact string "OK" counts as
            // success, so a JSON body or "ok" is reported as an error.
            if (asyncResponse.equals("OK")) {
                // The success payload is the reply string itself, which is always "OK" at this
                // point.
                mCallBack.onProvisioningAfwTaskSuccessCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.SEND_GCM_REGISTRATION_ID, asyncResponse);
            } else {
                mCallBack.onProvisioningAfwTaskErrorCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.SEND_GCM_REGISTRATION_ID, 0, "");
            }
        } else {
            mCallBack.onProvisioningAfwTaskErrorCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.SEND_GCM_REGISTRATION_ID, 0, "");
        }

    }

    @Override
    protected void onCancelled() {
        mCallBack.onProvisioningAfwTaskCanceledCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.SEND_GCM_REGISTRATION_ID);
    }
}
