/*
 * Drives the enrollment wizard under Robolectric against a fresh MdmServerStandIn, from server
 * validation and the authentication options through login, terms, device administration, the
 * licence step and push-id registration. Each test seeds PreferencesManager so the wizard opens on
 * the step under test. Activities are launched through start, which records their controllers for
 * tearDown. await pumps the main looper while background work talks to the server. The class-level
 * shadow makes every two-argument setActiveAdmin call on DevicePolicyManager throw
 * SecurityException, so no test can reach an active admin by that route.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.server.MdmServerStandIn;
import com.belledor.common.android.ws.ConsumerWebServices;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Issue 5: from the validate-server screen to an enrolled device, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafeEnrollmentActivityTest.DeviceRefusingSilentAdmin.class)
public class SafeEnrollmentActivityTest {

    /** As on a device: an app without the system permission cannot activate its admin silently. */
    @Implements(DevicePolicyManager.class)
    public static class DeviceRefusingSilentAdmin extends ShadowDevicePolicyManager {
        @Implementation
        protected void setActiveAdmin(ComponentName admin, boolean refreshing) {
            throw new SecurityException("MANAGE_DEVICE_ADMINS required");
        }
    }

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server with only the
     * user added below.
     */
    private MdmServerStandIn server;
    private PreferencesManager prefs;
    /**
     * Holds every controller made by start, in launch order, so tearDown can take each activity
     * down even when a test fails midway.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestApp.freshSingletons(PreferencesManager.class, MiscellaneousReceiver.class);
        prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        server = new MdmServerStandIn(0);
        // Registers domain "corp" with user "ana" and password "secret". login(..., "secret")
        // therefore succeeds, "wrong" is refused, and "corp" is the domain the validate screen
        // passes on.
        server.addUser("corp", "ana", "secret");
        Application app = RuntimeEnvironment.getApplication();
        // Grants these runtime permissions up front, so permission checks made by the screens
        // succeed under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Activities stay subscribed on the static bus until destroyed.
        for (ActivityController<?> controller : started) {
            // Runs pause, stop and destroy in lifecycle order, so each activity passes through
            // onPause and onStop before onDestroy.
            controller.pause().stop().destroy();
        }
        // Stops the server only after the activities are destroyed.
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so the returned
        // activity is resumed and its views are laid out.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds (tasks talk to the stand-in off the main thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The 15-second deadline makes a wait that never succeeds fail with "timed out" instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Runs every task queued on the main looper, so results posted back from worker
            // threads are delivered. The sleep then gives those threads time to progress before
            // the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private SafeEnrollmentActivity enrollment() {
        // Carries the same "server" and "domains" extras the validate screen puts on its intent
        // (checked in the first test), so the wizard starts on login without the validation step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeEnrollmentActivity.class)
                .putExtra("server", server.getBaseUrl()).putExtra("domains", new String[]{"corp"});
        return start(SafeEnrollmentActivity.class, intent);
    }

    private static int page(Activity activity) {
        // Index of the wizard page: the tests treat 0 as login and 1 as the terms.
        return ((ViewPager) activity.findViewById(R.id.enrollment_view_pager)).getCurrentItem();
    }

    private static void login(SafeEnrollmentActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.txt_email)).setText("ana");
        ((EditText) activity.findViewById(R.id.txt_password)).setText(password);
        // Sends the login with the user name and password just typed.
        activity.findViewById(R.id.but_send).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown, so await conditions comparing against
        // getString simply keep waiting. String.valueOf turns the CharSequence message into a
        // String that equals can compare.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A login accepted by the stand-in, as the wizard stores it. */
    private void loggedIn() throws Exception {
        // Posts the credentials straight to the authenticate endpoint with
        // ConsumerWebServices.sendData, skipping the login page. It then stores the returned
        // enrollCode with the server url and the wait flag, and a wizard started afterwards opens
        // on page 1 (asserted below).
        String body = "{\"userDomain\":\"corp\",\"userName\":\"ana\",\"userPassword\":\"secret\"}";
        JSONObject answer = new JSONObject(ConsumerWebServices.sendData(body,
                server.getBaseUrl() + "WS/Mobile/AndroidEnrollmentApp.svc/authenticate/", "v 1.0", RuntimeEnvironment.getApplication()));
        prefs.setUrlServer(server.getBaseUrl());
        prefs.setEnrollmentCode(answer.getString("enrollCode"));
        prefs.setWaitForELM(true);
    }

    /**
     * Has no server or domains extras, so the wizard can only go by what PreferencesManager
     * already holds.
     */
    private Intent resumedWizard() {
        return new Intent(RuntimeEnvironment.getApplication(), SafeEnrollmentActivity.class);
    }

    @Test
    public void typedUrlReachesTheLoginWithTheServersDomains() throws Exception {
        // A null intent opens the screen with no QR answer, so the typed URL is what gets
        // validated.
        SafeValidateServerActivity validate = start(SafeValidateServerActivity.class, null);
        ((EditText) validate.findViewById(R.id.txt_url)).setText(server.getBaseUrl());
        validate.findViewById(R.id.but_validate).performClick();
        // isFinishing turns true only after validation succeeded and the screen moved on. A failed
        // validation keeps this loop waiting until the timeout.
        await(validate::isFinishing);

        Intent next = shadowOf(validate).getNextStartedActivity();
        assertEquals(SafeEnrollmentActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[]{"corp"}, next.getStringArrayExtra("domains"));
        SafeEnrollmentActivity activity = start(SafeEnrollmentActivity.class, next);
        // The domain returned by the server is shown in txt_server on the login page.
        assertEquals("corp", ((TextView) activity.findViewById(R.id.txt_server)).getText().toString());
    }

    @Test
    public void optionsOpenTheValidateScreenByUrlAndPassAScannedLinkOn() throws Exception {
        // Camera permission is granted here only, because this is the only test that takes the QR
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SafeAuthenticationOptionActivity options = start(SafeAuthenticationOptionActivity.class, null);
        options.findViewById(R.id.but_URL).performClick();
        assertEquals(SafeValidateServerActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

        // A second instance is used for the QR path, so getNextStartedActivity below returns the
        // scan request rather than anything left from the URL click.
        options = start(SafeAuthenticationOptionActivity.class, null);
        options.findViewById(R.id.but_QR).performClick();
        // Uri.encode escapes the base url's ':' and '/' so they cannot break the query. The
        // validate screen must decode it back to the exact url asserted at the end.
        String link = "https://mdm.example/enroll?server=" + Uri.encode(server.getBaseUrl()) + "&user=ana";
        // receiveResult delivers the scan as onActivityResult for the intent just started, with
        // the link under SCAN_RESULT and RESULT_OK.
        shadowOf(options).receiveResult(shadowOf(options).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", link));
        Intent validateIntent = shadowOf(options).getNextStartedActivity();
        assertEquals(link, validateIntent.getStringExtra("QRCodeResponse"));

        // Nothing is clicked here: starting the screen with QRCodeResponse is enough for it to
        // validate and finish.
        SafeValidateServerActivity validate = start(SafeValidateServerActivity.class, validateIntent);
        await(validate::isFinishing);
        Intent next = shadowOf(validate).getNextStartedActivity();
        // Both values come from the link's query: server is the decoded base url and user is
        // "ana".
        assertEquals(server.getBaseUrl(), next.getStringExtra("server"));
        assertEquals("ana", next.getStringExtra("user"));
    }

    @Test
    public void emptyUrlIsRefusedOnTheScreen() {
        // Opened with an extra that is no QR answer, as a launcher may add one.
        SafeValidateServerActivity validate = start(SafeValidateServerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SafeValidateServerActivity.class).putExtra("profile", 0));
        // The URL field is still empty when validate is clicked.
        validate.findViewById(R.id.but_validate).performClick();
        // Lets any posted work run before asserting that nothing was started and the screen stays
        // open.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(validate.getString(R.string.msg_mandatory), ((EditText) validate.findViewById(R.id.txt_url)).getError().toString());
        assertFalse(validate.isFinishing());
        assertNull(shadowOf(validate).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsTheCommunicationErrorAndStays() throws Exception {
        // Stopped at once, so its url points at a port with nothing listening and the connection
        // fails.
        MdmServerStandIn gone = new MdmServerStandIn(0);
        gone.stop();
        SafeValidateServerActivity validate = start(SafeValidateServerActivity.class, null);
        ((EditText) validate.findViewById(R.id.txt_url)).setText(gone.getBaseUrl());
        validate.findViewById(R.id.but_validate).performClick();
        // Waits until the newest dialog carries dialog_error_msg, which is the only sign of
        // failure this screen gives.
        await(() -> validate.getString(R.string.dialog_error_msg).equals(dialogMessage()));

        assertFalse(validate.isFinishing());
        assertNull(shadowOf(validate).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnLogin() throws Exception {
        prefs.setWaitForELM(true);
        SafeEnrollmentActivity activity = enrollment();
        login(activity, "wrong");
        await(() -> activity.getString(R.string.msg_error_bad_cred).equals(dialogMessage()));

        // A refused login leaves the wizard on page 0 and stores no code. getEnrollmentCode gives
        // "" rather than null in that case.
        assertEquals(0, page(activity));
        assertFalse(activity.isFinishing());
        assertEquals("", prefs.getEnrollmentCode());
    }

    @Test
    public void rightPasswordShowsTheTerms() throws Exception {
        prefs.setWaitForELM(true);
        SafeEnrollmentActivity activity = enrollment();
        login(activity, "secret");
        await(() -> page(activity) == 1);

        // A successful login also leaves a non-empty ELM token in preferences.
        assertFalse(prefs.getELMToken().isEmpty());
        // The terms text comes from the server and is expected to start with "Terms".
        assertTrue(((TextView) activity.findViewById(R.id.terms_conditions)).getText().toString().startsWith("Terms"));
    }

    @Test
    public void acceptingTheTermsAsksForDeviceAdministration() throws Exception {
        loggedIn();
        SafeEnrollmentActivity activity = start(SafeEnrollmentActivity.class, resumedWizard());
        // loggedIn stored the code, so the wizard resumes on the terms page without a login.
        assertEquals(1, page(activity));
        // Ticks confirm before pressing but_agree, the same order a user follows on the terms
        // page.
        activity.findViewById(R.id.confirm).performClick();
        activity.findViewById(R.id.but_agree).performClick();
        // The agreement flag is set asynchronously, so the test waits for it before reading the
        // started intent.
        await(prefs::getStatusAgreeLicense);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, next.getAction());
    }

    @Test
    public void grantedAdministrationRunsTheLicenceStepWhichIsRefusedAndExitGoesBackToLogin() throws Exception {
        loggedIn();
        // With the licence already agreed, simply starting the wizard issues the admin request
        // checked just below.
        prefs.setStatusAgreeLicense(true);
        SafeEnrollmentActivity activity = enrollment();
        Intent admin = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());

        DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
        ComponentName adminComponent = new ComponentName(activity, SafeDeviceAdminReceiver.class);
        // The shadow's one-argument setActiveAdmin marks the component active without going
        // through the overridden two-argument method, so it does not throw.
        shadowOf(dpm).setActiveAdmin(adminComponent);
        // Returns RESULT_OK for the admin request, as the system screen does once the user grants
        // it.
        shadowOf(activity).receiveResult(admin, Activity.RESULT_OK, null);
        // The licence step then runs against the server, which refuses it, and the wizard shows
        // dialog_admin_msg.
        await(() -> activity.getString(R.string.dialog_admin_msg).equals(dialogMessage()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.dialog_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The admin grant is recorded, but ELM authentication stays false and the device is not
        // enrolled.
        assertTrue(prefs.getStatusGrantedAdministratorPermissions());
        assertFalse(prefs.getELMAuthStatus());
        assertFalse(prefs.isEnrolled());

        // Exit deactivates the admin, clears the enrollment code and returns to page 0. A fresh
        // login then reaches the terms again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !dpm.isAdminActive(adminComponent));
        assertEquals(0, page(activity));
        assertEquals("", prefs.getEnrollmentCode());
        login(activity, "secret");
        await(() -> page(activity) == 1);
    }

    /** The state a granted licence leaves (the stand-in refuses every activation). */
    private void behindTheLicence() throws Exception {
        loggedIn();
        prefs.setStatusAgreeLicense(true);
        prefs.setStatusGrantedAdministratorPermissions(true);
        prefs.setELMAuthStatus(true);
        // With waitForELM false and every earlier flag set, a resumed wizard goes past the licence
        // straight to push-id registration, as the next two tests show.
        prefs.setWaitForELM(false);
    }

    @Test
    public void withoutAStoredPushIdFirebaseEndsInErrorTwenty() throws Exception {
        behindTheLicence();
        // Robolectric starts no provider by itself; this one sets Firebase up from the manifest.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        SafeEnrollmentActivity activity = start(SafeEnrollmentActivity.class, resumedWizard());
        // With no registration id stored, the wizard ends on msg_error_register_gcm_id and does
        // not enroll.
        await(() -> activity.getString(R.string.msg_error_register_gcm_id).equals(dialogMessage()));

        assertFalse(prefs.isEnrolled());
    }

    @Test
    public void behindTheLicenceTheStoredPushIdIsRegisteredAndTheDeviceEnrolled() throws Exception {
        behindTheLicence();
        // A stored push id lets registration go ahead without asking Firebase for one.
        prefs.setRegistrationId("push-id-1");
        SafeEnrollmentActivity activity = start(SafeEnrollmentActivity.class, resumedWizard());
        await(prefs::isEnrolled);

        // One more idle delivers the start of SafeMainActivity that follows enrollment, which
        // isEnrolled alone does not guarantee.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SafeMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
