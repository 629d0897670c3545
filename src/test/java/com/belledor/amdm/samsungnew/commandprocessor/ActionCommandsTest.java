/*
 * End-to-end tests of the remote commands. Most tests queue a command JSON on MdmServerStandIn,
 * enqueue a get-command work item through Util, and drain the recorded job work through
 * JobSafeCommandProcessor.onHandleWork. The reply is then looked up among the server's responses
 * by its responseId. A reply that could not be sent is looked for among FacadePendingResponses'
 * unsent rows. setUp rebuilds the singletons, empties the job queue and the pending table, and
 * starts an enrolled server with an active admin; tearDown stops the server.
 */
package com.belledor.amdm.samsungnew.commandprocessor;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;

import com.belledor.amdm.samsungnew.FCMIntentService;
import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.receivers.SMiscellaneousReceiver;
import com.belledor.amdm.samsungnew.receivers.SSecurityReceiver;
import com.belledor.amdm.samsungnew.services.SafeGlobalJobService;
import com.belledor.amdm.samsungnew.services.polling.SafePollingJobScheduler;
import com.belledor.amdm.samsungnew.services.polling.SafeTrackingJobScheduler;
import com.belledor.common.android.db.facade.FacadeLocationTracking;
import com.belledor.common.android.db.facade.FacadeNotifications;
import com.belledor.common.android.db.facade.FacadePendingResponses;
import com.belledor.common.android.db.facade.FacadePolicyPasswordRestrictions;
import com.belledor.common.android.db.facade.FacadePolicySummary;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.server.MdmServerStandIn;
import com.belledor.common.android.ui.activity.AlarmActivity;
import com.belledor.common.android.util.Util;
import com.google.firebase.messaging.RemoteMessage;
import com.samsung.android.knox.EnterpriseDeviceManager;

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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remote commands end to end: the server stand-in on loopback hands out the command, the
 * command processor job runs it against Robolectric's DevicePolicyManager and the Knox stand-in,
 * and the reply arrives at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.Jobs.class)
public class ActionCommandsTest {

    private Application app;
    private PreferencesManager prefs;
    private MdmServerStandIn server;
    private DevicePolicyManager dpm;
    private ComponentName admin;
    /**
     * Numbers the command ids c1, c2, and so on; JUnit creates a new instance for each test, so
     * every test starts again at c1.
     */
    private int commands;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before enrolledWithServer, which calls PreferencesManager.getInstance;
        // otherwise the prefs would belong to an earlier test's application.
        TestApp.freshSingletons(PreferencesManager.class, SSecurityReceiver.class, SMiscellaneousReceiver.class,
                MiscellaneousReceiver.class, NetworkReceiver.class);
        TestApp.Jobs.work.clear();
        // Emptied so that pending() only sees rows written by this test.
        FacadePendingResponses.deleteData();
        server = TestApp.enrolledWithServer(app);
        prefs = PreferencesManager.getInstance(app);
        admin = TestApp.activeAdmin(app);
        dpm = app.getSystemService(DevicePolicyManager.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the queued work items through the command processor job until none is left. */
    private void drain() {
        // A new service instance for each drain; setupService also runs its onCreate before any
        // work is handed to it.
        JobSafeCommandProcessor processor = Robolectric.setupService(JobSafeCommandProcessor.class);
        TestApp.Jobs.drain(processor::onHandleWork);
    }

    /**
     * params are name/value pairs, so command("c1", "ChangePassword", "password", "5678") yields
     * one item whose paramList holds {"name":"password","value":"5678"}. An odd count throws at
     * params[i + 1]. A null id leaves out commandId entirely, which commandWithoutIdIsDropped
     * relies on.
     */
    private String command(String id, String itemType, String... params) throws Exception {
        JSONArray paramList = new JSONArray();
        for (int i = 0; i < params.length; i += 2) {
            paramList.put(new JSONObject().put("name", params[i]).put("value", params[i + 1]));
        }
        JSONObject item = new JSONObject().put("itemType", itemType).put("paramList", paramList);
        JSONObject command = new JSONObject().put("commandType", "Action").put("itemList", new JSONArray().put(item));
        return (id == null ? command : command.put("commandId", id)).toString();
    }

    /** Queues an Action on the stand-in, lets the app fetch and run it, and returns the reply. */
    private JSONObject run(String itemType, String... params) throws Exception {
        String id = "c" + (++commands);
        server.queueCommand(command(id, itemType, params));
        // Only a fetch request is queued, not the command itself: the processor has to fetch the
        // command from the server, exactly as it would after a push.
        Util.enqueueCommandProcessorGetCommand(JobSafeCommandProcessor.class, app);
        drain();
        return reply(id);
    }

    private JSONObject reply(String id) throws Exception {
        for (String body : server.getResponses()) {
            JSONObject response = new JSONObject(body);
            // The first response whose responseId matches is returned; null when none arrived, so
            // a caller that reads a field from it fails with a NullPointerException.
            if (response.optString("responseId").equals(id)) return response;
        }
        return null;
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private boolean pending(String id) {
        Cursor cursor = FacadePendingResponses.getUnsentCommands();
        boolean found = false;
        while (cursor.moveToNext()) found |= cursor.getString(0).contains("\"responseId\":\"" + id + "\"");
        cursor.close();
        return found;
    }

    @Test
    public void wakeUpPushFetchesAndRunsLockDevice() throws Exception {
        server.queueCommand(command("lock1", "LockDevice"));
        Intent messaging = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Checks that the manifest routes the messaging action to FCMIntentService before that
        // service is called directly.
        assertEquals(FCMIntentService.class.getName(),
                app.getPackageManager().queryIntentServices(messaging, 0).get(0).serviceInfo.name);
        Robolectric.setupService(FCMIntentService.class)
                .onMessageReceived(new RemoteMessage.Builder("agent").addData("message", "{\"wakeUp\":\"1\"}").build());
        drain();
        assertTrue(app.getSystemService(KeyguardManager.class).isDeviceLocked());
        assertTrue(reply("lock1").getBoolean("isValid"));
        // A delivered reply must not also be kept as unsent.
        assertFalse(pending("lock1"));
    }

    @Test
    public void wipeDeviceReachesKnox() throws Exception {
        // Set before run so the processor already sees this manufacturer when it handles
        // WipeDevice.
        ShadowBuild.setManufacturer("samsung");
        assertTrue(run("WipeDevice").getBoolean("isValid"));
        assertEquals(1, EnterpriseDeviceManager.getInstance(app).getDeviceSecurityPolicy().wipeFlags);
    }

    @Test
    public void wipeDeviceIsRefusedInLostMode() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        prefs.setKeyIsLostMode(true);
        JSONObject reply = run("WipeDevice");
        // Reset right after the command and before the assertions, so the flag is cleared even
        // when an assertion fails.
        prefs.setKeyIsLostMode(false);
        assertFalse(reply.getBoolean("isValid"));
        assertEquals("Can not factory reset a device that is in lost mode", reply.getString("errorMessage"));
        // The refused case expects -1, where a wipe that reached Knox leaves 1.
        assertEquals(-1, EnterpriseDeviceManager.getInstance(app).getDeviceSecurityPolicy().wipeFlags);
    }

    @Test
    public void changePasswordResetsItForTheDeviceOwner() throws Exception {
        // The password is only reset when the admin is also device owner; the next test runs
        // without one and expects a refusal.
        shadowOf(dpm).setDeviceOwner(admin);
        assertTrue(run("ChangePassword", "password", "5678").getBoolean("isValid"));
        assertEquals("5678", shadowOf(dpm).getLastSetPassword());
    }

    @Test
    public void clearPasswordIsRefusedWithoutDeviceOwnerOnKnox3() throws Exception {
        JSONObject reply = run("ClearPassword");
        assertFalse(reply.getBoolean("isValid"));
        assertEquals("IncompatibleCommandKnox30OrHigher", reply.getString("errorMessage"));
    }

    @Test
    public void triggerSoundPlaysTheAlarmUntilTheUserStopsIt() throws Exception {
        boolean[] played = {false};
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0] = true;
            // The provider runs when the player prepares its source, so played proves that a sound
            // was loaded; the info is 11000 ms of duration with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(11000, 0);
        });
        assertTrue(run("TriggerSound").getBoolean("isValid"));
        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, alarm).setup().get();
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is raised asynchronously, so this polls for up to 50 rounds of 100 ms, five
        // seconds in all, before asserting.
        for (int i = 0; i < 50 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max; i++) Thread.sleep(100);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(played[0]);
        activity.findViewById(R.id.button_exit).performClick();
        // Up to 30 rounds of 100 ms; the main looper is idled on each round so that the finish the
        // exit button posts gets to run.
        for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendTextMessageTwiceLeavesTwoMessages() throws Exception {
        // Counted relative to the rows already present; an increase of two shows that the second
        // message does not replace the first.
        int before = count(FacadeNotifications.getAll());
        run("SendTextMessage", "Title", "Hello", "Content", "First");
        run("SendTextMessage", "Title", "Hello", "Content", "Second");
        assertEquals(before + 2, count(FacadeNotifications.getAll()));
    }

    @Test
    public void unenrollGivesUpTheAdministrator() throws Exception {
        assertTrue(run("Unenroll").getBoolean("isValid"));
        assertTrue(prefs.getStatusUnenrollFromServer());
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    public void removePolicyUndoesThePasswordRestriction() throws Exception {
        // The restriction is set on the DevicePolicyManager and also recorded in the policy table,
        // since RemovePolicy can only undo what it finds stored.
        dpm.setPasswordMinimumLength(admin, 6);
        FacadePolicyPasswordRestrictions.insertValues("MinLength", "6");
        assertTrue(run("RemovePolicy").getBoolean("isValid"));
        assertEquals(0, dpm.getPasswordMinimumLength(admin));
        assertEquals(0, count(FacadePolicyPasswordRestrictions.getAll()));
    }

    @Test
    public void policyInfoIsStoredForTheHomeScreen() throws Exception {
        // Cleared so that the first row read back belongs to this command, with the PolicyId "9"
        // in its first column.
        FacadePolicySummary.deleteData();
        run("PolicyInfo", "PolicyName", "Base", "PolicyId", "9", "PolicyDescriptionEn", "Base policy");
        Cursor cursor = FacadePolicySummary.getAll();
        assertTrue(cursor.moveToNext());
        assertEquals("9", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void configurationSetsThePollingThatFetchesTheNextCommand() throws Exception {
        JSONObject reply = run("Configuration", "profileName", "Office", "profileId", "42", "pollingConfiguration",
                "[{\"name\":\"firstInterval\",\"value\":\"3,10,m\"},{\"name\":\"secondInterval\",\"value\":\"2,1,h\"},"
                        + "{\"name\":\"thirdInterval\",\"value\":\"6,h\"}]");
        JSONObject param = reply.getJSONArray("itemList").getJSONObject(0).getJSONArray("paramList").getJSONObject(0);
        // The reply's first parameter echoes the profileId.
        assertEquals("42", param.getString("value"));
        assertEquals(600000L, app.getSharedPreferences("Polling", 0).getLong("firstPeriodTask", 0));
        assertEquals(3600000L, app.getSharedPreferences("Polling", 0).getLong("secondPeriodTask", 0));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(1000));

        server.queueCommand(command("polled", "LockDevice"));
        // The second half runs the polling job directly and checks that it fetches and runs the
        // next queued command and counts one poll.
        Robolectric.setupService(SafePollingJobScheduler.class).onStartJob(null);
        drain();
        assertNotNull(reply("polled"));
        assertEquals(1, app.getSharedPreferences("Polling", 0).getInt("CountPolling", 0));
    }

    @Test
    public void deviceTrackingSendsTheLocationsAsTrackingEvents() throws Exception {
        FacadeLocationTracking.deleteData();
        assertTrue(run("DeviceTracking", "accuracyType", "High", "accuracyTime", "120").getBoolean("isValid"));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(1001));

        // Permission, provider and last known fix are all set up before the tracking job runs, so
        // that it has a location to send.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(4.6);
        location.setLongitude(-74.1);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Robolectric.setupService(SafeTrackingJobScheduler.class).onStartJob(null);
        drain();
        String event = server.getEvents().get(server.getEvents().size() - 1);
        // The event is passed as the failure message so that a mismatch shows what was sent; the
        // empty tracking table afterwards shows the stored points were removed once they had been
        // sent.
        assertTrue(event, event.contains("DeviceTracking") && event.contains("-74.1"));
        assertEquals(0, count(FacadeLocationTracking.getAll()));
    }

    @Test
    public void setAndroidFWUserTokenIsStored() throws Exception {
        run("SetAndroidFWUserToken", "token", "user-token");
        assertEquals("user-token", prefs.getKeyUserTokenAfw());
    }

    @Test
    public void pushToAnUnenrolledDeviceNotifiesOnAnExistingChannel() {
        // Without enrollment the push must end in a notification (id 1) on a channel that exists,
        // and must queue no work.
        prefs.setStatusEnrolled(false);
        Robolectric.setupService(FCMIntentService.class)
                .onMessageReceived(new RemoteMessage.Builder("agent").addData("message", "{\"wakeUp\":\"1\"}").build());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        String channel = shadowOf(notifications).getNotification(1).getChannelId();
        assertNotNull(notifications.getNotificationChannel(channel));
        assertTrue(TestApp.Jobs.work.isEmpty());
    }

    @Test
    public void unknownItemTypeIsReportedInvalid() throws Exception {
        JSONObject reply = run("Teleport");
        assertFalse(reply.getBoolean("isValid"));
        assertEquals(app.getString(R.string.error_action_command_not_found), reply.getString("errorMessage"));
    }

    @Test
    public void replyWaitsOfflineAndIsDeliveredWhenTheNetworkComesBack() throws Exception {
        // The port is kept so the server can be restarted at the same address, which is still the
        // URL in the preferences.
        int port = server.getPort();
        server.stop();
        // Enqueued with the command itself rather than as a fetch, because the server is down and
        // could not serve it.
        Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, app, command("offline", "LockDevice"));
        drain();
        assertTrue(pending("offline"));

        server = new MdmServerStandIn(port);
        // The connectivity broadcast must reach the receiver, hence the looper idle; the drain
        // that follows runs whatever resend work it queued.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        assertTrue(reply("offline").getBoolean("isValid"));
        assertFalse(pending("offline"));
        // Exactly one response proves the reply was delivered once, not once per attempt.
        assertEquals(1, server.getResponses().size());
    }

    @Test
    public void commandWithoutIdIsDropped() throws Exception {
        // Without a commandId the command is neither executed (the device stays unlocked) nor
        // stored as an unsent reply.
        Util.enqueueCommandProcessor(JobSafeCommandProcessor.class, app, command(null, "LockDevice"));
        drain();
        assertFalse(app.getSystemService(KeyguardManager.class).isDeviceLocked());
        assertEquals(0, count(FacadePendingResponses.getUnsentCommands()));
    }

    @Test
    public void bootSchedulesTheGlobalJobThatKeepsPollingScheduled() throws Exception {
        // The stored polling configuration is a precondition for the boot path to schedule job
        // 1003.
        app.getSharedPreferences("Polling", 0).edit().putBoolean("polling_config", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull(jobs.getPendingJob(1003));
        Robolectric.setupService(SafeGlobalJobService.class).onStartJob(null);
        assertNotNull(jobs.getPendingJob(1000));
        // Running the global job schedules job 1000, reschedules 1003 with a latency of 600000 ms
        // (10 minutes) and queues work.
        assertEquals(600000L, jobs.getPendingJob(1003).getMinLatencyMillis());
        assertFalse(TestApp.Jobs.work.isEmpty());
    }
}
