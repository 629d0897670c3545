/*
 * Wraps Knox voice-dialer, roaming and phone restriction calls behind boolean setters on a lazily
 * created shared instance that holds one EnterpriseDeviceManager. Each setter returns true unless
 * the Knox call reports failure or throws, and a NoSuchMethodError is swallowed with the result
 * left true.
 */
package com.belledor.amdm.samsungnew.receivers;

import android.content.Context;

import com.belledor.common.android.receivers.IReceiver;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RoamingPolicy;

import org.json.JSONObject;

public class SCallReceiver implements IReceiver{
	
	private static SCallReceiver mInstance = null;
	private EnterpriseDeviceManager mEDM = null;
	
	/**
	 * Once the instance exists, later Context arguments are ignored.
	 */
	public static SCallReceiver getInstance(Context ctx) {
 		if (mInstance == null)
 			mInstance = new SCallReceiver(ctx);
 		return mInstance;
 	}
	
	private SCallReceiver(Context ctx) {
		super();
		mEDM = EnterpriseDeviceManager.getInstance(ctx);
	}
	
	public boolean setVoiceDialing(boolean state) {
		boolean result = true;
		try {
			ApplicationPolicy mAP = mEDM.getApplicationPolicy();
			if (state)
				mAP.enableVoiceDialer();
			else
				mAP.disableVoiceDialer();
		} catch (SecurityException e) {
			result = false;
		} catch (Exception e) {
			result = false;
		} catch (java.lang.NoSuchMethodError e) {
			//TODO ¿que hacer cuando no existe el método?
		}
			
		return result;
	}
	
	public boolean setRoamingVoiceCalls(boolean state) {
		boolean result = true;
		try {
			RoamingPolicy roamingPolicy = mEDM.getRoamingPolicy();
			// After setting, the state is read back to confirm it. Example: state true with
			// isRoamingVoiceCallsEnabled returning false gives false.
			try {
				roamingPolicy.setRoamingVoiceCalls(state);
				if (state) {
					if (roamingPolicy.isRoamingVoiceCallsEnabled() != true) {
						result = false;
					}
				} else {
					if (roamingPolicy.isRoamingVoiceCallsEnabled() != false) {
						result = false;
					}
				}
			} catch (SecurityException e) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		} catch (java.lang.NoSuchMethodError e) {
			//TODO ¿que hacer cuando no existe el método?
		}
		return result;
	}
	
	public boolean setIncomingCallState(String pattern) {
		boolean result = true;
		try {
			// The pattern is passed unchanged and Knox's return value becomes the result; only a
			// missing method leaves it true.
			result = mEDM.getPhoneRestrictionPolicy().setIncomingCallRestriction(pattern);
		} catch (java.lang.NoSuchMethodError e) {
			//TODO ¿que hacer cuando no existe el método?
		}
		return result;
	}
	
	public boolean setOutgoingCallState(String pattern) {
		boolean result = true;
		try {
			// Same as the incoming case: the pattern is passed unchanged and Knox's return value
			// becomes the result.
			result = mEDM.getPhoneRestrictionPolicy().setOutgoingCallRestriction(pattern);
		} catch (java.lang.NoSuchMethodError e) {
			//TODO ¿que hacer cuando no existe el método?
		}
		return result;
	}
	
	public boolean removeIncomingCallRestriction() {
		boolean result = true;
		try {
			result = mEDM.getPhoneRestrictionPolicy().removeIncomingCallRestriction();
		} catch (java.lang.NoSuchMethodError e) {
			//TODO ¿que hacer cuando no existe el método?
		}
		return result;
	}
	
	public boolean removeOutgoingCallRestriction() {
		boolean result = true;
		try {
			result = mEDM.getPhoneRestrictionPolicy().removeOutgoingCallRestriction();
		} catch (java.lang.NoSuchMethodError e) {
			//TODO ¿que hacer cuando no existe el método?
		}
		return result;
	}

	public JSONObject processCommand(int action) {
		return new JSONObject();
	}

}
