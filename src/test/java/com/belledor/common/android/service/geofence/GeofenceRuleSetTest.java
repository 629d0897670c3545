package com.belledor.common.android.service.geofence;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessorHelper;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.common.android.breceivers.GeofenceBroadCastReceiver;
import com.belledor.common.android.db.facade.FacadeGeofenceConfig;
import com.belledor.common.android.db.facade.FacadePendingResponses;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.manager.RuleSetSummaryManager;
import com.belledor.common.android.receivers.GeofenceReceiver;
import com.belledor.common.android.receivers.LocationsReceiver;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.RuleSetReceiver;
import com.belledor.common.android.server.MdmServerStandIn;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 13: rule sets and geofences from the server stand-in, a transition delivered the way Google
 * Play services delivers it (its extras sent through the PendingIntent the app registered), and the
 * location sensor event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.Jobs.class)
public class GeofenceRuleSetTest {

    private Application app;
    private MdmServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.freshSingletons(PreferencesManager.class, NetworkReceiver.class, GeofenceReceiver.class,
                RuleSetReceiver.class, RuleSetSummaryManager.class);
        TestApp.Jobs.work.clear();
        FacadeGeofenceConfig.deleteData();
        FacadePendingResponses.deleteData();
        RuleSetReceiver.getInstance(app).removeRuleSets();
        server = TestApp.enrolledWithServer(app);
        // The state a granted Knox licence leaves.
        PreferencesManager.getInstance(app).setELMAuthStatus(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject zone(String id, String name, String latitude, String longitude) throws Exception {
        return item("Geofencing", "zoneid", id, "zonename", name, "latitude", latitude, "longitude", longitude,
                "radius", "150", "transition", "3");
    }

    private static JSONObject item(String itemType, String... params) throws Exception {
        JSONArray paramList = new JSONArray();
        for (int i = 0; i < params.length; i += 2)
            paramList.put(new JSONObject().put("name", params[i]).put("value", params[i + 1]));
        return new JSONObject().put("itemType", itemType).put("paramList", paramList);
    }

    private void ruleSet(String id, String name, String version, JSONObject... items) throws Exception {
        JSONObject command = new JSONObject().put("commandType", "RuleSet").put("commandId", id)
                .put("ruleSetName", name).put("version", version).put("itemList", new JSONArray(items));
        new SafeCommandProcessorHelper(app).onHandleIntent(new Intent().putExtra("Json", command.toString()),
                app, "GeofenceRuleSetTest");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject reply(String id) throws Exception {
        for (String body : server.getResponses())
            if (new JSONObject(body).optString("responseId").equals(id)) return new JSONObject(body);
        throw new AssertionError("no reply to " + id);
    }

    private static List<String> zoneNames() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = FacadeGeofenceConfig.getAll();
        while (cursor.moveToNext()) names.add(cursor.getString(1));
        cursor.close();
        return names;
    }

    private JSONObject lastEvent(long waitMs) throws Exception {
        for (long end = System.currentTimeMillis() + waitMs; server.getEvents().isEmpty()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> events = server.getEvents();
        assertFalse(events.isEmpty());
        return new JSONObject(events.get(events.size() - 1));
    }

    @Test
    public void ruleSetWithTwoGeofencesIsStoredRepliedAndShown() throws Exception {
        ruleSet("r1", "Office zones", "4", zone("11", "Office", "4.65", "-74.05"),
                zone("12", "Warehouse", "4.70", "-74.10"));
        assertEquals(2, zoneNames().size());
        assertTrue(zoneNames().contains("Warehouse"));
        JSONObject reply = reply("r1");
        assertEquals("RuleSet", reply.getString("commandType"));
        assertEquals(4, reply.getInt("version"));
        assertTrue(reply.getBoolean("isValid"));

        ActivityController<SafeMainActivity> screen = Robolectric.buildActivity(SafeMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Office zones", ((TextView) screen.get().findViewById(R.id.RuleSetPaneText)).getText().toString());
        assertTrue(((TextView) screen.get().findViewById(R.id.RuleSetResume)).getText().toString()
                .contains("Geofencing, Geofencing"));
        screen.pause().stop().destroy();
    }

    @Test
    public void secondRuleSetReplacesTheFirst() throws Exception {
        ruleSet("r1", "Office zones", "1", zone("11", "Office", "4.65", "-74.05"),
                zone("12", "Warehouse", "4.70", "-74.10"));
        ruleSet("r2", "Depot", "2", zone("21", "Depot", "4.60", "-74.00"));
        assertEquals(2, reply("r2").getInt("version"));
        assertEquals(java.util.Collections.singletonList("Depot"), zoneNames());
        JSONObject stored = RuleSetReceiver.getInstance(app).getRuleSets();
        assertEquals("Depot", stored.getString("ruleSetName"));
        assertEquals(1, stored.getJSONArray("itemList").length());
    }

    @Test
    public void enterTransitionSendsGeofencingStatusAndNotifies() throws Exception {
        ruleSet("r1", "Office zones", "1", zone("11", "Office", "4.65", "-74.05"),
                zone("12", "Warehouse", "4.70", "-74.10"));
        // Play services fills the registered PendingIntent with the transition and the geofences,
        // each one a marshalled parcel, as GeofencingEvent.fromIntent reads them.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId("12").setCircularRegion(4.70, -74.10, 150)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(3).build()).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<byte[]>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        Intent fillIn = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        PendingIntent registered = PendingIntent.getBroadcast(app, 0, new Intent(app, GeofenceBroadCastReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        TestApp.Jobs.work.clear(); // the stand-in's no-command answer to the rule-set reply
        registered.send(app, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestApp.Jobs.work.size());
        Robolectric.setupService(GeofenceJobIntentService.class).onHandleWork(TestApp.Jobs.work.peek());

        JSONObject status = lastEvent(5000).getJSONArray("itemList").getJSONObject(0);
        assertEquals("GeofencingStatus", status.getString("itemType"));
        assertEquals("12", status.getJSONArray("paramList").getJSONObject(0).getString("value"));
        assertTrue(status.getJSONArray("paramList").getJSONObject(1).getBoolean("value"));
        List<Notification> notifications =
                shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(app.getString(R.string.entering_zone, "Warehouse"),
                notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void switchingLocationOffSendsLocationSensorStatusFalse() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        JSONObject sensor = lastEvent(5000).getJSONArray("itemList").getJSONObject(0);
        assertEquals("LocationSensorStatus", sensor.getString("itemType"));
        assertFalse(sensor.getJSONArray("paramList").getJSONObject(0).getBoolean("value"));
    }

    @Test
    public void locationBelowOreoReachesTheGeofenceServiceWithItsLatitude() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationsReceiver receiver = new LocationsReceiver(app);
        assertTrue(receiver.startGeofenceLocation());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(4.65);
        location.setLongitude(-74.05);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            receiver.onLocationChanged(location);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent evaluate = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceIntentService.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("4.65", evaluate.getStringExtra("latitud"));
    }

    @Test
    public void ruleSetWithAnUnknownItemTypeIsStored() throws Exception {
        ruleSet("r3", "Mixed", "5", zone("31", "Campus", "4.65", "-74.05"), item("Teleport", "level", "2"));
        assertTrue(reply("r3").getBoolean("isValid"));
        assertEquals(1, zoneNames().size());
        JSONArray items = RuleSetReceiver.getInstance(app).getRuleSets().getJSONArray("itemList");
        assertEquals(2, items.length());
        assertEquals("Teleport", items.getJSONObject(1).getString("itemType"));
    }
}
