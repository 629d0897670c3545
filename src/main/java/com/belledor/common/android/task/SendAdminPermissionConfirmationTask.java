/*
 * doInBackground builds a JSON body with the enrollment code and the user's answer, posts it to
 * the admingranted endpoint of the stored server URL and reads isValid from the reply.
 * onPostExecute then reports success, the server's errorCode and errorMessage, or error code 0.
 * The answer and the parsed reply are kept in fields that doInBackground fills and onPostExecute
 * reads, so one instance serves one execution.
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

/**
 * Posts whether the user granted device administration for an enrollment code and reports the
 * outcome to the enrollment callback under SEND_ADMIN_PERMISSIONS_CONFIRMATION.
 */
public class SendAdminPermissionConfirmationTask extends AsyncTask<Boolean, Void, Boolean> {

	private static final String TAG = "EnrollmentActivity";
	private Context context;
	private JSONObject jsonRequest;
	/**
	 * Set only when the reply parsed; onPostExecute reads the error fields from it when isValid is
	 * false.
	 */
	private JSONObject mJsonResponse;
	private String mEnrollmentCode;
	/**
	 * Boxed, so null shows the answer is not known yet.
	 */
	private Boolean isAdminPermissionsAccepted;
	private IEnrollmentTasks callback;

	public SendAdminPermissionConfirmationTask(IEnrollmentTasks callback, String mEnrollmentCode) {
		this.context = callback.getContext();
		this.callback = callback;
		this.mEnrollmentCode = mEnrollmentCode;
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		// Stays false only when the server answered isValid false.
		Boolean responseWS = false;
		try {
			// execute needs one Boolean, the user's answer; called with none, params[0] throws
			// ArrayIndexOutOfBoundsException.
			isAdminPermissionsAccepted = params[0];
			jsonRequest = new JSONObject();
			jsonRequest.put("enrollCode", this.mEnrollmentCode);
			jsonRequest.put("is_agree_admin_permissions", params[0]);
			// url
			String server = PreferencesManager.getInstance(this.context).getUrlServer()
					+ "WS/Mobile/AndroidEnrollmentApp.svc/admingranted/";
			// The reply must be a JSON object with isValid; otherwise a JSONException takes the
			// null path.
			String jsonResponse = ConsumerWebServices.sendData(jsonRequest.toString(), server,
					Util.getVersionApp(this.context), this.context);
			mJsonResponse = new JSONObject(jsonResponse);
			responseWS = mJsonResponse.getBoolean("isValid");
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.log(this.context, "Error", TAG + ".SendAdminPermissionConfirmationTask", "doInBackground", "Exception: " + e.getMessage());
			// Null marks a transport or parse failure, reported as error code 0.
			responseWS = null;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(this.context, "Error", TAG + ".SendAdminPermissionConfirmationTask", "doInBackground", "Exception: " + e.getMessage());
			responseWS = null;
		}
		return responseWS;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success == null) {
			callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_ADMIN_PERMISSIONS_CONFIRMATION, 0, "");
		} else {
			if (success) {
				// Success passes back the answer that was sent, not a value from the server.
				callback.onEnrollmentTaskSuccessCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_ADMIN_PERMISSIONS_CONFIRMATION, isAdminPermissionsAccepted);
			} else {
				if (mJsonResponse != null) {
					try {
						// A missing errorCode or errorMessage falls to the catch below, which
						// reports code 0.
						int errorCode = mJsonResponse.getInt("errorCode");
						String errorMessage = mJsonResponse.getString("errorMessage");
						callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_ADMIN_PERMISSIONS_CONFIRMATION, errorCode, errorMessage);
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.log(this.context, "Error", TAG + ".SendAdminPermissionConfirmationTask", "onPostExecute", "Exception: "
								+ e.getMessage());
						callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_ADMIN_PERMISSIONS_CONFIRMATION, 0, "");
					}
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		callback.onEnrollmentTaskCanceledCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.SEND_ADMIN_PERMISSIONS_CONFIRMATION);
	}

	/**
	 * Returns a primitive, so callers need no null check.
	 */
	public boolean isAdminPermissionsAccepted() {
		// Reads false until doInBackground has stored the parameter.
		return isAdminPermissionsAccepted == null ? false : isAdminPermissionsAccepted;
	}

}
