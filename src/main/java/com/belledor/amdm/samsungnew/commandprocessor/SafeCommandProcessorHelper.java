package com.belledor.amdm.samsungnew.commandprocessor;

import android.app.admin.DevicePolicyManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.app.ArandaSafeApplication;
import com.belledor.amdm.samsungnew.manager.SafeKioskManager;
import com.belledor.amdm.samsungnew.manager.SafeLostModeManager;
import com.belledor.amdm.samsungnew.manager.SafePolicyManager;
import com.belledor.amdm.samsungnew.receivers.SApplicationPolicyReceiver;
import com.belledor.amdm.samsungnew.receivers.SCallReceiver;
import com.belledor.amdm.samsungnew.receivers.SHardwareReceiver;
import com.belledor.amdm.samsungnew.receivers.SInstallApplicationReceiver;
import com.belledor.amdm.samsungnew.receivers.SMiscellaneousReceiver;
import com.belledor.amdm.samsungnew.receivers.SNetworkReceiver;
import com.belledor.amdm.samsungnew.receivers.SSecurityReceiver;
import com.belledor.amdm.samsungnew.receivers.SSoftwareReceiver;
import com.belledor.amdm.samsungnew.receivers.SUninstallApplicationReceiver;
import com.belledor.amdm.samsungnew.breceivers.SafeExpenseManagementReceiver;
import com.belledor.amdm.samsungnew.services.SafeLocationService;
import com.belledor.amdm.samsungnew.services.SafeRemoteControlService;
import com.belledor.amdm.samsungnew.services.SafeRemoteControlWithMediaProjectionService;
import com.belledor.amdm.samsungnew.services.polling.SafePollingService;
import com.belledor.amdm.samsungnew.services.polling.SafePollingJobScheduler;
import com.belledor.amdm.samsungnew.services.polling.SafeTrackingJobScheduler;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.amdm.samsungnew.util.SafeUtil;
import com.belledor.common.android.BackTask;
import com.belledor.common.android.breceivers.SoundAlarmReceiver;
import com.belledor.common.android.commands.CommandsManager;
import com.belledor.common.android.db.facade.FacadeAplicationsAfw;
import com.belledor.common.android.db.facade.FacadeExpenses;
import com.belledor.common.android.db.facade.FacadeLocationTracking;
import com.belledor.common.android.db.facade.FacadePlan;
import com.belledor.common.android.db.facade.FacadePolicyMail;
import com.belledor.common.android.db.facade.FacadePolicyPasswordRestrictions;
import com.belledor.common.android.db.facade.FacadePolicyRequiredApps;
import com.belledor.common.android.db.facade.FacadePolicyRestrictions;
import com.belledor.common.android.db.facade.FacadePolicySummary;
import com.belledor.common.android.db.facade.FacadePolicyWiFi;
import com.belledor.common.android.db.facade.FacadeWebClips;
import com.belledor.common.android.expenses.ExpenseManager;
import com.belledor.common.android.expenses.NetworkManager;
import com.belledor.common.android.expenses.PhoneCallsManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.UpdateHomeScreenEvent;
import com.belledor.common.android.provider.UpdateMenuEvent;
import com.belledor.common.android.receivers.AbstractApplicationReceiver;
import com.belledor.common.android.receivers.GeofenceReceiver;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.PendingResponsesReceiver;
import com.belledor.common.android.receivers.RuleSetReceiver;
import com.belledor.common.android.service.CreateWebClipsService;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.JsonHelper;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.location.LocationPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-instance state; both mutable fields are static, so every instance and the static
 * rollback methods share them.
 */
public class SafeCommandProcessorHelper {
	/**
	 * Parameter names looked up in the name/value map built from a policy-summary action's
	 * paramList; savePolicyResume reads these five keys and stores their values as one summary
	 * row.
	 */
	private static final String KEY_POLICY_RESUME_NAME = "PolicyName";
	private static final String KEY_POLICY_RESUME_ID = "PolicyId";
	private static final String KEY_POLICY_RESUME_DESCRIPTION_ES = "PolicyDescriptionEs";
	private static final String KEY_POLICY_RESUME_DESCRIPTION_PT = "PolicyDescriptionPt";
	private static final String KEY_POLICY_RESUME_DESCRIPTION_EN = "PolicyDescriptionEn";
	/**
	 * Static so the static rollbackPolicy can test it; it stays false until a constructor has run,
	 * and many Samsung-only resets in the rollback are skipped while it is false.
	 */
	private static boolean isSamsung;
	/**
	 * Cached geofence receiver shared by handleRuleSet and rollbackRuleset; rollbackRuleset
	 * reassigns it on each call, and handleRuleSet fetches it only if it is still null.
	 */
	private static GeofenceReceiver geofenceReceiver;
	/**
	 * Marker passed as responseId by the remove-policy action, so rollbackPolicy logs the rollback
	 * as requested rather than as an error; with mustRespond false the marker is never sent as a
	 * response id.
	 */
	private static final String ACTION = "ACTION";

	/**
	 * Reads the device check once from the application object and writes it into the shared static
	 * flag, overwriting whatever an earlier instance stored.
	 */
	public SafeCommandProcessorHelper(Context context) {

		isSamsung = ArandaSafeApplication.getInstance(context.getApplicationContext()).isSamsung();
		// To log the device is Samsung or not
		ArandaLog.d("Is Samsung?: " + isSamsung);
	}

	/**
	 * Handles only the first extra found, in this order: Json, command, getConsumption,
	 * sendPolling, getCommandKey, processUnsentCommands. An intent that carries several of them is
	 * processed only for the first match, and an intent with none of them does nothing.
	 */
	public void onHandleIntent(Intent intent, Context context, String TAG) {

		// A server command in the Json extra: its raw text is logged, the server version and AFW
		// flag are recorded, and then it is routed by commandType.
		if (intent.getExtras().containsKey("Json")) {
			// Declared outside the inner try so that the JSON error log below can include the raw
			// text that failed to parse.
			String sJson = null;
			try {
				sJson = intent.getExtras().getString("Json");

				ArandaLog.d(sJson);

				//Saves the JSON response for logging purposes
				Logger.log(context, "Information", TAG, "onHandleIntent", sJson);

				// JSON errors are logged with the raw text and rethrown; the outer catch
				// (Exception) then only prints them, so a malformed command ends without any
				// response to the server.
				try {
					JSONObject message = new JSONObject(sJson);
					//Get information from message
					String type = message.getString("commandType");
					// Both commandType and commandId are required; if either is missing, getString
					// throws JSONException and nothing in the message is applied.
					String commandId = message.getString("commandId");
					// Defaults to empty when the message has no serverVersion; the empty value is
					// then saved as "0".
					String serverVersion = "";
					//Validate if server version is present
					if (message.has("serverVersion")) {
						serverVersion = message.getString("serverVersion");
					}
					//Validate AFW support when the app is neither Device Owner nor Profile Owner
					if (!Util.isDeviceOwner(context) &&
								!Util.isProfileOwner(context)) {
						// Compares the server's AFW flag with the stored one and acts only on a
						// change; in that case it stores the new value, revalidates support and
						// posts a menu refresh. The same value sent again does nothing, and this
						// check is skipped entirely while the app is a device owner or profile
						// owner.
						if (message.has("IsAFWAvailable")) {
							boolean value = message.getBoolean("IsAFWAvailable");
							boolean localValue = PreferencesManager.getInstance(context).getFlagAndroidWSupportedServer();
							if (value != localValue) {
								PreferencesManager.getInstance(context).setFlagAndroidWSupportedServer(value);
								Util.validateAndroidFWsupport(context);
								BusProvider.getInstance().post(new UpdateMenuEvent(true));
							}
						}
					}

					//Add shared preferences for server version of the message
					SharedPreferences prefsVersionServer = context.getSharedPreferences("server_file", Context.MODE_PRIVATE);
					// The server_file preferences are rewritten on every command, so serverVersion
					// holds the value from the latest message; a missing or empty version is
					// stored as "0", so later readers always find a value.
					SharedPreferences.Editor editor = prefsVersionServer.edit();
					if (serverVersion.equals(null) || serverVersion.equals("")) {
						editor.putString("serverVersion", "0");
						editor.commit();
					} else {
						editor.putString("serverVersion", serverVersion);
						editor.commit();
					}

					// Left null when ruleSetName is absent or JSON null, because isNull is true in
					// both cases; only the RuleSet branch uses it.
					String ruleSetName = null;
					if (!message.isNull("ruleSetName"))
						ruleSetName = message.getString("ruleSetName");
					//Validate if type from push message is not empty.
					if (type != null && !type.equals("")) {

						//Validates if the push message received is an Action
						if (type.equals("Action")) {
							//Validate if the response contains the policy information 
							if (message.toString().contains("PolicyInfo")) {

								//Save into preferences the information on the JSON response
								PreferencesManager.getInstance(context).setKeyCopyJsonPolicyInfo(message.toString());

							}

							//Getting action detail
							JSONArray itemList = message.getJSONArray("itemList");

							//Processing action 
							handleAction(itemList, context, TAG, commandId);

							// An Action stops here; Policy, RuleSet and Expense also finish at the
							// end of their own branch. A commandType that is non-empty but unknown
							// matches no branch and is dropped without a log or a response.
							return;
						}
						//Validates if the push message received is and Policy
						else if (type.equals("Policy")) {
							//Processing policy
							handlePolicy(message, context, TAG);
						}
						//Validates if the push message received is and RuleSet
						else if (type.equals("RuleSet")) {

							//Getting Json information
							String version = message.getString("version");
							// The version is kept as a string here; handleRuleSet parses it to an
							// int only for the response, after the rules are already stored.
							JSONArray itemList = message.getJSONArray("itemList");

							//Processing Ruleset
							handleRuleSet(commandId, context, TAG, version, ruleSetName, itemList);
						}
						//Validates if the push message received is and Expense
						else if (type.equals("Expense")) {

							//Processing Expense
							handleExpense(message, context, TAG);
						}

					} else {
						//Saves a log with the error
						Logger.log(context, "Error", TAG, "onHandleIntent", "Couldn't get the action type");
					}

				} catch (JSONException e) {
					//Saves a log with the error
					Logger.log(context, "Error", TAG, "onHandleIntent", "Error parsing JSON: " + sJson);
					e.printStackTrace();
					throw e;
				}

			} catch (NullPointerException e) {
				// A NullPointerException from parsing or from any handler is logged here and not
				// propagated; this includes the ones handleAction rethrows.
				e.printStackTrace();
				//Saves a log with the error
				Logger.log(context, "Error", TAG, "onHandleIntent", "A null reference was found when receiving a push message");
			} catch (Exception e) {
				// Any other exception ends here and is only printed; this includes JSON,
				// interruption and execution errors that the handlers rethrow. No pending response
				// is stored for it.
				e.printStackTrace();
			}
		} else if (intent.getExtras().containsKey("command")) {
			// A prepared outbound payload; the extras beside it decide how it is sent.
			Bundle extras = intent.getExtras();
			String command = extras.getString("command");
			try {
				JSONObject response = new JSONObject(command);
				// Without isTracking the payload is sent as an event. isTracking true sends a
				// location batch. Otherwise, isValid true or an itemList inside the payload sends
				// a successful command response, and anything else is sent as a failure carrying
				// the errorMessage extra.
				if (!extras.containsKey("isTracking"))
					sendEventToServer(context, response, TAG);
				else if (extras.getBoolean("isTracking")) {
					// Upper bound passed to the tracking table purge, so that only rows up to the
					// batch just sent are deleted after the server acknowledges it.
					String lastDataSendForTracking = extras.getString("lastDataSendForTracking");
					sendTrackingEventToServer(context, response, lastDataSendForTracking, TAG);
				} else if (extras.getBoolean("isValid"))
					sendServerResponse(context, response, true, "", TAG);
				else if (response.has("itemList"))
					sendServerResponse(context, response, true, "", TAG);
				else {
					// Null when the extra is absent; org.json removes a key that is put with null,
					// so in that case the sent response has no errorMessage field.
					String errorMessage = extras.getString("errorMessage");
					sendServerResponse(context, response, false, errorMessage, TAG);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} //Validates if the notification has information about getting the current expense consumption
		else if (intent.getExtras().containsKey("getConsumption")) {
			// Only the presence of getConsumption matters; its value is never read. An expense
			// update event is sent right away.
			new ExpenseManager(context.getApplicationContext()).sendEventUpdateExpense();
		} else if (intent.getExtras().containsKey("sendPolling")) {
			try {
				Bundle extras = intent.getExtras();
				// Unlike the flag-style extras, the value of sendPolling is the JSON text to send.
				String command = extras.getString("sendPolling");
				JSONObject response = new JSONObject(command);
				sendPollingToServer(context, response, TAG);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (intent.getExtras().containsKey("getCommandKey")) {
			try {
				// Asks the server for the next pending command, using an empty responseId and the
				// device IMEI, then routes the reply into the command processor as a new Json
				// message.
				JSONObject request = new JSONObject();
				request.put("responseId", "");
				request.put("commandType", "Action");
				request.put("imei", Util.getImeiDevice(context));


				BackTask.SendResponse at = new BackTask.SendResponse(context);

				// Blocks the calling thread until the send task finishes, then returns the
				// server's reply text, which is expected to be a command.
				String command = at.execute(request).get();

				//Saves a log with the information on the JSON response
				Logger.log(context, "Information", TAG, "GETCOMMAND", command);

				if (command != null && !command.equals("")) {
					ArandaLog.d("Process class: " + TAG);
					ArandaLog.d("Process class package: " + TAG);

					Log.d("MDMIntentService", "pushProcess: Before StartCmdProcessorIntent" + command);
					// On Oreo and later the reply is queued as job work for
					// JobSafeCommandProcessor; on older releases SafeCommandProcessor is started
					// with the reply in the Json extra, the same extra that the first branch of
					// this method reads. The same pattern follows every successful reply in this
					// class.
					if (Util.isOreoOrHigher()) {
						Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, context.getApplicationContext(), command);
					} else {
						Intent in = new Intent(context, SafeCommandProcessor.class);
						in.putExtra("Json", command);
						context.startService(in);
					}
					Log.d("MDMIntentService", "pushProcess: After StartCmdProcessorIntent");
				} else {
					//Saves a log with the error
					Logger.log(context, "Error", TAG, "onMessage", "The message received from the server wasn't the expected.");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}else if (intent.getExtras().containsKey("processUnsentCommands")) {
			// Replays stored unsent commands through whichever processor class matches the
			// platform release, so retries use the same delivery path as new commands.
			CommandsManager cm = new CommandsManager(context);

			if(Util.isOreoOrHigher())
			{
				cm.processUnsentCommands(JobSafeCommandProcessor.class);
			} else {
				cm.processUnsentCommands(SafeCommandProcessor.class);
			}
		}
	}

	/**
	 * Stores or updates the expense plan from the first item's name/value params and resets
	 * consumption counters when the plan id changes. It then turns on expense checks and reports
	 * back with a response whose commandType is RuleSet.
	 */
	private void handleExpense(JSONObject jSONObject, Context context, String TAG) {
		//Saves a log registering that the message has arrived
		Logger.log(context, "Information", TAG, "handleExpense", "Expense push message received");
		// Never set to false in this method, so every response built here reports isValid true;
		// errors in the send step are only logged and produce no response.
		boolean isValid = true;
		String idPlan, namePlan, voicePlanSize, dataPlanSize, dataRoamingPlanSize, voiceRoamingPlanSize, descriptionPlan
				, latestCyclebeginDate, measureDataPlanSize, measurevoicePlanSize
				, measuredataRoamingPlanSize, measurevoiceRoamingPlanSize, carrier, exceptions, correctionFactor, isShared;

		idPlan = "";
		namePlan = "";
		voicePlanSize = "";
		dataPlanSize = "";
		dataRoamingPlanSize = "";
		voiceRoamingPlanSize = "";
		descriptionPlan = "";
		latestCyclebeginDate = "";
		measureDataPlanSize = "";
		measurevoicePlanSize = "";
		measuredataRoamingPlanSize = "";
		measurevoiceRoamingPlanSize = "";
		carrier = "";
		exceptions = "";
		// Defaults used when the message omits the field: correctionFactor "1", isShared "false";
		// every other field defaults to an empty string.
		correctionFactor = "1";
		isShared = "false";
		// Empty means no stored plan; it is compared with the incoming Id to choose between
		// updating the stored plan and inserting a new one.
		String id_Old = "";

		//Search data of Plan before processed para compare id for delete data
		// expense information.
		Cursor cursor = FacadePlan.getLastEntry();

		// Column 15 of the last plan row is read here as the stored plan id, and below with
		// getLong as the row id passed to updatePlan, so both refer to the same column.
		if (cursor != null && cursor.moveToFirst()) {
			id_Old = cursor.getString(15);
		}

		try {

			// A missing commandId or itemList throws JSONException before anything is stored; the
			// catch below logs it and sends no response.
			String commandId = jSONObject.getString("commandId");
			JSONArray itemList = jSONObject.getJSONArray("itemList");
			// Only the first item is read and any further items are ignored; an empty itemList
			// throws JSONException here.
			JSONObject pObject = itemList.getJSONObject(0);
			JSONArray pList = pObject.getJSONArray("paramList");


			// With an empty paramList nothing is stored, and the incoming id stays empty; if a
			// plan is stored, the consumption reset below still runs because the ids differ.
			if (pList.length() != 0) {
				for (int i = 0; i < pList.length(); i++) {
					JSONObject param;
					if ((param = pList.getJSONObject(i)) != null) {
						// Names that are not listed are ignored; if a name repeats, its last value
						// wins.
						switch (param.getString("name")) {
							case "Id":
								idPlan = param.getString("value");
								break;
							case "PlanName":
								namePlan = param.getString("value");
								break;
							case "Description":
								descriptionPlan = param.getString("value");
								break;
							case "VoicePlanSize":
								voicePlanSize = param.getString("value");
								break;
							case "MeasureVoicePlanSize":
								// The voice measure is copied to roaming voice as well, and the
								// data measure below to roaming data, because the message carries
								// no separate roaming measures.
								measurevoicePlanSize = param.getString("value");
								measurevoiceRoamingPlanSize = param.getString("value");
								break;
							case "DataPlanSize":
								dataPlanSize = param.getString("value");
								break;
							case "MeasureDataPlanSize":
								measureDataPlanSize = param.getString("value");
								measuredataRoamingPlanSize = param.getString("value");
								break;
							case "RoamingVoicePlanSize":
								voiceRoamingPlanSize = param.getString("value");
								break;
							case "RoamingDataPlanSize":
								dataRoamingPlanSize = param.getString("value");
								break;
							case "BillingCycleDate":
								latestCyclebeginDate = param.getString("value");
								break;
							case "Carrier":
								carrier = param.getString("value");
								break;
							case "Exceptions":
								exceptions = param.getString("value");
								break;
							case "CorrectionFactor":
								correctionFactor = param.getString("value");
								// A server value of "0" is replaced by "1.2"; any other string,
								// including text that is not a number, is stored as it is.
								if(correctionFactor.equals("0"))
									correctionFactor = "1.2";
								break;
							case "IsShared":
								isShared = param.getString(("value"));
								break;
						}
					}
				}
				// Boolean.parseBoolean returns true only for "true" in any letter case, so any
				// other text stores false.
				boolean isSharedFlag = Boolean.parseBoolean(isShared);
				// The isShared flag goes into the Json preferences file, separate from the plan
				// table, so readers of the flag don't need the plan cursor.
				SharedPreferences prefsService = context.getSharedPreferences("Json", context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefsService.edit();
				editor.putBoolean("isShared", isSharedFlag);
				editor.commit();

				//delete data expense for string of plan vacio.
				if (id_Old.equals("")) {
					// With no stored plan id, both the plan and expense tables are cleared before
					// the new plan is inserted, so no orphan expense rows remain.
					FacadePlan.deleteData();
					FacadeExpenses.deleteData();
				}
				//Validations para create data plan  for first time or
				// update plan information for same id..
				if (id_Old.equals(idPlan)) {
					// If the plan id is the same, only correctionFactor and exceptions are written
					// back, and sizes, names and dates from the message are not applied. For
					// example, stored id "7" with incoming Id "7" updates the row; incoming "8"
					// takes the else branch and inserts a new plan row with zeroed counters.
					if (cursor != null && cursor.moveToFirst()) {
						long rowId = cursor.getLong(15);
						ContentValues args = new ContentValues();
						args.put("correctionFactor", correctionFactor);
						args.put("exceptions", exceptions);
						//Update data values for the plan.
						FacadePlan.updatePlan(args, rowId);
					}


				} else {
					//create new data for plan.
					FacadePlan.insertValues(namePlan, dataPlanSize, voicePlanSize, dataRoamingPlanSize, voiceRoamingPlanSize, descriptionPlan, "0", "0", "0", "0", latestCyclebeginDate, measureDataPlanSize, measurevoicePlanSize, measuredataRoamingPlanSize, measurevoiceRoamingPlanSize, idPlan, carrier, exceptions,correctionFactor);

				}

			}
			// Closed only after the update path, because that path reads the cursor again for the
			// row id.
			if (cursor != null) {
				cursor.close();
			}


			//delete data for consum expense.
			if (!id_Old.equals(idPlan)) {
				// When the plan id changes, including a first plan after an empty stored id,
				// expense event keys are reset and network and call data are cleared before new
				// baselines are saved. If the id is the same, the accumulated consumption is kept.
				ExpenseManager expenseManager = new ExpenseManager(context.getApplicationContext());
				expenseManager.resetEventPreferencesKeys();
				expenseManager.resetDateLastUpdateConsumption();
				NetworkManager networkManager = new NetworkManager(context.getApplicationContext());
				networkManager.deleteData();
				networkManager.saveLastData();
				PhoneCallsManager phoneCallsManager = new PhoneCallsManager(context.getApplicationContext());
				phoneCallsManager.deleteData();
				phoneCallsManager.saveLastDate();
			}

			//Enabled flag to send notification for expense consumption
			SharedPreferences prefsService = context.getSharedPreferences("Polling", context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefsService.edit();
			// flag_expenses in the Polling preferences is set on every expense message, and then
			// the expense check receiver is scheduled; the handleAction polling setup sets the
			// same flag.
			editor.putBoolean("flag_expenses", true);
			editor.commit();
			SafeExpenseManagementReceiver.scheduleCheck(context.getApplicationContext(), SafeExpenseManagementReceiver.class);

			//Generates the JSON response
			JSONObject transaccionJson = new JSONObject();
			// errorMessage put as null is removed by org.json, so the JSON that is sent has no
			// errorMessage key.
			transaccionJson.put("responseId", commandId);
			transaccionJson.put("isValid", isValid);
			transaccionJson.put("commandType", "RuleSet");
			transaccionJson.put("errorMessage", null);
			transaccionJson.put("imei", Util.getImeiDevice(context));


			//Validates if the device has connection to internet
			if (NetworkReceiver.getInstance(context).checkInternetConnectionInterface() != null) {

				// Sent only when a network interface is available; an empty or null reply and no
				// connection both store the response as pending so it can be retried.
				BackTask.SendResponse at = new BackTask.SendResponse(context);

				//Saves a log as the response has been sent to the server
				Logger.log(context, "Information", TAG, "handleRuleset", "A response has been sent to the server: " + transaccionJson);

				// Blocks until the send completes; a non-empty reply is treated as a new command
				// and chained into the processor.
				String serverResp = at.execute(transaccionJson).get();

				if (serverResp != null && !serverResp.equals("")) {

					//Updates the information on the home screen
					updateInfoLastReport(context);
					
					if (Util.isOreoOrHigher()) {
						Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, context.getApplicationContext(), serverResp);
					} else {
						//Start MdmCommandProcessor in order to process the message received from
						//the server
						Intent in = new Intent(context, SafeCommandProcessor.class);
						in.putExtra("Json", serverResp);
						context.startService(in);
					}
					//Saves a log as The exepnse was saved
					Logger.log(context, "Information", TAG, "handleExpense", "Expense plan saved");

				} else {
					//If not get response from server, save last response data in database to try again
					//Saves a log
					Logger.log(context.getApplicationContext(), "Information", TAG, "handleRuleSet", "The response to the server failed");
					//The response couldn't be sent to the server, save it to the database in order to try it until success
					PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
				}
			} else {
				//If not get response from server, save last response data in database to try again
				Logger.log(context.getApplicationContext(), "Information", TAG, "handleRuleSet", "Device has no connection to internet");
				//The response couldn't be sent to the server, save it to the database in order to try it until success
				PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
			}

		} catch (JSONException e) {
			//Saves a log with the error
			Logger.log(context, "Information", TAG, "handleExpense", "Error creating the JSON response. This should not happen");
			// Reached when the message lacks required fields or the response can't be built; if
			// the plan was already stored it stays stored, and no response is sent or queued.
			e.printStackTrace();
		} catch (InterruptedException e) {
			//Saves a log with the error
			Logger.log(context, "Information", TAG, "handleExpense", "Error when sending the response to the server, the thread was interrumpted");
			// An interrupted or failed send is only logged; the response is neither resent nor
			// stored as pending, unlike the empty-reply case.
			e.printStackTrace();
		} catch (ExecutionException e) {
			//Saves a log with the error
			Logger.log(context, "Information", TAG, "handleExpense", "Error when sending the response to the server, the thread was interrumpted, couldn't get the response");
			e.printStackTrace();
		}
	}

	/**
	 * This method does the processing of the ruleset requested from the server
	 *
	 * @param commandId
	 * @param context
	 * @param TAG
	 * @param version
	 * @param ruleSetName
	 * @param itemList
	 */
	private void handleRuleSet(String commandId, Context context, String TAG, String version, String ruleSetName, JSONArray itemList) {

		//Saves a log registering that the message has arrived
		Logger.log(context, "Information", TAG, "handleRuleSet", "Rule push message received");

		// Removes the current geofences and rulesets
		rollbackRuleset(context.getApplicationContext());

		// rollbackRuleset has just removed every geofence and ruleset, so this set replaces the
		// previous one rather than extending it. The flag turns false at the first geofence that
		// fails to add and stays false: results true, false, true give false.
		boolean isGeofenceConfigOk = true;


		try {
			//Checks if there are geofence rules to be added

			if (itemList != null && itemList.length() > 0) {
				// Groups items by itemType; the paramList of each item becomes a name-to-value
				// map, so all items of one type end up in one list.
				HashMap<String, List<HashMap<String, String>>> itemsListMap = new HashMap<String, List<HashMap<String, String>>>();
				for (int i = 0; i < itemList.length(); i++) {
					JSONObject zoneObj = itemList.getJSONObject(i);

					// An item without itemType throws JSONException, caught below; by then the old
					// rulesets are already gone and no response is sent.
					if (!itemsListMap.containsKey(zoneObj.getString("itemType"))) {
						List<HashMap<String, String>> paramsList = new ArrayList<HashMap<String, String>>();
						itemsListMap.put(zoneObj.getString("itemType"), paramsList);
					}

					itemsListMap.get(zoneObj.getString("itemType"))
							.add(JsonHelper.toMap(zoneObj.getJSONArray("paramList"), "name", "value"));

				}

				// Only item types found in Util.rulesetMap are examined, and only code 0 adds
				// geofences; every item, whatever its type, is still stored by addRuleSet below.
				for (String key : itemsListMap.keySet()) {
					if (Util.rulesetMap.containsKey(key)) {
						int actionType = Util.rulesetMap.get(key);
						List<HashMap<String, String>> rulesList = itemsListMap.get(key);
						switch (actionType) {

							// Add geofence
							case 0:

								// Normally already set by rollbackRuleset; fetched here only if it
								// is still null.
								if (geofenceReceiver == null) {
									geofenceReceiver = GeofenceReceiver.getInstance(context.getApplicationContext());
								}
								for (HashMap<String, String> zone : rulesList) {
									// Each zone needs zoneid, zonename, latitude, longitude,
									// radius and transition. A missing or non-numeric value throws
									// while parsing; the final catch only prints it, so no
									// response is sent and the rollback is not undone.
									boolean addGeofenceOk = geofenceReceiver.addGeofence(zone.get("zoneid"), zone.get("zonename"),
											Double.parseDouble(zone.get("latitude")),
											Double.parseDouble(zone.get("longitude")),
											Float.parseFloat(zone.get("radius")),
											-1,
											Integer.parseInt(zone.get("transition")));
									if (isGeofenceConfigOk)
										isGeofenceConfigOk = addGeofenceOk;
								}

								// Geofences are started explicitly only on Oreo and later, and
								// only when every add succeeded; after a failure they are added
								// but never started here.
								if (isGeofenceConfigOk && Util.isOreoOrHigher()) {
									geofenceReceiver.startGeofence();
								}
								break;
							default:
								break;
						}
					}
				}
			}

			//Saves the ruleset

			RuleSetReceiver ruleSetReceiver;
			ruleSetReceiver = RuleSetReceiver.getInstance(context.getApplicationContext());
			// Saved with the full itemList even after a geofence failed, so the stored ruleset can
			// include zones that were not registered.
			ruleSetReceiver.addRuleSet(commandId, version, ruleSetName, itemList);

			//Generates the JSON response
			JSONObject transaccionJson = new JSONObject();
			transaccionJson.put("responseId", commandId);
			// Example: three zones where the second add fails give isValid false and the geofence
			// error text; if all succeed, errorMessage is null and org.json drops the key.
			transaccionJson.put("isValid", isGeofenceConfigOk);
			transaccionJson.put("commandType", "RuleSet");
			transaccionJson.put("errorMessage", (!isGeofenceConfigOk ? "Error added geofence configuration" : null));
			transaccionJson.put("imei", Util.getImeiDevice(context));
			// The version must be numeric; otherwise Integer.parseInt throws NumberFormatException
			// after the ruleset was saved, and the generic catch drops the response.
			transaccionJson.put("version", Integer.parseInt(version));

			NetworkReceiver nr = NetworkReceiver.getInstance(context);


			//Validates if the device has connection to internet
			if (nr.checkInternetConnectionInterface() != null) {

				BackTask.SendResponse at = new BackTask.SendResponse(context);

				//Saves a log as the response has been sent to the server
				Logger.log(context, "Information", TAG, "handlePolicy", "A response has been sent to the server: " + transaccionJson);

				// Blocks for the server reply; a non-empty reply is run as the next command, and
				// only then is the last report time updated.
				String serverResp = at.execute(transaccionJson).get();

				if (serverResp != null && !serverResp.equals("")) {

					//Updates the information on the home screen
					updateInfoLastReport(context);
					
					if (Util.isOreoOrHigher()) {
						Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, context.getApplicationContext(), serverResp);
					} else {
						//Start MdmCommandProcessor in order to process the message received from
						//the server
						Intent in = new Intent(context, SafeCommandProcessor.class);
						in.putExtra("Json", serverResp);
						context.startService(in);
					}

				} else {
					//If not get response from server, save last response data in database to try again
					//Saves a log
					Logger.log(context.getApplicationContext(), "Information", TAG, "handleRuleSet", "The response to the server failed");
					//The response couldn't be sent to the server, save it to the database in order to try it until success
					PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
				}
			} else {
				//If not get response from server, save last response data in database to try again
				Logger.log(context.getApplicationContext(), "Information", TAG, "handleRuleSet", "Device has no connection to internet");
				//The response couldn't be sent to the server, save it to the database in order to try it until success
				PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
			}

		} catch (JSONException e) {
			// Every failure in this method is only printed; the geofences and rulesets removed at
			// the start are not restored, and nothing is stored as pending.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method does the processing of the policy/ies requested from the server
	 *
	 * @param jSONObject
	 * @param context
	 * @param TAG
	 * @throws Exception
	 */
	private void handlePolicy(JSONObject jSONObject, Context context, String TAG) throws Exception {
		// Both values are read before the lost-mode check, so a policy without itemList or
		// commandId fails even while the device is in lost mode.
		JSONArray itemList;
		String commandId;
		//Saves a log registering that the message has arrived
		Logger.log(context, "Information", TAG, "handlePolicy", "Policy push message received");

		try {
			//Gets the data from the JSON response
			itemList = jSONObject.getJSONArray("itemList");
			commandId = jSONObject.getString("commandId");

			//Validate if lostMode active
			if (!PreferencesManager.getInstance(context).getKeyIsLostMode()) {

				// Removes the current policy before applying the new one
				rollbackPolicy(-1, null, false, context);

				// In lost mode this whole block is skipped, so nothing is rolled back or applied;
				// the response below then reports the policy as refused. The rollback call above
				// passes a null responseId and mustRespond false, so it only clears the previous
				// policy and sends nothing.
				SafePolicyManager safePolicyManager = SafePolicyManager.getInstance(context);

				// getInt makes version mandatory; a version of 0 or less adds no suffix. Example:
				// policyName "Base" with version 3 stores the Name row "Base Ver. 3".
				int version = jSONObject.getInt("version");
				String ver = "";
				if (version > 0)
					ver = " Ver. " + version;

				// Stored under the key Name in the restriction table; rollbackPolicy skips this
				// row when it undoes restrictions and deletes it together with the table.
				FacadePolicyRestrictions.insertValues("Name", jSONObject.getString("policyName") + ver);
				// Items are applied in list order. When a handler returns false the method returns
				// at once: earlier items stay applied and this method sends no response.
				for (int i = 0; i < itemList.length(); i++) {
					JSONObject pObject = itemList.getJSONObject(i);

					// Policy type to process, ej: WifiConfiguration, Restriction, etc.
					String type = pObject.getString("itemType");
					// Most branches check the management mode. Plain types apply only when the app
					// is neither device owner nor profile owner; AFW_ types apply only when it is
					// one of them. A policy can therefore carry both variants, and each device
					// applies only the one that matches it. Types that are not listed are ignored.
					JSONArray pList = pObject.getJSONArray("paramList");

					// Security Policies
					if (type.equals("SecureBrowsing")) {
						if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
							// Secure browsing and AFW application items have no success result, so
							// they can't stop the remaining items.
							safePolicyManager.processSecureBrowsingPolicy(TAG, pList, false);
						}
					} else if (type.equals("AFW_SecureBrowsing")) {
						if (Util.isDeviceOwner(context) || Util.isProfileOwner(context)) {
							safePolicyManager.processSecureBrowsingPolicy(TAG, pList, true);
						}
					} else if (type.equals("WifiConfiguration")) {
						if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
							if (!safePolicyManager.processWifiPolicy(TAG, pList, commandId, false)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("AFW_WifiConfiguration")) {
						if (Util.isDeviceOwner(context) || Util.isProfileOwner(context)) {
							if (!safePolicyManager.processWifiPolicy(TAG, pList, commandId, true)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("EASConfiguration") && isSamsung) {
						if (!Util.isProfileOwner(context) && !Util.isDeviceOwner(context)) {
							if (!safePolicyManager.processEasAccountPolicy(TAG, pList, commandId, false)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("ConfigureWebClips")) {
						if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
							if (!safePolicyManager.processWebClipsPolicy(TAG, pList, commandId, false)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("AFW_ConfigureWebClips")) {
						// AFW web clips require a device owner; a profile owner skips them, even
						// though other AFW_ items accept either mode.
						if (Util.isDeviceOwner(context)) {
							if (!safePolicyManager.processWebClipsPolicy(TAG, pList, commandId, true)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("PolicyPasswordRestriction")) {
						if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
							if (!safePolicyManager.processPasswordRestrictionPolicy(pList, TAG, commandId)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("AFW_PolicyPasswordRestriction_Device")) {
						// A profile owner on Nougat or later uses the profile-owner variant for
						// the device password; a device owner, or a profile owner on an older
						// release, uses the general device variant.
						if (Util.isProfileOwner(context) && Build.VERSION.SDK_INT
								>= Build.VERSION_CODES.N) {
							if (!safePolicyManager.processDevicePasswordRestrictionPolicyProfileOnwer(pList, TAG, commandId)) {
								return;
							}
						} else if (Util.isProfileOwner(context) || Util.isDeviceOwner(context)) {
							if (!safePolicyManager.processDevicePasswordRestrictionPolicy(pList, TAG, commandId)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("AFW_PolicyPasswordRestriction_Profile")) {
						// Profile password rules are applied only by a profile owner on Nougat or
						// later; everywhere else they are skipped without error.
						if (Build.VERSION.SDK_INT
								>= Build.VERSION_CODES.N && Util.isProfileOwner(context)) {
							if (!safePolicyManager.processProfilePasswordRestrictionPolicy(pList, TAG, commandId)) {
								return;
							}
						}
					} else if (type.equals("MailConfiguration") && isSamsung) {
						if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
							if (!safePolicyManager.processMailConfigurationPolicy(TAG, pList, commandId, false)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("Restrictions")) {
						if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
							if (!safePolicyManager.processRestriccion(TAG, pList, commandId)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("AFW_Restrictions")) {
						if (Util.isDeviceOwner(context) || Util.isProfileOwner(context)) {
							if (!safePolicyManager.processAfwRestriccion(TAG, pList, commandId)) {
								// If an error occured don't continue the processing of the policy
								return;
							}
						}
					} else if (type.equals("Applications")) {
						if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
							safePolicyManager.processApplicationPolicy(pList);
						}
					} else if (type.equals("AFW_Applications")) {
						if (Util.isDeviceOwner(context) || Util.isProfileOwner(context)) {
							safePolicyManager.processAfwAplicationPolicy(pList, TAG);
						}
					} else if (type.equals("kioskModeKnox")) {
						if (!Util.isDeviceOwner(context) && !Util.isProfileOwner(context)) {
							// Knox kiosk items use the same processKioskPolicy call as AFW_Kiosk,
							// but only without an owner mode; AFW_Kiosk needs a device owner on
							// Lollipop or later.
							SafeKioskManager kioskManager = SafeKioskManager.getInstance();
							safePolicyManager.processKioskPolicy(pList, kioskManager);
						}
					} else if (type.equals("AFW_Kiosk")) {
						if (Util.isDeviceOwner(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							SafeKioskManager kioskManager = SafeKioskManager.getInstance();
							safePolicyManager.processKioskPolicy(pList, kioskManager);
						}
					}
				}
			}

			try {
				//Creates the JSON response
				if (!commandId.equals("")) {

					// Built only for a non-empty commandId, with executed set to the current long
					// date and isValid true by default; errorCode and errorMessage put as null are
					// dropped by org.json.
					JSONObject transaccionJson = new JSONObject();
					transaccionJson.put("responseId", commandId);
					transaccionJson.put("commandType", "Policy");
					transaccionJson.put("executed", Util.getLongDate());
					transaccionJson.put("imei", Util.getImeiDevice(context));
					transaccionJson.put("isValid", true);
					transaccionJson.put("errorCode", null);
					transaccionJson.put("errorMessage", null);

					//Is a Lost Mode
					if (PreferencesManager.getInstance(context).getKeyIsLostMode()) {
						transaccionJson.put("isValid", false);
						transaccionJson.put("errorMessage", "Can not apply a policy when the device is in lost mode ");
					} else
						PreferencesManager.getInstance(context).setKeyCopyJsonPolicy(jSONObject.toString());

					NetworkReceiver nr = NetworkReceiver.getInstance(context);

					//Checks if the device has connection to the internet
					if (nr.checkInternetConnectionInterface() != null) {

						BackTask.SendResponse at = new BackTask.SendResponse(context);
						//Saves a log as the response has been sent to the server
						Logger.log(context, "Information", TAG, "handlePolicy", "A response has been sent to the server: " + transaccionJson);

						String serverResp = at.execute(transaccionJson).get();

						if (serverResp != null && !serverResp.equals("")) {

							//Updates the information on the home screen
							updateInfoLastReport(context);
							// Unlike the other handlers, a successful reply also posts a
							// home-screen refresh event, so the UI picks up the new policy name.
							BusProvider.getInstance().post(new UpdateHomeScreenEvent(true));

							if (Util.isOreoOrHigher()) {
								Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, context.getApplicationContext(), serverResp);
							} else {
								//Start MdmCommandProcessor in order to process the message received from
								//the server
								Intent in = new Intent(context, SafeCommandProcessor.class);
								in.putExtra("Json", serverResp);
								context.startService(in);
							}


						} else {
							//If not get response from server, save last response data in database to try again

							//The response couldn't be sent to the server, save it to the database
							// in order to try it until success
							PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
						}
					} else {
						//If not get response from server, save last response data in database to try again

						//The response couldn't be sent to the server, save it to the database in
						// order to try it until success
						PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
					}
				} else {

					// With an empty commandId no response is built. Instead, the last Action
					// message that contained PolicyInfo, which onHandleIntent saved, is queued
					// again with its commandId blanked. handleAction then runs it without
					// replying. If nothing was saved, nothing happens.
					String policyInfo = PreferencesManager.getInstance(context).getKeyCopyJsonPolicyInfo();
					if (!policyInfo.equals("")) {
						try {
							//Build json with the policy information stored
							JSONObject policyJson = new JSONObject(policyInfo);
							policyJson.put("commandId", "");

							if (Util.isOreoOrHigher()) {
								Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, context.getApplicationContext(), policyJson.toString());
							} else {
								//Start MdmCommandProcessor in order to process the message received from
								//the server
								Intent i = new Intent(context, SafeCommandProcessor.class);
								i.putExtra("Json", policyJson.toString());
								context.startService(i);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				//Saves a log with the error
				Logger.log(context, "Information", TAG, "handlePolicy", "Error creating the JSON response. This should not happen");
				// Failures while building or sending the response are logged and rethrown;
				// onHandleIntent only prints them, and the policy that was applied stays in place.
				e.printStackTrace();
				throw e;
			} catch (InterruptedException e) {
				//Saves a log with the error
				Logger.log(context, "Information", TAG, "handlePolicy", "Error when sending the response to the server, the thread was interrumpted");
				e.printStackTrace();
				throw e;
			} catch (ExecutionException e) {
				//Saves a log with the error
				Logger.log(context, "Information", TAG, "handlePolicy", "Error when sending the response to the server, the thread was interrumpted, couldn't get the response");
				e.printStackTrace();
				throw e;
			}
		} catch (JSONException e) {
			// JSON errors from reading the policy are rethrown. NullPointerException and
			// NumberFormatException, which the parsing done inside the policy handlers can also
			// raise, are logged and swallowed here.
			Logger.log(context, "Error", TAG, "handlePolicy", "Error processing the policy from the server. JSON received from the server: " + jSONObject.toString());
			e.printStackTrace();
			throw e;
		} catch (NullPointerException e) {
			Logger.log(context, "Error", TAG, "handlePolicy", "A null reference was found when processing a policy");
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Logger.log(context, "Error", TAG, "handlePolicy", "A no-number reference was found when processing a policy");
			e.printStackTrace();
		}
	}

	/**
	 * Undoes the stored policy. It resets password settings and restrictions as far as the current
	 * management mode allows, removes Wi-Fi, web clip, mail and application settings, stops an
	 * active Knox kiosk mode and clears the matching tables. When mustRespond is set it reports a
	 * failed policy. errorCategory is used only in the warning log and as errorCode in that
	 * response.
	 */
	public static void rollbackPolicy(int errorCategory, String responseId, boolean mustRespond, Context ctx) {

		final String TAG = "CommandProcessor";

		// Kept outside the loops so that the NullPointerException log at the end names the last
		// item type that was read.
		String itemType = "";

		try {
			// responseId only chooses the log text here: null means a rollback before a new
			// policy, ACTION means the remove-policy command, and anything else means an error
			// rollback.
			if (responseId == null) {
				//Saves a log as the old policy will be removed, prior to the application of the new one
				Logger.log(ctx, "Information", TAG, "rollbackPolicy", "Removing old policy");
			} else if (responseId.equals(ACTION)) {
				Logger.log(ctx, "Information", TAG, "rollbackPolicy", "Remove policy action command received. Removing policy");
			} else {
				//Saves a log as the policy will be removed from the device
				Logger.log(ctx, "Warning", TAG, "rollbackPolicy", "An error occured, removing the policy from the device. Category: " + errorCategory);
			}
			// Column 0 of each password row is the item type; types containing Device or Profile
			// are AFW entries, and all others are plain entries.
			Cursor cur = FacadePolicyPasswordRestrictions.getAll();

			//Goes over all the password policies that were applied and reset them to 0
			while (cur.moveToNext()) {
				itemType = cur.getString(0);
				SSecurityReceiver sr;
				// A type containing Device is handled as a device entry even if it also contains
				// Profile, because that test comes first.
				if(itemType.contains("Device")||itemType.contains("Profile")) {
					if (itemType.contains("Device")) {
						// A profile owner on Nougat or later resets device-level entries through
						// the _AFW setters; otherwise a device or profile owner resets them
						// through the plain setters. Every case writes 0, or
						// PASSWORD_QUALITY_UNSPECIFIED for quality, which leaves no requirement in
						// place.
						if (Util.isProfileOwner(ctx) && Build.VERSION.SDK_INT
								>= Build.VERSION_CODES.N) {
							// Types missing from the map are not reset, but their rows are still
							// deleted with the table below.
							if (Util.policyMap_Password_Device.containsKey(itemType)) {
								switch (Util.policyMap_Password_Device.get(itemType)) {

									case 0:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLength_AFW(0);

										break;

									case 1:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLetters_AFW(0);

										break;

									case 2:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLowercaseLetters_AFW(0);

										break;

									case 3:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumUppercaseLetters_AFW(0);

										break;

									case 4:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumNonLetters_AFW(0);

										break;

									case 5:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumNumeric_AFW(0);

										break;

									case 6:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumSymbols_AFW(0);

										break;

									case 7:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordQuality_AFW(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);

										break;
								}

							}
						} else if ((Util.isDeviceOwner(ctx) || Util.isProfileOwner(ctx))) {
							if (Util.policyMap_Password_Device.containsKey(itemType)) {
								switch (Util.policyMap_Password_Device.get(itemType)) {

									case 0:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLength(0);

										break;

									case 1:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLetters(0);

										break;

									case 2:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLowercaseLetters(0);

										break;

									case 3:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumUppercaseLetters(0);

										break;

									case 4:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumNonLetters(0);

										break;

									case 5:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumNumeric(0);

										break;

									case 6:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumSymbols(0);

										break;

									case 7:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);

										break;
								}

							}
						}
					} else if (itemType.contains("Profile")) {
						// Profile entries are reset only by a profile owner on Nougat or later,
						// through the same plain setters as the device-owner path above; in any
						// other mode they are left as set.
						if (Util.isProfileOwner(ctx) && Build.VERSION.SDK_INT
								>= Build.VERSION_CODES.N) {
							if (Util.policyMap_Password_Profile.containsKey(itemType)) {
								switch (Util.policyMap_Password_Profile.get(itemType)) {

									case 0:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLength(0);

										break;

									case 1:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLetters(0);

										break;

									case 2:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumLowercaseLetters(0);

										break;

									case 3:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumUppercaseLetters(0);

										break;

									case 4:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumNonLetters(0);

										break;

									case 5:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumNumeric(0);

										break;

									case 6:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordMinimumSymbols(0);

										break;

									case 7:
										sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
										sr.setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);

										break;
								}

							}
						}
					}
				}else{
					// Plain entries are reset only when the app is neither device owner nor
					// profile owner, using the same 0 or unspecified values as the AFW paths.
					if (!Util.isDeviceOwner(ctx) && !Util.isProfileOwner(ctx)) {
						if (Util.policyMap.containsKey(itemType)) {
							switch (Util.policyMap.get(itemType)) {

								case 0:
									sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
									sr.setPasswordMinimumLength(0);


									break;

								case 1:
									sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
									sr.setPasswordMinimumLetters(0);


									break;

								case 2:
									sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
									sr.setPasswordMinimumLowercaseLetters(0);

									break;

								case 3:
									sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
									sr.setPasswordMinimumUppercaseLetters(0);

									break;

								case 4:
									sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
									sr.setPasswordMinimumNonLetters(0);

									break;

								case 5:
									sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
									sr.setPasswordMinimumNumeric(0);

									break;

								case 6:
									sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
									sr.setPasswordMinimumSymbols(0);

									break;

								case 7:
									sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
									sr.setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);

									break;
							}

						}
					}
				}


			}
			// Every password row is deleted, including rows whose reset was skipped for the
			// current mode, so those settings can no longer be found by a later rollback.
			FacadePolicyPasswordRestrictions.deleteData();

			// Checks if the profile or device is blocked and unblocks it
			if (Util.isProfileOwner(ctx)) {
				if (PreferencesManager.getInstance(ctx).getKeyProfileBlock()) {
					SafeDeviceAdminReceiver.desBloquearPerfil(ctx, SafeDeviceAdminReceiver.class);
					PreferencesManager.getInstance(ctx).setKeyProfileBlock(false);
				}
			} else if (Util.isDeviceOwner(ctx)) {
				if (PreferencesManager.getInstance(ctx).getKeyDeviceBlock()) {
					SafeDeviceAdminReceiver.desBloquearPerfil(ctx, SafeDeviceAdminReceiver.class);
					PreferencesManager.getInstance(ctx).setKeyDeviceBlock(false);
				}
			}

			cur.close();
			// The same cursor variable is reused for each table, so every previous cursor is
			// closed first.
			cur = FacadePolicyRestrictions.getAll();

			//Goes over all the restriction policies that were applied and remove them
			while (cur.moveToNext()) {
				itemType = cur.getString(0);

				// The Name row is the policy title written by handlePolicy, not a restriction, so
				// it has nothing to undo.
				if (itemType.equals("Name")) {

					continue;
				}

				// Plain restriction codes are undone only when the app is neither device owner nor
				// profile owner. Most resets also need the isSamsung flag, and codes the switch
				// does not list are left untouched.
				if (Util.policyMap.containsKey(itemType)) {

					if (Util.isDeviceOwner(ctx) || Util.isProfileOwner(ctx)) {
						continue;
					}

					SNetworkReceiver snr;
					// Starts null; each case fetches the receiver only when its condition holds,
					// so a skipped case makes no receiver call.
					SSecurityReceiver ssr=null;
					switch (Util.policyMap.get(itemType)) {

						case 8:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setCamaraStatus(true);
							}
							break;

						case 9:
							if (isSamsung)
								SCallReceiver.getInstance(ctx).setRoamingVoiceCalls(true);
							break;

						case 10:
							if (isSamsung) {
								snr = SNetworkReceiver.getInstance(ctx);
								snr.setRoamingDataState(true);
							}
							break;

						case 13:
							snr = SNetworkReceiver.getInstance(ctx);
							// The Bluetooth reset runs without the isSamsung check, unlike its
							// neighbours, because it goes through SNetworkReceiver alone.
							snr.setBluetoothStatus(true);
							break;

						case 16:
							if (isSamsung) {
								// Re-enables voice dialing and removes both the incoming and the
								// outgoing call restriction.
								SCallReceiver sv = SCallReceiver.getInstance(ctx);
								sv.setVoiceDialing(true);
								sv.removeIncomingCallRestriction();
								sv.removeOutgoingCallRestriction();
							}
							break;

						case 17:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setJavaScriptSettings(true);
							}

							break;

						case 18:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setPopUpBrowserSettings(true);
							}

							break;

						case 19:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setCookiesBrowserSettings(true);
							}

							break;

						case 20:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setGoogleBackupStatus(true);
							}

							break;

						case 22:
							if (isSamsung) {
								snr = SNetworkReceiver.getInstance(ctx);
								snr.setAllowSendingSms(true);
							}

							break;

						case 25:
							if (isSamsung) {
								snr = SNetworkReceiver.getInstance(ctx);
								snr.setWifiStatus(true);
							}

							break;

						case 26:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setUsbDebuggingStatus(true);
							}

							break;

						case 28:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setUsbMediaPlayerStatus(true);
							}

							break;

						case 29:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setUsbTetheringStatus(true);
							}

							break;

						case 42:
							if (isSamsung)
								SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null).setGPSStateChangeAllowed(true);

							// Video recording is restored together with the GPS state change
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowVideoRecord(true);
							}

							break;

						case 76:
							if (isSamsung) {
								SNetworkReceiver sNr = SNetworkReceiver.getInstance(ctx);
								sNr.setCellularData(true);
							}

							break;

						case 45:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setMicrophoneState(true);
							}

							break;

						case 46:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowAudioRecord(true);
							}

							break;
						case 47:
							// Some resets also require SafeUtil's isMDM5_0_OrAbove check, and case
							// 50 requires isMDM5_2_OrAbove; below those levels the setting is left
							// as it is.
							if (isSamsung && SafeUtil.getInstance(ctx).isMDM5_0_OrAbove()) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowFirmwareRecovery(true);
							}

							break;
						case 48:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowOTAUpgrade(true);
							}

							break;
						case 44:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowVideoRecord(true);
							}

							break;
						case 49:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowScreenCapture(true);
							}

							break;
						case 50:
							if (isSamsung && SafeUtil.getInstance(ctx).isMDM5_2_OrAbove()) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowSmartClipMode(true);
							}

							break;
						case 51:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowSVoice(true);
							}

							break;
						case 52:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowAddAccouts(true);
							}

							break;
						case 53:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowFactoryReset(true);
							}

							break;
						case 54:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowFactoryReset(true);
							}

							break;
						case 55:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowNonMarketApps(true);
							}

							break;
						case 56:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowClipboard(true);
							}

							break;
						case 57:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowClipboardShare(true);
							}

							break;
						case 58:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowSafeMode(true);
							}

							break;
						case 59:
							if (isSamsung && SafeUtil.getInstance(ctx).isMDM5_0_OrAbove()) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowDeveloperMode(true);
							}

							break;
						case 60:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowShareList(true);
							}

							break;
						case 61:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowBackupGoogleServer(true);
							}

							break;
						case 62:
							if (isSamsung && SafeUtil.getInstance(ctx).isMDM5_0_OrAbove()) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowGoogleAccountsAutoSync(true);
							}

							break;
						case 63:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowGoogleCrashReport(true);
							}

							break;
						case 64:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowSdCard(true);
							}

							break;
						case 65:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowSDCardWrite(true);
							}

							break;
						case 66:
							if (isSamsung && SafeUtil.getInstance(ctx).isMDM5_0_OrAbove()) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowSDCardMove(true);
							}

							break;
						case 67:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowInstallApps(true);
							}

							break;
						case 68:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowUninstallApps(true);
							}

							break;
						case 69:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowStopSystemApp(true);
							}

							break;
						case 70:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowNotificationApps(true);
							}

							break;
						case 71:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowYoutube(true);
							}

							break;
						case 72:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowAndroidBrowser(true);
							}

							break;
						case 73:
							if (isSamsung && SafeUtil.getInstance(ctx).isMDM5_0_OrAbove()) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowAirplaneMode(true);
							}

							break;
						case 74:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowVpn(true);
							}

							break;
						case 75:
							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
								ssr.setAllowNfc(true);
							}

							break;
					}

				} else if (Util.policyMapAFW.containsKey(itemType)) {
					if (Util.isDeviceOwner(ctx) || Util.isProfileOwner(ctx)) {
						switch (Util.policyMapAFW.get(itemType)) {
							case 0:
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
										Util.isProfileOwner(ctx)) {
									// Only a profile owner on Marshmallow or later resets this
									// one, since it concerns the parent profile.
									SSecurityReceiver ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setAllowParentProfileAppLinking();
								}
								break;
							case 1:
								if (Util.isDeviceOwner(ctx)) {
									SSecurityReceiver ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowAddUser();
								}
								break;
							case 2:
								if (Util.isDeviceOwner(ctx)) {
									SSecurityReceiver ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowVolumen();
								}
								break;
							case 3:
								// Declared inside this case, so the later cases assign the same
								// local variable; Java switch cases share one scope.
								SSecurityReceiver ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowApssControl();
								break;
							case 4:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowConfigBluetooth();
								}
								break;
							case 5:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowConfigCellBroadcasts();
								}
								break;
							case 6:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowConfigCredentials();
								break;
							case 7:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowConfigMobileNetworks();
								}
								break;
							case 8:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowConfigTethering();
								}
								break;
							case 9:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowConfigVpn();
								break;
							case 10:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowConfigWifi();
								}
								break;
							case 11:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowCreateWindows();
								}
								break;
							case 12:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowCrossProfileCopyPaste();
								break;

							case 13:
								if (Build.VERSION.SDK_INT
										>= Build.VERSION_CODES.N && Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowDataRoaming();
								}
								break;
							case 14:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowDebuggingFeatures();
								break;
							case 15:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowFactoryReset();
								}
								break;
							case 16:
								if (Build.VERSION.SDK_INT
										>= Build.VERSION_CODES.M && Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowFun();
								}
								break;
							case 17:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowInstallApps();
								break;
							case 18:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowInstallUnknownSources();
								break;
							case 19:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowModifyAccounts();
								break;
							case 20:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowMountPhysicalMedia();
								}
								break;
							case 21:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowNetworkReset();
								}
								break;
							case 22:
								if (Build.VERSION.SDK_INT
										>= Build.VERSION_CODES.LOLLIPOP_MR1) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowOutgoingBean();
								}
								break;
							case 23:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowOutgoingCalls();
								}
								break;
							case 24:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowRemoveUser();
								}
								break;
							case 25:
								if (Build.VERSION.SDK_INT
										>= Build.VERSION_CODES.M && Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowSafeBoot();
								}
								break;
							case 26:
								if (Build.VERSION.SDK_INT
										>= Build.VERSION_CODES.N && Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowSetUserIcon();
								}
								break;
							case 27:
								if (Build.VERSION.SDK_INT
										>= Build.VERSION_CODES.N && Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowSetWallpaper();
								}
								break;
							case 28:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowShareLocation();
								break;
							case 29:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowSms();
								}
								break;
							case 30:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setDisallowUninstallApps();
								break;
							case 31:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowUnmuteMicrophone();
								}
								break;
							case 32:
								if (Util.isDeviceOwner(ctx)) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"true"});
									ssr.setDisallowUsbFileTransfer();
								}
								break;
							case 33:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setEnsureVerifyApps();
								break;
							case 34:
								if (Build.VERSION.SDK_INT
										>= Build.VERSION_CODES.M) {
									ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
											new String[]{"PERMISSION_POLICY_PROMPT"});
									ssr.setRuntimePermissionPolicy();
								}
								break;
							case 35:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.disableCamera();
								break;

							case 36:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setAllowScreenCapture();
								break;

							case 37:
								ssr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class,
										new String[]{"true"});
								ssr.setAllowTurnOffGps();
								break;
							default:
								break;
						}

					}
				}
			}
			//Deletes all the data from the table holding the rstriction policies
			FacadePolicyRestrictions.deleteData();

			cur.close();
			// Wi-Fi rows are always read, but networks are removed by the SSID in column 0 only
			// when the app is neither device owner nor profile owner; the table is cleared in
			// every mode.
			cur = FacadePolicyWiFi.getAll();

			//Removes all the Wifi configurations
			SNetworkReceiver snr = SNetworkReceiver.getInstance(ctx);
			while (cur.moveToNext()) {
				if (!Util.isProfileOwner(ctx) && !Util.isDeviceOwner(ctx)) {
					snr.removeWifiConfiguration(cur.getString(0));
				}
			}

			//Deletes all the data from the table holding the Wifi policies
			FacadePolicyWiFi.deleteData();

			cur.close();
			cur = FacadeWebClips.getAll();
			//Unbookmarks all the webclips
			MiscellaneousReceiver mr = MiscellaneousReceiver.getInstance(ctx);
			// Columns 0 and 1 of each web clip row go to removeWebClip; a profile owner keeps the
			// clips on the device, but their rows are still deleted.
			while (cur.moveToNext()) {
				if (!Util.isProfileOwner(ctx)) {
					mr.removeWebClip(cur.getString(0), cur.getString(1));
				}
			}
			// On Oreo and later a single foreground service call is made when the table had rows,
			// with an empty webClips list and webClipsRemove true.
			if (Util.isOreoOrHigher() && !Util.isProfileOwner(ctx) && cur.getCount() > 0) {
				ctx.startForegroundService(new Intent(ctx, CreateWebClipsService.class).putExtra("webClips", "").putExtra("webClipsRemove", true));
			}

			//Deletes all the data from the table holding the Web Clips policies
			FacadeWebClips.deleteData();

			//Deletes the data holding previous policy information (to be displayed on the home screen)
			FacadePolicySummary.deleteData();

			// Mail rows are removed only with the isSamsung flag and without an owner mode; EAS
			// rows pass columns 1, 12 and 3, and other accounts pass columns 1, 3 and 2. In any
			// other case the mail table is left intact.
			if (isSamsung) {
				if (!Util.isProfileOwner(ctx) && !Util.isDeviceOwner(ctx)) {
					cur.close();
					cur = FacadePolicyMail.getAll();
					SMiscellaneousReceiver smr = SMiscellaneousReceiver.getInstance(ctx);
					//Removes only Mail Configurations from the internal mail application
					while (cur.moveToNext()) {
						if (cur.getString(0).equals("EASConfiguration")) {
							smr.removeEasAccount(cur.getString(1), cur.getString(12), cur.getString(3));
						} else {
							smr.removeEmailAccount(cur.getString(1), cur.getString(3), cur.getString(2));
						}
					}

					//Deletes all the data from the table holding the Mail configuration policies
					FacadePolicyMail.deleteData();
				}
			}
			//delete the apps to black or white list
			if (ArandaSafeApplication.getInstance(ctx).isAdminEnabled()) {
				// Black, white and disabled app lists are cleared only when device admin is
				// enabled and no owner mode is active, and the forcing flags are reset with them;
				// the required-apps table is emptied last.
				if (!Util.isProfileOwner(ctx) && !Util.isDeviceOwner(ctx)) {
					//Remove Application to black or white List
					SApplicationPolicyReceiver.getInstance(ctx).removePackagesToBlackList();
					SApplicationPolicyReceiver.getInstance(ctx).removePackagesToWhiteList();
					SApplicationPolicyReceiver.getInstance(ctx).cleanDisableApplications();
					//reset variables
					PreferencesManager.getInstance(ctx).setForceSafeBlackList(false);
					PreferencesManager.getInstance(ctx).setForceSafeWhiteList(false);
					//set applications designed for unistalation
					SApplicationPolicyReceiver.getInstance(ctx).setApplicationsUninstallationEnabled();
					//Removed the already processed and ready to uninstall apps
					FacadePolicyRequiredApps.deleteData();
				}
			}

			//deleted app list for android for work policy:
			cur.close();
			// AFW app rows hold the package in column 0, a JSON array of permissions in column 1
			// and a state in column 2. State "true" lifts the uninstall block, and "false" removes
			// each listed permission on Marshmallow or later; a bad permissions array skips only
			// that row.
			cur = FacadeAplicationsAfw.getAll();
			if ((Util.isDeviceOwner(ctx) || Util.isProfileOwner(ctx)) && cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String packageApp = cur.getString(0);
					String state = cur.getString(2);
					try {

						if (state.equals("true")) {
							SafeDeviceAdminReceiver.blockUninstallApp(ctx, packageApp, false, SafeDeviceAdminReceiver.class);
						} else if (state.equals("false")) {

							String appsPermission = cur.getString(1);
							JSONArray appsPermissionArray = new JSONArray(appsPermission);
							if (Build.VERSION.SDK_INT
									>= Build.VERSION_CODES.M) {
								for (int k = 0; k < appsPermissionArray.length(); k++) {
									JSONObject permission = appsPermissionArray.getJSONObject(k);
									String namePermission = permission.getString("name");
									SafeDeviceAdminReceiver.removePermissionApps(ctx, packageApp, namePermission, SafeDeviceAdminReceiver.class);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			cur.close();
			// The AFW app table is cleared whatever the mode, even when the cursor was not walked.
			FacadeAplicationsAfw.deleteData();

			// Kiosk mode is checked on every rollback, and if it is active it is stopped through
			// SafeKioskManager, whichever policy started it.
			EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(ctx);
			KioskMode kioskModeService = edm.getKioskMode();
			if (kioskModeService.isKioskModeEnabled()) {
				SafeKioskManager kioskManager = SafeKioskManager.getInstance();
				kioskManager.stopKioskModeFromPolicy(ctx);
			}

			try {

				// A response is sent only when mustRespond is true and responseId is non-empty; it
				// carries isValid false and errorCode set to errorCategory. Example: category 3
				// with responseId "abc" sends responseId "abc", isValid false, errorCode 3.
				if (mustRespond && !responseId.equals("")) {
					//Generates the JSON response
					JSONObject transaccionJson = new JSONObject();
					transaccionJson.put("responseId", responseId);
					transaccionJson.put("commandType", "Policy");
					transaccionJson.put("executed", Util.getLongDate());
					transaccionJson.put("imei", Util.getImeiDevice(ctx));
					transaccionJson.put("isValid", false);
					transaccionJson.put("errorCode", errorCategory);
					transaccionJson.put("errorMessage", "An error occured when applying the policy");

					NetworkReceiver nr = NetworkReceiver.getInstance(ctx);

					//If there is connection to internet, the response to the server gets sent
					if (nr.checkInternetConnectionInterface() != null) {
						BackTask.SendResponse at = new BackTask.SendResponse(ctx);

						//Saves a log as the response has been sent to the server
						Logger.log(ctx, "Information", TAG, "rollbackPolicy", "A response has been sent to the server: " + transaccionJson);

						String serverResp = at.execute(transaccionJson).get();

						// Records the last report time inline because updateInfoLastReport is an
						// instance method; an empty reply ends here without storing the response
						// as pending.
						if (serverResp != null && !serverResp.equals("")) {
							//Updates the information on the home screen

							String datePhone = Util.getDatePhone();
							String hourPhone = Util.getHourPhone();

							PreferencesManager.getInstance(ctx).setLastReportDate(datePhone + " " + hourPhone);


							if (Util.isOreoOrHigher()) {
								Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, ctx.getApplicationContext(), serverResp);
							} else {
								Intent in = new Intent(ctx, SafeCommandProcessor.class);
								in.putExtra("Json", serverResp);
								ctx.startService(in);
							}
						}
					} else {
						//The response couldn't be sent to the server, save it to the database in order to try it until success
						PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
					}
				}
			} catch (JSONException e) {
				//Saves a log with the error
				Logger.log(ctx, "Information", TAG, "rollbackPolicy", "Error creating the JSON response. This should not happen");
				e.printStackTrace();
			} catch (InterruptedException e) {
				//Saves a log with the error
				Logger.log(ctx, "Information", TAG, "rollbackPolicy", "Error when sending the response to the server, the thread was interrumpted");
				e.printStackTrace();
			} catch (ExecutionException e) {
				//Saves a log with the error
				Logger.log(ctx, "Information", TAG, "rollbackPolicy", "Error when sending the response to the server, the thread was interrumpted, couldn't get the response");
				e.printStackTrace();
			}
		} catch (NullPointerException e) {
			// A NullPointerException stops the rollback where it occurred, so later tables and
			// settings are left as they were; only the last item type read is logged.
			e.printStackTrace();
			//Saves a log with the error
			Logger.log(ctx, "Information", TAG, "rollbackPolicy", "A null reference was found when removing the policy " + itemType);
		}
	}

	/**
	 * Clears all geofences and stored rulesets and, as a side effect, replaces the cached static
	 * geofence receiver that handleRuleSet reuses.
	 */
	public static void rollbackRuleset(Context context) {

		geofenceReceiver = GeofenceReceiver.getInstance(context);
		//Removes the geofences
		geofenceReceiver.removeGeofences();

		//Removes all the rulesets
		RuleSetReceiver ruleSetReceiver;
		ruleSetReceiver = RuleSetReceiver.getInstance(context);
		ruleSetReceiver.removeRuleSets();
	}


	/**
	 * Runs the first item in itemList that has an itemType and builds an Action response. The
	 * response is sent unless the command is inventory or location, or the commandId is empty.
	 */
	private void handleAction(JSONArray itemList, Context context, String TAG, String commandId) throws Exception {
		boolean isValid = true;
		String errorMessage = null;

		//Saves a log registering that the message has arrived
		Logger.log(context, "Information", TAG, "handleAction", "Action push message received");
		try {
			// Items without itemType are skipped. getJSONObject throws JSONException once the
			// index passes the end, so a list with no typed item fails there.
			int itemIndex = 0;
			JSONObject actionItem = null;

			//Finds the first item that has an item type
			while ((actionItem = itemList.getJSONObject(itemIndex)) != null) {
				try {
					actionItem.get("itemType");
					break;
				} catch (Exception ex) {
					itemIndex++;
				}
			}

			// actionItem is the item on which the loop stopped, so every later read uses that one
			// item and ignores the rest.
			ArandaLog.d(actionItem.toString());

			//Creates the JSON response
			JSONObject transaccionJson = new JSONObject();
			transaccionJson.put("responseId", commandId);
			transaccionJson.put("commandType", "Action");

			// Stays -1 for an itemType that Util.actionMap lacks; the else branch then reports the
			// command-not-found message.
			int actionType = -1;
			if (Util.actionMap.containsKey(actionItem.getString("itemType"))) {
				actionType = Util.actionMap.get(actionItem.getString("itemType"));
				switch (actionType) {


					// Codes 0 and 9 go to SSecurityReceiver.processCommand. Without a device owner
					// they are refused on Knox API level 24 or higher. Code 0 passes the first
					// param's value as paramPassword, and code 9 passes an empty string.
					case 0:
					case 9:
						// Without Device Owner these commands aren't supported from Knox API level 24
						if (!Util.isDeviceOwner(context)) {
							if (EnterpriseDeviceManager.getAPILevel() >= 24) {

								isValid = false;
								errorMessage = "IncompatibleCommandKnox30OrHigher";

								// break leaves the switch, so the command is not run and the
								// response carries the IncompatibleCommandKnox30OrHigher message
								// with isValid false.
								break;
							}
						}

						String paramPassword = "";

						if (actionType == 0) {
							JSONObject passwordParam = actionItem.getJSONArray("paramList").getJSONObject(0);
							paramPassword = passwordParam.getString("value");
						}

						SSecurityReceiver sc = SSecurityReceiver.getInstance(context, SafeDeviceAdminReceiver.class, new String[]{paramPassword});
						JSONObject resp = sc.processCommand(actionType);
						// The receiver result's value field becomes isValid; a result without it
						// throws JSONException, which is rethrown.
						isValid = resp.getBoolean("value");

						break;


					case 2:

						// Inventory collects software, hardware and network results, in that
						// order, into itemList and hands the whole response to SafeLocationService
						// in the command extra; nothing is sent from this method for code 2.
						JSONArray inventoryList = new JSONArray();

						SSoftwareReceiver ss = SSoftwareReceiver.getInstance(context);
						inventoryList.put(ss.processCommand(actionType));

						SHardwareReceiver shr = SHardwareReceiver.getInstance(context.getApplicationContext());
						inventoryList.put(shr.processCommand(actionType));

						SNetworkReceiver snr = SNetworkReceiver.getInstance(context.getApplicationContext());
						inventoryList.put(snr.processCommand(actionType));

						transaccionJson.put("itemList", inventoryList);

						//Start Locationservice
						Intent locationService = new Intent(context, SafeLocationService.class);
						locationService.putExtra("command", transaccionJson.toString());
						// On Oreo and later the service must be started as a foreground service;
						// older releases start it directly.
						if (Util.isOreoOrHigher()) {
							context.startForegroundService(locationService);
						} else {
							context.startService(locationService);
						}


						break;


					case 3:

						if (!PreferencesManager.getInstance(context).getKeyIsLostMode()) {
							context.getSharedPreferences("ARANDA_MDM", Context.MODE_PRIVATE);
							// Unenroll is refused in lost mode. Otherwise the server-requested
							// flag is set before SMiscellaneousReceiver.unenroll runs, so the
							// unenroll can tell it came from the server.
							PreferencesManager.getInstance(context).setStatusUnenrollFromServer(true);
							SMiscellaneousReceiver.getInstance(context).unenroll();


						} else {

							isValid = false;
							errorMessage = "Can not unenroll a device that is in lost mode";

						}
						break;

					case 4:
						try {
							// GPS is switched on through the Knox LocationPolicy only when it is
							// off and state changes are allowed. The location service is started
							// either way, with a response that holds only responseId and
							// commandType.
							LocationPolicy locationPolicy = EnterpriseDeviceManager.getInstance(context).getLocationPolicy();
							boolean isGPSCurrentStateChangeAllowed = locationPolicy.isGPSStateChangeAllowed();
							if (!locationPolicy.isGPSOn() && isGPSCurrentStateChangeAllowed) {
								boolean result = locationPolicy.startGPS(true);
								if (result) {
									ArandaLog.d("Start GPS success !!!");
								} else {
									ArandaLog.d("Start GPS success fail !!!");
								}

							}
							Intent locationS = new Intent(context, SafeLocationService.class);
							locationS.putExtra("command", transaccionJson.toString());
							if (Util.isOreoOrHigher()) {

								context.startForegroundService(locationS);
							} else {

								context.startService(locationS);
							}
						} catch (SecurityException e) {
							ArandaLog.d("SecurityException: " + e);
							// A SecurityException from the location policy is rethrown, and
							// onHandleIntent only prints it, so no response goes out for this
							// command.
							throw e;
						}


						break;

					case 5:
						// Code 5 is passed straight to SSecurityReceiver; its result is not read,
						// so the response always reports success.
						SSecurityReceiver ssr = SSecurityReceiver.getInstance(context, SafeDeviceAdminReceiver.class, null);
						ssr.processCommand(actionType);
						break;

					case 6:
						// Removes the current policy without a rollback response; the regular
						// Action response below reports success to the server.
						rollbackPolicy(-1, ACTION, false, context);
						isValid = true;
						break;

					case 7:

						// Refused in lost mode. Without the isSamsung flag nothing is done, but
						// isValid stays true.
						if (!PreferencesManager.getInstance(context).getKeyIsLostMode()) {

							if (isSamsung) {
								ssr = SSecurityReceiver.getInstance(context, SafeDeviceAdminReceiver.class, null);
								ssr.processCommand(actionType);

							}

						} else {
							isValid = false;
							errorMessage = "Can not factory reset a device that is in lost mode";
						}
						break;

					case 8:
						MiscellaneousReceiver mr = MiscellaneousReceiver.getInstance(context);
						//Set the intent with additional tasks in order to enter immediately into the applicatio with the notification content

						Intent resultIntent = new Intent(context, SafeMainActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
						// non-activity context; fragment argument 1 selects the screen that
						// SafeMainActivity opens.
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						resultIntent.putExtra(SafeMainActivity.ARG_ITEM_FRAGMENT, 1);
						mr.processNotification(actionItem, resultIntent, SafeMainActivity.class);
						break;

					case 10:
						ArandaLog.d("Resume policy");
						// Converts paramList into a name-to-value map and stores it as the
						// home-screen policy summary; see savePolicyResume for the keys it
						// expects.
						HashMap<String, String> policyResume = JsonHelper.toMap(actionItem.getJSONArray("paramList"), "name", "value");
						savePolicyResume(policyResume);
						break;

					case 11:
						ArandaLog.d("Uninstall application");
						SUninstallApplicationReceiver.getInstance(context.getApplicationContext()).processCommand(actionItem, true);
						break;

					case 12:
						ArandaLog.d("Install application");
						// The response is sent only after the installer sets
						// AbstractApplicationReceiver.downloadFinished to true. The flag is
						// cleared first so that a value left from an earlier install doesn't end
						// the wait early, and the loop checks it every 5000 ms on this thread.
						AbstractApplicationReceiver.downloadFinished = false;
						SInstallApplicationReceiver.getInstance(context.getApplicationContext()).processCommand(actionItem, true);

						while (AbstractApplicationReceiver.downloadFinished == false) {
							SystemClock.sleep(5000);
						}
						break;

					case 13:
						startAlarmNotification(context);
						break;

					case 14:
						ExpenseManager expenseManager = new ExpenseManager(context);
						// Triggers an expense update event on demand, the same call the
						// getConsumption extra makes.
						expenseManager.sendEventUpdateExpense();
						break;

					case 15:
						if (!PreferencesManager.getInstance(context).getKeyIsLostMode()) {
							// Refused in lost mode. The three tracking parameters are read by
							// name, and names that are not listed are ignored.
							JSONArray pList = actionItem.getJSONArray("paramList");
							String accuracyType = "";
							String  accuracyDistance = "";
							String  accuracyTime = "";

							for (int k = 0; k < pList.length(); k++) {

								JSONObject itemTracking = pList.getJSONObject(k);
								if (itemTracking.getString("name").equals("accuracyType")) {
									accuracyType = itemTracking.getString("value");

								} else if (itemTracking.getString("name").equals("accuracyDistance")) {
									accuracyDistance = itemTracking.getString("value");

								} else if (itemTracking.getString("name").equals("accuracyTime")) {
									accuracyTime = itemTracking.getString("value");
								}

							}

							// accuracyTime is in seconds; "30" stores 30000 ms. A missing or
							// non-numeric value throws NumberFormatException, and handleAction
							// rethrows it.
							Long timeTrackin = Long.parseLong(accuracyTime) * 1000;
							SharedPreferences prefsService = context.getSharedPreferences("Polling", context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefsService.edit();
							editor.putLong("time_tracking_high", timeTrackin);
							editor.putBoolean("flag_tracking", true);

							// A time of zero or less falls back by accuracy: High 300000 ms,
							// Medium 1200000 ms, Low 3600000 ms. For None, tracking is switched
							// off and the raw value is kept, and that rule applies whatever the
							// time is.
							if (timeTrackin <= 0) {
								if (accuracyType.equals("High")) {
									editor.putLong("time_tracking_high", 5 * 60 * 1000);
								} else if (accuracyType.equals("Medium")) {
									editor.putLong("time_tracking_high", 20 * 60 * 1000);
								}
								if (accuracyType.equals("Low")) {
									editor.putLong("time_tracking_high", 60 * 60 * 1000);
								}
							}

							if (accuracyType.equals("None")) {
								editor.putBoolean("flag_tracking", false);
								editor.putLong("time_tracking_high", timeTrackin);
							}

							editor.putLong("dateTracking", Util.getLongDate());
							editor.commit();
							// The tracking job is scheduled only when Util.isTrackingConfig
							// confirms the saved setup; the preferences are committed first, so
							// the check sees the new values.
							if (Util.isTrackingConfig(context))
								Util.scheduleTrackingProccesorService(SafeTrackingJobScheduler.class, context.getApplicationContext());
							Logger.log(context, "Information", "DEVICE TRACKING", "Device TRACKIN ", "DEVICE TRAKING");

						} else {
							isValid = false;
							errorMessage = "can not apply tracking in lost mode ";
						}
						break;

					case 16:
						Log.i("UserToken:", "procesando..................");
						JSONArray jsonArrayUserToken = actionItem.getJSONArray("paramList");
						// Only the first param is read, and its value is stored as the AFW user
						// token.
						JSONObject objectUserToken = jsonArrayUserToken.getJSONObject(0);
						String tokenUserFw = objectUserToken.getString("value");
						PreferencesManager.getInstance(context).setKeyUserTokenAfw(tokenUserFw);
						break;

					case 18:

						// A session starts only when the remote control service for this release
						// is not running yet: the media projection variant on Nougat or later, the
						// plain service before.
						if ((Build.VERSION.SDK_INT
								>= Build.VERSION_CODES.N &&
								!Util.isServiceRun(context, SafeRemoteControlWithMediaProjectionService.class))
								|| (Build.VERSION.SDK_INT
								< Build.VERSION_CODES.N &&
								!Util.isServiceRun(context, SafeRemoteControlService.class))) {

							JSONArray paramList = actionItem.getJSONArray("paramList");
							// With an empty paramList nothing starts, yet the command still
							// reports success.
							if (paramList.length() > 0) {
								String idSession = "";
								String url = "";

								for (int k = 0; k < paramList.length(); k++) {

									JSONObject param = paramList.getJSONObject(k);
									if (param.getString("name").equals("sessionId")) {
										idSession = param.getString("value");
									} else if (param.getString("name").equals("urlconsole")) {
										url = param.getString("value");
									}
								}

								Class<?> serviceClass;
								if (Build.VERSION.SDK_INT
										>= Build.VERSION_CODES.N) {
									serviceClass = SafeRemoteControlWithMediaProjectionService.class;
								} else {
									serviceClass = SafeRemoteControlService.class;
								}

								Intent serviceRCcontrol = new Intent(context, serviceClass);
								serviceRCcontrol.putExtra("sessionId", idSession);
								serviceRCcontrol.putExtra("urlconsole", url);
								context.startService(serviceRCcontrol);
							}
						} else {
							isValid = false;
							errorMessage = "There is already a remote control session started ";
						}
						break;

					case 19:

						//This is just a notice that a device lost mode command is requested (no work to do for this)
						Logger.log(context, "Information", TAG, "handleAction", "DeviceLost");

						// Refused for a profile owner and when lost mode is already active. An
						// empty paramList still reports DeviceLost in itemList but does not start
						// lost mode.
						if (!Util.isProfileOwner(context)) {
							if (!PreferencesManager.getInstance(context).getKeyIsLostMode()) {

								JSONArray paramList = actionItem.getJSONArray("paramList");
								if (paramList.length() > 0) {
									String password = "";
									String blockScreenTitle = "";
									String blockScreenDescription = "";
									String accuracyType = "";
									String accuracyTime = "";

									for (int k = 0; k < paramList.length(); k++) {
										JSONObject param = paramList.getJSONObject(k);
										if (param.getString("name").equals("blockScreenTitle")) {
											blockScreenTitle = param.getString("value");
										} else if (param.getString("name").equals("blockScreenDescription")) {
											blockScreenDescription = param.getString("value");
										} else if (param.getString("name").equals("password")) {
											password = param.getString("value");
										} else if (param.getString("name").equals("accuracyType")) {
											accuracyType = param.getString("value");
										} else if (param.getString("name").equals("accuracyTime")) {
											accuracyTime = param.getString("value");
										}
									}

									//Saves a log
									Logger.log(context, "Information", TAG, "handleAction", "startLostMode");
									SafeLostModeManager safeLostModeManager = SafeLostModeManager.getInstance();
									// The accuracy values go to the lost mode manager as strings
									// without checks here; title, description and password default
									// to empty strings.
									safeLostModeManager.startLostMode(context, password, blockScreenTitle, blockScreenDescription, accuracyType, accuracyTime);
								}

								JSONArray responseItems = new JSONArray();
								JSONObject item = new JSONObject();
								item.put("itemType", "DeviceLost");

								responseItems.put(item);

								transaccionJson.put("itemList", responseItems);
							} else {
								isValid = false;
								errorMessage = "There is already an active lost mode ";
							}

						} else {
							isValid = false;
							errorMessage = "Command not supported in profile owner mode";
						}
						break;

					case 20:

						// For a profile owner nothing happens and the response reports success
						// without an itemList; otherwise lost mode is ended only if it is active.
						if (!Util.isProfileOwner(context)) {
							if (PreferencesManager.getInstance(context).getKeyIsLostMode()) {
								SafeLostModeManager safeLostModeManager = SafeLostModeManager.getInstance();
								safeLostModeManager.endLostMode(context, false);

								JSONArray responseItems = new JSONArray();
								JSONObject item = new JSONObject();
								item.put("itemType", "DeviceFound");

								responseItems.put(item);
								transaccionJson.put("itemList", responseItems);
							} else {
								isValid = false;
								errorMessage = "there is already no active lost mode ";
							}

						}

						break;

					case 21:

						// Polling settings are written to the Polling preferences as each param is
						// read, so a param processed before a later failure stays saved.
						SharedPreferences prefs = context.getSharedPreferences("Polling", context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();

						JSONArray paramList = actionItem.getJSONArray("paramList");

						if (paramList.length() > 0) {
							String profileName = "";
							String profileId = "";
							String pollingDataRequested = "";
							JSONArray jsonArrayPollingConfiguration;
							JSONObject jsonObjectIntervals;
							String firstInterval = "";
							String secondInterval = "";
							String thirdInterval = "";
							String pollingConfiguration = "";
							for (int k = 0; k < paramList.length(); k++) {

								JSONObject param = paramList.getJSONObject(k);

								if (param.getString("name").equals("profileName")) {
									profileName = param.getString("value");
									editor.putString("profileName", profileName);
									editor.commit();

								} else if (param.getString("name").equals("profileId")) {
									profileId = param.getString("value");
									editor.putString("profileId", profileId);
									editor.commit();

								} else if (param.getString("name").equals("pollingConfiguration")) {
									pollingConfiguration = param.getString("value");
									// pollingConfiguration holds a JSON array, encoded as a
									// string, of name/value interval entries.
									jsonArrayPollingConfiguration = new JSONArray(pollingConfiguration);

									if (jsonArrayPollingConfiguration.length() > 0) {

										for (int z = 0; z < jsonArrayPollingConfiguration.length(); z++) {

											jsonObjectIntervals = jsonArrayPollingConfiguration.getJSONObject(z);

											if (jsonObjectIntervals.getString("name").equals("firstInterval")) {
												firstInterval = jsonObjectIntervals.getString("value");

											} else if (jsonObjectIntervals.getString("name").equals("secondInterval")) {
												secondInterval = jsonObjectIntervals.getString("value");

											} else if (jsonObjectIntervals.getString("name").equals("thirdInterval")) {
												thirdInterval = jsonObjectIntervals.getString("value");

											}
										}

										// firstInterval and secondInterval use the form
										// "attempts,period,unit" and thirdInterval the form
										// "period,unit", with unit m or h. Example: "3,10,m" gives
										// 3 attempts and 600000 ms. A missing interval leaves an
										// empty string, and parsing it throws.
										String times[] = firstInterval.split(",");

										int firstAttem = Integer.parseInt(times[0]);
										int firstPeriod = Integer.parseInt(times[1]);
										String firstTime = times[2];

										times = secondInterval.split(",");
										int secondAttem = Integer.parseInt(times[0]);
										int secondPeriod = Integer.parseInt(times[1]);
										String secondTime = times[2];

										times = thirdInterval.split(",");
										int thirdPeriod = Integer.parseInt(times[0]);
										String thirdTime = times[1];

										TimeUnit firstUnit, secondUnit, thirdUnit;

										// A unit other than m or h leaves its TimeUnit null, and
										// the toMillis call below then throws
										// NullPointerException.
										firstUnit = null;
										secondUnit = null;
										thirdUnit = null;

										if (firstTime.equals("m")) {
											firstUnit = TimeUnit.MINUTES;
										} else if (firstTime.equals("h")) {
											firstUnit = TimeUnit.HOURS;
										}

										if (secondTime.equals("m")) {
											secondUnit = TimeUnit.MINUTES;
										} else if (secondTime.equals("h")) {
											secondUnit = TimeUnit.HOURS;
										}

										if (thirdTime.equals("m")) {
											thirdUnit = TimeUnit.MINUTES;
										} else if (thirdTime.equals("h")) {
											thirdUnit = TimeUnit.HOURS;
										}
										// The attempt counter goes back to 0 with each new
										// configuration; the key names are read elsewhere exactly
										// as spelled.
										editor.putInt("CountPolling", 0);
										editor.putInt("firsAttemspPolling", firstAttem);
										editor.putInt("SecondAttemspPolling", secondAttem);

										editor.putLong("firstPeriodTask", firstUnit.toMillis(firstPeriod));
										editor.putLong("secondPeriodTask", secondUnit.toMillis(secondPeriod));
										editor.putLong("tirdPeriodTask", thirdUnit.toMillis(thirdPeriod));
										editor.putLong("datePolling", Util.getLongDate());
										editor.putBoolean("flag_expenses", true);
										editor.commit();
									}

								} else if (param.getString("name").equals("pollingDataRequested")) {
									pollingDataRequested = param.getString("value");

									editor.putString("pollingDataRequested", pollingDataRequested);
									editor.commit();

								}

							}
							// polling_config is set true even when no pollingConfiguration param
							// arrived, so the polling service starts with whatever was stored
							// before.
							editor.putBoolean("polling_config", true);
							editor.commit();
							//Saves a log with the profile name
							Logger.log(context, "Information", TAG, "handleAction", "Profile Name: " + profileName);
							// enable and start second work of polling
							if (!Util.isOreoOrHigher()) {
								// Before Oreo the polling service is started with
								// rechargeVariables to reload its settings; from Oreo on, a job is
								// scheduled instead.
								Intent servicePolling = new Intent(context.getApplicationContext(), SafePollingService.class);
								servicePolling.putExtra("rechargeVariables", "");
								context.startService(servicePolling);
							} else {
								Util.schedulePollingProccesorService(SafePollingJobScheduler.class, context.getApplicationContext());
							}

							// The response reports the applied profileId as a Configuration item;
							// profileId stays empty if the server didn't send one.
							JSONArray configItemList = new JSONArray();
							JSONObject configItem = new JSONObject();

							JSONArray configParamList = new JSONArray();

							JSONObject profileIdParam = new JSONObject();
							profileIdParam.put("name", "profileId");
							profileIdParam.put("value", profileId);

							configParamList.put(profileIdParam);

							configItem.put("paramList", configParamList);
							configItem.put("itemType", "Configuration");

							configItemList.put(configItem);

							transaccionJson.put("itemList", configItemList);
						} else {

							isValid = false;
							// An empty paramList is answered with the generic command-not-found
							// message from the app's resources.
							errorMessage = context.getResources().getString(R.string.error_action_command_not_found);


						}
						break;

					default:
						break;

				}

			} else {
				isValid = false;
				errorMessage = context.getResources().getString(R.string.error_action_command_not_found);
			}

			// Inventory (2) and GPS location (4) responses are sent by the location service
			if (actionType != 2 && actionType != 4) {

				//If the User sent a message, the server will have sent a commandId, thus it is needed to send
				//a response through this message
				if (!commandId.equals("")) {
					// Completes the response with the execution time, the result, the IMEI and the
					// error message; errorCode and a null errorMessage are dropped by org.json.
					transaccionJson.put("executed", Util.getLongDate());
					transaccionJson.put("isValid", isValid);
					transaccionJson.put("errorCode", null);
					transaccionJson.put("errorMessage", errorMessage);
					transaccionJson.put("imei", Util.getImeiDevice(context));

					NetworkReceiver nr = NetworkReceiver.getInstance(context);

					//If device has connection to internet, the response gets sent
					if (nr.checkInternetConnectionInterface() != null) {
						BackTask.SendResponse at = new BackTask.SendResponse(context);
						//The response has been sent to the server
						Logger.log(context, "Information", TAG, "handleAction", "A response has been sent to the server: " + transaccionJson);

						// Blocks for the server reply; a non-empty reply is treated as the next
						// command and updates the last report time.
						String serverResp = at.execute(transaccionJson).get();

						if (serverResp != null && !serverResp.equals("")) {

							//Updates the information on the home screen
							updateInfoLastReport(context);


							if (Util.isOreoOrHigher()) {
								Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, context.getApplicationContext(), serverResp);
							} else {
								//Start MdmCommandProcessor in order to process the message received from
								//the server
								Intent in = new Intent(context, SafeCommandProcessor.class);
								in.putExtra("Json", serverResp);
								context.startService(in);
							}

						} else {
							//The response couldn't be sent to the server, save it to the database in order to
							//try it until success
							PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
						}
					} else {
						//If not get response from server, save last response data in database to try again

						//The response couldn't be sent to the server, save it to the database in order to
						//try it until success
						PendingResponsesReceiver.insertNewPendingResponse(transaccionJson);
					}
				}
			}
		}
		catch (JSONException e) {
			// JSON, execution, null-reference and other exceptions are rethrown to onHandleIntent;
			// only an interrupted send is logged and swallowed here.
			e.printStackTrace();
			throw e;
		} catch (InterruptedException e) {
			Logger.log(context, "Error", TAG, "handleAction", "The task was interrupted while trying to send a response to the server");
			e.printStackTrace();
		} catch (ExecutionException e) {
			Logger.log(context, "Error", TAG, "handleAction", "Exception thrown when attempting to retrieve the result of the asynctask");
			e.printStackTrace();
			throw e;
		} catch (NullPointerException e) {
			Logger.log(context, "Error", TAG, "handleAction", "A null reference was found when processing the action received from the server");
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}


	private void updateInfoLastReport(Context context) {

		// Joins the phone's current date and hour with a space and stores the result as the last
		// report time shown on the home screen.
		String datePhone = Util.getDatePhone();
		String hourPhone = Util.getHourPhone();

		PreferencesManager.getInstance(context).setLastReportDate(datePhone + " " + hourPhone);
	}

	private void savePolicyResume(HashMap<String, String> policyResume) {
		// Descriptions are joined as ES;PT;EN, so "a", "b", "c" store "a;b;c". A missing key comes
		// through as null, and string concatenation writes it as the text "null".
		long rowId = FacadePolicySummary.insertValues(policyResume.get(KEY_POLICY_RESUME_ID), policyResume.get(KEY_POLICY_RESUME_NAME),
				policyResume.get(KEY_POLICY_RESUME_DESCRIPTION_ES) + ";"
						+ policyResume.get(KEY_POLICY_RESUME_DESCRIPTION_PT) + ";"
						+ policyResume.get(KEY_POLICY_RESUME_DESCRIPTION_EN));

		// The row id from the insert is only logged; a home-screen refresh event follows so the
		// summary appears.
		ArandaLog.d("id resume row save: " + rowId);

		//Posts the updated event
		BusProvider.getInstance().post(new UpdateHomeScreenEvent(true));
	}

	/**
	 * Start the notification sound for alarm.
	 *
	 * @param context the context.
	 */
	private void startAlarmNotification(Context context) {
		// Start alarm and sound on the device.
		SoundAlarmReceiver.launchAlarmActivity(context, "");
	}

	/**
	 * Completes the queued response and sends it.
	 */
	public void sendServerResponse(Context context, JSONObject response, Boolean isValid, String errorMessage, String TAG) {
		// Completes a queued response with execution time, result, error message and IMEI, then
		// sends it the same way the handlers do: a non-empty reply is chained into the processor,
		// and failure stores the response as pending.
		try {
			response.put("executed", Util.getLongDate());
			response.put("isValid", isValid);
			response.put("errorCode", null);
			response.put("errorMessage", errorMessage);
			response.put("imei", Util.getImeiDevice(context));

			NetworkReceiver nr = NetworkReceiver.getInstance(context);

			//Checks if the device has connection to the internet
			if (nr.checkInternetConnectionInterface() != null) {
				BackTask.SendResponse at = new BackTask.SendResponse(context);
				// The full response is logged before sending, including the IMEI just added.
				Log.d("send server", "" + response);

				//Saves a log as the response has been sent to the server
				Logger.log(context, "Information", TAG, "handleAction", "A response has been sent to the server: " + response);

				String serverResp = at.execute(response).get();
				Log.d("MDMIntentService", "CommandProcessor: Command Response Sent");

				if (serverResp != null && !serverResp.equals("")) {
					Log.d("MDMIntentService", "Response: " + serverResp);

					//Updates the information on the home screen
					updateInfoLastReport(context);

					if (Util.isOreoOrHigher()) {
						Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, context.getApplicationContext(), serverResp);
					} else {
						Intent in = new Intent(context, SafeCommandProcessor.class);
						in.putExtra("Json", serverResp);
						context.startService(in);
					}

				} else {
					//Saves a log with the error
					Logger.log(context, "Information", TAG, "sendServerResponse", "The response to the server failed");
					//The response couldn't be sent to the server, save it to the database in order to try it until success
					PendingResponsesReceiver.insertNewPendingResponse(response);
				}
			} else {
				//Saves a log with the error
				Logger.log(context, "Information", TAG, "sendServerResponse", "Device has no connection to internet");
				//The response couldn't be sent to the server, save it to the database in order to try it until success
				PendingResponsesReceiver.insertNewPendingResponse(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	private void sendTrackingEventToServer(Context context, JSONObject performances, String lastDataSendForTracking, String TAG) {

		// Only the exact reply OK counts as success; tracking rows up to lastDataSendForTracking
		// are then deleted. Any other reply, an exception or no connection keeps the rows for a
		// later batch, and nothing is stored as pending.
		NetworkReceiver nr = NetworkReceiver.getInstance(context);

		//Checks if the device has connection to the internet
		if (nr.checkInternetConnectionInterface() != null) {
			BackTask.SendEventTracking at = new BackTask.SendEventTracking(context);

			try {
				String command = at.execute(performances).get();
				if (command != null && command.equals("OK")) {
					ArandaLog.d("tracking send response succesfull");
					Logger.log(context, "Information", TAG, "AsyncTaskTrackingCompleted", "tracking send response succesfull");
					FacadeLocationTracking.deleteDataForConditionMinor(lastDataSendForTracking);
				} else {
					ArandaLog.d("fail server conecction");
					Logger.log(context, "Error", TAG, "AsyncTaskTrackingCompleted", "fail server conecction");
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

		} else {

			ArandaLog.d("no internet conection");
			Logger.log(context, "Error", TAG, "sendTrackingEventToServer", "no internet conection");

		}
	}

	/**
	 * Send the event to the server.
	 *
	 * @param context    the context.
	 * @param performace is the performance to be sent to the server
	 */
	private void sendEventToServer(Context context, JSONObject performace, String TAG) {
		// Checking internet connection.
		NetworkReceiver networkReceiver = NetworkReceiver.getInstance(context);
		// The server's reply to the event is ignored. Only missing connectivity stores the event
		// as pending; a failed send is just printed.
		if (networkReceiver.checkInternetConnectionInterface() != null) {
			ArandaLog.d(TAG + "- sendEventToServer - " + performace.toString());
			BackTask.SendEvent sendEvent = new BackTask.SendEvent(context);
			try {
				sendEvent.execute(performace).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

		} else {
			//Saves a log with the error
			Logger.log(context, "Information", TAG, "sendEventToServer", "Device has no connection to internet");
			PendingResponsesReceiver.insertNewPendingResponse(performace);
		}
	}

	private void sendPollingToServer(Context context, JSONObject polling, String TAG) {
		// Sends without checking connectivity and never stores the payload as pending; only a
		// non-empty reply is acted on and chained into the processor.
		try {

			BackTask.SendResponse at = new BackTask.SendResponse(context);
			Log.d("sendPollingToServer", "" + polling);

			//Saves a log as the response has been sent to the server
			Logger.log(context, "Information", TAG, "sendPollingToServer", "A response has been sent to the server: " + polling);

			String serverResp = at.execute(polling).get();
			Log.d("MDMIntentService", "CommandProcessor: send Polling To Server");
			if (serverResp != null && !serverResp.equals("")) {
				Log.d("MDMIntentService", "Response: " + serverResp);

				//Updates the information on the home screen
				updateInfoLastReport(context);
				if (Util.isOreoOrHigher()) {
					Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, context.getApplicationContext(), serverResp);
				} else {
					Intent in = new Intent(context, SafeCommandProcessor.class);
					in.putExtra("Json", serverResp);
					context.startService(in);
				}
			}


		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

}
