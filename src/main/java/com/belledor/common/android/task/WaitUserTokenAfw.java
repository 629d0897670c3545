/*
 * Posts an empty Action response to the server's command endpoint and hands any non-empty reply to
 * a command processor class. It then waits five seconds and reports through an
 * IProvisioningAfwTasks callback whether a user token is stored in preferences by then.
 * doInBackground runs sendResponse first, spins until timeRequest milliseconds pass, and returns
 * "true" or "" depending on that stored token. onPostExecute turns that into success or into an
 * error with code 0 and an empty message.
 */
package com.belledor.common.android.task;

import android.content.Context;
import android.content.Intent;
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

public class WaitUserTokenAfw extends AsyncTask<Void, Void, String> {

    private IProvisioningAfwTasks mCallBack;
    private Context context;
    /**
     * Wait length in milliseconds. It is package-private, so code in the same package can change
     * it before execute.
     */
    long timeRequest = 5000;
    /**
     * Must not be null when the server replies with content, because its getSimpleName call would
     * throw, and the catch below only logs that.
     */
    private Class<?> comandProcesorClass;

    public WaitUserTokenAfw(IProvisioningAfwTasks mCallBack, Class<?> comandProcesorClass) {
        this.mCallBack = mCallBack;
        context = mCallBack.getContext();
        this.comandProcesorClass = comandProcesorClass;

    }

    @Override
    protected String doInBackground(Void... voids) {

        String resultado = "";
        // enviar el primer response
        // send a response to handle user token
        sendResponse();
        long startTime = System.currentTimeMillis();
        long timeEndTokenRequest = startTime + timeRequest;
        // wait until the time passes, then check whether the user token arrived
        while (System.currentTimeMillis() < timeEndTokenRequest) {

        }
        // Only whether the stored token is non-empty is reported; the token value itself is not
        // returned.
        if (!PreferencesManager.getInstance(context).getKeyUserTokenAfw().equals("")) {
            resultado = "true";
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(String asyncResponse) {

        if (asyncResponse.equals("true")) {
            mCallBack.onProvisioningAfwTaskSuccessCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.USER_TOKEN_AFW, asyncResponse);
        } else {
            mCallBack.onProvisioningAfwTaskErrorCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.USER_TOKEN_AFW, 0, "");
        }

    }

    @Override
    protected void onCancelled() {
        mCallBack.onProvisioningAfwTaskCanceledCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.USER_TOKEN_AFW);
    }

    /**
     * JSON and null-reference failures here are logged and absorbed rather than thrown, so
     * doInBackground still proceeds to the wait.
     */
    private void sendResponse() {
        JSONObject jsonObjCommando;
        String commandMessage = null;

        try {

            jsonObjCommando = new JSONObject();
            // The body is {"responseId":"","commandType":"Action","imei":...,"itemList":[]}, an
            // empty response.
            jsonObjCommando.put("responseId", "");
            jsonObjCommando.put("commandType", "Action");
            jsonObjCommando.put("imei", Util.getImeiDevice(context));
            JSONArray jsonArray = new JSONArray();
            jsonObjCommando.put("itemList", jsonArray);
            Log.i("request: ", jsonObjCommando.toString());

            try {
                String urlServerWS = PreferencesManager.getInstance(context).getUrlServer() + "WS/Mobile/AndroidCommandApp.svc/sendresponse/";
                commandMessage = ConsumerWebServices.sendData(jsonObjCommando.toString(), urlServerWS, Util.getVersionApp(context), context);
            } catch (IOException e) {
                // After an IOException commandMessage stays null, which is then logged as an
                // unexpected message rather than treated as a failure of the task.
                e.printStackTrace();
            }

            if (commandMessage != null && !commandMessage.equals("")) {
                ArandaLog.d("Process class: " + comandProcesorClass.getSimpleName());
                ArandaLog.d("Process class package: " + comandProcesorClass.getPackage());

                Log.d("MDMIntentService", "pushProcess: Before StartCmdProcessorIntent" + commandMessage);

                // From Oreo on, the processor is enqueued through Util with the application
                // context. Below that, it is started as a service with the reply in the "Json"
                // extra.
                if (Util.isOreoOrHigher()) {
                    Util.enqueueCommandProcessor(comandProcesorClass, context.getApplicationContext(), commandMessage);
                } else {
                    Intent intentCommandProcessor = new Intent(context, comandProcesorClass);
                    intentCommandProcessor.putExtra("Json", commandMessage);
                    context.startService(intentCommandProcessor);
                }

                Log.d("MDMIntentService", "pushProcess: After StartCmdProcessorIntent");
            } else
                Logger.log(context, "Error", "", "onMessage", "The message received from the server wasn't the expected. Received: \"\"");

        } catch (JSONException ex) {
            Logger.log(context, "Error", "", "onMessage", "Malformed JSON received from the server: ");
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            Logger.log(context, "Error", "", "onMessage", "A null reference was found when processing the message received from GCM");
        }



    }
}
