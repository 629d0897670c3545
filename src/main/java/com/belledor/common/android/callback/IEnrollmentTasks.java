/*
 * Receives the outcome of enrollment tasks: success with a result object, error with a numeric id
 * and response text, or cancellation, each tagged with the task id that finished.
 */
package com.belledor.common.android.callback;

import android.content.Context;

import com.belledor.common.android.ui.activity.EnrollmentActivity;

/**
 *
 *
 * Callbacks for the enrollment tasks.
 *
 */
public interface IEnrollmentTasks {

    public void onEnrollmentTaskSuccessCallback(EnrollmentActivity.ENROLLMENT_TASK_ID taskId, Object result);

    public void onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID taskId, int idError, String response);

    public void onEnrollmentTaskCanceledCallback(EnrollmentActivity.ENROLLMENT_TASK_ID taskId);

    public Context getContext();


}
