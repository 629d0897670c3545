/*
 * Runs Samsung-module commands through SafeCommandProcessorHelper, synchronously on the test
 * thread, and inspects the replies on MdmServerStandIn, the Knox policy objects and Robolectric's
 * shadows. Each command is built with a fixed commandId, version and policyName. The helper is
 * called directly, and any service or job work it starts is then driven by hand. idleUntil
 * advances the main looper in steps of a little over a minute, so waits measured in Robolectric
 * time finish while the test polls for a result. WorkProfile and LimitedShortcuts are shadows that
 * only the tests configuring them use.
 */
package com.belledor.amdm.samsungnew.commandprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.admin.IDevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.manager.SafePolicyManager;
import com.belledor.amdm.samsungnew.receivers.SApplicationPolicyReceiver;
import com.belledor.amdm.samsungnew.receivers.SCallReceiver;
import com.belledor.amdm.samsungnew.receivers.SHardwareReceiver;
import com.belledor.amdm.samsungnew.receivers.SInstallApplicationReceiver;
import com.belledor.amdm.samsungnew.receivers.SMiscellaneousReceiver;
import com.belledor.amdm.samsungnew.receivers.SNetworkReceiver;
import com.belledor.amdm.samsungnew.receivers.SSecurityReceiver;
import com.belledor.amdm.samsungnew.receivers.SSoftwareReceiver;
import com.belledor.amdm.samsungnew.receivers.SUninstallApplicationReceiver;
import com.belledor.amdm.samsungnew.services.SafeDownloadFileService;
import com.belledor.amdm.samsungnew.services.SafeLocationService;
import com.belledor.amdm.samsungnew.util.SafeUtil;
import com.belledor.common.android.db.DBManager;
import com.belledor.common.android.db.dataaccess.DataAccess;
import com.belledor.common.android.db.facade.FacadePolicyRestrictions;
import com.belledor.common.android.db.facade.FacadeWebClips;
import com.belledor.common.android.db.tables.PoliciyRestrictionsTable;
import com.belledor.common.android.manager.PolicySummaryManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.LocationsReceiver;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.server.MdmServerStandIn;
import com.belledor.common.android.service.CreateWebClipsService;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Issue 8: the Samsung modules run the server's commands through SafeCommandProcessorHelper
 * against the server and Knox stand-ins. WaitLocationUpdateTask is instrumented so that its
 * minute of waiting runs on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belledor.common.android.task",
        shadows = TestApp.Jobs.class)
public class SamsungModulesTest {

    private Application context;
    private MdmServerStandIn server;

    /** A work profile: its parent instance (the device lock) keeps its own numeric minimum and expiry timeout. */
    @Implements(DevicePolicyManager.class)
    public static class WorkProfile extends ShadowDevicePolicyManager {
        /**
         * Created once per shadow and then reused, so the test and the code under test reach the
         * same parent instance.
         */
        private DevicePolicyManager parent;
        /**
         * numeric and expiry are recorded instead of being passed to the base shadow, so a test
         * can tell which instance, profile or parent, received each call.
         */
        int numeric;
        long expiry;

        @Implementation
        protected DevicePolicyManager getParentProfileInstance(ComponentName admin) {
            if (parent == null) {
                // The parent is a DevicePolicyManager too, so under this config its shadow is also
                // a WorkProfile, which lets the test extract it and read its recorded values.
                parent = Shadow.newInstance(DevicePolicyManager.class, new Class<?>[]{Context.class, IDevicePolicyManager.class},
                        new Object[]{RuntimeEnvironment.getApplication(), null});
                // The admin is marked active on the parent as well, so calls made through the
                // parent find an active admin.
                shadowOf(parent).setActiveAdmin(admin);
            }
            return parent;
        }

        @Implementation
        protected void setPasswordMinimumNumeric(ComponentName admin, int minimum) {
            numeric = minimum;
        }

        @Implementation
        protected void setPasswordExpirationTimeout(ComponentName admin, long timeout) {
            expiry = timeout;
        }
    }

    @Before
    public void setUp() throws Exception {
        // DBManager is in the list, so the getInstance call below opens the database again for
        // this test's application.
        TestApp.freshSingletons(PreferencesManager.class, DBManager.class, NetworkReceiver.class,
                MiscellaneousReceiver.class, LocationsReceiver.class, SNetworkReceiver.class, SHardwareReceiver.class,
                SSoftwareReceiver.class, SMiscellaneousReceiver.class, SInstallApplicationReceiver.class,
                SUninstallApplicationReceiver.class, SApplicationPolicyReceiver.class, SSecurityReceiver.class,
                SCallReceiver.class, SafePolicyManager.class, SafeUtil.class);
        TestApp.Jobs.work.clear();
        // Set before any command runs; the model string is expected back in the HardwareInfo
        // reply.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G973F");
        context = RuntimeEnvironment.getApplication();
        DBManager.getInstance(context);
        server = TestApp.enrolledWithServer(context);
        TestApp.activeAdmin(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void process(Intent intent) {
        // Runs the helper directly on the test thread instead of going through the job queue; the
        // last argument is the tag passed to it.
        new SafeCommandProcessorHelper(context).onHandleIntent(intent, context, "SamsungModulesTest");
    }

    private void command(String commandType, String itemType, String params) throws Exception {
        // Every command shares commandId "21", version 1 and policyName "Corporate";
        // policyNameClosesItsCursor expects these two to give "Corporate Ver. 1". params is raw
        // comma-joined JSON, so "" gives an empty paramList.
        JSONObject command = new JSONObject("{\"commandType\":\"" + commandType + "\",\"commandId\":\"21\","
                + "\"version\":1,\"policyName\":\"Corporate\",\"itemList\":[{\"itemType\":\"" + itemType
                + "\",\"paramList\":[" + params + "]}]}");
        // Parsing and serializing again rejects malformed test JSON before it reaches the helper.
        process(new Intent().putExtra("Json", command.toString()));
    }

    private static String param(String name, String value) throws Exception {
        return new JSONObject().put("name", name).put("value", value).toString();
    }

    private JSONObject lastReply() throws Exception {
        List<String> responses = server.getResponses();
        // Throws when no response has arrived yet.
        return new JSONObject(responses.get(responses.size() - 1));
    }

    private static JSONObject item(JSONObject reply, String itemType) throws Exception {
        JSONArray items = reply.getJSONArray("itemList");
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getString("itemType").equals(itemType))
                return items.getJSONObject(i);
        // The whole reply is put into the failure message, so a missing item shows what did come
        // back.
        throw new AssertionError("no " + itemType + " in " + reply);
    }

    private static String value(JSONObject item, String name) throws Exception {
        JSONArray params = item.getJSONArray("paramList");
        for (int i = 0; i < params.length(); i++)
            if (params.getJSONObject(i).getString("name").equals(name))
                return params.getJSONObject(i).getString("value");
        throw new AssertionError("no " + name + " in " + item);
    }

    /** Each round moves the clock past the minute WaitLocationUpdateTask waits, whenever it started. */
    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 500 rounds: about 10 seconds of real sleep and 500 × 61 s of looper time. Each
        // round covers more than a full minute, so a wait that began in the middle of a round
        // still finishes in the next one.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        assertTrue(done.call());
    }

    @Test
    public void getDeviceInfoRepliesInventoryAndLocation() throws Exception {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        // The reply is expected to start the app's entry with its label and target SDK, "Mail#28",
        // followed by "#0".
        mail.applicationInfo.targetSdkVersion = 28;
        shadowOf(context.getPackageManager()).installPackage(mail);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(4.6);
        location.setLongitude(-74.08);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // An empty scan list lets the Wi-Fi part of the inventory read a list instead of null.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());

        command("Action", "GetDeviceInfo", "");
        // The first pass only starts SafeLocationService; no reply is sent until a location
        // arrives.
        assertTrue(server.getResponses().isEmpty());
        Intent locationRequest = shadowOf(context).getNextStartedService();
        assertEquals(SafeLocationService.class.getName(), locationRequest.getComponent().getClassName());
        Robolectric.buildService(SafeLocationService.class, locationRequest).create().startCommand(0, 1);
        // The service signals completion by enqueuing job work; peek hands that item to the helper
        // without removing it, and this second pass sends the reply.
        idleUntil(() -> !TestApp.Jobs.work.isEmpty());
        process(TestApp.Jobs.work.peek());

        JSONObject reply = lastReply();
        assertEquals("21", reply.getString("responseId"));
        assertTrue(reply.getBoolean("isValid"));
        assertEquals("Mail#28#0", value(item(reply, "InstalledApps"), "com.example.mail"));
        assertEquals("samsung", value(item(reply, "HardwareInfo"), "Manufacturer"));
        assertEquals("SM-G973F", value(item(reply, "HardwareInfo"), "DeviceModel"));
        item(reply, "NetworkInfo");
        assertEquals("4.6", value(item(reply, "LocationInfo"), "Latitude"));
    }

    @Test
    public void restrictionsForbidCameraAndBluetoothUntilRemovePolicy() throws Exception {
        RestrictionPolicy restrictions = EnterpriseDeviceManager.getInstance(context).getRestrictionPolicy();
        command("Policy", "Restrictions", param("allowCamera", "false") + "," + param("allowBluetooth", "false")
                + "," + param("allowTeleport", "false") + "," + param("allowUsbMassStorage", "false"));
        assertTrue(lastReply().getBoolean("isValid"));
        assertFalse(restrictions.isCameraEnabled(false));
        assertFalse(restrictions.isBluetoothEnabled(false));
        assertFalse(restrictions.isUsbHostStorageAllowed());
        // USB media player is not named in the command and stays available, so only the listed
        // restrictions change.
        assertTrue(restrictions.isUsbMediaPlayerAvailable(false));

        command("Action", "RemovePolicy", "");
        assertTrue(restrictions.isCameraEnabled(false));
        assertTrue(restrictions.isBluetoothEnabled(false));
    }

    @Test
    public void wifiConfigurationIsAddedAndRolledBack() throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        command("Policy", "WifiConfiguration", param("SSID_STR", "Corp") + "," + param("Password", "secret99")
                + "," + param("EncryptionType", "WPA"));
        assertTrue(lastReply().getBoolean("isValid"));
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        // The stored SSID carries the quotes that WifiConfiguration uses for plain SSIDs.
        assertEquals("\"Corp\"", networks.get(0).SSID);

        command("Action", "RemovePolicy", "");
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void wifiConfigurationEnablesTheNewEntryNotAnOlderOneOfTheSameSsid() throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration older = new WifiConfiguration();
        older.SSID = "\"Corp\"";
        // An older entry with the same SSID exists first; the enabled network must be the newly
        // added one, which means the code has to pick the entry by id and not by SSID.
        int olderId = wifiManager.addNetwork(older);
        command("Policy", "WifiConfiguration", param("SSID_STR", "Corp") + "," + param("Password", "secret99")
                + "," + param("EncryptionType", "WPA"));
        assertTrue(lastReply().getBoolean("isValid"));
        assertNotEquals(olderId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
    }

    @Test
    public void networkInfoReadsTheLiveConnectionAndTheNumericMcc() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Mobile is disconnected when the receiver is built and Wi-Fi connects only afterwards, so
        // the expected SSID shows the connection is read when the command runs, not at
        // construction.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        NetworkReceiver receiver = new NetworkReceiver(context); // made while offline, then WiFi connects
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Corp");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>());
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setNetworkCountryIso("us");

        JSONObject network = receiver.processCommand(2);
        assertEquals(wifi.getSSID(), value(network, "SSID"));
        // The MCC is expected as the first three digits of the numeric operator "310260".
        assertEquals("310", value(network, "MCC"));
    }

    @Test
    @Config(shadows = WorkProfile.class)
    public void profileOwnerDevicePasswordPolicyGoesToTheDeviceLock() throws Exception {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(context, SafeDeviceAdminReceiver.class);
        // As profile owner, the "_Device" password parameters are expected to go to the parent
        // instance, not to the profile.
        shadowOf(dpm).setProfileOwner(admin);
        command("Policy", "AFW_PolicyPasswordRestriction_Device", param("MinLength_Device", "6") + ","
                + param("MinNumeric_Device", "2"));
        WorkProfile profile = Shadow.extract(dpm);
        WorkProfile device = Shadow.extract(dpm.getParentProfileInstance(admin));
        assertEquals(2, device.numeric);
        assertEquals(0, profile.numeric);
        // The parent also gets an expiry timeout of 300000 ms, although the command carries none,
        // while the profile gets none.
        assertEquals(300000, device.expiry);
        assertEquals(0, profile.expiry);
    }

    @Test
    public void policyNameClosesItsCursor() throws Exception {
        // Stores a policy first, so that policyName has restriction rows to read.
        command("Policy", "Restrictions", param("allowCamera", "true"));
        List<Cursor> opened = new ArrayList<>();
        // The private static field is swapped for a DataAccess that records every cursor it hands
        // out; the original is put back in finally so later tests are unaffected even when the
        // assertion fails.
        Field restrictions = FacadePolicyRestrictions.class.getDeclaredField("DacRestrictions");
        restrictions.setAccessible(true);
        Object kept = restrictions.get(null);
        restrictions.set(null, new DataAccess(context, new PoliciyRestrictionsTable()) {
            @Override
            public Cursor getAll() {
                Cursor cursor = super.getAll();
                opened.add(cursor);
                return cursor;
            }
        });
        try {
            assertEquals("Corporate Ver. 1", PolicySummaryManager.getInstance(context).policyName());
        } finally {
            restrictions.set(null, kept);
        }
        // The first cursor that policyName opened must be closed by the time it returns.
        assertTrue(opened.get(0).isClosed());
    }

    @Test
    public void refusedWifiConfigurationRepliesTheRollbackError() throws Exception {
        // Makes addNetwork fail, so the policy cannot be applied and the reply must carry
        // errorCode -1 with the rollback message.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setAddNetworkFailure();
        command("Policy", "WifiConfiguration", param("SSID_STR", "Corp") + "," + param("Password", "secret99")
                + "," + param("EncryptionType", "WPA"));
        JSONObject reply = lastReply();
        assertFalse(reply.getBoolean("isValid"));
        assertEquals(-1, reply.getInt("errorCode"));
        assertEquals("An error occured when applying the policy", reply.getString("errorMessage"));
    }

    @Test
    public void blackListedInstalledAppIsDisabled() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(context.getPackageManager()).installPackage(game);
        // forceSafe is false and the package is installed beforehand, so the blacklisted app is
        // expected first in Knox's application state list.
        String blackList = "{\"forceSafe\":false,\"apps\":[{\"packageId\":\"com.example.game\",\"appName\":\"Game\"}]}";
        command("Policy", "Applications", param("blackList", blackList));
        assertTrue(lastReply().getBoolean("isValid"));
        ApplicationPolicy applications = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
        assertEquals("com.example.game", applications.getApplicationStateList(false)[0]);
    }

    @Test
    public void installApplicationDownloadsTheBinaryAndInstallsItWithKnox() throws Exception {
        // Four bytes served at this path act as the binary the download service fetches.
        server.serveFile("/apps/tool.apk", new byte[]{'P', 'K', 3, 4});
        command("Action", "InstallApplication", param("packageName", "com.example.tool") + ","
                + param("appName", "Tool") + "," + param("isBinaryAvailable", "true") + ","
                + param("binaryApk", server.getBaseUrl() + "apps/tool.apk"));
        assertTrue(lastReply().getBoolean("isValid"));

        // The command only starts SafeDownloadFileService; the install happens once that service
        // runs, so the test runs it and waits for Knox to record an APK path ending in the package
        // name.
        Intent download = shadowOf(context).getNextStartedService();
        assertEquals(SafeDownloadFileService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(SafeDownloadFileService.class, download).create().startCommand(0, 1);
        ApplicationPolicy applications = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
        idleUntil(() -> !applications.installedApkFiles.isEmpty());
        assertTrue(applications.installedApkFiles.get(0).endsWith("com.example.tool.apk"));
    }

    @Test
    public void easAndMailAccountsAreAddedAndRolledBack() throws Exception {
        String eas = "{\"itemType\":\"EASConfiguration\",\"paramList\":[" + param("EmailAddress", "ana@corp.example")
                + "," + param("UserName", "ana") + "," + param("Password", "pw") + "," + param("Domain", "CORP")
                + "," + param("Host", "eas.corp.example") + "]}";
        String mail = "{\"itemType\":\"MailConfiguration\",\"paramList\":[" + param("EmailAddress", "ana@corp.example")
                + "," + param("IncomingProtocol", "IMAP") + "," + param("IncomingMailServerHostName", "imap.corp.example")
                + "," + param("IncomingMailServerPortNumber", "993") + "]}";
        // Both accounts arrive as two items of one Policy command, so a single RemovePolicy must
        // roll back both of them.
        process(new Intent().putExtra("Json", "{\"commandType\":\"Policy\",\"commandId\":\"21\",\"version\":1,"
                + "\"policyName\":\"Mail\",\"itemList\":[" + eas + "," + mail + "]}"));
        assertTrue(lastReply().getBoolean("isValid"));
        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
        assertEquals(1, edm.getExchangeAccountPolicy().getAllEASAccounts().length);
        // An account id greater than 0 means the account was found; after removal the lookup gives
        // -1.
        assertTrue(edm.getEmailAccountPolicy().getAccountId("ana@corp.example", "imap.corp.example", "IMAP") > 0);

        command("Action", "RemovePolicy", "");
        assertEquals(0, edm.getExchangeAccountPolicy().getAllEASAccounts().length);
        assertEquals(-1, edm.getEmailAccountPolicy().getAccountId("ana@corp.example", "imap.corp.example", "IMAP"));
    }

    @Test
    public void webClipsArePinnedAsShortcutsAndRemovedWithThePolicy() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8×8 PNG, Base64-encoded, so the icon decodes when the shortcut is built.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String icon = Base64.getEncoder().encodeToString(png.toByteArray());
        command("Policy", "ConfigureWebClips", param("Label", "Intranet") + "," + param("URL", "https://intranet.example/")
                + "," + param("Icon", icon) + "," + param("Label", "Wiki") + "," + param("URL", "https://wiki.example/")
                + "," + param("Icon", icon));
        assertTrue(lastReply().getBoolean("isValid"));

        Intent clips = shadowOf(context).getNextStartedService();
        assertEquals(CreateWebClipsService.class.getName(), clips.getComponent().getClassName());
        CreateWebClipsService service = Robolectric.buildService(CreateWebClipsService.class, clips).create().startCommand(0, 1).get();
        // The clips are built in the background; the service stops itself when done, which is the
        // point at which the table and the pinned shortcuts are read.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(2, FacadeWebClips.getAll().getCount());
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        Map<String, String> opened = new HashMap<>();
        for (ShortcutInfo shortcut : shortcuts.getPinnedShortcuts()) {
            opened.put(shortcut.getShortLabel().toString(), shortcut.getIntent().getDataString());
        }
        assertEquals(Map.of("Intranet", "https://intranet.example/", "Wiki", "https://wiki.example/"), opened);

        command("Action", "RemovePolicy", "");
        // RemovePolicy restarts the service with webClipsRemove set and empties the clip table.
        assertTrue(shadowOf(context).getNextStartedService().getBooleanExtra("webClipsRemove", false));
        assertEquals(0, FacadeWebClips.getAll().getCount());
    }

    @Test
    public void webClipsWithAnEarlierFailedClipAreRolledBack() throws Exception {
        String icon = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
        // The first clip's icon is just "=", and the whole command is expected to be invalid even
        // though the second clip is complete.
        command("Policy", "ConfigureWebClips", param("Label", "Broken") + "," + param("URL", "https://broken.example/")
                + "," + param("Icon", "=") + "," + param("Label", "Wiki") + "," + param("URL", "https://wiki.example/")
                + "," + param("Icon", icon));
        assertFalse(lastReply().getBoolean("isValid"));
    }

    @Test
    public void webClipsServiceStopsOnARemoveOnlyRequest() throws Exception {
        Intent remove = new Intent(context, CreateWebClipsService.class).putExtra("webClipsRemove", true);
        CreateWebClipsService service = Robolectric.buildService(CreateWebClipsService.class, remove).create().startCommand(0, 1).get();
        // A remove-only request stops the service within startCommand, with no idling needed.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** As on a device: more dynamic shortcuts than the per-activity maximum are refused. */
    @Implements(ShortcutManager.class)
    public static class LimitedShortcuts extends ShadowShortcutManager {
        @Implementation
        protected boolean addDynamicShortcuts(List<ShortcutInfo> list) {
            // Throws instead of returning false, so code that passes more shortcuts than allowed
            // fails as on a device.
            if (list.size() > getMaxShortcutCountPerActivity()) throw new IllegalArgumentException("Max exceeded");
            return super.addDynamicShortcuts(list);
        }

        @Implementation
        protected boolean setDynamicShortcuts(List<ShortcutInfo> list) {
            if (list.size() > getMaxShortcutCountPerActivity()) throw new IllegalArgumentException("Max exceeded");
            return super.setDynamicShortcuts(list);
        }
    }

    @Test
    @Config(shadows = LimitedShortcuts.class)
    public void webClipsWithoutIconOrSplitOverClipsArePinnedWithinTheDynamicLimit() throws Exception {
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        // With a limit of 1, any call carrying two dynamic shortcuts throws, so the service has to
        // add them one at a time.
        shadowOf(shortcuts).setMaxShortcutCountPerActivity(1);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image decodes to null
        // Three clip arrays: one with an empty icon, one without any Icon entry, and one holding
        // only an empty icon with no label or URL; exactly two pinned shortcuts are expected.
        String clips = "[[" + param("Label", "Intranet") + "," + param("URL", "https://intranet.example/") + "," + param("Icon", "")
                + "],[" + param("Label", "Wiki") + "," + param("URL", "https://wiki.example/") + "],[" + param("Icon", "") + "]]";
        Intent intent = new Intent(context, CreateWebClipsService.class).putExtra("webClips", clips);
        CreateWebClipsService service = Robolectric.buildService(CreateWebClipsService.class, intent).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(2, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void unInstallApplicationRemovesThePackageWithKnox() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(context.getPackageManager()).installPackage(game);
        // The package is installed first, so Knox is asked to remove something present; the reply
        // must be valid and the package must appear among Knox's uninstalled packages.
        command("Action", "UnInstallApplication", param("packageName", "com.example.game") + "," + param("appName", "Game"));
        assertTrue(lastReply().getBoolean("isValid"));
        ApplicationPolicy applications = EnterpriseDeviceManager.getInstance(context).getApplicationPolicy();
        assertTrue(applications.uninstalledPackages.contains("com.example.game"));
    }
}
