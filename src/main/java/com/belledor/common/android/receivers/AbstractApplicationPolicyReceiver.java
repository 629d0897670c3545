/*
 * Base for application-policy handlers: ApplyPolicyApplications hands the policy JSON, a case type
 * and an activity class straight to the subclass's doPolicySafe. The protected helpers let a
 * subclass read package ids and app names out of JSON arrays, read the forceSafe flag, store
 * required apps through FacadePolicyRequiredApps, and post a notification listing the affected
 * apps. The notification's title, text and large icon are chosen by the CASE_ constant. That
 * constant is also the notification id, so each case keeps at most one notification, and a later
 * post replaces it.
 */
package com.belledor.common.android.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.db.facade.FacadePolicyRequiredApps;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractApplicationPolicyReceiver {

	/**
	 * Case values double as notification ids. CASE_PLAY_STORE has no branch in the title, text or
	 * icon switches, so it gets an empty title and text and icon resource 0.
	 */
	public static final int CASE_REQUIERD_APPS = 1;
	public static final int CASE_BLACK_LIST = 2;
	public static final int CASE_WHITE_LIST = 3;
	public static final int CASE_PLAY_STORE = 4;


	/**
	 * The Class argument is passed through unchanged to doPolicySafe.
	 */
	public boolean ApplyPolicyApplications(JSONObject applicationPolicy, int type, Class<?> intentClass) {


		return doPolicySafe(type, applicationPolicy, intentClass);

	}

	/**
	 * @param jsonArrayRequieredApps
	 * @param jsonField key read from each element
	 * @return List<String>
	 * It's used most to get ID's from JsonArray Response
	 */
	protected List<String> obtainPackageNamesOrApplicationNamesFromJsonArrayData(
			JSONArray jsonArrayRequieredApps, String jsonField) {

		List<String> nameAppList = new ArrayList<String>();

		try {

			// A JSONException on any element ends the loop, so the list holds only the names read
			// before the failing element.
			for (Object app : JsonHelper.toList(jsonArrayRequieredApps)) {

				JSONObject requieredApp = (JSONObject) JsonHelper.toJSON(app);
				nameAppList.add(requieredApp.getString(jsonField));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return nameAppList;
	}

	/**
	 * @param jsonArrayRequieredApps: JSONArray Response with packageId and appName info
	 * @return HashMap<packageId, appName>  Map with packageId and appName info
	 */
	protected HashMap<String, String> obtainAppsFromJsonArrayData(
			JSONArray jsonArrayRequieredApps) {

		HashMap<String, String> appsMap = new HashMap<String, String>();

		try {

			for (Object app : JsonHelper.toList(jsonArrayRequieredApps)) {

				JSONObject requieredApp = (JSONObject) JsonHelper.toJSON(app);
				// Keyed by packageId, so a repeated packageId keeps the appName of its last
				// occurrence; as above, a failing element stops reading the rest.
				appsMap.put(requieredApp.getString("packageId"), requieredApp.getString("appName"));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return appsMap;
	}

	protected HashMap<String, String> buildApplicationsForPlayStore() {

		HashMap<String, String> playStoreApps = new HashMap<>();

		// Play Store and a third-party store, both mapped to the Play Store package
		playStoreApps.put("com.android.vending", "com.android.vending");
		playStoreApps.put("de.androidpit.app", "com.android.vending");
		return playStoreApps;

	}

	/**
	 * List form of the same two package ids, for callers that need only the ids without the Play
	 * Store mapping.
	 */
	protected List<String> SbuildApplicationsForPlayStore() {

		List<String> playStoreApps = new ArrayList<String>();

		// Play Store and a third-party store
		playStoreApps.add("com.android.vending");
		playStoreApps.add("de.androidpit.app");
		return playStoreApps;

	}


	protected boolean getForceSafePolicy(JSONObject jsonPolicy) {

		boolean forceSafe = false;

		try {
			// A missing key or an explicit JSON null leaves the default false; a value that
			// getBoolean cannot read as a boolean throws, is logged, and also gives false.
			if (!jsonPolicy.isNull("forceSafe") && jsonPolicy.has("forceSafe"))
				forceSafe = jsonPolicy.getBoolean("forceSafe");
		} catch (JSONException e) {
			ArandaLog.e("Error obtain force safe Policy",e);
		}

		return forceSafe;
	}

	/**
	 * Returns false if any insert throws or returns -1.
	 */
	protected boolean saveRequiredApplications(HashMap<String, String> requieredApps) {

		boolean accion = true;

		// Every entry is attempted even after a failure, so one bad insert does not stop the rest;
		// an empty map returns true.
		for (Map.Entry<String, String> app : requieredApps.entrySet()) {
			String packageName = app.getKey();
			String appName = app.getValue();

			try {

				if (FacadePolicyRequiredApps.insertValues(packageName, appName) == -1)
					accion = false;

			} catch (Exception e) {
				accion = false;
				ArandaLog.e("Error save application in required List",e);
			}
		}

		return accion;

	}

	protected void showNotificationPolicy(HashMap<String, String> policySafeApps, Context context, int typeCase, Class<?> intentClass) {

		// Only the map's values, the app names, are shown; HashMap iteration order is unspecified,
		// so the listed order can vary between calls.
		List<String> applicationNames = obtainListApplicationsNamesfromHashMap(policySafeApps);
		buildNotification(applicationNames, context, typeCase, intentClass);
	}

	protected void showNotificationPolicy(List<String> policySafeApps, Context context, int typeCase, Class<?> intentClass) {
		buildNotification(policySafeApps, context, typeCase, intentClass);
	}

	private void buildNotification(List<String> applicationsNamelist, Context context, int typeCase, Class<?> intentClass) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.ic_notification_application_manager_2);
		// The large icon depends on the case constant, while the small icon is the same for every
		// case.
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), getNotificationIconResource(typeCase));
		mBuilder.setLargeIcon(largeIcon);

		normalizeNotificationMessage(applicationsNamelist, mBuilder, context, typeCase);
		Intent notificationIntent = new Intent(context, intentClass);
		// Request code 0 with flags 0 means repeated posts for the same activity reuse one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		mBuilder.setContentIntent(contentIntent);
		// Will display the notification in the notification bar

		Notification mNotification = mBuilder.build();
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificacionManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the case constant as id, a second post for the same case replaces the first, while
		// different cases coexist.
		notificacionManager.notify(typeCase, mNotification);

	}

	private void normalizeNotificationMessage(List<String> applicationsNamelist, NotificationCompat.Builder mBuilder, Context context,int typeCase) {

		String contextTitle = getContextTitle(typeCase, context);
		// moreApps picks the plural template only when there is more than one name. The chosen
		// text is a format string whose single argument is the joined names. For example, [A, B]
		// gives the multiple-apps text filled with "<b>A</b>, <b>B</b>", and an empty list gives
		// the single-app text filled with an empty string.
		String contextText = String.format(getContextText(typeCase, applicationsNamelist.size() > 1, context),
				joinApplicationsToString(applicationsNamelist));

		configNotificationInfoBuilder(mBuilder, contextTitle, contextText);

	}

	private String getContextTitle(int typeCase, Context context) {

		String notificationTitle = "";

		switch (typeCase) {

			case CASE_REQUIERD_APPS:
				notificationTitle = context.getResources().getString(R.string.required_notification_title);
				break;
			case CASE_BLACK_LIST:
				notificationTitle = context.getResources().getString(R.string.blackapps_notification_title);
				break;
			case CASE_WHITE_LIST:
				notificationTitle = context.getResources().getString(R.string.whiteapps_notification_title);
				break;

		}

		return notificationTitle;
	}

	private String getContextText(int typeCase, boolean moreApps, Context context) {

		String notificationText = "";

		switch (typeCase) {

			case CASE_REQUIERD_APPS:

				if (moreApps) {
					notificationText = context.getResources().getString(R.string.required_notification_message_multiples_apps);
				} else
					 {notificationText = context.getResources().getString(R.string.required_notification_message_single_app);
				}

				break;

			case CASE_BLACK_LIST:

				if (moreApps) {
					notificationText = context.getResources().getString(R.string.blackapps_notification_message_multiples_apps);
				} else
					 {notificationText = context.getResources().getString(R.string.blackapps_notification_message_single_app);
				}


				break;

			case CASE_WHITE_LIST:

				if (moreApps) {
					notificationText = context.getResources().getString(R.string.whiteapps_notification_message_multiples_apps);
				} else
					 {notificationText = context.getResources().getString(R.string.whiteapps_notification_message_single_app);
				}

				break;

		}

		return notificationText;
	}

	private int getNotificationIconResource(int typeCase) {

		int resource = 0;

		switch (typeCase) {
			case CASE_REQUIERD_APPS:
				resource = R.drawable.ic_notification_required_app;
				break;
			case CASE_BLACK_LIST:
				resource = R.drawable.ic_notification_not_allowed_app;
				break;
			case CASE_WHITE_LIST:
				resource = R.drawable.ic_notification_allowed_app;
				break;

		}

		return resource;
	}

	private String joinApplicationsToString(List<String> applicationsList) {

		String applications = "";

		for (String appName : applicationsList) {
			// Names are joined with ", ", e.g. ["A","B"] gives "<b>A</b>, <b>B</b>".
			applications = applications + (applications.isEmpty() ? "" : ", ") + "<b>" + appName + "</b>";

		}

		return applications;
	}

	/**
	 * Keys are dropped, so an app name shared by two packages appears once for each package.
	 */
	private List<String> obtainListApplicationsNamesfromHashMap(HashMap<String, String> apps) {

		List<String> applicationNames = new ArrayList<String>();

		for (Map.Entry<String, String> app : apps.entrySet()) {

			String appName = app.getValue();
			applicationNames.add(appName);
		}

		return applicationNames;

	}

	/**
	 * Subclass hook called by ApplyPolicyApplications with the same three arguments; its boolean
	 * is returned unchanged.
	 */
	protected abstract boolean doPolicySafe(int type, JSONObject applicationPolicy, Class<?> intentClass);

	/**
	 * @param builder notification builder
	 * @param largeText
	 * @param smallText
	 */
	protected void configNotificationInfoBuilder(NotificationCompat.Builder builder, String largeText, String smallText) {

		// Title and texts go through Html.fromHtml so the <b> tags added by
		// joinApplicationsToString render as bold.
		builder.setContentTitle(Html.fromHtml(largeText));
		builder.setContentText(Html.fromHtml(smallText));

		// Create BigTextStyle Notification
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		// The expanded BigTextStyle view shows the full text, which the collapsed single-line
		// content text may cut off.
		style.bigText(Html.fromHtml(smallText) );
		style.setSummaryText(Html.fromHtml("<b>Contoso Device Suite</b>"));
		builder.setStyle(style);

		builder.setTicker(Html.fromHtml(largeText));
		// The timestamp is the moment of building and is shown as the notification time.
		builder.setWhen(System.currentTimeMillis());

	}






}
