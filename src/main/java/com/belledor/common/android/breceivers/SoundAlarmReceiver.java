/*
 * Holds the alarm broadcast action, and starts AlarmActivity in a fresh task with the alarm text
 * passed under the "Content" extra.
 */
package com.belledor.common.android.breceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belledor.common.android.ui.activity.AlarmActivity;

/**
 * {@link android.content.BroadcastReceiver} for alarm sound messages.
 * {@link #launchAlarmActivity(Context, String)} shows the message in {@link AlarmActivity}.
 */
public class SoundAlarmReceiver extends BroadcastReceiver {


    public static final String INTENT_FILTER_ALARM_SOUND = "com.belledor.common.android.receiver.alert";


    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getStringExtra("Content");
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
     * CLEAR_TASK replaces any existing task, and NO_HISTORY keeps the alarm screen off the back
     * stack.
     */
    public static void launchAlarmActivity(Context context, final String dataString) {
        Intent intentAlert = new Intent(context.getApplicationContext(), AlarmActivity.class);
        intentAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentAlert.putExtra("Content",dataString);
        context.getApplicationContext().startActivity(intentAlert);
    }

}
