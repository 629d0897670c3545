/*
 * Three AsyncTask subclasses each post one JSONObject through the shared send helper, which
 * appends the operation to the stored server URL and returns the body, or null on an IOException.
 * SendResponse uses the response operation. SendEvent and SendEventTracking both use the event
 * operation and differ only in their log tag and in SendEvent's optional completion callback.
 */
package com.belledor.common.android;

import android.content.Context;
import android.os.AsyncTask;

import com.belledor.common.android.callback.ICallBack;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.ws.ConsumerWebServices;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Tasks that post a response or an event to the server. Each returns the server's body, or null
 * when the server could not be reached; callers keep the item as pending on a null or unexpected
 * body.
 */
public class BackTask {

	private static final String TAG = "BackTask";

	/**
	 * Sends a command response; the body is the next command for the device, or "" when there is
	 * none.
	 */
	public static class SendResponse extends AsyncTask<JSONObject, Void, String> {

		private Context context;

		public SendResponse(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			// Only the first parameter is sent and any others are ignored; execute called with
			// none fails here.
			return send(context, params[0], AppConstants.WebOperations.WEB_METHOD_SEND_RESPONSE, "SendResponse");
		}
	}

	/**
	 * Sends an event; the server answers "OK" when it stored it. The callback, when set, is told
	 * when the send has finished, whatever the result.
	 */
	public static class SendEvent extends AsyncTask<JSONObject, Void, String> {

		private Context context;
		private ICallBack callback;

		public SendEvent(Context context) {
			this.context = context;
		}

		/**
		 * The callback must be set before execute, because onPostExecute reads it on the main
		 * thread once the send is done.
		 */
		public void setCallback(ICallBack callback) {
			this.callback = callback;
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			return send(context, params[0], AppConstants.WebOperations.WEB_METHOD_SEND_EVENT, "SendEvent");
		}

		@Override
		protected void onPostExecute(String result) {
			if (callback != null) {
				// The callback receives null when the server could not be reached.
				callback.AsyncTaskCompleted(result);
			}
		}
	}

	/**
	 * Sends a batch of tracking data as an event; the server answers "OK" when it stored it.
	 */
	public static class SendEventTracking extends AsyncTask<JSONObject, Void, String> {

		private Context context;

		public SendEventTracking(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(JSONObject... params) {
			return send(context, params[0], AppConstants.WebOperations.WEB_METHOD_SEND_EVENT, "SendEventTracking");
		}
	}

	private static String send(Context context, JSONObject json, String operation, String task) {
		// The operation is appended directly, with no separator added between it and the stored
		// URL.
		String server = PreferencesManager.getInstance(context).getUrlServer() + operation;
		try {
			// The full JSON body is logged before sending.
			ArandaLog.d(TAG + "." + task + " - " + json.toString());
			return ConsumerWebServices.sendData(json.toString(), server, Util.getVersionApp(context), context);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(context, "Error", TAG + "." + task, "doInBackground", "Exception: " + e.getMessage());
			return null;
		}
	}
}
