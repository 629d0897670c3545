/*
 * Drives the work-profile provisioning flow under Robolectric against a local MdmServerStandIn
 * server. It covers packing the parent's configuration into admin extras and restoring it inside
 * the profile, and the steps from enabling the profile to the refused licence dialog. It also
 * covers the push id and user token leading to the main screen, the parent's listener disabling
 * its own copy, and the communication error when the server is down. Each test first sets
 * preferences and the device-policy profile owner to the state its step expects. It starts
 * activities through start so tearDown can destroy them, and uses await to pump the main looper
 * and the queued command-processor work until an observable condition holds.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.PersistableBundle;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessorHelper;
import com.belledor.common.android.afwconfig.GetDataCollection;
import com.belledor.common.android.db.facade.FacadePendingResponses;
import com.belledor.common.android.db.facade.FacadePolicyRestrictions;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.server.MdmServerStandIn;
import com.belledor.common.android.ui.activity.DialogCancelActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** Issue 11: the work profile (Android for Work), from the provisioning extras to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.Jobs.class)
public class SafeProvisioningAfwActivityTest {

    private Application app;
    private PreferencesManager prefs;
    private MdmServerStandIn server;
    /**
     * Filled by start and emptied in tearDown, so an activity built directly with
     * Robolectric.buildActivity would not be torn down after its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singletons are replaced before prefs is fetched below, so prefs is the fresh
        // instance and no preference state from an earlier test leaks in.
        TestApp.freshSingletons(PreferencesManager.class, NetworkReceiver.class);
        // Work left in the TestApp.Jobs queue by an earlier test would otherwise be drained by
        // await here.
        TestApp.Jobs.work.clear();
        // The splash branches on this manufacturer string; SafeSplashActivityTest shows any other
        // value sends it to the warning screen.
        ShadowBuild.setManufacturer("samsung");
        // The first test expects the restored server URL to equal this server's base URL, so the
        // URL packed from prefs already points here.
        server = TestApp.server(app);
        prefs = PreferencesManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // Activities stay subscribed on the static bus until destroyed.
        for (ActivityController<?> controller : started) {
            // Destroying each activity follows the lifecycle order pause, stop, destroy; an
            // activity left alive would keep receiving bus events in later tests.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** This copy of the app is the profile owner, as inside the new work profile. */
    private void inProfile() {
        // With SafeDeviceAdminReceiver registered as profile owner on the shadow
        // DevicePolicyManager, code that asks whether it runs as profile owner takes the
        // in-profile branch.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setProfileOwner(new ComponentName(app, SafeDeviceAdminReceiver.class));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() carries the activity through create, start and resume, so any work done in
        // onCreate has already run when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper one task at a time (delayed ones early), and the command processor's
     * queued work, until the condition holds; tasks talk to the stand-in off the main thread.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock because server calls run on real threads; 20 seconds bounds a
        // flow that never reaches the condition.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each queued job goes through a new SafeCommandProcessorHelper on the test thread,
            // which is how commands the activities enqueue actually get processed here.
            TestApp.Jobs.drain(work -> new SafeCommandProcessorHelper(app).onHandleIntent(work, app, "test"));
            // A zero next-task time means nothing is posted yet, so the loop sleeps briefly to let
            // background threads post their results instead of spinning.
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO)) {
                Thread.sleep(10);
            }
            // Only one task runs per pass, so the condition is checked again after every task and
            // the loop stops at the first point it holds rather than running on into later
            // screens.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown, so an await comparing an expected string
        // with equals keeps waiting; String.valueOf turns the CharSequence message into comparable
        // text.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String next(Activity activity) {
        // Each call consumes one entry from the shadow's started-activity queue, and fails with a
        // NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String firstString(Cursor cursor) {
        // An empty cursor gives null; the cursor is closed in both cases.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Test
    public void theProfileGetsBackWhatTheParentPacked() {
        // Parent side: the tables are emptied and seeded with one restriction, one unsent response
        // and an enrollment code, then packed by getApplicationConfiguration.
        FacadePolicyRestrictions.deleteData();
        FacadePendingResponses.deleteData();
        prefs.setEnrollmentCode("enroll-1");
        FacadePolicyRestrictions.insertValues("allowCamera", "false");
        FacadePendingResponses.insertValues("{\"responseId\":\"7\"}", "7", "0");
        PersistableBundle extras = GetDataCollection.getApplicationConfiguration(app);

        // The profile starts empty.
        app.getSharedPreferences("ARANDA_MDM", 0).edit().clear().commit();
        FacadePolicyRestrictions.deleteData();
        FacadePendingResponses.deleteData();
        inProfile();
        // The packed bundle arrives as the provisioning intent's admin extras; the receiver must
        // restore preferences and both tables and start the splash.
        new SafeDeviceAdminReceiver().onProfileProvisioningComplete(app,
                new Intent().putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras));

        assertEquals(server.getBaseUrl(), prefs.getUrlServer());
        assertEquals("enroll-1", prefs.getEnrollmentCode());
        // Restoration leaves the wait-for-licence flag set, which is the state the next test
        // starts step zero from.
        assertTrue(prefs.getWaitForELM());
        // Column 0 of getAll holds the restriction name, so a single restored row reads back as
        // allowCamera.
        assertEquals("allowCamera", firstString(FacadePolicyRestrictions.getAll()));
        assertEquals("{\"responseId\":\"7\"}", firstString(FacadePendingResponses.getUnsentCommands()));
        // The splash is started from the application context, so it is read from the application
        // shadow, not an activity's.
        assertEquals(SafeSplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepZeroEnablesTheProfileAndItsSplashLeadsToTheLicenceWhichIsRefused() throws Exception {
        inProfile();
        // With the wait flag set, the flow halts at the licence step instead of moving on to the
        // push id.
        prefs.setWaitForELM(true);
        SafeProvisioningAfwActivity provisioning = start(SafeProvisioningAfwActivity.class, null);
        // Step zero runs during setup, so the flag is already true before any looper work.
        assertTrue(prefs.getKeyEnabledProfileOwnerAFW());
        await(provisioning::isFinishing);
        // Latest first: the splash inside the profile, after the home screen shown while waiting.
        Intent splashIntent = shadowOf(provisioning).getNextStartedActivity();
        // The second entry popped is the home-screen intent started while waiting, identified by
        // ACTION_MAIN.
        assertEquals(Intent.ACTION_MAIN, shadowOf(provisioning).getNextStartedActivity().getAction());

        // The splash is started with the exact intent the provisioning screen produced, so its
        // extras carry over.
        SafeSplashActivity splash = start(SafeSplashActivity.class, splashIntent);
        await(splash::isFinishing);
        SafeProvisioningAfwActivity licence = start(SafeProvisioningAfwActivity.class, shadowOf(splash).getNextStartedActivity());
        // The admin dialog appears only after the licence token has been fetched from the server.
        await(() -> licence.getString(R.string.dialog_admin_msg).equals(dialogMessage()));

        // A token was stored but authorisation stayed false, and the register-id step never ran,
        // so the flow stopped at the refused licence.
        assertFalse(prefs.getELMToken().isEmpty());
        assertFalse(prefs.getELMAuthStatus());
        assertFalse(prefs.getKeyStepThreeRegisterIdSend());
    }

    @Test
    public void behindTheLicenceThePushIdAndTheUserTokenLeadToTheMainScreen() throws Exception {
        inProfile();
        // What step 0, a granted licence and step 1 leave.
        prefs.setKeyEnabledProfileOwnerAFW(true);
        // These preferences reproduce the state after step zero, a granted licence and a verified
        // environment, so the activity resumes at the push-id step.
        prefs.setELMAuthStatus(true);
        prefs.setWaitForELM(false);
        prefs.setKeyStepTwoVerifiedEnvironment(true);
        prefs.setRegistrationId("push-afw");
        // A device account is added to the shadow AccountManager before the activity starts.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ana@corp.example", "com.google"));
        // The server hands this command back on a later exchange; its SetAndroidFWUserToken item
        // carries the token value the flow stores.
        server.queueCommand("{\"commandType\":\"Action\",\"commandId\":\"9\",\"itemList\":[{\"itemType\":"
                + "\"SetAndroidFWUserToken\",\"paramList\":[{\"name\":\"token\",\"value\":\"user-token-1\"}]}]}");

        SafeProvisioningAfwActivity provisioning = start(SafeProvisioningAfwActivity.class, null);
        await(provisioning::isFinishing);

        List<String> events = server.getEvents();
        // Event order is checked: the push handle with its id goes first and the token-set event
        // second.
        assertTrue(events.get(0).contains("PushHandleChanged") && events.get(0).contains("push-afw"));
        assertEquals("user-token-1", prefs.getKeyUserTokenAfw());
        assertTrue(events.get(1).contains("AndroidFWTokenSet"));
        assertTrue(prefs.getKeyConfigWorkProfileCompleted());
        assertEquals(SafeMainActivity.class.getName(), next(provisioning));
    }

    @Test
    public void theParentsListenerTurnsItOffSoItsSplashOffersTheUninstall() {
        // Idling the main looper delivers the broadcast to the parent's listener before the
        // assertions run.
        app.sendBroadcast(new Intent("android.intent.action.MANAGED_PROFILE_ADDED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getFlagProfileOwner());
        // The listener leaves the server URL empty, so this copy has nothing to connect to.
        assertEquals("", prefs.getUrlServer());

        // The listener disabled this copy; the user enables it again from the settings.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getApplicationEnabledSetting(app.getPackageName()));
        // The copy is enabled again by hand, as a user would from the settings, before its splash
        // starts.
        app.getPackageManager().setApplicationEnabledSetting(app.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        SafeSplashActivity splash = start(SafeSplashActivity.class, null);
        // With the profile-owner flag set, the splash goes to DialogCancelActivity instead of the
        // normal flow.
        assertEquals(DialogCancelActivity.class.getName(), next(splash));
    }

    @Test
    public void withTheServerStoppedTheLicenceTokenFetchShowsTheCommunicationError() throws Exception {
        inProfile();
        prefs.setKeyEnabledProfileOwnerAFW(true);
        prefs.setWaitForELM(true);
        // The server is stopped before the activity starts, so the very first licence token
        // request fails.
        server.stop();
        SafeProvisioningAfwActivity provisioning = start(SafeProvisioningAfwActivity.class, null);
        await(() -> provisioning.getString(R.string.dialog_error_msg).equals(dialogMessage()));

        // The failed fetch leaves the token empty rather than storing a partial value.
        assertEquals("", prefs.getELMToken());
    }
}
