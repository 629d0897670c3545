package com.belledor.common.android.receivers;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for receivers that report installed applications as JSON.
 */
public abstract class AbstractSoftwareReceiver {

	/**
	 * Separates the package name from the rest of the entry. Each entry looks like
	 * "com.example=Label#28#0", where the parts are the label, the target SDK, and the system
	 * flag.
	 */
	protected static final String SPLITTER = "=";

	/**
	 * Process the command received by a broadcast receiver set the result as a
	 * JsonObject
	 * 
	 * @param command
	 *            The command that needs to be processed
	 * @return JsonObject with the information about the installed applications
	 */
	public abstract JSONObject processCommand(int command);

	private String[] getInstalledApplications(PackageManager pManager) {
		List<PackageInfo> packs = pManager.getInstalledPackages(0);
		List<String> resList = new ArrayList<String>();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);

			// FLAG_SYSTEM has the value 1, so comparing with == 1 works for that bit. A system app
			// gets the trailing "1", and any other app gets "0".
			if ((packs.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				s.append(p.packageName);
				s.append(SPLITTER);
				s.append(p.applicationInfo.loadLabel(pManager).toString());
				s.append("#");
				s.append(p.applicationInfo.targetSdkVersion); 
				s.append("#");
				s.append("1");
				resList.add(s.toString());
				s.delete(0, s.length());

			} else {
				s.append(p.packageName);
				s.append(SPLITTER);
				s.append(p.applicationInfo.loadLabel(pManager).toString());
				s.append("#");
				s.append(p.applicationInfo.targetSdkVersion);
				s.append("#");
				s.append("0");
				resList.add(s.toString());
				s.delete(0, s.length());
			}
		}
		return resList.toArray(new String[resList.size()]);
	}

	/**
	 * Lists only apps that have a launcher activity, sorted by display name. A package with
	 * several launcher activities appears once for each activity.
	 */
	private String[] getInstalledApplicationsAFW(PackageManager pManager) {

		final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> launcherIntentResolvers = pManager.queryIntentActivities(launcherIntent, 0);
		Collections.sort(launcherIntentResolvers,new ResolveInfo.DisplayNameComparator(pManager));

		List<String> resList = new ArrayList<String>();
		StringBuilder s = new StringBuilder();
		PackageInfo p = null;

		for (int i = 0; i < launcherIntentResolvers.size(); i++) {
			try {
				p = pManager.getPackageInfo(
						launcherIntentResolvers.get(i).activityInfo.packageName,
						0);

				if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					s.append(p.packageName);
					s.append(SPLITTER);
					s.append(p.applicationInfo.loadLabel(pManager).toString());
					s.append("#");
					s.append(p.applicationInfo.targetSdkVersion);
					s.append("#");
					s.append("1");
					resList.add(s.toString());
					s.delete(0, s.length());

				} else {
					s.append(p.packageName);
					s.append(SPLITTER);
					s.append(p.applicationInfo.loadLabel(pManager).toString());
					s.append("#");
					s.append(p.applicationInfo.targetSdkVersion);
					s.append("#");
					s.append("0");
					resList.add(s.toString());
					s.delete(0, s.length());
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return resList.toArray(new String[resList.size()]);
	}

	/**
	 * Construct a JsonObject that contains the information of the
	 * applications shown in the launcher
	 * 
	 * @param pManager
	 *            package manager used to query the applications
	 * @return JsonObject with the applications information
	 */
	protected JSONObject getApplicationsResponseAFW(PackageManager pManager) {
		JSONObject response = new JSONObject();
		JSONArray paramList = new JSONArray();
		try {
			String[] apps = getInstalledApplicationsAFW(pManager);
			for (int i = 0; i < apps.length; i++) {
				// Split at the first "=" only, as package names have none; a label that contains
				// "=" is kept whole.
				String[] nameAndValue = apps[i].split(SPLITTER, 2);
				JSONObject o = new JSONObject();
				o.put("name", nameAndValue[0]);
				o.put("value", nameAndValue[1]);
				paramList.put(o);
			}
			response.put("itemType", "InstalledApps");
			response.put("paramList", paramList);
			// The full response is written to stdout on every call.
			System.out.println("** APPS **************");
			System.out.println(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Construct a JsonObject that contains the installed applications
	 * information
	 * 
	 * @param pManager
	 *            package manager used to query the applications
	 * @return JsonObject with the installed applications information
	 */
	protected JSONObject getApplicationsResponse(PackageManager pManager) {
		// Lists every installed package, including ones with no launcher entry. If the JSON build
		// fails, the partly filled response is still returned.
		JSONObject response = new JSONObject();
		JSONArray paramList = new JSONArray();
		try {
			String[] apps = getInstalledApplications(pManager);
			for (int i = 0; i < apps.length; i++) {
				String[] nameAndValue = apps[i].split(SPLITTER, 2);
				JSONObject o = new JSONObject();
				o.put("name", nameAndValue[0]);
				o.put("value", nameAndValue[1]);
				paramList.put(o);
			}
			response.put("itemType", "InstalledApps");
			response.put("paramList", paramList);
			System.out.println("** APPS **************");
			System.out.println(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}
}
