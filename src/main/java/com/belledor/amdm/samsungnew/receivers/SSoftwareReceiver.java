/*
 * Answers the installed-applications inventory command with the base class's listing for the
 * device's current mode.
 */
package com.belledor.amdm.samsungnew.receivers;

import android.content.Context;

import com.belledor.common.android.receivers.AbstractSoftwareReceiver;
import com.belledor.common.android.util.Util;

import org.json.JSONObject;

/**
 * Samsung software receiver: reports the installed applications (InstalledApps inventory item).
 * Implements Singleton Pattern
 */
public class SSoftwareReceiver extends AbstractSoftwareReceiver {

	private static SSoftwareReceiver mInstance = null;
	private Context context;

	public static SSoftwareReceiver getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new SSoftwareReceiver(ctx);
		return mInstance;
	}

	private SSoftwareReceiver(Context ctx) {
		super();
		// The application context is kept, so the singleton holds no activity or service alive.
		context = ctx.getApplicationContext();
	}

	/**
	 * Only command 2 produces content; any other id returns an empty object. A profile owner
	 * reports the launcher applications of its profile.
	 */
	@Override
	public JSONObject processCommand(int command) {
		if (command != 2)
			return new JSONObject();
		// Profile ownership is checked on every call, so the response follows the current mode
		// rather than the mode at creation.
		if (Util.isProfileOwner(context))
			return getApplicationsResponseAFW(context.getPackageManager());
		return getApplicationsResponse(context.getPackageManager());
	}
}
