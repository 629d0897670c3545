/*
 * Receiver that only writes a debug log line when triggered; it reads nothing from the intent and
 * changes no state.
 */
package com.belledor.amdm.samsungnew.breceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belledor.common.android.util.ArandaLog;

public class EasBReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ArandaLog.d("EAS BReceiver");            
    }        
}
