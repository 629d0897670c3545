/*
 * Turns policy commands, each a JSON array of name/value parameters, into calls on the
 * device-management receivers, and records what was requested in the local policy tables. One
 * shared instance, built on first use, handles restriction, Wi-Fi, EAS, mail, application and
 * kiosk policies by handing each one to the matching receiver singleton. Restriction and mail
 * names are first mapped to numeric categories through Util.policyMap, and a switch then picks the
 * receiver call. When a receiver call reports failure, the handler calls rollbackPolicy with the
 * category (or -1), the command id and a must-respond flag, then returns false. Restriction and
 * mail policies finish by asking the security receiver for a new password.
 */
package com.belledor.amdm.samsungnew.manager;

import android.content.Context;

import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessorHelper;
import com.belledor.amdm.samsungnew.receivers.SApplicationPolicyReceiver;
import com.belledor.amdm.samsungnew.receivers.SCallReceiver;
import com.belledor.amdm.samsungnew.receivers.SMiscellaneousReceiver;
import com.belledor.amdm.samsungnew.receivers.SNetworkReceiver;
import com.belledor.amdm.samsungnew.receivers.SSecurityReceiver;
import com.belledor.amdm.samsungnew.ui.activity.SafeHomeActivity;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.amdm.samsungnew.util.SafeUtil;
import com.belledor.common.android.db.facade.FacadePolicyMail;
import com.belledor.common.android.db.facade.FacadePolicyRestrictions;
import com.belledor.common.android.db.facade.FacadePolicyWiFi;
import com.belledor.common.android.manager.KioskManager;
import com.belledor.common.android.manager.PolicyManager;
import com.belledor.common.android.receivers.SecurityReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.JsonHelper;
import com.belledor.common.android.util.JsonUtils;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the shared PolicyManager. It overrides the per-policy handlers and the rollback and
 * home-activity hooks so they use this package's receivers and activities.
 */
public class SafePolicyManager extends PolicyManager{
	/**
	 * Holds the instance that getInstance returns. It stays null until the first call and is never
	 * reset in this class.
	 */
	private static SafePolicyManager instance=null;
	
	/**
	 * The first call creates the security receiver and the manager from the given context. Every
	 * later call returns the stored instance and ignores its ctx argument, so the manager keeps
	 * the context of the first caller.
	 */
	public static SafePolicyManager getInstance(Context ctx){
		if(instance==null){
            // The security receiver is obtained with SafeDeviceAdminReceiver as admin class and a
            // null third argument. These are the same arguments the restriction cases pass when
            // they fetch it again later.
            SSecurityReceiver sr = SSecurityReceiver.getInstance(ctx, SafeDeviceAdminReceiver.class, null);
			instance= new SafePolicyManager(ctx,sr,SafeDeviceAdminReceiver.class);
		}
		return instance;
	}
	
	/**
	 * Public, so callers can also build a manager with another receiver or admin class outside
	 * getInstance. This class declares no instance fields, so all per-instance state lives in
	 * PolicyManager.
	 */
	public SafePolicyManager(Context context, SecurityReceiver sr,
			Class<?> adminClass) {
		super(context, sr, adminClass);
	}

    /**
     * Handles the parameters in order. A name found in Util.policyMap selects a category and its
     * receiver setter, and every parameter, known or not, is then stored through
     * FacadePolicyRestrictions. The first setter that returns false triggers rollbackPolicy with
     * that category and ends the call with false. Parameters before it stay applied and stored,
     * while the failing one and all after it are neither applied nor stored. On full success the
     * security receiver is asked for a new password and true is returned.
     */
    @Override
    /**
     * Applies the restriction policies of the command through the Samsung receivers and stores them
     */
    public boolean processRestriccion(String TAG,JSONArray paramList,String commandId) throws JSONException {
        // The log entry is written once per call, before any parameter is read, so it appears even
        // for an empty list. An empty list applies nothing and stores nothing, but still asks for
        // a new password.
        Logger.log(getContext(), "Information", TAG, "handlePolicy", "Adding additional restrictions");
        JSONObject param;
        int category;
        // Set once and never changed, so each isSamsung test passes. Only the telephony and
        // version checks can skip a case.
        boolean isSamsung=true;
        for(int j = 0; j < paramList.length(); j++)
        {
            // getJSONObject and getString throw JSONException when an element is not an object or
            // lacks "name" or "value". That exception leaves the method with the earlier
            // parameters already applied and stored.
            param = paramList.getJSONObject( j);
            if(Util.policyMap.containsKey(param.getString("name"))) {
                category = Util.policyMap.get(param.getString("name"));
                // Example: a parameter whose name maps to 8, with value "false", reaches
                // setCamaraStatus(false). If that returns false, rollbackPolicy(8, commandId,
                // true, context) runs and the method returns false. Changing a number in the map
                // moves that name to another case here.
                switch (category) {
                    case 8:
	                    if(isSamsung){
		                    // Each case fetches its receiver afresh through getInstance with the
		                    // application context, rather than keeping it in a field.
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
		                    // Boolean.valueOf yields true only for the text "true" in any letter
		                    // case, so values such as "1" or "yes" apply false. A JSON boolean
		                    // true arrives as "true" through getString and still applies true.
		                    if(!ssr.setCamaraStatus(Boolean.valueOf(param.getString("value")))){
			                    rollbackPolicy(category, commandId, true, getContext());
			                    return false;
		                    }
	                    }	                    
                    	break;
                    case 9:
                    	// The phone-related cases 9, 10, 16 and 22 are skipped on devices without
                    	// telephony. The parameter is still stored below, and no rollback happens.
                    	if(isSamsung&&Util.hasTelephony(getContext().getApplicationContext())){
                    		SCallReceiver mSvoiceReceiver = SCallReceiver.getInstance(getContext().getApplicationContext());
                            // Cases 9 and 16 go through SCallReceiver. In both, a false from the
                            // setter rolls back under that case's own category.
                            if(!mSvoiceReceiver.setRoamingVoiceCalls(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
                            	}
                    	break;
                    

	                case 10:
	                	if(isSamsung&&Util.hasTelephony(getContext().getApplicationContext())){
	                		SNetworkReceiver snr = SNetworkReceiver.getInstance(getContext());
		                    // Unlike the other cases, this one reads the value with getBoolean. It
		                    // accepts a JSON boolean or the strings "true" and "false" in any
		                    // case, and throws JSONException for any other text instead of turning
		                    // it into false.
		                    if(!snr.setRoamingDataState(param.getBoolean("value"))){
			                    rollbackPolicy(category, commandId, true, getContext());
			                    return false;
		                    }
	                	}            
                	break;
                    // Cases 13, 22, 25 and 76 go through SNetworkReceiver. Of these four, only 22
                    // also requires telephony.
                    case 13:
                    	if(isSamsung)	{
                    		SNetworkReceiver snr = SNetworkReceiver.getInstance(getContext().getApplicationContext());
                    		if(!snr.setBluetoothStatus(Boolean.valueOf(param.getString("value")))){
                    			rollbackPolicy(category, commandId, true, getContext());
                    			return false;
                    		}
                    	}            	
                    	break;
                    // Voice dialing is set first. When it is disabled, incoming and outgoing calls
                    // are also set with the pattern ".*"; when it is enabled, both call
                    // restrictions are removed. This one policy therefore drives three receiver
                    // settings.
                    case 16:
                    	if(isSamsung&&Util.hasTelephony(getContext().getApplicationContext()))	{
                    		SCallReceiver mSvoiceReceiver = SCallReceiver.getInstance(getContext().getApplicationContext());
                    		if(!mSvoiceReceiver.setVoiceDialing(Boolean.valueOf(param.getString("value")))){
			                    rollbackPolicy(category, commandId, true, getContext());
			                    return false;
		                    }
		                    // A failing incoming or outgoing setter rolls back under category 16,
		                    // just as the voice-dialing setter does. The enable path calls the two
		                    // remove methods without checking a result, so it cannot lead to a
		                    // rollback.
		                    if(Boolean.valueOf(param.getString("value"))==false){
		                    	if(!mSvoiceReceiver.setIncomingCallState(".*")){
			                    	rollbackPolicy(category, commandId, true, getContext());
			                    	return false;
			                    }
		                    	if(!mSvoiceReceiver.setOutgoingCallState(".*")){
		                    		rollbackPolicy(category, commandId, true, getContext());
		                    		return false;
		                    	}
		                    }else{
		                    	mSvoiceReceiver.removeIncomingCallRestriction();
		                    	mSvoiceReceiver.removeOutgoingCallRestriction();
		                    }
                    	}
                    	break;
                    // Cases 17 to 20 and 26 to 29 all follow one shape. Each fetches the security
                    // receiver, calls one setter with the parsed value, and on false rolls back
                    // under its own category and returns false.
                    case 17:
                    	if(isSamsung)	{
                    		SSecurityReceiver mSSecurityReceiver = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
                    		if(!mSSecurityReceiver.setJavaScriptSettings(Boolean.valueOf(param.getString("value")))){
                    			rollbackPolicy(category, commandId, true, getContext());
			                    return false;
		                    }
                    	}
                    	break;
                    case 18:
                    	if(isSamsung)	{
                    		SSecurityReceiver mSSecurityReceiver = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
                    		if(!mSSecurityReceiver.setPopUpBrowserSettings(Boolean.valueOf(param.getString("value")))){
                    			rollbackPolicy(category, commandId, true, getContext());
			                    return false;
		                    }
                    	}                	
                    	break;
                    case 19:
                    	if(isSamsung)	{
                    		SSecurityReceiver mSSecurityReceiver = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
                    		if(!mSSecurityReceiver.setCookiesBrowserSettings(Boolean.valueOf(param.getString("value")))){
                    			rollbackPolicy(category, commandId, true, getContext());
			                    return false;
		                    }
                    	}                	
                    	break;
                    case 20:
                    	if(isSamsung)	{
                    		SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
                    		if(!ssr.setGoogleBackupStatus(Boolean.valueOf(param.getString("value")))){
                    			rollbackPolicy(category, commandId, true, getContext());
			                    return false;
		                    }
                    	}                	
                    	break;
                    
                    case 22:
                    	if(isSamsung&&Util.hasTelephony(getContext().getApplicationContext())){
                    		SNetworkReceiver snr = SNetworkReceiver.getInstance(getContext().getApplicationContext());
                    		if(!snr.setAllowSendingSms(Boolean.valueOf(param.getString("value")))){
                    			rollbackPolicy(category, commandId, true, getContext());
        	                    return false;
                    		}
                    	}                	
                    	break;        	
                	
                    
                    case 25:
                    	if(isSamsung)	{
                    		SNetworkReceiver snr = SNetworkReceiver.getInstance(getContext().getApplicationContext());
                    		if(!snr.setWifiStatus(Boolean.valueOf(param.getString("value")))){
                    			rollbackPolicy(category, commandId, true, getContext());
			                    return false;
		                    }
                    	}            	
                    	break;
                    case 26:
                    	if(isSamsung){
                    		SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
                    		if(!ssr.setUsbDebuggingStatus(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
                    	}
                    	break;
                    case 27:
                    	if(isSamsung){
                    		SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
                    		if(!ssr.setUsbMassStorageStatus(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
                    	}                	
                    	break;
                    case 28:
                    	if(isSamsung){
                    		 SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
		                     if(!ssr.setUsbMediaPlayerStatus(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
                    	}                	
                    	break;
                    case 29:
                    	if(isSamsung){
                    		SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
		                    if(!ssr.setUsbTetheringStatus(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
                    	}                	
                    	break;
                    // Only a true value acts here, by calling setEncriptDevice with the admin
                    // class; false does nothing. The call's result is not checked, so this case
                    // never rolls back.
                    case 41: // Case Encript Device
                    	if(isSamsung && Boolean.valueOf(param.getString("value"))){
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
		                    ssr.setEncriptDevice(SafeDeviceAdminReceiver.class);
	                    }
	                    break;
	                case 42://gps
	                    if(isSamsung){
	                    	// The debug line is written before the setter runs, so it appears even
	                    	// when the setter then fails and the policy rolls back.
	                    	ArandaLog.d("Bloqueo de GPS");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setGPSStateChangeAllowed(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }                   	
	                    }
	                    break;
	                // Only the value "false", compared without regard to case, acts here. It
	                // applies an empty application policy under CASE_PLAY_STORE, with
	                // SafeMainActivity as the activity class. This case has no isSamsung check and
	                // no rollback, and the braces only scope the block, so its break still ends
	                // the case.
	                case 43: {
	                    if (param.getString("value").equalsIgnoreCase("false")) {
		                    SApplicationPolicyReceiver.getInstance(getContext().getApplicationContext()).ApplyPolicyApplications(new JSONObject(), SApplicationPolicyReceiver.CASE_PLAY_STORE, SafeMainActivity.class);
	                    }
	                    break;
                    }
	                case 44://VideoRecording
		                if(isSamsung){
			                ArandaLog.d("Bloqueo de VideoRecording");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowVideoRecord(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 45://Microphone
		                if(isSamsung){
			                ArandaLog.d("Bloqueo de Microphone");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setMicrophoneState(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 46://audio recording
		                if(isSamsung){
			                ArandaLog.d("Bloqueo de audio recording");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowAudioRecord(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 47://FirmwareRecovery
		                // This case and cases 59, 62, 66 and 73 run only when SafeUtil reports
		                // isMDM5_0_OrAbove; case 50 needs isMDM5_2_OrAbove instead. When the check
		                // fails, the case is skipped without rollback and the parameter is still
		                // stored.
		                if(isSamsung && SafeUtil.getInstance(getContext()).isMDM5_0_OrAbove()){
			                ArandaLog.d("Bloqueo de FirmwareRecovery");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowFirmwareRecovery(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 48://OSUpdate
		                if(isSamsung){
			                ArandaLog.d("Bloqueo de OS Upgrade");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowOTAUpgrade(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 49://Screen capture
		                if(isSamsung){
			                ArandaLog.d("Bloqueo de Screen capture");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowScreenCapture(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 50://Bloqueo de Smart Clip
		                if(isSamsung && SafeUtil.getInstance(getContext()).isMDM5_2_OrAbove()){
			                ArandaLog.d("Bloqueo de Smart Clip mode");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowSmartClipMode(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 51://Bloqueo de Svoice
		                if(isSamsung){
			                ArandaLog.d("Bloqueo de SVoice");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowSVoice(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 52://Add Accounts
		                if(isSamsung){
			                ArandaLog.d("Bloqueo de Add Accounts");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowAddAccouts(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;
	                case 53://force ExternalStorageEncryption
		                if(isSamsung){
			                ArandaLog.d("force ExternalStorageEncryption");
			                // As in case 41, the setter's result is not checked, so this case
			                // never rolls back and the loop always continues.
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
			                ssr.setforceExternalStorageEncryption(Boolean.valueOf(param.getString("value")));
		                }
		                break;
	                case 54://factory reset
		                if(isSamsung){
			                ArandaLog.d("Bloqueo de Factory reset");
			                SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
			                if(!ssr.setAllowFactoryReset(Boolean.valueOf(param.getString("value")))){
				                rollbackPolicy(category, commandId, true, getContext());
				                return false;
			                }
		                }
		                break;

                    case 55:// non market apps
	                    if(isSamsung)	{
		                    ArandaLog.d(" Non market apps");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowNonMarketApps(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 56:
	                    if(isSamsung)	{
		                    ArandaLog.d(" Clip board");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowClipboard(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 57:
	                    if(isSamsung)	{
		                    ArandaLog.d(" Clip board Share");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowClipboardShare(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;                  	
                    case 58:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable Safe Mode");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowSafeMode(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;                    
                    case 59:
	                    if(isSamsung && SafeUtil.getInstance(getContext()).isMDM5_0_OrAbove())	{
		                    ArandaLog.d(" enable or disable Developer Mode");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
		                    if(!ssr.setAllowDeveloperMode(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 60:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable Share list");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowShareList(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 61:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable Backup to Google Server");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowBackupGoogleServer(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 62:
	                    if(isSamsung && SafeUtil.getInstance(getContext()).isMDM5_0_OrAbove())	{
		                    ArandaLog.d(" enable or disable Google Accounts AutoSync");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowGoogleAccountsAutoSync(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 63:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable Google crash report");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowGoogleCrashReport(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 64:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable mount sdcard");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowSdCard(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 65:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable sdcard write");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowSDCardWrite(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 66:
	                    if(isSamsung && SafeUtil.getInstance(getContext()).isMDM5_0_OrAbove())	{
		                    ArandaLog.d(" enable or disable sdcard move");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowSDCardMove(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 67:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable install apps");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowInstallApps(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 68:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable uninstall apps");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowUninstallApps(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }
	                    break;
		                case 69:
			            if(isSamsung)	{
				            ArandaLog.d(" enable or disable Stop system app");
				            SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);
				            if(!ssr.setAllowStopSystemApp(Boolean.valueOf(param.getString("value")))){
					            rollbackPolicy(category, commandId, true, getContext());
					            return false;
				            }
			            }
			            break;
                    case 70:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable notification apps");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowNotificationApps(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 71:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable youtube");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowYoutube(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 72:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable Android browser");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowAndroidBrowser(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 73:
	                    if(isSamsung && SafeUtil.getInstance(getContext()).isMDM5_0_OrAbove())	{
		                    ArandaLog.d(" enable or disable Air plane mode");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowAirplaneMode(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 74:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable VPN");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowVpn(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 75:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable NFC");
		                    SSecurityReceiver ssr = SSecurityReceiver.getInstance(getContext().getApplicationContext(),SafeDeviceAdminReceiver.class,null);                   		
		                    if(!ssr.setAllowNfc(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    case 76:
	                    if(isSamsung)	{
		                    ArandaLog.d(" enable or disable Cellular Data");
		                    SNetworkReceiver sNr = SNetworkReceiver.getInstance(getContext());
		                    if(!sNr.setCellularData(Boolean.valueOf(param.getString("value")))){
    		                    rollbackPolicy(category, commandId, true, getContext());
    		                    return false;
    	                    }
	                    }            	
                    	break;
                    // Mapped categories that have no case here, such as the mail categories 30 to
                    // 40, fall to default. They are only stored, not applied.
                    default:
                        break;
                }
            }
	        // Runs for every parameter that got this far, including names absent from
	        // Util.policyMap and cases skipped for telephony or version. The table therefore
	        // records the requested values, not only the ones a receiver applied.
	        FacadePolicyRestrictions.insertValues(param.getString("name"), param.getString("value"));
        }
        try
        {
			// Runs once, after all parameters are handled. Any exception is logged and rethrown,
			// so the restrictions stay applied and stored but the caller sees the failure instead
			// of true.
			getSr().askForNewPassword();
        } catch (Exception e) {
        	ArandaLog.e("Error change password", e);
        	throw e;
        }
        return true;
    }

    /**
     * Collects SSID, password and encryption type from the parameters and passes them to
     * addWifiConfiguration. Only on success are they stored through FacadePolicyWiFi; on failure
     * the handler rolls back with category -1 and returns false.
     */
    @Override
    public boolean processWifiPolicy(String TAG, JSONArray paramList,
			String commandId, boolean isAfw) throws JSONException {
		// The prefix only changes the log text: for example, "Afw Adding a Wi-Fi configuration"
		// when isAfw is true.
		String afw="";
			if(isAfw)
		        afw="Afw ";
		Logger.log(getContext(), "Information", TAG, "handlePolicy", afw + "Adding a Wi-Fi configuration");
        JSONObject param;
        // The slots are 0 for SSID_STR, 1 for Password and 2 for EncryptionType. A missing name
        // leaves its slot null, and a repeated name keeps the last value seen.
        String[] values = new String[3];
		for(int j = 0; j < paramList.length(); j++)
        {
            param = paramList.getJSONObject( j);
            // Matching uses equals, so names are case-sensitive: "ssid_str" would be ignored,
            // along with any other name not listed.
            if(param.getString("name").equals("SSID_STR")){
            	values[0]=param.getString("value");
            }else if(param.getString("name").equals("Password")){
            	values[1]=param.getString("value");
            }else if(param.getString("name").equals("EncryptionType")){
            	values[2]=param.getString("value");
            }
        }

		SNetworkReceiver nr;
        nr = SNetworkReceiver.getInstance(getContext().getApplicationContext());
         // Worked path: parameters SSID_STR "Office" and Password "pw1" with no EncryptionType
         // give addWifiConfiguration("Office", "pw1", null).
         if(!nr.addWifiConfiguration(values[0], values[1], values[2])){
        	 rollbackPolicy(-1, commandId, true, getContext());
        	 return false;
         }
         else{        	 	
         	// Storage happens only after the receiver accepts the configuration, so this method
         	// never stores a network that addWifiConfiguration rejected.
         	FacadePolicyWiFi.insertValues(values[0],values[1],values[2]);
         }
		return true;
	}

	/**
	 * Builds an EAS account from the parameters through SMiscellaneousReceiver. Success stores a
	 * 14-slot mail record. Failure rolls back with category -1, stores nothing and returns false.
	 */
	public boolean processEasAccountPolicy(String TAG, JSONArray paramList,
			String commandId, boolean isAfw) throws JSONException {
		Logger.log(getContext(), "Information", TAG, "handlePolicy", "Adding an EAS Account");
        JSONObject param;
        // Unlike the Wi-Fi handler, missing fields here default to empty strings rather than null.
        // Later duplicates overwrite earlier ones, and names other than the five matched below are
        // ignored.
        String email = "", easUser = "", password = "", domain = "", serverAddress = "";
		for(int j = 0; j < paramList.length(); j++)
        {
            param = paramList.getJSONObject( j);
            if(param.getString("name").equals("EmailAddress")){
            	email=param.getString("value");
            }else if(param.getString("name").equals("UserName")){
            	easUser=param.getString("value");
            }else if(param.getString("name").equals("Password")){
            	password=param.getString("value");
            }else if(param.getString("name").equals("Domain")){
            	domain=param.getString("value");
            }else if(param.getString("name").equals("Host")){
	            serverAddress = param.getString("value");
            }
        }

		SMiscellaneousReceiver smr 			   = SMiscellaneousReceiver.getInstance(getContext());
		// This handler does not ask for a new password on success, unlike the mail configuration
		// handler.
		if(!smr.addEasAccount(email, easUser, password, domain, serverAddress)){
			rollbackPolicy(-1, commandId, true, getContext());
			return false;
		}else{
			// The 14 values use the same slot order as the mail record below: a type tag, the
			// address, then incoming protocol, host, port, user and password, then the same five
			// for outgoing, then the EAS user and domain. Here both protocols are empty, both
			// ports are "0", the address fills both user-name slots, and the one password fills
			// both password slots.
			String[] values = {"EASConfiguration",email,"",serverAddress,"0",email,password,"",serverAddress,"0",email,password,easUser,domain};
			FacadePolicyMail.insertValues(values);
		}
		return true;
	}

	/**
	 * Gathers the mail settings by categories 30 to 40 from Util.policyMap and configures the
	 * account. On success it stores the record and asks for a new password. On failure it rolls
	 * back with category -1 and returns false without storing.
	 */
	public boolean processMailConfigurationPolicy(String TAG,JSONArray paramList, String commandId, boolean isAfw) throws JSONException {
		String afw = "";
		if(isAfw)
			afw = "Afw ";
		Logger.log(getContext(), "Information", TAG, "handlePolicy", afw + "Adding an Email Account");
        JSONObject param;
        int category;
        String emailAddress = "",incomingProtocol = "",incomingMailServerHostName = "", outgoingProtocol="",
                outgoingMailServerHostName="", incomingMailServerUsername="", incomingPassword="",
                outgoingMailServerUsername="",outgoingPassword="";
        // Ports default to 0 when their parameter is absent; otherwise they come from
        // Integer.parseInt, so "993" becomes 993. Non-numeric text throws NumberFormatException,
        // which is not a JSONException and leaves the method before any rollback.
        int incomingMailServerPortNumber = 0,outgoingMailServerPortNumber = 0;
		for(int j = 0; j < paramList.length(); j++)
        {
            param = paramList.getJSONObject( j);
            // Names missing from Util.policyMap are skipped, and mapped categories outside 30 to
            // 40 hit default and are ignored.
            if(Util.policyMap.containsKey(param.getString("name"))){
            category = Util.policyMap.get(param.getString("name"));
            switch (category) {
                case 30:
                    emailAddress = param.getString("value");
                    break;
                case 31:
                    incomingProtocol = param.getString("value");
                    break;
                case 32:
                    incomingMailServerHostName = param.getString("value");
                    break;
                case 33:
                    incomingMailServerPortNumber = Integer.parseInt(param.getString("value"));                    
                    break;
                case 34:
                	incomingMailServerUsername = param.getString("value");                    
                    break;
                case 35:
                	incomingPassword = param.getString("value");
                    break;
                case 36:
                    outgoingProtocol = param.getString("value");
                    break;
                case 37:
                	outgoingMailServerHostName = param.getString("value");                    
                    break;
                case 38:
                	outgoingMailServerPortNumber = Integer.parseInt(param.getString("value"));
                    break;
                case 39:
                	outgoingMailServerUsername = param.getString("value");                    
                    break;
                case 40:
                    outgoingPassword = param.getString("value");
                    break;
                default:
                    break;
            }
            }
        }

		SMiscellaneousReceiver smr 			   = SMiscellaneousReceiver.getInstance(getContext().getApplicationContext());
		if(!smr.configureEmailAccount(emailAddress, incomingProtocol, incomingMailServerHostName, incomingMailServerPortNumber, incomingMailServerUsername, incomingPassword, outgoingProtocol, outgoingMailServerHostName, outgoingMailServerPortNumber, outgoingMailServerUsername, outgoingPassword)){
			rollbackPolicy(-1, commandId, true, getContext());
			return false;
		}else{
			// Ports are turned back into text by concatenation, so 993 is stored as "993". The
			// last two slots, which EAS records fill with user and domain, are empty here.
			String[] values = {"MailConfiguration",emailAddress,incomingProtocol,incomingMailServerHostName,incomingMailServerPortNumber+"",incomingMailServerUsername,incomingPassword,outgoingProtocol, outgoingMailServerHostName,outgoingMailServerPortNumber+"",outgoingMailServerUsername,outgoingPassword,"",""};
			FacadePolicyMail.insertValues(values);
			// The password request comes after storing, so if it throws, the account is configured
			// and stored but the caller gets the exception instead of true.
			try
	        {
				getSr().askForNewPassword();
	        } catch (Exception e) {
	        	ArandaLog.e("Error change password", e);
	        	throw e;
	        }
		}
		return true;
	}


	/**
	 * Turns the parameter list into a name-to-value map and applies requiredApps, then blackList,
	 * then whiteList, each only when present. Each goes through the application receiver with
	 * SafeMainActivity. A JSONException is printed and rethrown, and any list already applied
	 * stays applied.
	 */
	public void processApplicationPolicy(JSONArray paramList)
			throws JSONException {
		ArandaLog.d("Apply application Policy");
		JSONObject required, blackList, whiteList;
		try {
			// JsonHelper.toMap reads each element's "name" and "value" keys. Only the three keys
			// checked below are acted on.
			HashMap<String,String> applicationsPolicyData = JsonHelper.toMap(paramList,"name","value");
			if(applicationsPolicyData.containsKey("requiredApps")){
				// JsonUtils.obtainPolicyApplication turns the stored text into the JSONObject
				// passed to ApplyPolicyApplications, together with the case constant for that
				// list.
				required 						= JsonUtils.obtainPolicyApplication(applicationsPolicyData.get("requiredApps"));
		        SApplicationPolicyReceiver.getInstance(getContext().getApplicationContext()).ApplyPolicyApplications(required, SApplicationPolicyReceiver.CASE_REQUIERD_APPS, SafeMainActivity.class);
			}
			if(applicationsPolicyData.containsKey("blackList")){
				blackList 						= JsonUtils.obtainPolicyApplication(applicationsPolicyData.get("blackList"));
		        SApplicationPolicyReceiver.getInstance(getContext().getApplicationContext()).ApplyPolicyApplications(blackList, SApplicationPolicyReceiver.CASE_BLACK_LIST, SafeMainActivity.class);
			}
			if(applicationsPolicyData.containsKey("whiteList")){
				whiteList 						= JsonUtils.obtainPolicyApplication(applicationsPolicyData.get("whiteList"));
		        SApplicationPolicyReceiver.getInstance(getContext().getApplicationContext()).ApplyPolicyApplications(whiteList, SApplicationPolicyReceiver.CASE_WHITE_LIST, SafeMainActivity.class);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}

    }

	/**
	 * Blocks the calling thread on this object's monitor for up to 10000 ms, that is 10 seconds,
	 * before handing the list to PolicyManager's kiosk handling. A notify on this instance or an
	 * interrupt ends the wait early; the interrupt is discarded and the kiosk policy still runs.
	 */
	@Override
	public void processKioskPolicy(JSONArray paramList,KioskManager kioskManager) throws JSONException {
		ArandaLog.d("Apply application Policy");
        // wait must be called while holding this object's monitor, or it throws
        // IllegalMonitorStateException. The lock is released during the wait, so other code
        // synchronized on this manager can run meanwhile.
        synchronized (this) {
            try {
                this.wait(10000);
            } catch (InterruptedException e) {
            }
        }
		super.processKioskPolicy(paramList, kioskManager);
	}

	/**
	 * Tells the shared PolicyManager code to use SafeHomeActivity wherever it asks for the home
	 * activity class.
	 */
	@Override
	public Class<?> getHomeActivityClass() {
		return SafeHomeActivity.class;
	}

	/**
	 * Every failure path above calls this. It passes the category (-1 for Wi-Fi, EAS and mail),
	 * the command id, the respond flag and the context unchanged to
	 * SafeCommandProcessorHelper.rollbackPolicy.
	 */
	@Override
	public void rollbackPolicy(int errorCategory, String responseId,
			boolean mustRespond, Context ctx) {
		SafeCommandProcessorHelper.rollbackPolicy(errorCategory, responseId, mustRespond, ctx);
	}
}
