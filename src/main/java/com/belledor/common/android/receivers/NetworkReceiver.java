package com.belledor.common.android.receivers;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler class of information related to the network of the device, also this class is to be used
 * for adding/removing WiFi configurations
 * Implements Singleton Pattern
 *
 */
public class NetworkReceiver implements IReceiver {

    public static final String TAG = "NetworkReceiver";
	private static NetworkReceiver instance;
	public static final String TYPE_NONE = "NONE";
	public static final String TYPE_WPA = "WPA";
	public static final String TYPE_WEP = "WEP";
	private NetworkInfo info;
	private static TelephonyManager telephonyManager;
	private static WifiManager wifiManager;
	private static Context context;
    private static DevicePolicyManager mDevicePolicyManager;
    private static ComponentName mComponentName;
    public final static int WAIT_TIME_SHORT = 1000;
    public final static int WAIT_TIME_LONG = 5000;
    public final static int MAX_TRIES = 3;

	/**
	 * Default Class Constructor, instantiates the TelephonyManager object and
	 * stores the information of the current state about the internet connection
	 *  of the connected interface
	 * @param context Application context
	 */
	public NetworkReceiver(Context context) {
		// The constructor overwrites the static context and managers, so every instance shares
		// whichever context was passed last.
		NetworkReceiver.context = context;

		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The connection is captured here and read again by getCurrentSsid and getIpAddress, so
		// they report the live state.
		info = checkInternetConnectionInterface();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static NetworkReceiver getInstance(Context context){
		if(instance==null)
			instance = new NetworkReceiver(context);

		return instance;
	}

	/**
	 * Only command 2 produces content; any other id returns an empty object.
	 */
	@Override
    public JSONObject processCommand(int commandId) {
        JSONObject JSONResponse;
        try{
            JSONResponse = new JSONObject();
            switch(commandId){
                case 2:
                    JSONArray paramListArray = new JSONArray();

                    SharedPreferences sharedPref = context.getSharedPreferences(
                            "ARANDA_MDM", Context.MODE_PRIVATE);
                    String lastDate = sharedPref.getString("KEY_LAST_CONNECTION", "null");

                    JSONObject IPShell;
                    JSONObject MACShell;
                    JSONObject SSIDShell;
                    JSONObject SSIDListShell;
                    JSONObject DateShell;
                    JSONObject CarrierShell;
                    JSONObject McCShell;
                    JSONObject MncShell;
                    JSONObject IsRomingShell;
                    JSONObject BluetoothMacShell;

                    // On a JSONException the entries added so far stay in paramListArray, but
                    // itemType and paramList are never put, so the response stays empty.
                    try{
                        IPShell = new JSONObject();
                        IPShell.put("name", "IPAddress");
                        IPShell.put("value", getIpAddress());
                        paramListArray.put(IPShell);

                        MACShell = new JSONObject();
                        MACShell.put("name", "MAC");
                        MACShell.put("value", getMacAddress());
                        paramListArray.put(MACShell);

                        SSIDShell = new JSONObject();
                        SSIDShell.put("name", "SSID");
                        SSIDShell.put("value", getCurrentSsid());
                        paramListArray.put(SSIDShell);

                        SSIDListShell = new JSONObject();
                        SSIDListShell.put("name", "SSIDList");
                        SSIDListShell.put("value", getSSIDList());
                        paramListArray.put(SSIDListShell);

                        DateShell = new JSONObject();
                        DateShell.put("name", "LastConnectionDate");
                        DateShell.put("value", lastDate);
                        paramListArray.put(DateShell);

                        CarrierShell = new JSONObject();
                        CarrierShell.put("name", "CurrentCarrier");
                        CarrierShell.put("value", getCarrier());
                        paramListArray.put(CarrierShell);

                        McCShell = new JSONObject();
                        McCShell.put("name", "MCC");
                        McCShell.put("value", getMcc());
                        paramListArray.put(McCShell);

                        MncShell = new JSONObject();
                        MncShell.put("name", "MNC");
                        MncShell.put("value", getMnc());
                        paramListArray.put(MncShell);

                        IsRomingShell = new JSONObject();
                        IsRomingShell.put("name", "DataRoamingState");
                        IsRomingShell.put("value", getDataRoamingState());
                        paramListArray.put(IsRomingShell);

                        BluetoothMacShell = new JSONObject();
                        BluetoothMacShell.put("name", "BluetoothMAC");
                        BluetoothMacShell.put("value", getBluetoothMacAddress());
                        paramListArray.put(BluetoothMacShell);

                        JSONResponse.put("itemType", "NetworkInfo");
                        JSONResponse.put("paramList", paramListArray);
                        ArandaLog.d("** NET **************");
                        ArandaLog.d(JSONResponse.toString());
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    JSONResponse = new JSONObject();
                    break;
            }
        }catch(NullPointerException e){
            Logger.log( context, "Error", TAG,
                    "showNotificationMessage", "A null reference was encountered when showing a notification");
            e.printStackTrace();
            JSONResponse = new JSONObject();
        }
        return JSONResponse;
    }

	public String getCarrier() {

		return telephonyManager.getNetworkOperatorName();

	}

	/**
	 * The operator code is MCC (3 digits) plus MNC (2 or 3 digits); for "310260" the MCC is "310"
	 * and the MNC "260". Both are "" when the code is shorter, e.g. with no SIM.
	 */
	public String getMcc() {
		String operator = telephonyManager.getNetworkOperator();
		return operator != null && operator.length() > 4 ? operator.substring(0, 3) : "";
	}

	public String getMnc() {
		String operator = telephonyManager.getNetworkOperator();
		return operator != null && operator.length() > 4 ? operator.substring(3) : "";
	}
	
	public String getDataRoamingState() {
		
		// Serialized as the text "true" or "false".
		return ""+telephonyManager.isNetworkRoaming();
		
	}
	
	/**
	 * Returns the text "null" when WiFi is off. Otherwise it lists each distinct scanned SSID
	 * once, in scan order, each followed by '#', e.g. "Home#Office#". No results give "".
	 */
	public String getSSIDList(){
		
		
		String response = "null";
		
		if(wifiManager.isWifiEnabled()){
			
			List<ScanResult> resp = wifiManager.getScanResults();
			List<String> ssidList = new ArrayList<String>();
			
			for(ScanResult scanResult : resp)
				if(!ssidList.contains(scanResult.SSID)) 
					ssidList.add(scanResult.SSID);
			
			StringBuilder s = new StringBuilder("");
			
			for(int i = 0; i < ssidList.size(); i++) {
				
				s.append(ssidList.get(i)); s.append("#");
				
			}
			
			response = s.toString();
			
		}
		
		return response;
		
	}

    /**
     * Must be called, together with instanceComponentName, before getMacAddress can use the
     * device-owner path; both are set once and never replaced.
     */
    public void instanceDevicePolicyManager(){
        if(mDevicePolicyManager == null){
            mDevicePolicyManager =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        }
    }

    public void instanceComponentName(Class<?> deviceAdminClass){
        if(mComponentName==null)
            mComponentName = new ComponentName(context, deviceAdminClass);
    }

	/**
	 * Method for getting the MAC address for the network interface connected
	 * On API 24 or higher, when the app is device owner and the admin component is set, the
	 * address is read through the DevicePolicyManager; otherwise from the WiFi connection info
	 * @return string containing the MAC of the connected interface
	 */
    public String getMacAddress() {
        // Falls back to the WiFi connection info below API 24, when not device owner, or when
        // either admin object has not been created.
        String mac = Build.VERSION.SDK_INT<Build.VERSION_CODES.N ||
                !Util.isDeviceOwner(context) || mComponentName==null
                || mDevicePolicyManager==null ?
                wifiManager.getConnectionInfo().getMacAddress() :
                mDevicePolicyManager.getWifiMacAddress(mComponentName);
        return mac;
	}

	/**
	 * Method for getting the SSID (WiFi name) current connected with the device
	 * @return string with the SSID of the connected WiFi access point
	 */
	public String getCurrentSsid() {
		// The text "null" is returned when there is no connection or it is not WiFi.
		String ssid = "null";
		info = checkInternetConnectionInterface();

		if(info!=null){

			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				WifiInfo i = wifiManager.getConnectionInfo();
				if(i != null)
					ssid = i.getSSID();
			}
		}

		return ssid;
	}

	/**
	 * Method for getting the current IP Address of the connected interface, here are handled both
	 * interfaces WiFi and Mobile
	 * @return string with the current IP address of the connected interface
	 */
	public String getIpAddress() {
		// Stays "" when there is no connection or a SocketException occurs.
		String ip = "";
		info = checkInternetConnectionInterface();
		if(info!=null){

			try {

				if(info.getType() == ConnectivityManager.TYPE_WIFI){

					ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());

				}else{

					// Every interface is scanned and each non-loopback address overwrites ip, so
					// the last one found wins; it may be an IPv6 address.
					for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = (NetworkInterface) en.nextElement();
						for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()) {
								ip = inetAddress.getHostAddress();
							}
						}
					}

				}

			} catch (SocketException e) {
				e.printStackTrace();
			}
		}

		return ip;
	}

	/**
	 * Method to determine the internet interface which is connected in a certain moment
	 * @return object NetworkInfo with the information about the connected interface
	 */
	public NetworkInfo checkInternetConnectionInterface(){
		// Takes the first connected WiFi, mobile or WiMAX entry in the order the array returns
		// them; WiFi is not preferred over mobile. Returns null when none is connected.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni: netInfo) {
			if ((ni.getType() == ConnectivityManager.TYPE_WIFI) && ni.isConnected())
				//WIFI
				return ni;
			else
				if ((ni.getType() == ConnectivityManager.TYPE_MOBILE) && ni.isConnected())
					//MOBILE
					return ni;
			else
				if ((ni.getType() == ConnectivityManager.TYPE_WIMAX) && ni.isConnected())
					//WIMAX
					return ni;
		}
		return null;
	}

    /**
     * Returns the text "null" when the device has no Bluetooth adapter.
     */
    public String getBluetoothMacAddress() {
        String bluetoothMac = "null";
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter != null)
            bluetoothMac = mBluetoothAdapter.getAddress();
        return bluetoothMac;
    }

	/**
	 * Method to add a WiFi network configuration and enable it
	 * @param ssid network/access point name
	 * @param password network/access point password
	 * @param networkType type of the network (see Constants Network Type at the top of the class)
	 * @return true if the network has been added correctly
	 */
	public boolean addWifiConfiguration(String ssid, String password, String networkType){

        ArandaLog.d("Datos de wifi: SSID: "+ssid+" networkType: ");

        WifiConfiguration wificonfig = new WifiConfiguration();
        // Configured SSIDs are stored in double quotes, so matching below compares against the
        // quoted form.
        wificonfig.SSID = "\""+ssid+"\"";

        // An unrecognised type adds no key settings, leaving the configuration at its defaults.
        if(networkType.equals(NetworkReceiver.TYPE_NONE)){
            wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if(networkType.equals(NetworkReceiver.TYPE_WEP)) {
            // The quotes mark the key as an ASCII passphrase rather than hex.
            wificonfig.wepKeys[0] = "\""+password+"\"";
            wificonfig.wepTxKeyIndex = 0;
            wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        } else if(networkType.equals(NetworkReceiver.TYPE_WPA)) {
            wificonfig.preSharedKey = "\""+password+"\"";
        }

        int networkId = wifiManager.addNetwork(wificonfig);

        // -1 means the network was rejected.
        if(networkId!=-1){
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for(int i=0; i<list.size(); i++) {
                if(list.get(i).networkId == networkId){
                    // Enables the entry just added, not an older one with the same SSID. Passing
                    // false leaves the other networks enabled.
                    wifiManager.enableNetwork(list.get(i).networkId, false);
                    break;
                }
            }
            return true;
        }

        return false;
    }

	/**
	 * Method to remove a WiFi network from the list of configured networks
	 * @param ssid name of the network to be deleted
	 * @return true if the network has been removed correctly
	 */
	public boolean removeWifiConfiguration(String ssid){

		boolean result = false;
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		for(int i=0; i<list.size(); i++) {
			// Only the first configuration with this SSID is removed; duplicates remain.
			if(list.get(i).SSID.equals("\""+ssid+"\"")){
				result = wifiManager.removeNetwork(list.get(i).networkId);
				break;
			}
		}

		return result;
	}

}
