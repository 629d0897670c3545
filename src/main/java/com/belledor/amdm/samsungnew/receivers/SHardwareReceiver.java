/*
 * Builds the HardwareInfo inventory item. processCommand reads each value from Build, system
 * services, StatFs and the file system, and putParam wraps each one as a name/value object in
 * paramList. The singleton keeps the first Context and TelephonyManager for all later calls. A
 * lookup that fails because of a missing permission or an unusable path falls back to "null", 0 or
 * -1, so one missing value does not drop the whole item.
 */
package com.belledor.amdm.samsungnew.receivers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.belledor.common.android.receivers.IReceiver;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler class of the hardware information of the device (HardwareInfo inventory item)
 * Implements Singleton Pattern
 */
public class SHardwareReceiver implements IReceiver {

	public static final String TAG = "SHardwareReceiver";
	private static SHardwareReceiver mInstance = null;
	private Context context;
	private TelephonyManager telephonyManager;

	/**
	 * Only the first Context is used; later calls ignore their argument and get the same instance.
	 */
	public static SHardwareReceiver getInstance(Context ctx) {
		if (mInstance == null)
			mInstance = new SHardwareReceiver(ctx);
		return mInstance;
	}

	private SHardwareReceiver(Context ctx) {
		super();
		context = ctx;
		telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Only command 2 produces content; any other id returns an empty object.
	 */
	@Override
	public JSONObject processCommand(int command) {
		JSONObject response = new JSONObject();
		if (command != 2)
			return response;
		try {
			JSONArray paramList = new JSONArray();
			putParam(paramList, AppConstants.Receivers.HW_PHONE_NUMBER, getPhoneNumber());
			putParam(paramList, AppConstants.Receivers.HW_IMEI, Util.getImeiDevice(context));
			putParam(paramList, AppConstants.Receivers.HW_LANGUAGE, Locale.getDefault().getLanguage());
			putParam(paramList, AppConstants.Receivers.HW_MANUFACTURER, getManufacturer());
			putParam(paramList, AppConstants.Receivers.HW_DEVICE_MODEL, Build.MODEL);
			putParam(paramList, AppConstants.Receivers.HW_PROCESSOR_ARCH, System.getProperty("os.arch"));
			putParam(paramList, AppConstants.Receivers.HW_BUILD_VERSION, Build.DISPLAY);
			putParam(paramList, AppConstants.Receivers.HW_OS_VERSION, Build.VERSION.RELEASE);
			// Numbers and booleans are turned into strings with "" +, so every value in paramList
			// is a JSON string.
			putParam(paramList, AppConstants.Receivers.HW_ROOTED, "" + isRooted());
			putParam(paramList, AppConstants.Receivers.HW_TABLET, "" + Util.isTablet(context));
			// If StatFs cannot read the external path, both capacities are reported as 0 rather
			// than failing the item.
			File external = Environment.getExternalStorageDirectory();
			putParam(paramList, AppConstants.Receivers.HW_TOTAL_EXTERNAL, "" + getTotalCapacity(external));
			putParam(paramList, AppConstants.Receivers.HW_AVAILABLE_EXTERNAL, "" + getAvailableCapacity(external));
			File internal = Environment.getDataDirectory();
			putParam(paramList, AppConstants.Receivers.HW_TOTAL_INTERNAL, "" + getTotalCapacity(internal));
			putParam(paramList, AppConstants.Receivers.HW_AVAILABLE_INTERNAL, "" + getAvailableCapacity(internal));
			putParam(paramList, AppConstants.Receivers.HW_BATTERY_LEVEL, "" + getBatteryLevel());
			// getMemoryInfo fills the object passed in; totalMem and availMem are in bytes.
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
			putParam(paramList, AppConstants.Receivers.HW_TOTAL_RAM, "" + memoryInfo.totalMem);
			putParam(paramList, AppConstants.Receivers.HW_AVAILABLE_RAM, "" + memoryInfo.availMem);
			putParam(paramList, AppConstants.Receivers.HW_SENSORS, getSensors());
			putParam(paramList, AppConstants.Receivers.HW_LOCAL_TIME, Util.getDatePhone() + " " + Util.getHourPhone());
			putParam(paramList, AppConstants.Receivers.HW_SIM_SN, getSimSerialNumber());
			// HARDWARE_INFO is not declared here or imported, so it comes from IReceiver.
			response.put("itemType", HARDWARE_INFO);
			response.put("paramList", paramList);
			ArandaLog.d("** HW **************");
			ArandaLog.d(response.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private void putParam(JSONArray paramList, String name, String value) throws JSONException {
		JSONObject param = new JSONObject();
		param.put("name", name);
		// A null value is stored as the string "null", the same text the telephony getters return
		// on a SecurityException.
		param.put("value", value == null ? "null" : value);
		paramList.put(param);
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getPhoneNumber() {
		try {
			// Without the phone permissions a SecurityException gives "null". A null number
			// returned here is also written as "null" by putParam.
			return telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			return "null";
		}
	}

	public String getSimSerialNumber() {
		try {
			return telephonyManager.getSimSerialNumber();
		} catch (SecurityException e) {
			return "null";
		}
	}

	/**
	 * The device counts as rooted when an su binary is found in the usual places.
	 */
	public boolean isRooted() {
		String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
		for (String path : paths)
			if (new File(path).exists())
				return true;
		return false;
	}

	private long getTotalCapacity(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			// Both factors are long, so large volumes do not overflow; for example 1000000 blocks
			// of 4096 bytes give 4096000000.
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	private long getAvailableCapacity(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			// Available blocks are those usable by apps, which can be fewer than all free blocks.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * Battery level in percent, or -1 when the sticky battery broadcast gives no level.
	 */
	public int getBatteryLevel() {
		// A null receiver registers nothing and only returns the last sticky
		// ACTION_BATTERY_CHANGED intent.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return -1;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// For example, level 45 with scale 50 gives 90. Integer division truncates, so level 1 of
		// scale 3 gives 33.
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	/**
	 * Sensor names, each followed by '#'.
	 */
	public String getSensors() {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// With no sensors the result is an empty string.
		StringBuilder s = new StringBuilder("");
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			s.append(sensor.getName());
			s.append("#");
		}
		return s.toString();
	}
}
