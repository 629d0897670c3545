/*
 * Registers the device's stored registration id for an enrollment code with the server's
 * registergcm endpoint and reports the outcome to an IEnrollmentTasks callback. doInBackground
 * yields true or false from the reply's isValid field, and null when sending or parsing failed.
 * onPostExecute turns false into an error carrying the server's errorCode and errorMessage, and
 * null into an error with code 0 and an empty message.
 */
package com.belledor.common.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belledor.common.android.callback.IEnrollmentTasks;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.EnrollmentActivity;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.ws.ConsumerWebServices;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRegistrationIdTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "EnrollmentActivity";
	private Context context;
	private JSONObject mJsonResponse;
	private IEnrollmentTasks callback;
	private String mEnrollmentCode;

	public SendRegistrationIdTask(IEnrollmentTasks callback, String mEnrollmentCode) {
		this.context = callback.getContext();
		this.callback = callback;
		this.mEnrollmentCode = mEnrollmentCode;
	}

	/**
	 * Replaces the receiver that onPostExecute and onCancelled call. context keeps coming from the
	 * callback given to the constructor, so it is not refreshed here.
	 */
	public void setCallback(IEnrollmentTasks callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean responseWS = false;
		try {
			// parameters
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("enrollmentCode", this.mEnrollmentCode);
			// The id is read from preferences when doInBackground runs, not when the task is
			// built, so whatever is stored at that moment is what gets sent.
			jsonRequest.put("registrationId", PreferencesManager.getInstance(this.context).getRegistrationId());
			// url
			String server = PreferencesManager.getInstance(this.context).getUrlServer()
					+ "WS/Mobile/AndroidEnrollmentApp.svc/registergcm/";
			String jsonResponse = ConsumerWebServices.sendData(jsonRequest.toString(), server,
					Util.getVersionApp(this.context), this.context);
			mJsonResponse = new JSONObject(jsonResponse);
			responseWS = mJsonResponse.getBoolean("isValid");
		} catch (JSONException e) {
			e.printStackTrace();
			// Log entries use the GetRegistrationIdTask label, so that is the name to search for
			// when tracing this task's failures.
			Logger.log(this.context, "Error", TAG + ".GetRegistrationIdTask", "doInBackground", "Exception: " + e.getMessage());
			ArandaLog.e(TAG + ".GetRegistrationIdTask", e);
			responseWS = null;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(this.context, "Error", TAG + ".GetRegistrationIdTask", "doInBackground", "Exception: " + e.getMessage());
			responseWS = null;
		}
		return responseWS;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success == null) {
			callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_GCM_REGISTRATION_ID, 0, "");
		} else {
			if (success) {
				// success is always true in this branch, so the callback gets Boolean.TRUE as its
				// payload.
				callback.onEnrollmentTaskSuccessCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_GCM_REGISTRATION_ID, success);
			} else {
				if (mJsonResponse != null) {
					try {
						ArandaLog.d(mJsonResponse.toString());
						int errorCode = mJsonResponse.getInt("errorCode");
						String errorMessage = mJsonResponse.getString("errorMessage");
						callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_GCM_REGISTRATION_ID, errorCode, errorMessage);
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.log(this.context, "Error", TAG + ".GetRegistrationIdTask", "onPostExecute", "Exception: " + e.getMessage());
						// A reply with isValid false but no errorCode or errorMessage lands here
						// and is reported with the generic 0 and an empty message.
						callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_GCM_REGISTRATION_ID, 0, "");
					}
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		callback.onEnrollmentTaskCanceledCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_GCM_REGISTRATION_ID);
	}

}
