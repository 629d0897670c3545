/*
 * Receives the outcome of Android for Work provisioning tasks, with each callback tagged with the
 * ProvisioningAfwActivity task id that finished.
 */
package com.belledor.common.android.callback;

import android.content.Context;

import com.belledor.common.android.ui.activity.ProvisioningAfwActivity;

/**
 *
 *
 * Callbacks for the Android for Work provisioning tasks.
 *
 */
public interface IProvisioningAfwTasks {

    public void onProvisioningAfwTaskSuccessCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID taskId, Object result);

    /**
     * The error path carries a numeric error id and the response text alongside the task id.
     */
    public void onProvisioningAfwTaskErrorCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID taskId, int idError, String response);

    public void onProvisioningAfwTaskCanceledCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID taskId);

    public Context getContext();


}
