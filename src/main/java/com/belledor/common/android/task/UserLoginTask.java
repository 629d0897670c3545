/*
 * Authenticates the user against the server's authenticate endpoint. On acceptance it collects the
 * enrollment code, the terms text and optional work-profile support details for the next
 * enrollment step. The caller fills in the credentials through the setters and then executes the
 * task. doInBackground sends them with device identifiers and flags, stores reply fields in
 * instance fields, and returns true, false or null. onPostExecute, on the main thread, reads those
 * fields to build the success payload or the error report for an IEnrollmentTasks callback.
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

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "EnrollmentActivity";
	private JSONObject mJsonResponse;
	private IEnrollmentTasks callback;
	private Context context;

	private String mTxtDomain;
	private String mTxtUser;
	private String mTxtPassword;
	private String mEnrollmentCode;
	private String termsAndConditions;
	private String mSetSupportFWServer = "";
	private String mEnterpriseName = "";
	private String mCompanyOwned;

	/**
	 * Only the callback is taken here. setTxtUser and setTxtPassword must be called before
	 * execute, since doInBackground trims both and a null value throws an exception that neither
	 * catch block handles.
	 */
	public UserLoginTask(IEnrollmentTasks callback) {
		this.context = callback.getContext();
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean responseWS = false;
		try {
			// parameters
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("userDomain", mTxtDomain);
			jsonRequest.put("userPassword", mTxtPassword.trim());
			jsonRequest.put("userName", mTxtUser.trim());
			jsonRequest.put("udid", Util.getImeiDevice(this.context));
			// Both flags go out as the strings "true" or "false", not as JSON booleans.
			jsonRequest.put("androidFWSupported", Boolean.toString(PreferencesManager.getInstance(context).getFlagAndroidWSupportedMobile()));
			jsonRequest.put("isDeviceOwner", Boolean.toString(Util.isDeviceOwner(context)));
			// companyOwned is left out of the request entirely when no value was set.
			if (mCompanyOwned != null)
				jsonRequest.put("companyOwned", mCompanyOwned);

			ArandaLog.d("udid: " + Util.getImeiDevice(this.context));

			// url
			String server = PreferencesManager.getInstance(this.context).getUrlServer()
					+ "WS/Mobile/AndroidEnrollmentApp.svc/authenticate/";
			String jsonResponse = ConsumerWebServices.sendData(jsonRequest.toString(), server,
					Util.getVersionApp(this.context), this.context);
			mJsonResponse = new JSONObject(jsonResponse);
			responseWS = mJsonResponse.getBoolean("isValid");
			// A rejected login may omit these keys; onPostExecute then reports the server's error.
			if (responseWS) {
				termsAndConditions = mJsonResponse.getString("termsAndConditions");
				mEnrollmentCode = mJsonResponse.getString("enrollCode");
			}

			// Both keys are optional. mSetSupportFWServer and mEnterpriseName keep their ""
			// defaults when absent, and enterpriseName is read only when androidFWSupported is
			// present.
			if (mJsonResponse.has("androidFWSupported")) {
				mSetSupportFWServer = mJsonResponse.getString("androidFWSupported");
				
				if(mJsonResponse.has("enterpriseName")){
					mEnterpriseName = mJsonResponse.getString("enterpriseName");
				}
			}
			// On a rejected login mEnrollmentCode is still null at this point.
			Logger.log(this.context, "Information", TAG, "RECEIVING", mEnrollmentCode);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.log(this.context, "Error", TAG + ".UserLoginTask", "doInBackground", "Exception: " + e.getMessage());
			responseWS = null;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(this.context, "Error", TAG + ".UserLoginTask", "doInBackground", "Exception: " + e.getMessage());
			responseWS = null;
		}
		return responseWS;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success == null) {
			callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.USER_LOGIN, 0, "");
		} else {
			if (success) {
				// Order matters to the receiver: index 0 is the enrollment code, 1 the terms text,
				// 2 the androidFWSupported value and 3 the enterprise name. The last two may be
				// empty strings.
				String response[] = { mEnrollmentCode, termsAndConditions, mSetSupportFWServer, mEnterpriseName };
				callback.onEnrollmentTaskSuccessCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.USER_LOGIN, response);
			} else {
				if (mJsonResponse != null) {
					try {
						// Reached only when isValid was false, so these fields come from the
						// rejection reply. If either one is missing, the catch below sends code 0
						// instead.
						int errorCode = mJsonResponse.getInt("errorCode");
						String errorMessage = mJsonResponse.getString("errorMessage");
						callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.USER_LOGIN, errorCode, errorMessage);
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.log(this.context, "Error", TAG + ".UserLoginTask", "onPostExecute", "Exception: " + e.getMessage());
						callback.onEnrollmentTaskErrorCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.USER_LOGIN, 0, "");
					}
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		callback.onEnrollmentTaskCanceledCallback(EnrollmentActivity.ENROLLMENT_TASK_ID.USER_LOGIN);
	}

	public void setTxtDomain(String mTxtDomain) {
		this.mTxtDomain = mTxtDomain;
	}

	public void setTxtPassword(String mTxtPassword) {
		this.mTxtPassword = mTxtPassword;
	}

	public void setTxtUser(String mTxtUser) {
		this.mTxtUser = mTxtUser;
	}

	public void setTxtCompanyOwned(String companyOwned) {
		this.mCompanyOwned = companyOwned;
	}
}
