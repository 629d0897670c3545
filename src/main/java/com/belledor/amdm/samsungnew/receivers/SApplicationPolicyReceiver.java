/*
 * Applies required-app, blacklist, whitelist and store-block policies through the Knox
 * ApplicationPolicy, fetched from one EnterpriseDeviceManager held by a single shared instance.
 * doPolicySafe picks a branch by step number and reads the policy JSON's "apps" array. It writes
 * the packages to a device list, then uninstalls, disables or uninstall-protects them depending on
 * the force flag, handing installs and uninstalls to the install and uninstall receivers. The
 * remove and clean methods undo that by reading back the entries owned by this app's admin
 * package. Knox calls catch SecurityException and NoSuchMethodError and log them instead of
 * throwing.
 */
package com.belledor.amdm.samsungnew.receivers;

import android.content.Context;
import android.util.Log;

import com.belledor.common.android.db.facade.FacadePolicyRequiredApps;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.AbstractApplicationPolicyReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.JsonHelper;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.AppControlInfo;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SApplicationPolicyReceiver extends AbstractApplicationPolicyReceiver {
	
	/**
	 * Created lazily by getInstance and kept afterwards, so the Context stored with it is the one
	 * from the first call.
	 */
	private static SApplicationPolicyReceiver instance;
	private Context context;
	private EnterpriseDeviceManager edm;
	
	/**
	 * Synchronized so two threads cannot both see null and build two instances; once the instance
	 * exists, the Context argument is ignored.
	 */
	public static synchronized SApplicationPolicyReceiver getInstance(Context context) {
		if (instance == null)
			instance = new SApplicationPolicyReceiver(context);
		return instance;
	}
	
	private SApplicationPolicyReceiver(Context context) {
		this.context = context;
		// Obtained once; every policy method asks it for a fresh ApplicationPolicy before each
		// call.
		edm = EnterpriseDeviceManager.getInstance(context);
	}
	
	/**
	 * Returns true unless the chosen branch's list update returns false, so step numbers other
	 * than 1 to 4 and empty app arrays both return true.
	 */
	protected boolean doPolicySafe(int step, JSONObject dataFromForceSafe, Class<?> intentClass) {
		ArandaLog.d("Step: " + step + " data: " + dataFromForceSafe);
		boolean status = true;
		JSONArray arrayApps = new JSONArray();
	
		// If "apps" is missing or not an array, the error is logged and arrayApps stays the empty
		// array created above, so steps 1 to 3 do nothing; step 4 never reads it.
		try {
			arrayApps = dataFromForceSafe.getJSONArray("apps");
		} catch (JSONException e) {
			ArandaLog.e("Error parsing JSON applications Policy List", e);
		}
		
		switch (step) {
			case 1: //Required APP
					if (!JsonHelper.isEmptyArray(arrayApps)) {
						// The map keys are used as package names below, for uninstall protection
						// and install; the values are only logged and passed to the notification.
						HashMap<String, String> requiredApps = obtainAppsFromJsonArrayData(arrayApps);
						status = saveRequiredApplications(requiredApps);
						// Uninstall protection is applied only when forced, but the loop below
						// installs each required app either way.
						if (getForceSafePolicy(dataFromForceSafe)) {
							setApplicationsUninstallationDisabled(requiredApps);
						}
						
						for(String key : requiredApps.keySet()){
							Log.i("apps", "required"+key + " " + requiredApps.get(key));
							SInstallApplicationReceiver.getInstance(context).installAplicationWithSafe(key);
						}
						showNotificationPolicy(requiredApps, context, 1, intentClass);
					}
				break;
			case 2: //Black List Apps
				if (!JsonHelper.isEmptyArray(arrayApps)) {
					// The blacklist is built from each entry's "packageId", while the notification
					// afterwards shows the "appName" values from the same array.
					List<String> packagesName = obtainPackageNamesOrApplicationNamesFromJsonArrayData(arrayApps, "packageId");
					status = addPackagesToBlackList(packagesName);
					// When forced, the flag is saved in preferences and the listed packages are
					// uninstalled; otherwise they are only disabled and stay installed.
					if (getForceSafePolicy(dataFromForceSafe)) {
						ArandaLog.d("check force safe Policy black list");
						PreferencesManager.getInstance(context).setForceSafeBlackList(true);
						SUninstallApplicationReceiver.getInstance(context).uninstallApplicationsWithSafe(packagesName);
					} else {
						ArandaLog.d("disable Applications");
						disableApplications(packagesName); //BLOCK APPS THAT ARE IN BLACKLIST
					}
					
					showNotificationPolicy(obtainPackageNamesOrApplicationNamesFromJsonArrayData(arrayApps, "appName"), context, 2, intentClass);
				}
				break;
			case 3://White List Apps
				if(!JsonHelper.isEmptyArray(arrayApps)) {
					List<String> packagesName = obtainPackageNamesOrApplicationNamesFromJsonArrayData(arrayApps, "packageId");
					status = addPackagesToWhiteList(packagesName);
					// When forced, every installed app not in this whitelist is uninstalled;
					// without force, only the whitelist entries are added.
					if (getForceSafePolicy(dataFromForceSafe)) {
						ArandaLog.d("check force safe Policy White List");
						PreferencesManager.getInstance(context).setForceSafeWhiteList(true);
						forceUninstallApps(packagesName); //FORCE UNINSTALL NOT WHITE APPS
					}
					showNotificationPolicy(obtainPackageNamesOrApplicationNamesFromJsonArrayData(arrayApps, "appName"), context, 3, intentClass);
				}
				break;
			// Ignores the apps array, blacklists the list from SbuildApplicationsForPlayStore,
			// then takes the same force-or-disable path as step 2, with no notification.
			case 4:
				List<String> applications = SbuildApplicationsForPlayStore();
				status = addPackagesToBlackList(applications);
				if (getForceSafePolicy(dataFromForceSafe)) {
					ArandaLog.d("check force safe Policy black list");
					PreferencesManager.getInstance(context).setForceSafeBlackList(true);
					SUninstallApplicationReceiver.getInstance(context).uninstallApplicationsWithSafe(applications);
				} else {
					ArandaLog.d("disable Applications");
					disableApplications(applications);//BLOCK APPS THAT ARE IN BLACKLIST
				}
				break;
		}
		return status;
	}
	
	/**
	 * Only the last add decides the result, and an empty list returns false. Example: [a, b] where
	 * a fails and b succeeds returns true; the failure on a is only logged.
	 */
	private boolean addPackagesToWhiteList(List<String> packageNames) {
		boolean result = false;
		for (String pkgName : packageNames)
			result = addPackageToWhiteList(pkgName);
		return result;
	}
	
	private boolean addPackagesToBlackList(List<String> packageNames) {
		boolean result = false;
		for (String pkgName : packageNames)
			result = addPackageToBlackList(pkgName);
		return result;
	}
	
	/**
	 * Clears this admin's whitelist entries from the clear-cache whitelist in one call, then
	 * removes them from the app whitelist one at a time.
	 */
	public void removePackagesToWhiteList() {
		// Remove packages previously added to the whitelist by this admin.
		List<String> packagesNameList = getListAppsToWhiteList();
		if (!packagesNameList.isEmpty()) {
			removePackagesFromClearCacheWhiteList(packagesNameList);
			for (String packageName : packagesNameList) {
				removePackageToWhiteList(packageName);
				ArandaLog.d("Removed package to whiteList: " + packageName);
			}
		}
	}
	
	private void removePackagesFromClearCacheWhiteList(List<String> packageList) {
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			appPolicy.removePackagesFromClearCacheWhiteList(packageList);
		} catch (SecurityException e) {
			 ArandaLog.e("SecurityException removed cache WhiteList: ", e);
		 } catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
	}
	
	private void removePackageToWhiteList(String packageName) {
		try	{
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			appPolicy.removeAppPackageNameFromWhiteList(packageName);
		} catch (SecurityException e) {
			 ArandaLog.e("SecurityException remove package from whiteList: ", e);
		 } catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
	}
	
	public List<String> getListAppsToWhiteList() {
		List<String> packagesNameList = new ArrayList<String>();
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			// One AppControlInfo comes back per admin; only the one whose adminPackageName matches
			// this app is used, and if several match, the last one wins. A NoSuchMethodError
			// leaves the empty list.
			List<AppControlInfo> appList = appPolicy.getAppPackageNamesAllWhiteLists();
			if (appList != null && !appList.isEmpty()) {
				for (AppControlInfo appControlInfo : appList) {
					// Get packages Name process
					if (appControlInfo.adminPackageName.equals(context.getPackageName())) {
						packagesNameList = appControlInfo.entries;
					}
				}
			}
		} catch (NoSuchMethodError e) {
			//TODO ¿que hacer cuando no existe el método?
		}
		return packagesNameList;
	}
	
	public List<String> getListAppsDisabled() {
		List<String> appsDisabled = new ArrayList<String>();
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			// Passing false asks for disabled packages. A null or empty array gives an empty
			// ArrayList; otherwise Arrays.asList gives a fixed-size list backed by the array.
			String[] disabledStates = appPolicy.getApplicationStateList(false);
			if (disabledStates != null && disabledStates.length != 0)
				appsDisabled = Arrays.asList(disabledStates);
		} catch (SecurityException e) {
			 e.printStackTrace();
		 } catch (NoSuchMethodError e) {
			 //TODO ¿que hacer cuando no existe el método?
			 e.printStackTrace();
		 }
		return appsDisabled;
	}
	
	public void removePackagesToBlackList() {
		//*************** Removed packages previously added to the blacklist by this admin.**************
		List<String> packagesNameList = new ArrayList<String>();
		// The list comes from the blacklist entries this admin package owns, read the same way as
		// the whitelist.
		packagesNameList = getLisAppsToBlackList();
		if (!packagesNameList.isEmpty()) {
			removePackagesFromClearCacheBlackList(packagesNameList);
			for (String packageName : packagesNameList) {
				removePackageToBlackList(packageName);
				ArandaLog.d("Removed package to blackList: " + packageName);
			}
		}
	}
	
	public void cleanDisableApplications() {
		// enable applications disables previously
		List<String> appsDisabled = getListAppsDisabled();
		if (!appsDisabled.isEmpty())
			enableApplications(appsDisabled);
	}
	
	private void removePackagesFromClearCacheBlackList(List<String> packageList) {
		try	{
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			appPolicy.removePackagesFromClearCacheBlackList(packageList);
		} catch (SecurityException e) {
			 ArandaLog.e("SecurityException removed cache BlackList: ", e);
		 } catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
	}
	
	private void removePackageToBlackList(String packageName) {
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			appPolicy.removeAppPackageNameFromBlackList(packageName);
		} catch (SecurityException e) {
			 ArandaLog.e("SecurityException remove package from blackList: ", e);
		 } catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
	}
	
	private List<String> getLisAppsToBlackList() {
		List<String> packagesNameList = new ArrayList<String>();
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			List<AppControlInfo> appList = appPolicy.getAppPackageNamesAllBlackLists();
			if (appList != null && !appList.isEmpty()) {
				for (AppControlInfo appControlInfo : appList) {
					// Get packages Name process
					if (appControlInfo.adminPackageName.equals(context.getPackageName()))
						packagesNameList = appControlInfo.entries;
				}
			}
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
		return packagesNameList;
	}
	
	private boolean addPackageToWhiteList(String packageName)
	{
		boolean result = false;
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			result = appPolicy.addAppPackageNameToWhiteList(packageName);
			// The Knox return value is only logged here and passed back to addPackagesToWhiteList.
			if (true == result)
				ArandaLog.d("Add a application  package name to the applicationPackage name has been added to whiteList successfully!");
		    else
		    	ArandaLog.d("Add a application  package name to the applicationAddition of package name to WhiteList failed.");
		} catch (SecurityException e) {
			 ArandaLog.e("SecurityException whiteList apps: ", e);
		 } catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
		return result;
	}

	private boolean addPackageToBlackList(String packageName) {
		boolean result = false;
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			result = appPolicy.addAppPackageNameToBlackList(packageName);
			if (true == result)
				ArandaLog.d("Add a application  package name to the applicationPackage name has been added to blacklist successfully!");
		    else 
	    	ArandaLog.d("Add a application  package name to the applicationAddition of package name to blacklist failed.");
		} catch (SecurityException e) {
			 ArandaLog.e("SecurityException add app to Black list: ", e);
		 } catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
		return result;
	}

	/**
	 * result starts true and is replaced only by the Knox return value, so a caught exception
	 * makes this method return true.
	 */
	public boolean disableApplication(String packageName) {
		boolean result = true;
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			result = appPolicy.setDisableApplication(packageName);
			if (true == result)
				ArandaLog.d("Disabling an application package without uninstallation has been successful!");
		    else 
		    	ArandaLog.d("Disabling an application package without uninstallation has failed.");
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException disableApplication: ", e);
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		 }
		return result;
	}
	
	
	/**
	 * As with the list adds, only the last package's outcome is returned; an empty list returns
	 * true.
	 */
	private boolean disableApplications(List<String> packageList) {
		boolean result = true;
		for (String name : packageList)
			result = disableApplication(name);
		return result;
	}
	
	public boolean enableApplication(String packageName) {
		boolean result = true;
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			result = appPolicy.setEnableApplication(packageName);
			if (true == result)
				ArandaLog.d("Enabling an application package has been successful!");
		    else
		    	ArandaLog.d("Enabling an application package has failed.");
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException enable application: " + packageName, e);
		} catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError", e);
		}
		return result;
	}
	
	/**
	 * This method is a very dangerous method, first we collect all applications from the device, then we filter ApplicationsExcluded, totally delete the filtered applications
	 * @param packageListExclude
	 */
	private void forceUninstallApps(List<String> packageListExclude) {
		List<String> allApplications = new LinkedList<String>();
		LinkedList<String> appsToDelete = new LinkedList<String>();
		// Adds this app's own package so it is never uninstalled; this changes the list passed in,
		// which doPolicySafe has already written to the whitelist.
		packageListExclude.add(context.getPackageName());
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			allApplications = new LinkedList<String>();
			// Example: installed [a, b, c, self] with exclude [b] becomes [b, self] after the add,
			// so a and c go to the uninstall receiver.
			String[] apps = appPolicy.getInstalledApplicationsIDList();
			if(apps.length != 0) {
				for(int i = 0 ; i < apps.length ; i++)
					allApplications.add(apps[i]);
				if (!allApplications.isEmpty()) {
					for(int i = 0 ; i < allApplications.size() ; i++){
						if(!packageListExclude.contains(allApplications.get(i)))
							appsToDelete.add(allApplications.get(i));
					}
					SUninstallApplicationReceiver.getInstance(context).uninstallApplicationsWithSafe(appsToDelete);
				}
			}
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException remove application force Safe: ", e);
		} catch (UnsupportedOperationException e) {
			ArandaLog.e("Remove Application unsupported", e);
		}  catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
	}
	
	public boolean enableApplications(List<String> packageList) {
		boolean result = true;
		for(String name : packageList)
			result = enableApplication(name);
		return result;
	}
	
	/**
	 * Disabling all required app uninstallation
	 * 
	 * @param requiredApps
	 */
	private void setApplicationsUninstallationDisabled(HashMap<String, String> requiredApps) {
		// Only the keys are used; each one is handed to setApplicationUninstallationDisabled.
		for (Map.Entry<String, String> item : requiredApps.entrySet()) {
			String packageName = item.getKey();
			setApplicationUninstallationDisabled(packageName);
		}
	}
	
	public void setApplicationsUninstallationEnabled() {
		// Reads the stored required-app records instead of device state, so it lifts protection
		// from whatever that store holds.
		List<String> requiredApps = FacadePolicyRequiredApps.getAllAppsRequiredList();
		if (!requiredApps.isEmpty()) {
			ArandaLog.d("Disabling unistall Apps");
			for (String packageName : requiredApps)
				setApplicationUninstallationEnabled(packageName);
		}
	}
	
	/**
	 * set uninstallation disabled on the app given by the parameter
	 * 
	 * @param packageName
	 */
	public void setApplicationUninstallationDisabled(String packageName) {
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
		 	appPolicy.setApplicationUninstallationDisabled(packageName);
		} catch (SecurityException e) {
			ArandaLog.e("Error disabling Uninstalling applications", e);
		} catch (NoSuchMethodError e) {
			ArandaLog.e("NoSuchMethodError: ", e);
		}
	}
	
	public void setApplicationUninstallationEnabled(String packageName) {
		try {
			ApplicationPolicy appPolicy = edm.getApplicationPolicy();
		 	appPolicy.setApplicationUninstallationEnabled(packageName);
		} catch (SecurityException e) {
			ArandaLog.e("Error enabling Uninstalling applications", e);
		} catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
	}
	
	/**
	 * add apps to notificationWhiteList
	 * @param packageNames
	 */
	public boolean addPackagesToNotificationWhiteList(List<String> packageNames) {
		boolean result = false;
		 try {
			 ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			 // Clears the existing notification list first, so the new list replaces it rather
			 // than adding to it.
			 clearPackagesFromNotificationList();
			 result = appPolicy.addPackagesToNotificationWhiteList(packageNames, true);
			   if (true == result)
			    	ArandaLog.d("addPackagesToNotificationWhiteListPackage name list has been added to NotificationWhiteLis successfully!");
			    else 
			    	ArandaLog.d("addPackagesToNotificationWhiteListAddition of package name list to NotificationWhiteLis failed.");
		} catch (SecurityException e) {
			ArandaLog.e("SecurityException add app to NotificationWhiteLis: ", e);
		} catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
		return result;
	}
	
	public void clearPackagesFromNotificationList() {
		try {
			 ApplicationPolicy appPolicy = edm.getApplicationPolicy();
			 // Only NoSuchMethodError is caught here; a SecurityException reaches the caller, and
			 // addPackagesToNotificationWhiteList catches it.
			 appPolicy.clearPackagesFromNotificationList();
		} catch (NoSuchMethodError e) {
			 ArandaLog.e("NoSuchMethodError: ", e);
		 }
	}
}
