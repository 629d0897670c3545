/*
 * On each connectivity broadcast with a connected network, stores the current time as the last
 * connection. For an enrolled device it then saves network data, triggers delivery of unsent
 * commands and requests an expense update. Oreo and later queue this work through the job command
 * processor; older releases start the polling and command processor services directly. The expense
 * step also needs the phone-state permission.
 */
package com.belledor.amdm.samsungnew.breceivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;

import com.belledor.amdm.samsungnew.commandprocessor.JobSafeCommandProcessor;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessor;
import com.belledor.amdm.samsungnew.services.polling.SafePollingService;
import com.belledor.common.android.expenses.ExpenseManager;
import com.belledor.common.android.expenses.NetworkManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.Calendar;

public class NetworkChangeBReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeBReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork= cm.getActiveNetworkInfo();

        Logger.log(context, "Information", TAG, "onReceive", "Connectivity changed broadcast received");

        // With no active network or a state other than CONNECTED, only the log line above is
        // written.
        if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED){
            SharedPreferences prefs = context.getSharedPreferences("ARANDA_MDM", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as a string of milliseconds since the epoch, not as a long preference.
            editor.putString("KEY_LAST_CONNECTION", Calendar.getInstance().getTime().getTime()+"");
            // commit writes synchronously, so the timestamp is saved before the enrolled-device
            // work below starts.
            editor.commit();
            Logger.log(context, "Information", TAG, "onReceive", "Last connection date updated");

            if (PreferencesManager.getInstance(context).isEnrolled()) {
                NetworkManager networkManager = new NetworkManager(context);
                networkManager.saveLastData();

                if (Util.isOreoOrHigher()){
                    Util.enqueueCommandProcessorUnsentCommand(JobSafeCommandProcessor.class, context);
                }else{
                    // Starts polling with getCommand set to true first, then asks the command
                    // processor service to handle unsent commands.
                    getCommand(context);

                    Intent i = new Intent(context, SafeCommandProcessor.class);
                    i.putExtra("processUnsentCommands", "");
                    context.startService(i);
                }

                // Without READ_PHONE_STATE the expense update is skipped, while the network-data
                // and command steps above have already run.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (Util.isOreoOrHigher()) {
                        Util.enqueueGetConsumption(JobSafeCommandProcessor.class, context.getApplicationContext());
                    } else {
                        ExpenseManager expenseManager = new ExpenseManager(context);
                        expenseManager.sendEventUpdateExpense();
                    }
                }
            }
        }
    }

    private void getCommand(Context context) {
        Intent polling = new Intent(context, SafePollingService.class);
        polling.putExtra("getCommand", true);

        context.startService(polling);
    }
}
