/*
 * Drives kiosk and lost mode end to end through SafeCommandProcessorHelper on an enrolled device
 * under Robolectric. The tests check the activities that get started, the Knox kiosk state, the
 * stored preferences and what MdmServerStandIn receives. setUp resets the singletons and installs
 * three labelled packages before each test. process feeds one JSON command and then drains the
 * main looper, started pulls the matching activity intent and builds that activity, and await
 * polls with looper idling. Order matters: a command must be processed before started looks for
 * its activity, and responses are read by index in the order they arrived.
 */
package com.belledor.amdm.samsungnew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessorHelper;
import com.belledor.amdm.samsungnew.receivers.SSecurityReceiver;
import com.belledor.amdm.samsungnew.ui.activity.SafeKioskActivity;
import com.belledor.amdm.samsungnew.ui.activity.SafeLostModeActivity;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.server.MdmServerStandIn;
import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 10: kiosk and lost mode driven by server commands on an enrolled device (not an owner). */
@RunWith(RobolectricTestRunner.class)
public class KioskLostModeTest {

    private Application app;
    private MdmServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // Fresh singletons keep kiosk or lost-mode state stored by an earlier test from leaking
        // into this one.
        TestApp.freshSingletons(PreferencesManager.class, SafePolicyManager.class, SSecurityReceiver.class, NetworkReceiver.class);
        app = RuntimeEnvironment.getApplication();
        // The server begins each test empty, so the first command's reply is always at index 0;
        // tearDown must stop it.
        server = TestApp.enrolledWithServer(app);
        // Three apps are installed but the kiosk policy names only beta and alpha, so gamma is the
        // one the grid must leave out.
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.gamma", "Gamma");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers a package with the shadow package manager; the nonLocalizedLabel becomes the label
     * the kiosk grid shows, such as "Alpha".
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The processor's path for a pushed command; the kiosk policy's 10 s pause is woken at once. */
    private void process(String json) {
        // The waker locks on the same policy manager object and calls notifyAll every 20 ms, so
        // any wait on that monitor during onHandleIntent ends within about 20 ms instead of the
        // full pause.
        final SafePolicyManager policyManager = SafePolicyManager.getInstance(app);
        Thread waker = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                synchronized (policyManager) {
                    policyManager.notifyAll();
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        waker.start();
        // Runs synchronously on the test thread, so the waker is only needed for as long as this
        // call lasts.
        new SafeCommandProcessorHelper(app).onHandleIntent(new Intent().putExtra("Json", json), app, "test");
        // The interrupt ends the loop either at its check or inside sleep; the thread is not
        // joined, so one more notifyAll may still happen.
        waker.interrupt();
        // Runs the main-thread work the command posted, such as activity starts and finish calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the started-activity queue and drops intents for other classes, so a later call
     * never sees the same intent again; setup takes the found activity through create, start and
     * resume.
     */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        fail(type.getSimpleName() + " was not started");
        return null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall time and is only checked after a failed poll.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The policy lists beta before alpha while the test expects Alpha first, so the grid order
     * does not simply follow the policy list; the password 1234 guards the kiosk settings.
     */
    private static String kioskPolicy(String commandId) {
        return "{\"commandType\":\"Policy\",\"commandId\":\"" + commandId + "\",\"version\":1,\"policyName\":\"Kiosk\",\"itemList\":["
                + "{\"itemType\":\"kioskModeKnox\",\"paramList\":[{\"name\":\"PackageName\",\"value\":\"com.example.beta\"},"
                + "{\"name\":\"PackageName\",\"value\":\"com.example.alpha\"},{\"name\":\"Password\",\"value\":\"1234\"}]}]}";
    }

    /**
     * params is spliced in raw, so an empty string gives an empty paramList.
     */
    private static String action(String commandId, String itemType, String params) {
        return "{\"commandType\":\"Action\",\"commandId\":\"" + commandId + "\",\"itemList\":[{\"itemType\":\"" + itemType
                + "\",\"paramList\":[" + params + "]}]}";
    }

    private boolean knoxKiosk() {
        return EnterpriseDeviceManager.getInstance(app).getKioskMode().isKioskModeEnabled();
    }

    @Test
    public void kioskPolicyShowsItsAppsAndLeavesBySettingsExitOrPolicyRemoval() throws Exception {
        process(kioskPolicy("31"));
        SafeKioskActivity kiosk = started(SafeKioskActivity.class);
        RecyclerView grid = (RecyclerView) kiosk.findViewById(R.id.gridApplications);
        // Two children show that gamma, installed but not in the policy, is filtered out.
        assertEquals(2, grid.getChildCount());
        assertEquals("Alpha", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_application)).getText().toString());
        assertEquals("Beta", ((TextView) grid.getChildAt(1).findViewById(R.id.txt_application)).getText().toString());
        assertTrue(knoxKiosk());
        assertTrue(server.getResponses().get(0).contains("\"responseId\":\"31\""));

        // Settings behind the kiosk password; the advanced ones hold the exit, which asks first.
        kiosk.findViewById(R.id.imgSettingsKiosk).performClick();
        AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(passwordDialog).getView()).setText("1234");
        passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView settings = (ListView) kiosk.findViewById(android.R.id.list);
        // The exit entry is located by its key rather than its position, so reordering the
        // settings does not break the click.
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if ("exit_kiosk".equals(((Preference) settings.getAdapter().getItem(i)).getKey())) {
                settings.performItemClick(null, i, i);
            }
        }
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit kiosk mode", shadowOf(confirmation).getTitle().toString());
        // Confirming the exit dialog must finish the activity and turn off both the Knox kiosk and
        // the stored kiosk flag.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kiosk.isFinishing());
        assertFalse(knoxKiosk());
        assertFalse(PreferencesManager.getInstance(app).getKeyStateSafeKioskMode());

        // Back in kiosk mode, the server's RemovePolicy ends it too.
        process(kioskPolicy("32"));
        kiosk = started(SafeKioskActivity.class);
        assertTrue(knoxKiosk());
        process(action("33", "RemovePolicy", ""));
        assertTrue(kiosk.isFinishing());
        assertFalse(knoxKiosk());
        // Removing the policy must also clear the stored list of kiosk apps, not only leave kiosk
        // mode.
        assertTrue(PreferencesManager.getInstance(app).getKeyListApplicationKiosk().isEmpty());
    }

    @Test
    public void deviceLostLocksTheScreenUntilItsPasswordOrDeviceFound() throws Exception {
        // The lost-mode parameters give the screen title, description and unlock password 9876,
        // plus accuracy settings.
        String lost = "{\"name\":\"blockScreenTitle\",\"value\":\"Lost phone\"},{\"name\":\"blockScreenDescription\",\"value\":\"Call 555 0100\"},"
                + "{\"name\":\"password\",\"value\":\"9876\"},{\"name\":\"accuracyType\",\"value\":\"High\"},{\"name\":\"accuracyTime\",\"value\":\"60\"}";
        process(action("41", "DeviceLost", lost));
        SafeLostModeActivity lock = started(SafeLostModeActivity.class);
        assertEquals("Lost phone", ((TextView) lock.findViewById(R.id.lostModeTitleTxt)).getText().toString());
        assertEquals("Call 555 0100", ((TextView) lock.findViewById(R.id.lostModeDescriptionTxt)).getText().toString());
        assertTrue(server.getResponses().get(0).contains("DeviceLost"));

        ((EditText) lock.findViewById(R.id.lostModePasswordEdit)).setText("1111");
        lock.findViewById(R.id.lostModeUnlockBtn).performClick();
        assertFalse(lock.isFinishing());
        assertTrue(PreferencesManager.getInstance(app).getKeyIsLostMode());

        ((EditText) lock.findViewById(R.id.lostModePasswordEdit)).setText("9876");
        lock.findViewById(R.id.lostModeUnlockBtn).performClick();
        assertTrue(lock.isFinishing());
        assertFalse(PreferencesManager.getInstance(app).getKeyIsLostMode());
        // The DeviceFound event reaches the server asynchronously, so it is awaited rather than
        // read at once.
        await(() -> !server.getEvents().isEmpty());
        assertTrue(server.getEvents().get(0).contains("DeviceFound"));

        // Locked again, DeviceFound from the server ends it and is answered.
        process(action("42", "DeviceLost", lost));
        lock = started(SafeLostModeActivity.class);
        process(action("43", "DeviceFound", ""));
        assertTrue(lock.isFinishing());
        assertFalse(PreferencesManager.getInstance(app).getKeyIsLostMode());
        // The last response must be the reply to command 43, carrying its id and the DeviceFound
        // type.
        String reply = server.getResponses().get(server.getResponses().size() - 1);
        assertTrue(reply.contains("\"responseId\":\"43\"") && reply.contains("DeviceFound"));
    }
}
