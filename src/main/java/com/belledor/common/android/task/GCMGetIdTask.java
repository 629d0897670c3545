/*
 * doInBackground reads the stored id; onPostExecute reports it to the enrollment callback as a
 * success, or the EMPTY_GCM_ID error when it is empty.
 */
package com.belledor.common.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belledor.common.android.callback.IEnrollmentTasks;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.EnrollmentActivity;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;

/**
 * Gives the push registration id stored by the enrollment and reports it under GET_GCM_ID. A new
 * id comes from Firebase in EnrollmentActivity.getGCMRegisterId when none is stored.
 */
public class GCMGetIdTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private IEnrollmentTasks callback;

	public GCMGetIdTask(IEnrollmentTasks callback) {
		this.context = callback.getContext();
		this.callback = callback;
	}

	/**
	 * The id stored by the enrollment, or "" when there is none yet.
	 */
	public String getRegistrationId(Context context) {
		String registrationId = PreferencesManager.getInstance(context).getRegistrationId();
		// Only logged; an empty id raises nothing, it becomes the error in onPostExecute.
		if (registrationId.isEmpty()) {
			ArandaLog.d("Registration not found.");
		}
		return registrationId;
	}

	@Override
	protected String doInBackground(Void... params) {
		return getRegistrationId(context);
	}

	@Override
	protected void onPostExecute(String regId) {
		// The decision rests only on emptiness; any non-empty stored string is passed on as the
		// id.
		if (regId.isEmpty()) {
			callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.GET_GCM_ID, AppConstants.ErrorCodes.EMPTY_GCM_ID, "");
		} else {
			callback.onEnrollmentTaskSuccessCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.GET_GCM_ID, regId);
		}
	}
}
