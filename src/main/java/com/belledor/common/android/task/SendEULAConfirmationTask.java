/*
 * Sends the user's answer to the terms of use, with the enrollment code, to the server's
 * terms-accepted endpoint on a background thread, then reports the outcome to an IEnrollmentTasks
 * callback on the main thread. doInBackground returns a three-state Boolean: true when the reply's
 * isValid is true, false when it is false, and null when the request or JSON parsing failed.
 * onPostExecute maps these to the success callback, to an error carrying the server's errorCode
 * and errorMessage, or to an error with code 0 and an empty message.
 */
package com.belledor.common.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belledor.common.android.callback.IEnrollmentTasks;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.EnrollmentActivity;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.ws.ConsumerWebServices;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEULAConfirmationTask extends AsyncTask<Boolean, Void, Boolean> {

	private static final String TAG = "EnrollmentActivity";
	private Context context;
	private JSONObject jsonRequest;
	private JSONObject mJsonResponse;
	private String mEnrollmentCode;
	/**
	 * Boxed so it stays null until doInBackground runs; isPermissionsAccepted() reads that null as
	 * false.
	 */
	private Boolean isPermissionsAccepted;
	private IEnrollmentTasks callback;

	public SendEULAConfirmationTask(IEnrollmentTasks callback, String mEnrollmentCode) {
		this.context = callback.getContext();
		this.callback = callback;
		this.mEnrollmentCode = mEnrollmentCode;
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		Boolean responseWS = false;
		try {
			isPermissionsAccepted = params[0];
			jsonRequest = new JSONObject();
			jsonRequest.put("enrollCode", this.mEnrollmentCode);
			jsonRequest.put("is_agree_conditions_terms", params[0]);
			// url
			String server = PreferencesManager.getInstance(this.context).getUrlServer()
					+ "WS/Mobile/AndroidEnrollmentApp.svc/termsaccepted/";
			String jsonResponse = ConsumerWebServices.sendData(jsonRequest.toString(), server,
					Util.getVersionApp(this.context), this.context);
			mJsonResponse = new JSONObject(jsonResponse);
			responseWS = mJsonResponse.getBoolean("isValid");
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.log(this.context, "Error", TAG + ".SendEULAConfirmationTask", "doInBackground", "Exception: " + e.getMessage());
			// null, not false, tells onPostExecute that the call itself failed, so it sends the
			// generic 0 and empty-message error instead of reading error fields from the reply.
			responseWS = null;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(this.context, "Error", TAG + ".SendEULAConfirmationTask", "doInBackground", "Exception: " + e.getMessage());
			responseWS = null;
		}
		return responseWS;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success == null) {
			callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_EULA_CONFIRMATION, 0, "");
		} else {
			if (success) {
				// Reports the flag the task was started with, not the server's result, so a
				// successful call that declined the terms still arrives here as false.
				callback.onEnrollmentTaskSuccessCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_EULA_CONFIRMATION, isPermissionsAccepted);
			} else {
				if (mJsonResponse != null) {
					try {
						int errorCode = mJsonResponse.getInt("errorCode");
						String errorMessage = mJsonResponse.getString("errorMessage");
						callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_EULA_CONFIRMATION, errorCode, errorMessage);
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.log(this.context, "Error", TAG + ".SendEULAConfirmationTask", "onPostExecute", "Exception: "
								+ e.getMessage());
						callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_EULA_CONFIRMATION, 0, "");
					}
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		callback.onEnrollmentTaskCanceledCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_EULA_CONFIRMATION);
	}

	public boolean isPermissionsAccepted() {
		return isPermissionsAccepted == null ? false : isPermissionsAccepted;
	}

}
