/*
 * Each setter applies one Knox restriction and returns whether it took effect. Roaming data is
 * checked by reading the state back, and the others by the boolean their Knox call returns. A
 * SecurityException gives false. The instance keeps the EnterpriseDeviceManager of the first
 * Context for all calls.
 */
package com.belledor.amdm.samsungnew.receivers;

import android.content.Context;

import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

/**
 * Samsung network receiver: the inventory and the Wi-Fi configurations come from NetworkReceiver,
 * the roaming, Bluetooth, SMS, Wi-Fi and cellular data restrictions go through Knox.
 * Implements Singleton Pattern
 */
public class SNetworkReceiver extends NetworkReceiver {

	private static SNetworkReceiver mInstance = null;
	private EnterpriseDeviceManager mEDM = null;

	/**
	 * Built once, so later calls ignore their Context.
	 */
	public static SNetworkReceiver getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new SNetworkReceiver(ctx);
		return mInstance;
	}

	private SNetworkReceiver(Context ctx) {
		super(ctx);
		mEDM = EnterpriseDeviceManager.getInstance(ctx);
	}

	public boolean setRoamingDataState(boolean state) {
		try {
			RoamingPolicy roamingPolicy = mEDM.getRoamingPolicy();
			roamingPolicy.setRoamingData(state);
			// The result of setRoamingData is not used. Success means the value read back equals
			// the request; for example, asking for false while roaming data stays on returns
			// false.
			return roamingPolicy.isRoamingDataEnabled() == state;
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException setRoamingData: ", e);
			return false;
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return true;
	}

	public boolean setBluetoothStatus(boolean state) {
		try {
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			// When allowBluetooth returns false, the current Bluetooth state is logged and false
			// is returned.
			if (!restrictionPolicy.allowBluetooth(state)) {
				ArandaLog.d("allowBluetooth has failed! [status]: " + restrictionPolicy.isBluetoothEnabled(true));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException allowBluetooth: ", e);
			return false;
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return true;
	}

	public boolean setAllowSendingSms(boolean state) {
		try {
			PhoneRestrictionPolicy phoneRestrictionPolicy = mEDM.getPhoneRestrictionPolicy();
			if (!phoneRestrictionPolicy.allowOutgoingSms(state)) {
				ArandaLog.d("allowOutgoingSms has failed! [status]: " + phoneRestrictionPolicy.isOutgoingSmsAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException allowOutgoingSms: ", e);
			return false;
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return true;
	}

	public boolean setWifiStatus(boolean state) {
		try {
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			if (!restrictionPolicy.allowWiFi(state)) {
				ArandaLog.d("allowWiFi has failed! [status]: " + restrictionPolicy.isWiFiEnabled(true));
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException allowWiFi: ", e);
			return false;
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return true;
	}

	public boolean setCellularData(boolean state) {
		try {
			RestrictionPolicy restrictionPolicy = mEDM.getRestrictionPolicy();
			// Cellular data, Bluetooth and Wi-Fi go through RestrictionPolicy, while SMS uses
			// PhoneRestrictionPolicy and roaming uses RoamingPolicy.
			if (!restrictionPolicy.setCellularData(state)) {
				ArandaLog.d("setCellularData has failed! [status]: " + restrictionPolicy.isCellularDataAllowed());
				return false;
			}
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException setCellularData: ", e);
			return false;
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return true;
	}
}
