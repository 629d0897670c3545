/*
 * Sleeps timeWait milliseconds off the main thread, then reports success on the main thread to the
 * provisioning callback, or reports cancellation instead when the task was cancelled.
 */
package com.belledor.common.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belledor.common.android.callback.IProvisioningAfwTasks;
import com.belledor.common.android.ui.activity.ProvisioningAfwActivity;
import com.belledor.common.android.util.Logger;

/**
 * Step 0 of the work-profile provisioning: gives the system time to bring up the profile that was
 * just enabled, then reports ENABLED_PROFILE so the activity launches the splash inside it.
 */
public class EnabledProfileWaitLaunchSplashTask extends AsyncTask<Void, Void, String> {

    private IProvisioningAfwTasks mCallBack;
    private Context context;
    /**
     * Milliseconds slept in doInBackground; package-visible, so it can be changed before execute.
     */
    long timeWait = 3000;

    public EnabledProfileWaitLaunchSplashTask(IProvisioningAfwTasks mCallBack) {
        this.mCallBack = mCallBack;
        context = mCallBack.getContext();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // An interruption ends the wait early and is only logged; the result is still "OK".
            Thread.sleep(timeWait);
        } catch (InterruptedException e) {
            Logger.log(context, "Error", "EnabledProfileWaitLaunchSplashTask", "doInBackground", "Interrupted: " + e.getMessage());
        }
        return "OK";
    }

    @Override
    protected void onPostExecute(String asyncResponse) {
        // The response passed on is always "OK".
        mCallBack.onProvisioningAfwTaskSuccessCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.ENABLED_PROFILE, asyncResponse);
    }

    @Override
    protected void onCancelled() {
        mCallBack.onProvisioningAfwTaskCanceledCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.ENABLED_PROFILE);
    }
}
