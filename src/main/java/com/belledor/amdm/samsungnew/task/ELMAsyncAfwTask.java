/*
 * Fetches the token string in the background and reports to the provisioning callback. A non-empty
 * trimmed body is a success; a failed request or a blank body is an error with code 0 and an empty
 * message; a cancelled task gets the cancel callback.
 */
package com.belledor.amdm.samsungnew.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belledor.common.android.callback.IProvisioningAfwTasks;
import com.belledor.common.android.ui.activity.ProvisioningAfwActivity;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.ws.ConsumerWebServices;

import java.io.IOException;

/**
 * Work-profile twin of ELMAsyncTask: asks the server for the Samsung ELM licence token at the given
 * URL (SamsungELM.svc/getauth/true) and reports it to the provisioning callback under
 * GET_ELM_TOKEN.
 */
public class ELMAsyncAfwTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "ProvisioningAfwActivity";
	/**
	 * Taken from the callback once, for the app version and logging.
	 */
	private Context context;
	private IProvisioningAfwTasks callback;

	public ELMAsyncAfwTask(IProvisioningAfwTasks callback) {
		this.context = callback.getContext();
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// The answer body is the token itself.
			return ConsumerWebServices.sendData("", params[0], Util.getVersionApp(this.context), this.context).trim();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(this.context, "Error", TAG + ".ELMAsyncAfwTask", "doInBackground", "Exception: " + e.getMessage());
			// Null becomes the error callback in onPostExecute.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String token) {
		// A body of only whitespace is trimmed to empty and counts as an error.
		if (token == null || token.isEmpty()) {
			callback.onProvisioningAfwTaskErrorCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.GET_ELM_TOKEN, 0, "");
		} else {
			callback.onProvisioningAfwTaskSuccessCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.GET_ELM_TOKEN, token);
		}
	}

	@Override
	protected void onCancelled() {
		callback.onProvisioningAfwTaskCanceledCallback(ProvisioningAfwActivity.PROVISIONING_AFW_TASK_ID.GET_ELM_TOKEN);
	}
}
