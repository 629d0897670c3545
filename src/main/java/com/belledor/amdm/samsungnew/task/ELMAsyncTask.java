/*
 * Runs the token request off the main thread. onPostExecute then sends a non-empty trimmed body to
 * the enrollment success callback, and sends a null or blank one to the error callback with code
 * 0.
 */
package com.belledor.amdm.samsungnew.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belledor.common.android.callback.IEnrollmentTasks;
import com.belledor.common.android.ui.activity.EnrollmentActivity;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.ws.ConsumerWebServices;

import java.io.IOException;

/**
 * Asks the server for the Samsung ELM licence token at the given URL and reports it to the
 * enrollment callback under GET_ELM_TOKEN.
 */
public class ELMAsyncTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "EnrollmentActivity";
	/**
	 * Taken from the callback once, for the app version and logging.
	 */
	private Context context;
	private IEnrollmentTasks callback;

	public ELMAsyncTask(IEnrollmentTasks callback) {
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
			Logger.log(this.context, "Error", TAG + ".ELMAsyncTask", "doInBackground", "Exception: " + e.getMessage());
			// Failure is returned as null, not thrown, so it reaches the caller through
			// onPostExecute.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String token) {
		// Whitespace-only answers are already trimmed to empty here and are treated as errors.
		if (token == null || token.isEmpty()) {
			callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.GET_ELM_TOKEN, 0, "");
		} else {
			callback.onEnrollmentTaskSuccessCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.GET_ELM_TOKEN, token);
		}
	}

	@Override
	protected void onCancelled() {
		callback.onEnrollmentTaskCanceledCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.GET_ELM_TOKEN);
	}
}
