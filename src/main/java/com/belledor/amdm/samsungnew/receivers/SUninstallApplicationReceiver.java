package com.belledor.amdm.samsungnew.receivers;

import android.content.Context;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.common.android.receivers.AbstractApplicationReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Uninstalls the applications named by the server (UnInstallApplication) or by the black and
 * white list policies, through the Knox ApplicationPolicy.
 * Implements Singleton Pattern
 */
public class SUninstallApplicationReceiver extends AbstractApplicationReceiver {

	private static SUninstallApplicationReceiver mInstance = null;
	private Context context;
	private EnterpriseDeviceManager mEDM = null;

	public static synchronized SUninstallApplicationReceiver getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new SUninstallApplicationReceiver(ctx);
		return mInstance;
	}

	private SUninstallApplicationReceiver(Context ctx) {
		context = ctx;
		mEDM = EnterpriseDeviceManager.getInstance(ctx);
	}

	/**
	 * With isSAFE the package is removed through Knox and the notification only tells the user;
	 * otherwise the notification asks the user to uninstall it.
	 */
	@Override
	public void processCommand(JSONObject jsonObject, boolean isSAFE) throws IOException, NullPointerException {
		HashMap<String, String> params = converJsonToHashMap(jsonObject);
		String packageName = params.get(PACKAGE_NAME);
		String appName = params.get(APP_NAME);
		if (isSAFE)
			uninstallApplicationWithSafe(packageName, false);
		showNotificationUninstall(context, appName, context.getString(R.string.uninstall_app_notification_msg, appName),
				params.get(APP_ICON), packageName, isSAFE, SafeMainActivity.class);
	}

	/**
	 * Nothing is installed by this receiver.
	 */
	@Override
	protected void installWithSafe(String nameFile) {
	}

	public boolean uninstallApplicationWithSafe(String packageName, boolean keepDataAndCache) {
		boolean result = false;
		try {
			ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
			result = appPolicy.uninstallApplication(packageName, keepDataAndCache);
			ArandaLog.d("Uninstall application " + packageName + ": " + result);
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException uninstallApplication: ", e);
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return result;
	}

	public void uninstallApplicationsWithSafe(List<String> packageNames) {
		for (String packageName : packageNames)
			uninstallApplicationWithSafe(packageName, false);
	}
}
