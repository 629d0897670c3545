/*
 * Applies device-management policies that arrive as JSON arrays of objects, each with a name and a
 * value. The restriction and password methods save each entry through a database facade and map
 * its name to an integer category with one of the Util maps. They then apply the entry on the
 * shared SecurityReceiver, either by passing the value to setInfo before a no-argument setter or
 * by passing an int straight to a password setter. In those flows, a setter that reports false
 * makes the method call rollbackPolicy with the category and command id and return false at once,
 * so the rest of the list is left untouched. Wi-Fi, web clips, secure browsing, managed apps and
 * kiosk mode go instead to NetworkReceiver, MiscellaneousReceiver, a content provider,
 * ArandaDeviceAdministrator and KioskManager. The password flows set quality before any minimum
 * and end with a prompt for a new password.
 */
package com.belledor.common.android.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.belledor.common.android.admin.ArandaDeviceAdministrator;
import com.belledor.common.android.db.facade.FacadeAplicationsAfw;
import com.belledor.common.android.db.facade.FacadePolicyPasswordRestrictions;
import com.belledor.common.android.db.facade.FacadePolicyRestrictions;
import com.belledor.common.android.db.facade.FacadePolicyWiFi;
import com.belledor.common.android.db.facade.FacadeWebClips;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.SecurityReceiver;
import com.belledor.common.android.service.CreateWebClipsService;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method reads the three constructor references and none reassigns them. Results depend only
 * on the arguments, the Util name maps and whatever state the receivers and facades keep.
 */
public class PolicyManager {
	/**
	 * Used for logging, preferences, the content resolver, owner checks and broadcasts.
	 * processAfwRestriccion passes its application context to isDeviceOwner, while
	 * processKioskPolicy passes it directly.
	 */
	private Context context;
	/**
	 * Every no-argument setter on this receiver is preceded by setInfo carrying the entry's value.
	 * That pairing and its order must be kept whenever a case is added.
	 */
	private SecurityReceiver sr;
	/**
	 * Handed on unchanged to ArandaDeviceAdministrator calls and to Util.exitHomeActivity.
	 */
	private Class<?> adminClass;
	
	/**
	 * No argument is checked here. A null receiver or context fails only when a method first uses
	 * it.
	 */
	public PolicyManager(Context context, SecurityReceiver sr, Class<?> adminClass){
		this.sr = sr;
		this.adminClass = adminClass;
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}

	/**
	 * Applies general restrictions named in Util.policyMap. Returns true after the whole list is
	 * handled and the password prompt is requested. Returns false right after rollbackPolicy when
	 * the camera setter fails. A missing name or value throws JSONException out of the loop, so
	 * entries after it are neither stored nor applied.
	 */
	public boolean processRestriccion(String TAG, JSONArray paramList, String commandId) throws JSONException
	  {
		  String name;
		  Logger.log(context, "Information",TAG,"handlePolicy" ,"Adding additional restrictions");
		  
		  for (int j = 0; j < paramList.length(); j++)
		  {			  
			    JSONObject param = paramList.getJSONObject(j);
			    name = param.getString("name");
			    
			    // Storing happens before the name is looked up, so a name unknown to
			    // Util.policyMap is still saved. An entry whose setter then fails has also already
			    // been saved.
			    FacadePolicyRestrictions.insertValues(param.getString("name"), param.getString("value"));
			    
			    if(Util.policyMap.containsKey(name)){
					// Category numbers belong to Util.policyMap. The same number means another
					// setting in Util.policyMapAFW: 8 is disableCamera here but
					// setDisallowConfigTethering there.
					int category = Util.policyMap.get(name);
					
					// Only categories 8 and 43 act here; any other mapped category is just stored.
					switch (category) {
							case 8:
								// The value travels as a one-element array, e.g. "true" becomes
								// {"true"}.
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.disableCamera()){
									// Returning here skips every later entry and the closing
									// password prompt.
									rollbackPolicy(category, commandId, true, context);
									return false;
								}								
							break;
							case 43:
								// Matched case-insensitively, so "false" and "FALSE" both trigger
								// it. Any other value, including "true", causes no action at this
								// point.
								if(param.getString("value").equalsIgnoreCase("false")){
									setPlayStoreRestriccion(context);
								}
								break;
					}
				}
		    }
		  // Reached only when no entry failed. It replaces the value left by the last setInfo with
		  // an empty array before the prompt runs.
		  sr.setInfo(new String[]{});
		  sr.askForNewPassword();
		  return true;
	  }

	/**
	 * Applies restrictions named in Util.policyMapAFW, categories 0 to 37. Many cases first
	 * require device owner, some a minimum Android version, and case 0 a profile owner. An entry
	 * that fails its guard is stored but neither applied nor rolled back, and it still counts as
	 * success. The first setter that returns false ends the method with rollbackPolicy and false.
	 */
	public boolean processAfwRestriccion(String TAG, JSONArray paramList, String commandId) throws JSONException
	  {
		  String name;
		  Logger.log(context, "Information",TAG,"handlePolicy" ,"Adding additional afw restrictions");
		  
		  for (int j = 0; j < paramList.length(); j++)
		  {
		    JSONObject param = paramList.getJSONObject(j);
		    name = param.getString("name");
		    
		    // As in processRestriccion, each entry is saved before its guards are checked. An
		    // entry skipped by a guard is therefore still recorded.
		    FacadePolicyRestrictions.insertValues(param.getString("name"), param.getString("value"));
		    
		    if(Util.policyMapAFW.containsKey(name)){
				int category = Util.policyMapAFW.get(name);
				
				switch (category) {
						// Needs Android 6.0 or higher and a profile owner. On any other device
						// this case is skipped silently.
						case 0:
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								if(Util.isProfileOwner(context)){
									sr.setInfo(new String[]{param.getString("value")});
									if(!sr.setAllowParentProfileAppLinking()){
										rollbackPolicy(category, commandId, true, context);
										return false;
									}
								}	
							}
							
						break;
						case 1:					
							// This case and the others wrapped in isDeviceOwner do nothing on a
							// device where the app is not device owner.
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowAddUser()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 2:
							if(Util.isDeviceOwner(context.getApplicationContext())){	
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowVolumen()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}	
						break;
						case 3:
							// Cases 3, 6, 9, 12, 14, 17, 18, 19, 28, 30, 33 and 35 to 37 run with
							// no owner or version check. Cases 22 and 34 check only the version.
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowApssControl()){
									rollbackPolicy(category, commandId, true, context);
									return false;
							}
							break;
						case 4:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowConfigBluetooth()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 5:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowConfigCellBroadcasts()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 6:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowConfigCredentials()){
								rollbackPolicy(category, commandId, true, context);
								return false;
							}
							break;
						case 7:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowConfigMobileNetworks()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 8:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowConfigTethering()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 9:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowConfigVpn()){
								rollbackPolicy(category, commandId, true, context);
								return false;
							}
							break;
						case 10:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowConfigWifi()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 11:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowCreateWindows()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 12:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowCrossProfileCopyPaste()){
								rollbackPolicy(category, commandId, true, context);
								return false;
							}
							break;
						case 13:
							// Cases 13, 26 and 27 require Android 7.0 plus device owner; 16 and 25
							// require Android 6.0 plus device owner.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
								if(Util.isDeviceOwner(context.getApplicationContext())){
									sr.setInfo(new String[]{param.getString("value")});
									if(!sr.setDisallowDataRoaming()){
										rollbackPolicy(category, commandId, true, context);
										return false;
									}
								}	
							}						
							break;
						case 14:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowDebuggingFeatures()){
								rollbackPolicy(category, commandId, true, context);
								return false;
							}
							break;
						case 15:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowFactoryReset()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}	
						break;
						case 16:
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								if(Util.isDeviceOwner(context.getApplicationContext())){
									sr.setInfo(new String[]{param.getString("value")});
									if(!sr.setDisallowFun()){
										rollbackPolicy(category, commandId, true, context);
										return false;
									}
								}
							}	
							break;
						case 17:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowInstallApps()){
									rollbackPolicy(category, commandId, true, context);
									return false;
							}
							break;
						case 18:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowInstallUnknownSources()){
								rollbackPolicy(category, commandId, true, context);
								return false;
							}
							break;
						case 19:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowModifyAccounts()){
									rollbackPolicy(category, commandId, true, context);
									return false;
							}
							break;
						case 20:	
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowMountPhysicalMedia()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}	
							break;
						case 21:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowNetworkReset()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}	
						break;
						case 22:
							// LOLLIPOP_MR1 is API level 22, so below Android 5.1 this case is
							// skipped whatever the ownership.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowOutgoingBean()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 23:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowOutgoingCalls()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 24:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowRemoveUser()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}
							break;
						case 25:
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								if(Util.isDeviceOwner(context.getApplicationContext())){
									sr.setInfo(new String[]{param.getString("value")});
									if(!sr.setDisallowSafeBoot()){
										rollbackPolicy(category, commandId, true, context);
										return false;
									}
								}	
							}
							break;
						case 26:
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
								if(Util.isDeviceOwner(context.getApplicationContext())){
									sr.setInfo(new String[]{param.getString("value")});
									if(!sr.setDisallowSetUserIcon()){
										rollbackPolicy(category, commandId, true, context);
										return false;
									}	
								}
							}
							break;
						case 27:
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
								if(Util.isDeviceOwner(context.getApplicationContext())){
									sr.setInfo(new String[]{param.getString("value")});
									if(!sr.setDisallowSetWallpaper()){
										rollbackPolicy(category, commandId, true, context);
										return false;
									}
								}	
							}						
							break;
						case 28:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowShareLocation()){
								rollbackPolicy(category, commandId, true, context);
								return false;
							}
							break;							
						case 29:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowSms()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}	
							break;
						case 30:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setDisallowUninstallApps()){
								rollbackPolicy(category, commandId, true, context);
								return false;
							}
							break;
						case 31:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowUnmuteMicrophone()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}	
							break;
						case 32:
							if(Util.isDeviceOwner(context.getApplicationContext())){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setDisallowUsbFileTransfer()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}	
						break;
						case 33:
							sr.setInfo(new String[]{param.getString("value")});
							if(!sr.setEnsureVerifyApps()){
								rollbackPolicy(category, commandId, true, context);
								return false;
							}
							break;
						case 34:
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setRuntimePermissionPolicy()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}
							}	
							break;
							case 35:
								sr.setInfo(new String[]{param.getString("value")});
								// This is the same disableCamera call that category 8 makes in
								// processRestriccion, reached here through Util.policyMapAFW.
								if(!sr.disableCamera()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}								
								break;
							case 36:
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setAllowScreenCapture()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}								
								break;
							case 37:
								sr.setInfo(new String[]{param.getString("value")});
								if(!sr.setAllowTurnOffGps()){
									rollbackPolicy(category, commandId, true, context);
									return false;
								}								
								break;
							
					}
				}
		    }
		  // Also true when every entry was unknown or skipped by a guard. Unlike
		  // processRestriccion, no password prompt follows.
		  return true;
	  }
	
	/**
	 * Forwards the whole browsing parameter list, wrapped in one JSON document, to a content
	 * provider and also keeps a copy in preferences. No entry is interpreted here, and the method
	 * returns nothing.
	 */
	public void processSecureBrowsingPolicy(String TAG, JSONArray paramList, boolean isAfw) throws JSONException
	  {
		  String afw = "";
		  // isAfw only changes the log text, as it also does in processWifiPolicy and
		  // processWebClipsPolicy.
		  if(isAfw){
			  afw = " Afw ";
		  }
		  
		  Logger.log(context, "Information",TAG,"handlePolicy" ,afw + "process secure browsing policy");		  
		  
		  final String PROVIDER_NAME = "onsite.securewebbrowser.aranda.com.co.arandasecurewebbrowser.provider.ManagedConfigurationProvider";
	      final String URL = "content://" + PROVIDER_NAME;
	      final Uri CONTENT_URI = Uri.parse(URL);
	           
	      JSONObject jsonObjectConfiguration = new JSONObject();
	      // Example: paramList [{"name":"a","value":"b"}] yields
	      // {"itemType":"SendBrowsingSettings","paramList":[{"name":"a","value":"b"}]}.
	      jsonObjectConfiguration.put("itemType", "SendBrowsingSettings");
	      jsonObjectConfiguration.put("paramList", paramList);
	      
	      String configuration = jsonObjectConfiguration.toString();
	      
	      ContentValues values = new ContentValues();
	      values.put("fromMdm", true);
	      values.put("configuration", configuration);
	      
	      // Saved before the insert, so the preference keeps the configuration even when the
	      // insert fails.
	      PreferencesManager.getInstance(context).setKeySecureBrowsing(configuration);
	      
	      try {
			// Any exception from the insert is printed and swallowed, and the method returns
			// normally. The caller cannot tell whether the provider received the configuration.
			context.getContentResolver().insert(CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}		      
	  }
	
	/**
	 * Builds one Wi-Fi network from the list and adds it through NetworkReceiver. The network is
	 * stored in FacadePolicyWiFi only after the add succeeds.
	 */
	public boolean processWifiPolicy(String TAG, JSONArray paramList, String commandId, boolean isAfw) throws JSONException
	  {
		String afw = "";
		  if(isAfw){
			  afw = "Afw ";
		  }
		  Logger.log(context, "Information",TAG,"handlePolicy" ,afw + "Adding a Wi-Fi configuration");
		  
		  // Slot 0 holds the SSID, slot 1 the password and slot 2 the encryption type. A name that
		  // never appears leaves its slot null, and that null is passed on.
		  String[] WifiProperties = new String[3];
	    
		  for (int j = 0; j < paramList.length(); j++)
		  {
		    JSONObject param = paramList.getJSONObject(j);
		    // A repeated name overwrites the earlier value, so the one network per call is built
		    // from the last value of each name.
		    if (param.getString("name").equals("SSID_STR")) {
			      WifiProperties[0] = param.getString("value");
			      continue;
			    }
		    if (param.getString("name").equals("Password")) {
		      WifiProperties[1] = param.getString("value");
		      continue;
		    }
		    if (param.getString("name").equals("EncryptionType")){
		    	WifiProperties[2] = param.getString("value");
		    }
		  }
	    
		  NetworkReceiver nr = NetworkReceiver.getInstance(context);
		  
		  boolean status = true;	    
		  // Example: SSID_STR "Office", Password "x" and EncryptionType "WPA" are passed as those
		  // three strings. On success they are stored; on failure rollbackPolicy gets category -1
		  // and nothing is stored.
		  if(!nr.addWifiConfiguration(WifiProperties[0], WifiProperties[1], WifiProperties[2])){
				rollbackPolicy(-1, commandId, true, context);
				status = false;
			}else{
				FacadePolicyWiFi.insertValues(WifiProperties[0], WifiProperties[1], WifiProperties[2]);
				status = true;
			}
		  return status;
	  }
	
	/**
	 * Creates home-screen web clips from consecutive groups of three entries and returns false if
	 * any clip could not be created. On older Android the label and URL pairs are stored here;
	 * from Oreo on they are handed to CreateWebClipsService.
	 */
	public boolean processWebClipsPolicy(String TAG, JSONArray paramList, String commandId, boolean isAfw) throws JSONException
	  {
		String afw = "";
		
		if(isAfw){
			  afw = " Afw ";
		 }
		
		boolean status = true;
		
		  int sizeClip = 0;
		  
		  HashMap<String, String> clips = new HashMap<>();
		  
		  MiscellaneousReceiver mr = MiscellaneousReceiver.getInstance(this.context);
		  
		  Logger.log(context, "Information",TAG,"handlePolicy" ,afw + "Adding a Web-Clip");		   
		  
		  String[] WebClipsProperties = new String[3];
		  JSONArray webClips = new JSONArray();
		  
		  // Grouping is by position, not by name. With seven entries, clips are made at j = 2 and
		  // j = 5, and entry 6 is ignored. The property slots are not cleared between groups, so a
		  // group that lacks, say, Icon reuses the previous group's Icon.
		  for (int j = 0; j < paramList.length(); j++) {
			    JSONObject param = paramList.getJSONObject(j);
			    
			    if (param.getString("name").equals("Label")) {
				      WebClipsProperties[0] = param.getString("value");
				}else if (param.getString("name").equals("URL")) {
				      WebClipsProperties[1] = param.getString("value");
				}else if (param.getString("name").equals("Icon")) {
					      WebClipsProperties[2] = param.getString("value");
				}
			    
			    // Every three parameters describe one web clip
			    sizeClip ++;
			    if(sizeClip >= 3){
			    	// Once one clip fails, status stays false, but the remaining clips are still created.
			    	status &= mr.createWebClip(WebClipsProperties[0], WebClipsProperties[1], WebClipsProperties[2]);
			    	// Entries j-2, j-1 and j formed this clip. For six entries, webClips becomes
			    	// [[e0,e1,e2],[e3,e4,e5]], the shape sent to the service.
			    	webClips.put(new JSONArray().put(paramList.get(j - 2)).put(paramList.get(j - 1)).put(param));
			    	
			    	// Keyed by label, so two clips with the same label keep only the later URL and
			    	// yield one stored row.
			    	clips.put(WebClipsProperties[0], WebClipsProperties[1]);
			    	sizeClip = 0;
			    }			    
		  }
		  
		  // After any failed clip, nothing is stored and the service is not started, although the
		  // clips that succeeded were already created.
		  if(!status){
				rollbackPolicy(-1, commandId, true, context);
				status = false;
			}else if(Util.isOreoOrHigher()){
				// Launchers ignore the broadcast from Android 8 on: the service pins the clips and stores them.
				context.startForegroundService(new Intent(context, CreateWebClipsService.class).putExtra("webClips", webClips.toString()));
			}else{	
				
				// With an empty paramList no clip is made and status stays true. On older Android
				// this loop then stores nothing, while on Oreo or higher the service is still
				// started with "[]".
				for (Map.Entry<String, String> saveClip : clips.entrySet()) {
					String name = saveClip.getKey();
					String url = saveClip.getValue();
					
					FacadeWebClips.insertValues(name, url);
				}
				status = true;
			}
		  
		  
		return status;
	  }
	
	/**
	 * Runs two passes over the list. The first applies password quality from the first entry
	 * mapped to category 7. The second stores every entry and applies categories 0 to 6 as int
	 * minimums. Any failure calls rollbackPolicy with that category and returns false before the
	 * password prompt.
	 */
	public boolean processPasswordRestrictionPolicy(JSONArray paramList, String TAG, String commandId) throws JSONException
	  {
	    Logger.log(context,"Information",TAG,"handlePolicy","Adding additional restrictions");
	    
	    // Password quality is applied first
	    for (int j = 0; j < paramList.length(); j++)
	    {
	      JSONObject param = paramList.getJSONObject(j);
	      // The break stops the scan at the first category-7 entry, so a later duplicate is
	      // ignored in this pass.
	      if (Util.policyMap.containsKey(param.getString("name"))){
	        if(Util.policyMap.get(param.getString("name")) == 7){
	        	// A failure here returns before any entry is stored or any minimum is set.
	        	if(!sr.setPasswordQuality(param.getInt("value"))){
	        		rollbackPolicy(7, commandId, true, context);
					  return false;
				}
	        	break;
	        }
	      }
	    }
	    
	    boolean status = true;
	    for (int j = 0; j < paramList.length(); j++)
	    {
	      JSONObject param = paramList.getJSONObject(j);
	      
	      String name = param.getString("name");
	      // Stored as text whatever the JSON type, e.g. the number 8 is saved as "8". The setters
	      // still read the value with getInt, which also accepts numeric strings and otherwise
	      // throws JSONException.
	      String value = param.get("value").toString();
	      
	      FacadePolicyPasswordRestrictions.insertValues(name, value);
	      
	      // Category 7 has no case here, so quality is stored but not set a second time.
	      // Categories above 7 are only stored.
	      if(Util.policyMap.containsKey(name)){
	    	  int category = Util.policyMap.get(name);
	    	  switch (category) {	      
				case 0:
					if(!sr.setPasswordMinimumLength(param.getInt("value"))){
						// Entries after a failure stay unstored, while earlier ones keep their
						// stored and applied values.
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}					
	            break;
				case 1:
					if(!sr.setPasswordMinimumLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
	      	        break;
				case 2:
					if(!sr.setPasswordMinimumLowercaseLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
					break;
				case 3:
					if(!sr.setPasswordMinimumUppercaseLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
				case 4:
					if(!sr.setPasswordMinimumNonLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
					break;
				case 5:
					if(!sr.setPasswordMinimumNumeric(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
				case 6:
					if(!sr.setPasswordMinimumSymbols(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
	    	  }
	      }
	    }
	    // The prompt runs only after the whole list was stored and applied without failure.
	    sr.askForNewPassword();
	    return status;
	  }   
	
	/**
	 * Same two-pass flow as processPasswordRestrictionPolicy, but names are looked up in
	 * Util.policyMap_Password_Device.
	 */
	public boolean processDevicePasswordRestrictionPolicy(JSONArray paramList, String TAG, String commandId) throws JSONException
	  {
	    Logger.log(context,"Information",TAG,"handlePolicy","Adding additional restrictions");
	    
	    // Password quality is applied first
	    for (int j = 0; j < paramList.length(); j++)
	    {
	      JSONObject param = paramList.getJSONObject(j);
	      if (Util.policyMap_Password_Device.containsKey(param.getString("name"))){
	        if(Util.policyMap_Password_Device.get(param.getString("name")) == 7){
	        	if(!sr.setPasswordQuality(param.getInt("value"))){
	        		rollbackPolicy(7, commandId, true, context);
					  return false;
				}
	        	break;
	        }
	      }
	    }
	    
	    boolean status = true;
	    for (int j = 0; j < paramList.length(); j++)
	    {
	      JSONObject param = paramList.getJSONObject(j);
	      
	      String name = param.getString("name");
	      String value = param.get("value").toString();
	      
	      FacadePolicyPasswordRestrictions.insertValues(name, value);
	      
	      if(Util.policyMap_Password_Device.containsKey(name)){
	    	  int category = Util.policyMap_Password_Device.get(name);
	    	  switch (category) {	      
				case 0:
					if(!sr.setPasswordMinimumLength(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}					
	            break;
				case 1:
					if(!sr.setPasswordMinimumLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
	      	        break;
				case 2:
					if(!sr.setPasswordMinimumLowercaseLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
					break;
				case 3:
					if(!sr.setPasswordMinimumUppercaseLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
				case 4:
					if(!sr.setPasswordMinimumNonLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
					break;
				case 5:
					if(!sr.setPasswordMinimumNumeric(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
				case 6:
					if(!sr.setPasswordMinimumSymbols(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
	    	  }
	      }
	    }
	    sr.askForNewPassword();
	    return status;
	  }  
	
	/**
	 * Device password flow using the _AFW setters and askForNewPassword_AFW_Device.
	 */
	public boolean processDevicePasswordRestrictionPolicyProfileOnwer(JSONArray paramList, String TAG, String commandId) throws JSONException
	  {
		Logger.log(context,"Information",TAG,"handlePolicy","Adding additional restrictions");
		    
	    // Password quality is applied first
	    for (int j = 0; j < paramList.length(); j++)
	    {
	      JSONObject param = paramList.getJSONObject(j);
	      // The lookup map is the one processDevicePasswordRestrictionPolicy uses, so the same
	      // list maps to the same categories in both. Only the receiver calls differ.
	      if (Util.policyMap_Password_Device.containsKey(param.getString("name"))){
	        if(Util.policyMap_Password_Device.get(param.getString("name")) == 7){
	        	if(!sr.setPasswordQuality_AFW(param.getInt("value"))){
	        		rollbackPolicy(7, commandId, true, context);
					  return false;
				}
	        	break;
	        }
	      }
	    }
	    
	    boolean status = true;
	    for (int j = 0; j < paramList.length(); j++)
	    {
	      JSONObject param = paramList.getJSONObject(j);
	      
	      String name = param.getString("name");
	      String value = param.get("value").toString();
	      
	      FacadePolicyPasswordRestrictions.insertValues(name, value);
	      
	      if(Util.policyMap_Password_Device.containsKey(name)){
	    	  int category = Util.policyMap_Password_Device.get(name);
	    	  switch (category) {	      
				case 0:
					if(!sr.setPasswordMinimumLength_AFW(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}					
	            break;
				case 1:
					if(!sr.setPasswordMinimumLetters_AFW(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
	      	        break;
				case 2:
					if(!sr.setPasswordMinimumLowercaseLetters_AFW(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
					break;
				case 3:
					if(!sr.setPasswordMinimumUppercaseLetters_AFW(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
				case 4:
					if(!sr.setPasswordMinimumNonLetters_AFW(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
					break;
				case 5:
					if(!sr.setPasswordMinimumNumeric_AFW(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
				case 6:
					if(!sr.setPasswordMinimumSymbols_AFW(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
	    	  }
	      }
	    }
	    sr.askForNewPassword_AFW_Device();
	    return status;
	  }
	
	/**
	 * Looks names up in Util.policyMap_Password_Profile and applies them with the same setters as
	 * processPasswordRestrictionPolicy. Only the final prompt, askForNewPassword_AFW_Profile,
	 * differs.
	 */
	public boolean processProfilePasswordRestrictionPolicy(JSONArray paramList, String TAG, String commandId) throws JSONException
	  {
	    Logger.log(context,"Information",TAG,"handlePolicy","Adding additional restrictions");	    
	    // Password quality is applied first
	    for (int j = 0; j < paramList.length(); j++)
	    {
	      JSONObject param = paramList.getJSONObject(j);
	      if (Util.policyMap_Password_Profile.containsKey(param.getString("name"))){
	        if(Util.policyMap_Password_Profile.get(param.getString("name")) == 7){
	        	if(!sr.setPasswordQuality(param.getInt("value"))){
	        		rollbackPolicy(7, commandId, true, context);
					  return false;
				}
	        	break;
	        }
	      }
	    }
	    
	    boolean status = true;
	    for (int j = 0; j < paramList.length(); j++)
	    {
	      JSONObject param = paramList.getJSONObject(j);
	      
	      String name = param.getString("name");
	      String value = param.get("value").toString();
	      
	      FacadePolicyPasswordRestrictions.insertValues(name, value);
	      
	      if(Util.policyMap_Password_Profile.containsKey(name)){
	    	  int category = Util.policyMap_Password_Profile.get(name);
	    	  switch (category) {	      
				case 0:
					if(!sr.setPasswordMinimumLength(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}					
	            break;
				case 1:
					if(!sr.setPasswordMinimumLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
	      	        break;
				case 2:
					if(!sr.setPasswordMinimumLowercaseLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
					break;
				case 3:
					if(!sr.setPasswordMinimumUppercaseLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
				case 4:
					if(!sr.setPasswordMinimumNonLetters(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}	
					break;
				case 5:
					if(!sr.setPasswordMinimumNumeric(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
				case 6:
					if(!sr.setPasswordMinimumSymbols(param.getInt("value"))){
						rollbackPolicy(category, commandId, true, context);
						status = false;
						return status;
					}
					break;
	    	  }
	      }
	    }
	    sr.askForNewPassword_AFW_Profile();
	    return status;
	  }
	
	/**
	 * Every caller in this class passes true and this instance's context. errorCategory is the
	 * failing policy category, or -1 from the Wi-Fi and web-clip flows, and responseId is the
	 * command id that caller received.
	 */
	public void rollbackPolicy(int errorCategory, String responseId, boolean mustRespond, Context ctx){
		
	}
	
	public void setPlayStoreRestriccion(Context context) {
		
	}

	public SecurityReceiver getSr() {
		return sr;
	}

	public void processAplicationPolicy(JSONArray paramList) {

	}
	
	// Policy Apps AFW`s
	public void processAfwAplicationPolicy(JSONArray paramList, String TAG) throws JSONException
	  {  

	   Logger.log(context, "Information",TAG,"handlePolicy","Adding additional Aplicaciones requeridas afw");
	   
	   // Entries are told apart by name. Only the five names below act, and any other name is
	   // neither stored nor applied.
	   for (int l = 0; l < paramList.length(); l++){
		   String value;
		   JSONObject param = paramList.getJSONObject(l);
		   String name = param.getString("name");
		   
		   // The value is a JSON document held in a string, e.g. {"apps":[{"packageId":"p"}]}, so
		   // it is parsed a second time. An app without packageId throws JSONException and stops
		   // the whole method.
		   if (name.equals("requiredApps")) {
			   value = param.getString("value");
			   JSONObject apps = new JSONObject(value);
			   JSONArray appsRequired = apps.getJSONArray("apps");
			   
			   for (int j = 0; j < appsRequired.length(); j++)
			   {
				 JSONObject app = appsRequired.getJSONObject(j);
				 String packageName = app.getString("packageId");
				 // Required apps are stored with empty permissions and flag "true", then blocked
				 // from uninstall. Apps under configurationPermission are stored with "false".
				 FacadeAplicationsAfw.insertValues(packageName, "", "true");
				
				 ArandaDeviceAdministrator.blockUninstallApp(context, packageName, true, adminClass);
			   }
			   
		   }else if (name.equals("configurationPermission")) {
			   value = param.getString("value");
			   
			   JSONObject apps = new JSONObject(value);
			   JSONArray appsRequired = apps.getJSONArray("apps");				   
			   
				for (int j = 0; j < appsRequired.length(); j++)
				{
				  JSONObject app = appsRequired.getJSONObject(j);
				  String packageName = app.getString("packageId");
				  JSONArray permissionsApps = new JSONArray();
				  
				  // A missing or null PolicyParamAppPermissions leaves the empty array, which is
				  // stored as "[]".
				  if(!app.isNull("PolicyParamAppPermissions")){
					  permissionsApps = app.getJSONArray("PolicyParamAppPermissions");
				  }
				  
				  // Runtime permissions exist from Android 6.0 on, so below that nothing is
				  // granted, yet the list is still stored.
				  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					  for (int k = 0; k < permissionsApps.length(); k++){
						  JSONObject permission = permissionsApps.getJSONObject(k);
						  
						  String namePermission = permission.getString("name");
						  String statePermission = permission.getString("value");					  
						  
						  ArandaDeviceAdministrator.setPermissionApps(context, packageName, namePermission, statePermission, adminClass);
					  }					  
				  }
				  FacadeAplicationsAfw.insertValues(packageName, permissionsApps.toString(), "false");
				}  
		   }else if(name.equals("cameraSystemApps")){
			   String packagesCamera = param.getString("value");
			   
			   // An empty value is skipped; otherwise it is split on commas. "a,b" enables a and
			   // b, "a," only a because split drops trailing empty strings, and "a, b" passes " b"
			   // with its space. No owner check is made here, unlike processKioskPolicy.
			   if(!packagesCamera.equals("")){
				   String[] arraypackagesCamera = packagesCamera.split(",");
				   
				   for(String packageCamera: arraypackagesCamera){
					   sr.enabledSystemApps(packageCamera);
				   }
			   }				   
		   }else if(name.equals("smsSystemApps")){
			   String packagesSMS = param.getString("value");
			   
			   if(!packagesSMS.equals("")){
				   String[] arraypackagesSMS = packagesSMS.split(",");
				   
				   for(String packageSMS: arraypackagesSMS){
					   sr.enabledSystemApps(packageSMS);
				   }
			   }				   
		   }else if(name.equals("callerSystemApps")){
			   String packagesCaller = param.getString("value");
			   
			   if(!packagesCaller.equals("")){
				   String[] arraypackagesCaller = packagesCaller.split(",");
				   
				   for(String packageCaller: arraypackagesCaller){
					   sr.enabledSystemApps(packageCaller);
				   }
			   }				   
		   }			   
	   }	       
	  }

	/**
	 * Collects the kiosk app list and password from the entries and saves whatever was given. It
	 * closes the home activity if its flag is set, then starts kiosk mode. System-app lists add a
	 * marker to the app list and are enabled only when the app is device owner.
	 */
	public void processKioskPolicy(JSONArray paramList, KioskManager kioskManager) throws JSONException {
		List<String> packagesName = new ArrayList<>();
		String password = "";
		
		for (int z = 0; z < paramList.length(); z++){
					JSONObject param = paramList.getJSONObject(z);
					
					if(param.getString("name").equals("PackageName")){
						String packageName = param.getString("value");
						
						// Order and duplicates are kept, so a package listed twice appears twice
						// in the saved list.
						packagesName.add(packageName);						
					} else if(param.getString("name").equals("Password")){
						// The last Password entry wins.
						password = param.getString("value");
					} else if(param.getString("name").equals("cameraSystemApps")){
						   String packagesCamera = param.getString("value");
						   
						   if(!packagesCamera.equals("")){
							   String[] arraypackagesCamera = packagesCamera.split(",");
							   // The "camera" marker is added before and regardless of the
							   // device-owner check, as are "sms" and "caller" below.
							   packagesName.add("camera");
							   
							   if(Util.isDeviceOwner(context)){
								   for(String packageCamera: arraypackagesCamera){
									   sr.enabledSystemApps(packageCamera);
								   }
							   }
						   }						   
					   }else if(param.getString("name").equals("smsSystemApps")){
						   String packagesSMS = param.getString("value");
						   
						   if(!packagesSMS.equals("")){
							   String[] arraypackagesSMS = packagesSMS.split(",");
							   packagesName.add("sms");
							   
							   if(Util.isDeviceOwner(context)){
								   for(String packageSMS: arraypackagesSMS){
									   sr.enabledSystemApps(packageSMS);
								   }
							   }
						   }				   
					   }else if(param.getString("name").equals("callerSystemApps")){
						   String packagesCaller = param.getString("value");
						   
						   if(!packagesCaller.equals("")){
							   String[] arraypackagesCaller = packagesCaller.split(",");
							   packagesName.add("caller");
							   
							   if(Util.isDeviceOwner(context)){
								   for(String packageCaller: arraypackagesCaller){
									   sr.enabledSystemApps(packageCaller);
								   }
							   }
						   }				   
					   }
		
				}
		
		PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
		
		// An empty list or password leaves any previously saved value in place rather than
		// clearing it.
		if(packagesName.size()>0){
			preferencesManager.setKeyListApplicationKiosk(packagesName);
		}
		
		if(!password.equals("")){
			preferencesManager.setKeyPasswordKiosk(password);
		}
		
		// The flag is cleared first, then the home activity is exited through Util, and a
		// broadcast with type "exit" is sent on action.home.activity.
		if(preferencesManager.getKeyHomeActivity()){
			preferencesManager.setKeyHomeActivity(false);
			
			Util.exitHomeActivity(context, adminClass, getHomeActivityClass());
			
			Intent intentBr = new Intent("action.home.activity");
			intentBr.putExtra("type", "exit");
	    	context.sendBroadcast(intentBr);
		}		
		
		// Kiosk mode starts on every call, even when paramList was empty.
		kioskManager.startKioskMode(context);
	}

	public Class<?> getHomeActivityClass() {
		return null;
	}
}
