/*
 * Applies device restrictions on Samsung devices through the Knox EnterpriseDeviceManager, layered
 * over the common SecurityReceiver base. A single instance is built through getInstance, and its
 * constructor stores the Knox manager in a static field that the policy methods then read. Most
 * setters follow one shape. Each fetches a Knox policy object, calls its setter with the requested
 * flag, and logs the value read back from the matching getter. It returns false when the setter
 * reports false or a SecurityException is thrown. A NoSuchMethodError, raised at runtime when the
 * called method is absent, is printed and the method still returns true. setAllowTurnOffGps and
 * setDisallowFactoryReset read their flag as text from the first string of getInfo() and delegate
 * to the typed setters.
 */
package com.belledor.amdm.samsungnew.receivers;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.BasePasswordPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.belledor.common.android.receivers.SecurityReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.accounts.DeviceAccountPolicy;
import com.samsung.android.knox.browser.BrowserPolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.location.LocationPolicy;
import com.samsung.android.knox.nfc.NfcPolicy;

import java.util.ArrayList;
import java.util.List;

public class SSecurityReceiver extends SecurityReceiver {
	/**
	 * The one shared receiver; it stays null until the first getInstance call creates it.
	 */
	private static SSecurityReceiver instance;
	private static final String TAG = "SSecurityReceiver";
	/**
	 * Knox manager shared by the policy methods; getInstance must run before any of them, since
	 * this field stays null until the constructor assigns it.
	 */
	private static EnterpriseDeviceManager edm;

	/**
	 * Creates the receiver lazily on the first call and hands all three arguments to the
	 * superclass constructor. On every later call, ctx and adminReceiverClass are ignored and only
	 * params is passed to setInfo before the same instance is returned.
	 */
	public static SSecurityReceiver getInstance(Context ctx,
			Class<?> adminReceiverClass, String[] params) {
		if (instance == null) {
			instance = new SSecurityReceiver(ctx, adminReceiverClass, params);
		} else {
			setInfo(params);
		}
		return instance;
	}

	private SSecurityReceiver(Context ctx, Class<?> adminReceiverClass,
			String[] params) {
		super(ctx, adminReceiverClass, params);
		// The base constructor runs first, then the Knox manager for this context is fetched and
		// stored in the static field used by the methods below.
		edm = EnterpriseDeviceManager.getInstance(ctx);
	}

	/**
	 * Wipes through the Knox DeviceSecurityPolicy, passing 3 when wipeExternal is set and 1
	 * otherwise. SecurityException and NoSuchMethodError are only printed, and since the method is
	 * void, the caller gets no signal that the wipe did not start.
	 */
	@Override
	public void wipeDevice(boolean wipeExternal) {
		System.out.println("----- WIPE SAMSUMG -----");
		try {
			if (wipeExternal)
				edm.getDeviceSecurityPolicy().wipeDevice(3);
			else
				edm.getDeviceSecurityPolicy().wipeDevice(1);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables or disables JavaScript settings for the browser.
	 * 
	 * @param status
	 *            true to enable, false to disable
	 */
	public boolean setJavaScriptSettings(boolean status) {
		// The BrowserPolicy is fetched once and reused for both the setter and the getter shown in
		// the log. Unlike the restriction setters, any other Exception also yields false; only a
		// NoSuchMethodError falls through to true.
		try {
			final BrowserPolicy bp = edm.getBrowserPolicy();
			final boolean result = bp.setJavaScriptSetting(status);
			if (result)
				ArandaLog.d("setJavaScriptSetting has succeeded! [status]: "
						+ bp.getJavaScriptSetting());
			else {
				ArandaLog.d("setJavaScriptSetting has failed. [status]: "
						+ bp.getJavaScriptSetting());
				return false;
			}
		} catch (SecurityException se) {
			se.printStackTrace();
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Allows or disallows cookies in the browser.
	 * 
	 * @param status
	 *            true to enable, false to disable
	 */
	public boolean setCookiesBrowserSettings(boolean status) {
		// Same flow as setJavaScriptSettings, applied to the cookies setting: false from
		// setCookiesSetting, a SecurityException or any other Exception all return false.
		try {
			final BrowserPolicy bp = edm.getBrowserPolicy();
			final boolean result = bp.setCookiesSetting(status);
			if (result)
				ArandaLog.d("setCookiesSetting has succeeded! [status]: "
						+ bp.getCookiesSetting());
			else {
				ArandaLog.d("setCookiesSetting has failed. [status]: "
						+ bp.getCookiesSetting());
				return false;
			}
		} catch (SecurityException se) {
			se.printStackTrace();
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Allows or disallows pop-ups in the browser.
	 * 
	 * @param status
	 *            true to enable, false to disable
	 */
	public boolean setPopUpBrowserSettings(boolean status) {
		// Same flow as setJavaScriptSettings, applied to pop-ups: the single BrowserPolicy
		// instance serves both setPopupsSetting and the getPopupsSetting read-back.
		try {
			final BrowserPolicy bp = edm.getBrowserPolicy();
			final boolean result = bp.setPopupsSetting(status);
			if (result)
				ArandaLog.d("setPopupsSetting has succeeded! [status]: "
						+ bp.getPopupsSetting());
			else {
				ArandaLog.d("setPopupsSetting has failed. [status]: "
						+ bp.getPopupsSetting());
				return false;
			}
		} catch (SecurityException se) {
			se.printStackTrace();
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Maps the first string of getInfo() to setGPSStateChangeAllowed: exactly "false" disallows
	 * and exactly "true" allows. Any other value, for example "TRUE" or "", returns false with no
	 * change. The result of setGPSStateChangeAllowed is not checked, so a failed Knox call still
	 * yields true here. An empty array throws ArrayIndexOutOfBoundsException, and a null first
	 * element throws NullPointerException.
	 */
	@Override
	public boolean setAllowTurnOffGps() {

		if (getInfo()[0].equals("false")) { // disable
			setGPSStateChangeAllowed(false);
		} else if (getInfo()[0].equals("true")) { // enable
			setGPSStateChangeAllowed(true);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Function to allow the device owner to disable or enable the ability for
	 * GPS location services.
	 * 
	 * @param setting
	 *            state change of the GPS location services.
	 */
	public boolean setGPSStateChangeAllowed(boolean setting) {
		try {
			LocationPolicy locationPolicy = edm.getLocationPolicy();
			// isGPSOn is read before any change, and startGPS(true) is issued only when GPS is off
			// and setting is false. For example, off plus disallow starts GPS and then locks it.
			// On plus disallow, or any allow, goes straight to setGPSStateChangeAllowed.
			boolean isTurnedOn = locationPolicy.isGPSOn();
			// Turn on GPS to be able to disable it!
			if (isTurnedOn == false && setting == false)
				locationPolicy.startGPS(true);

			// The logged read-back is isGPSStateChangeAllowed, which reports whether changes are
			// now permitted, not whether GPS is on.
			final boolean result = locationPolicy
					.setGPSStateChangeAllowed(setting);
			if (result)
				ArandaLog.d("GPS State change success! [state]: "
						+ locationPolicy.isGPSStateChangeAllowed());
			else {
				ArandaLog.d("GPS State change failed! [state]: "
						+ locationPolicy.isGPSStateChangeAllowed());
				return false;
			}
		} catch (SecurityException e) {
			// A SecurityException from isGPSOn, startGPS or the setter all lands here and returns
			// false, so a failure in startGPS also skips the state-change call.
			ArandaLog.e("SecurityException: ", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * edm.getRestrictionPolicy() is called separately for the setter and for each logged
	 * read-back. The returned flag comes from the setter alone, so the logged
	 * isUsbDebuggingEnabled value never changes the outcome.
	 */
	public boolean setUsbDebuggingStatus(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.setUsbDebuggingEnabled(status);
			if (result)
				ArandaLog.d("setUsbDebugging has success! [status]: "
						+ edm.getRestrictionPolicy().isUsbDebuggingEnabled());
			else {
				ArandaLog.d("setUsbDebugging has failed [status]: "
						+ edm.getRestrictionPolicy().isUsbDebuggingEnabled());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable usb Debugging", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The flag goes to allowUsbHostStorage and is read back with isUsbHostStorageAllowed; true
	 * permits USB host storage and false blocks it.
	 */
	public boolean setUsbMassStorageStatus(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowUsbHostStorage(status);
			if (result)
				ArandaLog.d("setUsbMassStorage has success! [status]: "
						+ edm.getRestrictionPolicy().isUsbHostStorageAllowed());
			else {
				ArandaLog.d("setUsbMassStorage has failed [status]: "
						+ edm.getRestrictionPolicy().isUsbHostStorageAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable usb mass Storage", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by setUsbMediaPlayerAvailability; the log reads isUsbMediaPlayerAvailable(true), and
	 * that argument affects only the logged text, never the result.
	 */
	public boolean setUsbMediaPlayerStatus(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.setUsbMediaPlayerAvailability(status);
			if (result)
				ArandaLog.d("setUsbMediaPlayer has success! [status]: "
						+ edm.getRestrictionPolicy().isUsbMediaPlayerAvailable(
								true));
			else {
				ArandaLog.d("setUsbMediaPlayer has failed! [status]: "
						+ edm.getRestrictionPolicy().isUsbMediaPlayerAvailable(
								true));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable usb media player status", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by setUsbTethering and read back with isUsbTetheringEnabled; true enables USB
	 * tethering.
	 */
	public boolean setUsbTetheringStatus(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().setUsbTethering(
					status);
			if (result)
				ArandaLog.d("setUsbTethering has success! [status]: "
						+ edm.getRestrictionPolicy().isUsbTetheringEnabled());
			else {
				ArandaLog.d("setUsbTethering has failed! [status]: "
						+ edm.getRestrictionPolicy().isUsbTetheringEnabled());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error TetheringStatus status", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by setCameraState and read back with isCameraEnabled(true); true enables the camera
	 * and false disables it.
	 */
	public boolean setCamaraStatus(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().setCameraState(
					status);
			if (result)
				ArandaLog.d("setCameraState has success! [status]: "
						+ edm.getRestrictionPolicy().isCameraEnabled(true));
			else {
				ArandaLog.d("setCameraState has failed! [status]: "
						+ edm.getRestrictionPolicy().isCameraEnabled(true));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable Camera", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Calls the same Knox setBackup as setAllowBackupGoogleServer. The two methods differ only in
	 * the argument passed to the logged isBackupAllowed read-back: true here, false there.
	 */
	public boolean setGoogleBackupStatus(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().setBackup(status);
			if (result)
				ArandaLog.d("setBackup has success! [status]: "
						+ edm.getRestrictionPolicy().isBackupAllowed(true));
			else {
				ArandaLog.d("setBackup has failed! [status]: "
						+ edm.getRestrictionPolicy().isBackupAllowed(true));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable Backup", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Requires device encryption for the admin component from getComponentName(), then turns on
	 * internal storage encryption. Every Exception is caught into the log and the boolean results
	 * of both Knox calls are ignored, so the caller cannot tell whether encryption was requested.
	 */
	public void setEncriptDevice(Class<?> adminReceiverClass) {
		try {
			ComponentName adminReceiver = getComponentName();
			// get security policy
			final DeviceSecurityPolicy securityPolicy = edm
					.getDeviceSecurityPolicy();
			// set the require device encryption
			securityPolicy.setRequireDeviceEncryption(adminReceiver, true);
			// Runs only if setRequireDeviceEncryption did not throw; an exception there skips this
			// call as well.
			securityPolicy.setInternalStorageEncryption(true);
		} catch (Exception e) {
			ArandaLog.e("Security error encrypt device", e);
		}
	}

	/**
	 * Resets the device password by a path chosen from the API level. On N and later, the password
	 * is tried only when it is at least the admin's minimum length. A device owner then goes
	 * through super.changePassword, and any other admin through the Samsung BasePasswordPolicy.
	 * Below N, the platform resetPassword with RESET_PASSWORD_REQUIRE_ENTRY is used; below FROYO
	 * the || short-circuits and skips the length check. Example: a minimum of 6 and "12345" gives
	 * 6 <= 5, false, so nothing is called and false is returned. A null newPassword throws
	 * NullPointerException whenever the length check runs.
	 */
	@Override
	public boolean changePassword(String newPassword) {
		boolean passwordReset = false;
		// Agregamos el codigo para reestablecer el password segun la version de android.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (getManager().getPasswordMinimumLength(getComponentName()) <= newPassword.length()) {
				if (Util.isDeviceOwner(getContext())) {
					// Resetear el password usando Device Administration API
					// Cambiado para las nuevas restricciones de Android 7 - Nougat
					passwordReset = super.changePassword(newPassword);
				} else {
					// Para cambiar el password sin usar Device Admin API de Android
					android.app.enterprise.EnterpriseDeviceManager edm = (android.app.enterprise.EnterpriseDeviceManager) getContext()
							.getSystemService("enterprise_policy");
					BasePasswordPolicy basePasswordPolicy = edm.getBasePasswordPolicy();
					// The boolean from resetPassword becomes the return value. Nothing in this
					// branch is caught, so a SecurityException, or a null service at
					// getBasePasswordPolicy, propagates to the caller.
					passwordReset = basePasswordPolicy.resetPassword(newPassword, 1);
				}
			}
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO
				|| getManager().getPasswordMinimumLength(getComponentName()) <= newPassword.length()) {
			// Reached only below N, when the SDK is under FROYO or the password meets the minimum
			// length; the platform's boolean is returned unchanged.
			passwordReset = getManager().resetPassword(newPassword,
					DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
		}
		return passwordReset;
	}

	/**
	 * Driven by allowVideoRecord and read back with isVideoRecordAllowed; true permits video
	 * recording.
	 */
	public boolean setAllowVideoRecord(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowVideoRecord(status);
			if (result)
				ArandaLog.d("setAllowVideoRecord has success! [allow]: "
						+ edm.getRestrictionPolicy().isVideoRecordAllowed());
			else {
				ArandaLog.d("setAllowVideoRecord has failed! [allow]: "
						+ edm.getRestrictionPolicy().isVideoRecordAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable VideoRecord", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by setMicrophoneState; the log reads isMicrophoneEnabled(false), which does not
	 * influence the returned result.
	 */
	public boolean setMicrophoneState(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.setMicrophoneState(status);
			if (result)
				ArandaLog.d("setMicrophoneState has success! [allow]: "
						+ edm.getRestrictionPolicy().isMicrophoneEnabled(false));
			else {
				ArandaLog.d("setMicrophoneState has failed! [allow]: "
						+ edm.getRestrictionPolicy().isMicrophoneEnabled(false));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable microphone", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowAudioRecord and read back with isAudioRecordAllowed; true permits audio
	 * recording.
	 */
	public boolean setAllowAudioRecord(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().allowAudioRecord(
					status);
			if (result)
				ArandaLog.d("setAllowAudioRecord has success! [allow]: "
						+ edm.getRestrictionPolicy().isAudioRecordAllowed());
			else {
				ArandaLog.d("setAllowAudioRecord has failed! [allow]: "
						+ edm.getRestrictionPolicy().isAudioRecordAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable audio record", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowFirmwareRecovery; the log reads isFirmwareRecoveryAllowed(false), and only
	 * the setter's result decides the return value.
	 */
	public boolean setAllowFirmwareRecovery(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowFirmwareRecovery(status);
			if (result)
				ArandaLog
						.d("setAllowFirmwareRecovery has success! [allow]: "
								+ edm.getRestrictionPolicy()
										.isFirmwareRecoveryAllowed(false));
			else {
				ArandaLog
						.d("setAllowFirmwareRecovery has failed! [allow]: "
								+ edm.getRestrictionPolicy()
										.isFirmwareRecoveryAllowed(false));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable firmware recovery",
					e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowOTAUpgrade and read back with isOTAUpgradeAllowed; true permits over-the-air
	 * upgrades.
	 */
	public boolean setAllowOTAUpgrade(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().allowOTAUpgrade(
					status);
			if (result)
				ArandaLog.d("setAllowOTAUpgrade has success! [allow]: "
						+ edm.getRestrictionPolicy().isOTAUpgradeAllowed());
			else {
				ArandaLog.d("setAllowOTAUpgrade has failed! [allow]: "
						+ edm.getRestrictionPolicy().isOTAUpgradeAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable Ota Upgrade", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by setScreenCapture; the log reads isScreenCaptureEnabled(false), and true permits
	 * screen capture.
	 */
	public boolean setAllowScreenCapture(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().setScreenCapture(
					status);
			if (result)
				ArandaLog.d("setAllowScreenCapture has success! [allow]: "
						+ edm.getRestrictionPolicy().isScreenCaptureEnabled(
								false));
			else {
				ArandaLog.d("setAllowScreenCapture has failed! [allow]: "
						+ edm.getRestrictionPolicy().isScreenCaptureEnabled(
								false));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable Screen capture", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowSmartClipMode and read back with isSmartClipModeAllowed.
	 */
	public boolean setAllowSmartClipMode(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowSmartClipMode(status);
			if (result)
				ArandaLog.d("setAllowSmartClipMode has success! [allow]: "
						+ edm.getRestrictionPolicy().isSmartClipModeAllowed());
			else {
				ArandaLog.d("setAllowSmartClipMode has failed! [allow]: "
						+ edm.getRestrictionPolicy().isSmartClipModeAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable Smart clip mode", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowSVoice and read back with isSVoiceAllowed; true permits the application.
	 */
	public boolean setAllowSVoice(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowSVoice(status);
			if (result)
				ArandaLog.d("setAllowSVoice has success! [allow]: "
						+ edm.getRestrictionPolicy().isSVoiceAllowed());
			else {
				ArandaLog.d("setAllowSVoice has failed! [allow]: "
						+ edm.getRestrictionPolicy().isSVoiceAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable SVoice Application", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Applies the rule to every account type from getSupportedAccountTypes. Allowing clears each
	 * type's addition blacklist. Blocking adds the pattern ".*", which matches any account name,
	 * so all additions of that type are refused. The Knox results are ignored, so the method
	 * returns true unless a SecurityException is thrown. An empty list makes no calls and still
	 * returns true. A null list throws NullPointerException, which is not caught here.
	 */
	public boolean setAllowAddAccouts(boolean status) {
		try {
			final DeviceAccountPolicy dAP = edm.getDeviceAccountPolicy();
			final List<String> listAccoutType = dAP
					.getSupportedAccountTypes();
			if (status) {
				for (String accountType : listAccoutType)
					// clear the black list to allow all email account
					dAP.clearAccountsFromAdditionBlackList(accountType);
			} else {
				for (String accountType : listAccoutType) {
					// create regular expression
					final List<String> blackList = new ArrayList<String>();
					blackList.add(".*");
					// add regular expression into black list
					dAP.addAccountsToAdditionBlackList(accountType, blackList);
				}
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error setAllowAddAccouts", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Only true is acted on; false returns false at once without touching encryption. For true,
	 * device encryption is required for the admin component and external storage encryption is
	 * turned on. The booleans from those calls are ignored, so the method returns true unless a
	 * SecurityException is thrown.
	 */
	public boolean setforceExternalStorageEncryption(boolean setting) {
		if (setting) {
			try {
				ComponentName adminReceiver = getComponentName();
				// get security policy
				final DeviceSecurityPolicy securityPolicy = edm
						.getDeviceSecurityPolicy();
				// set the require device encryption
				securityPolicy.setRequireDeviceEncryption(adminReceiver,
						setting);
				securityPolicy.setExternalStorageEncryption(setting);
			} catch (SecurityException e) {
				ArandaLog
						.e("Security error setforceExternalStorageEncryption",
								e);
				return false;
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		} else
			return false;
		return true;
	}

	/**
	 * Driven by allowSettingsChanges; the log reads isSettingsChangesAllowed(false).
	 */
	public boolean setAllowSettingsChanges(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowSettingsChanges(status);
			if (result)
				ArandaLog
						.d("setAllowSettingsChanges has success! [allow]: "
								+ edm.getRestrictionPolicy()
										.isSettingsChangesAllowed(false));
			else {
				ArandaLog
						.d("setAllowSettingsChanges has failed! [allow]: "
								+ edm.getRestrictionPolicy()
										.isSettingsChangesAllowed(false));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable settings changes",
					e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowFactoryReset and read back with isFactoryResetAllowed;
	 * setDisallowFactoryReset delegates here.
	 */
	public boolean setAllowFactoryReset(boolean setting) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowFactoryReset(setting);
			if (result)
				ArandaLog.d("setAllowFactoryReset has success! [allow]: "
						+ edm.getRestrictionPolicy().isFactoryResetAllowed());
			else {
				ArandaLog.d("setAllowFactoryReset has failed! [allow]: "
						+ edm.getRestrictionPolicy().isFactoryResetAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable factory reset", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by setAllowNonMarketApps and read back with isNonMarketAppAllowed; true permits
	 * installs from outside the market.
	 */
	public boolean setAllowNonMarketApps(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.setAllowNonMarketApps(status);
			if (result)
				ArandaLog.d("setAllowNonMarketApps has success! [allow]: "
						+ edm.getRestrictionPolicy().isNonMarketAppAllowed());
			else {
				ArandaLog.d("setAllowNonMarketApps has failed! [allow]: "
						+ edm.getRestrictionPolicy().isNonMarketAppAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable non market apps", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by setClipboardEnabled; the log reads isClipboardAllowed(false). Sharing of clipboard
	 * content is handled separately by setAllowClipboardShare.
	 */
	public boolean setAllowClipboard(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.setClipboardEnabled(status);
			if (result)
				ArandaLog.d("setAllowClipboard has success! [allow]: "
						+ edm.getRestrictionPolicy().isClipboardAllowed(false));
			else {
				ArandaLog.d("setAllowClipboard has failed! [allow]: "
						+ edm.getRestrictionPolicy().isClipboardAllowed(false));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable clip board", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowClipboardShare and read back with isClipboardShareAllowed.
	 */
	public boolean setAllowClipboardShare(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowClipboardShare(status);
			if (result)
				ArandaLog
						.d("setAllowClipboardShare has success! [allow]: "
								+ edm.getRestrictionPolicy()
										.isClipboardShareAllowed());
			else {
				ArandaLog
						.d("setAllowClipboardShare has failed! [allow]: "
								+ edm.getRestrictionPolicy()
										.isClipboardShareAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog
					.e("Security error disable or enable clip boar Shared", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowSafeMode and read back with isSafeModeAllowed; true permits booting into safe
	 * mode.
	 */
	public boolean setAllowSafeMode(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().allowSafeMode(
					status);
			if (result)
				ArandaLog.d("setAllowSafeMode has success! [allow]: "
						+ edm.getRestrictionPolicy().isSafeModeAllowed());
			else {
				ArandaLog.d("setAllowSafeMode has failed! [allow]: "
						+ edm.getRestrictionPolicy().isSafeModeAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable SafeMode", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowDeveloperMode and read back with isDeveloperModeAllowed.
	 */
	public boolean setAllowDeveloperMode(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowDeveloperMode(status);
			if (result)
				ArandaLog.d("setAllowDeveloperMode has success! [allow]: "
						+ edm.getRestrictionPolicy().isDeveloperModeAllowed());
			else {
				ArandaLog.d("setAllowDeveloperMode has failed! [allow]: "
						+ edm.getRestrictionPolicy().isDeveloperModeAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable Developer mode", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowShareList and read back with isShareListAllowed.
	 */
	public boolean setAllowShareList(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().allowShareList(
					status);
			if (result)
				ArandaLog.d("setAllowShareList has success! [allow]: "
						+ edm.getRestrictionPolicy().isShareListAllowed());
			else {
				ArandaLog.d("setAllowShareList has failed! [allow]: "
						+ edm.getRestrictionPolicy().isShareListAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable Share list", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Second caller of setBackup; a later call to either backup method overrides the earlier one,
	 * since both set the same policy.
	 */
	public boolean setAllowBackupGoogleServer(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.setBackup(status);
			if (result)
				ArandaLog
						.d("setAllowBackupGoogleServer has success! [allow]: "
								+ edm.getRestrictionPolicy().isBackupAllowed(
										false));
			else {
				ArandaLog
						.d("setAllowBackupGoogleServer has failed! [allow]: "
								+ edm.getRestrictionPolicy().isBackupAllowed(
										false));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e(
					"Security error disable or enable Backup to Google Server",
					e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowGoogleAccountsAutoSync and read back with isGoogleAccountsAutoSyncAllowed.
	 */
	public boolean setAllowGoogleAccountsAutoSync(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowGoogleAccountsAutoSync(status);
			if (result)
				ArandaLog
						.d("setAllowGoogleAccountsAutoSync has success! [allow]: "
								+ edm.getRestrictionPolicy()
										.isGoogleAccountsAutoSyncAllowed());
			else {
				ArandaLog
						.d("setAllowGoogleAccountsAutoSync has failed! [allow]: "
								+ edm.getRestrictionPolicy()
										.isGoogleAccountsAutoSyncAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog
					.e("Security error disable or enable Google Accounts AutoSync",
							e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowGoogleCrashReport and read back with isGoogleCrashReportAllowed.
	 */
	public boolean setAllowGoogleCrashReport(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowGoogleCrashReport(status);
			if (result)
				ArandaLog
						.d("setAllowGoogleCrashReport has success! [allow]: "
								+ edm.getRestrictionPolicy()
										.isGoogleCrashReportAllowed());
			else {
				ArandaLog
						.d("setAllowGoogleCrashReport has failed! [allow]: "
								+ edm.getRestrictionPolicy()
										.isGoogleCrashReportAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e(
					"Security error disable or enable Google crash report", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by setSdCardState and read back with isSdCardEnabled; this governs whether the card
	 * is available at all, while the next two methods govern writing and moving.
	 */
	public boolean setAllowSdCard(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().setSdCardState(
					status);
			if (result)
				ArandaLog.d("setAllowSdCard has success! [allow]: "
						+ edm.getRestrictionPolicy().isSdCardEnabled());
			else {
				ArandaLog.d("setAllowSdCard has failed! [allow]: "
						+ edm.getRestrictionPolicy().isSdCardEnabled());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable mount sdcard", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowSDCardWrite and read back with isSDCardWriteAllowed.
	 */
	public boolean setAllowSDCardWrite(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowSDCardWrite(status);
			if (result)
				ArandaLog.d("setAllowSDCardWrite has success! [allow]: "
						+ edm.getRestrictionPolicy().isSDCardWriteAllowed());
			else {
				ArandaLog.d("setAllowSDCardWrite has failed! [allow]: "
						+ edm.getRestrictionPolicy().isSDCardWriteAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable sdcard write", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowSDCardMove; the log reads isSDCardMoveAllowed(false).
	 */
	public boolean setAllowSDCardMove(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowSDCardMove(status);
			if (result)
				ArandaLog
						.d("setAllowSDCardMove has success! [allow]: "
								+ edm.getRestrictionPolicy()
										.isSDCardMoveAllowed(false));
			else {
				ArandaLog
						.d("setAllowSDCardMove has failed! [allow]: "
								+ edm.getRestrictionPolicy()
										.isSDCardMoveAllowed(false));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable sdcard move", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Maps status to installation mode 1 for true and 0 for false. The log renders a read-back
	 * mode of 0 as "false" and any other value as "true".
	 */
	public boolean setAllowInstallApps(boolean status) {
		try {
			int mode = status ? 1 : 0;
			final boolean result = edm.getApplicationPolicy()
					.setApplicationInstallationMode(mode);
			if (result)
				ArandaLog
						.d("setAllowInstallApps has success! [allow]: "
								+ (edm.getApplicationPolicy()
										.getApplicationInstallationMode() == 0 ? "false"
										: "true"));
			else {
				ArandaLog
						.d("setAllowInstallApps has failed! [allow]: "
								+ (edm.getApplicationPolicy()
										.getApplicationInstallationMode() == 0 ? "false"
										: "true"));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable install app", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Uses the same 1/0 mapping as setAllowInstallApps, applied to the uninstallation mode with
	 * the same rendering in the log.
	 */
	public boolean setAllowUninstallApps(boolean status) {
		try {
			int mode = status ? 1 : 0;
			final boolean result = edm.getApplicationPolicy()
					.setApplicationUninstallationMode(mode);
			if (result)
				ArandaLog
						.d("setAllowUninstallApps has success! [allow]: "
								+ (edm.getApplicationPolicy()
										.getApplicationUninstallationMode() == 0 ? "false"
										: "true"));
			else {
				ArandaLog
						.d("setAllowUninstallApps has failed! [allow]: "
								+ (edm.getApplicationPolicy()
										.getApplicationUninstallationMode() == 0 ? "false"
										: "true"));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable uninstall app", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowStopSystemApp and read back with isStopSystemAppAllowed.
	 */
	public boolean setAllowStopSystemApp(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().allowStopSystemApp(
					status);
			if (result)
				ArandaLog.d("setAllowStopSystemApp has success! [allow]: "
						+ edm.getRestrictionPolicy().isStopSystemAppAllowed());
			else {
				ArandaLog.d("setAllowStopSystemApp has failed! [allow]: "
						+ edm.getRestrictionPolicy().isStopSystemAppAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable or enable stop system app", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Enabling removes the single entry "*" from the notification blacklist, and disabling sets
	 * application notification mode 2. Neither Knox call's result is checked, so the outcome is
	 * false only on a SecurityException.
	 */
	public boolean setAllowNotificationApps(boolean status) {
		if (status) {
			try {
				List<String> packageList = new ArrayList<String>();
				packageList.add("*");
				edm.getApplicationPolicy().removePackagesFromNotificationBlackList(packageList);
			} catch (SecurityException e) {
				ArandaLog.e("Security error disable or enable notification apps", e);
				return false;
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		} else {
			try {
				 edm.getApplicationPolicy()
						.setApplicationNotificationMode(2);
			} catch (SecurityException e) {
				ArandaLog.e("Security error disable or enable notification apps", e);
				return false;
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Calls enableYouTube or disableYouTube according to status; their results are not checked,
	 * and each branch has its own try with identical handling.
	 */
	public boolean setAllowYoutube(boolean status) {
		if (status) {
			try {
				edm.getApplicationPolicy().enableYouTube();
			} catch (SecurityException e) {
				ArandaLog.e("Security error disable or enable youtube", e);
				return false;
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		} else {
			try {
				 edm.getApplicationPolicy()
						.disableYouTube();
			} catch (SecurityException e) {
				ArandaLog.e("Security error disable or enable youtube", e);
				return false;
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Same shape as setAllowYoutube, using enableAndroidBrowser and disableAndroidBrowser; false
	 * is returned only on a SecurityException.
	 */
	public boolean setAllowAndroidBrowser(boolean status) {
		if (status) {
			try {
				edm.getApplicationPolicy().enableAndroidBrowser();
			} catch (SecurityException e) {
				ArandaLog.e("Security error disable or enable youtube", e);
				return false;
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		} else {
			try {
				edm.getApplicationPolicy().disableAndroidBrowser();
			} catch (SecurityException e) {
				ArandaLog.e("Security error disable or enable youtube", e);
				return false;
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Driven by allowAirplaneMode and read back with isAirplaneModeAllowed.
	 */
	public boolean setAllowAirplaneMode(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().allowAirplaneMode(
					status);
			if (result)
				ArandaLog.d("setAllowAirplaneMode has success! [allow]: "
						+ edm.getRestrictionPolicy().isAirplaneModeAllowed());
			else {
				ArandaLog.d("setAllowAirplaneMode has failed! [allow]: "
						+ edm.getRestrictionPolicy().isAirplaneModeAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable air plane mode", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowVpn and read back with isVpnAllowed; true permits VPN use.
	 */
	public boolean setAllowVpn(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy().allowVpn(status);
			if (result)
				ArandaLog.d("setAllowVpn has success! [allow]: "
						+ edm.getRestrictionPolicy().isVpnAllowed());
			else {
				ArandaLog.d("setAllowVpn has failed! [allow]: "
						+ edm.getRestrictionPolicy().isVpnAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable Vpn", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean setAllowNfc(boolean status) {
		// The NfcPolicy is fetched outside the try, so an exception from getNfcPolicy is not
		// caught here and reaches the caller.
		final NfcPolicy nfcPolicy = edm.getNfcPolicy();
		try {
			// The NFC radio is switched to match status before state changes are allowed or
			// blocked. startNFC's own result is ignored, and only allowNFCStateChange decides the
			// return value.
			nfcPolicy.startNFC(status); 
			final boolean result = nfcPolicy.allowNFCStateChange(status);
			if (result)
				ArandaLog.d("setAllowNfc has success! [allow]: "
						+ nfcPolicy.isNFCStateChangeAllowed());
			else {
				ArandaLog.d("setAllowNfc has failed! [allow]: "
						+ nfcPolicy.isNFCStateChangeAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable Nfc", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Applies the same flag to both lock-screen views, in order. If view 1 fails, false is
	 * returned before view 2 is attempted. If view 2 fails after view 1 succeeded, false is
	 * returned with view 1 already changed.
	 */
	public boolean setAllowLockScreenView(boolean status) {
		try {
			// view 1: multiple widget view, view 2: shortcuts view
			final boolean result = edm.getRestrictionPolicy()
					.allowLockScreenView(1, status);
			if (result)
				ArandaLog.d("LOCKSCREEN_MULTIPLE_WIDGET_VIEW has success! [allow]: "
						+ edm.getRestrictionPolicy().isLockScreenViewAllowed(1));
			else {
				ArandaLog.d("LOCKSCREEN_MULTIPLE_WIDGET_VIEW has failed! [allow]: "
						+ edm.getRestrictionPolicy().isLockScreenViewAllowed(1));
				return false;
			}
			final boolean resultShortcuts = edm.getRestrictionPolicy()
					.allowLockScreenView(2, status);
			if (resultShortcuts)
				ArandaLog.d("LOCKSCREEN_SHORTCUTS_VIEW has success! [allow]: "
						+ edm.getRestrictionPolicy().isLockScreenViewAllowed(2));
			else {
				ArandaLog.d("LOCKSCREEN_SHORTCUTS_VIEW has failed! [allow]: "
						+ edm.getRestrictionPolicy().isLockScreenViewAllowed(2));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable LockScreenView", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Driven by allowStatusBarExpansion and read back with isStatusBarExpansionAllowed; false
	 * keeps the status bar from being pulled down.
	 */
	public boolean setAllowStatusBarExpansion(boolean status) {
		try {
			final boolean result = edm.getRestrictionPolicy()
					.allowStatusBarExpansion(status);
			if (result)
				ArandaLog
						.d("setAllowStatusBarExpansion has success! [allow]: "
								+ edm.getRestrictionPolicy()
										.isStatusBarExpansionAllowed());
			else {
				ArandaLog
						.d("setAllowStatusBarExpansion has failed! [allow]: "
								+ edm.getRestrictionPolicy()
										.isStatusBarExpansionAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("Security error disable Status Bar Expansion", e);
			return false;
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Uses the same mapping of getInfo()[0] as setAllowTurnOffGps: "false" disallows and "true"
	 * allows. Unlike that method, it returns setAllowFactoryReset's result, and any other value
	 * returns false without calling it.
	 */
	@Override
	public boolean setDisallowFactoryReset() {
		boolean result = false;

		if (getInfo()[0].equals("false")) { // disable
			result = setAllowFactoryReset(false);
		} else if (getInfo()[0].equals("true")) { // enable
			result = setAllowFactoryReset(true);
		} 

		return result;
	}
}
