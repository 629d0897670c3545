/*
 * Reads the stored registration id in the background and, on the main thread, reports it to the
 * work-profile provisioning callback as a success or as the EMPTY_GCM_ID error; cancellation goes
 * to its canceled callback.
 */
package com.belledor.common.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belledor.common.android.callback.IProvisioningAfwTasks;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.ProvisioningAfwActivity;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;

/**
 * Work-profile twin of GCMGetIdTask: gives the push registration id stored in the profile and
 * reports it under GET_GCM_ID. A new id comes from Firebase in
 * ProvisioningAfwActivity.getGCMRegisterId when none is stored.
 */
public class GCMGetIdAfwTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private IProvisioningAfwTasks callback;

	public GCMGetIdAfwTask(IProvisioningAfwTasks callback) {
		// The context comes from the callback, so the preferences read belong to the callback's
		// context.
		this.context = callback.getContext();
		this.callback = callback;
	}

	/**
	 * The id stored in the profile, or "" when there is none yet.
	 */
	public String getRegistrationId(Context context) {
		String registrationId = PreferencesManager.getInstance(context).getRegistrationId();
		// An empty id is only logged here; onPostExecute turns it into the error.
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
		if (regId.isEmpty()) {
			// The message is empty; the callback recognises the missing id by EMPTY_GCM_ID.
			callback.onProvisioningAfwTaskErrorCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.GET_GCM_ID, AppConstants.ErrorCodes.EMPTY_GCM_ID, "");
		} else {
			callback.onProvisioningAfwTaskSuccessCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.GET_GCM_ID, regId);
		}
	}

	@Override
	protected void onCancelled() {
		callback.onProvisioningAfwTaskCanceledCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.GET_GCM_ID);
	}
}
