/*
 * Handles application installs from the server or a policy. processCommand reads the command
 * parameters into a map and passes them to the base class's showNotificationInstall.
 * launchServiceDownload and installWithSafe are overrides the base class can call, and
 * installAplicationWithSafe installs by package name. Both installs go through the Knox
 * ApplicationPolicy of the first Context's EnterpriseDeviceManager.
 */
package com.belledor.amdm.samsungnew.receivers;

import android.content.Context;
import android.content.Intent;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.services.SafeDownloadFileService;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.common.android.receivers.AbstractApplicationReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Installs the applications sent by the server (InstallApplication) or required by a policy,
 * through the Knox ApplicationPolicy.
 * Implements Singleton Pattern
 */
public class SInstallApplicationReceiver extends AbstractApplicationReceiver {

	private static SInstallApplicationReceiver mInstance = null;
	private Context context;
	private EnterpriseDeviceManager mEDM = null;

	/**
	 * synchronized, so two threads cannot each build an instance.
	 */
	public static synchronized SInstallApplicationReceiver getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new SInstallApplicationReceiver(ctx);
		return mInstance;
	}

	private SInstallApplicationReceiver(Context ctx) {
		context = ctx;
		mEDM = EnterpriseDeviceManager.getInstance(ctx);
	}

	/**
	 * A binary is downloaded by SafeDownloadFileService and installed with Knox when isSAFE;
	 * otherwise the notification takes the user to the Play Store.
	 */
	@Override
	public void processCommand(JSONObject jsonObject, boolean isSAFE) throws IOException, NullPointerException {
		HashMap<String, String> params = converJsonToHashMap(jsonObject);
		// The app name is used twice: as the notification title and inside the install message.
		String appName = params.get(APP_NAME);
		// Boolean.valueOf gives false for a missing value or any text other than "true", so no
		// binary is assumed then.
		showNotificationInstall(context, appName, context.getString(R.string.install_app_notification_msg, appName),
				params.get(APP_ICON), params.get(PACKAGE_NAME), Boolean.valueOf(params.get(IS_BINARY_AVAILABLE)),
				params.get(BINARY_APK), isSAFE, SafeMainActivity.class);
	}

	@Override
	public void launchServiceDownload(Context context, String notificationTitle, String notificationMsg,
			String notificationImgUrlNotInstalled, String packageName,
			boolean isBinary, String urlDownload, boolean isSamsungSafeDevice) {
		// Every download detail travels as an intent extra, under the key names
		// SafeDownloadFileService reads.
		Intent intent = new Intent(context, SafeDownloadFileService.class);
		intent.putExtra("title", notificationTitle);
		intent.putExtra("message", notificationMsg);
		intent.putExtra("urlIcon", notificationImgUrlNotInstalled);
		intent.putExtra("packageName", packageName);
		intent.putExtra("isBinary", isBinary);
		intent.putExtra("urlDownload", urlDownload);
		intent.putExtra("isSamsungSafeDevice", isSamsungSafeDevice);
		// From Oreo a background start must use startForegroundService, and the service then has
		// to call startForeground soon after starting.
		if (Util.isOreoOrHigher())
			context.startForegroundService(intent);
		else
			context.startService(intent);
	}

	/**
	 * Installs the downloaded apk file.
	 */
	@Override
	protected void installWithSafe(String nameFile) {
		try {
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			// The boolean result is only logged. Neither it nor the caught errors reach the
			// caller, so a failed install cannot be told from a successful one here.
			boolean result = appPolicy.installApplication(nameFile, false);
			ArandaLog.d("Install application " + nameFile + ": " + result);
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException installApplication: ", e);
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
	}

	/**
	 * Installs a required application by its package name.
	 */
	public void installAplicationWithSafe(String packageName) {
		try {
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			// This overload takes a package name rather than the path of a downloaded file.
			boolean result = appPolicy.installApplication(packageName);
			ArandaLog.d("Install application " + packageName + ": " + result);
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException installApplication: ", e);
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
	}
}
