/*
 * Tests SafeMainActivity for an enrolled device: the policy summary and rule-set panes, the
 * drawer's messages, expenses and settings screens, log emailing and unlinking. setUp resets
 * singletons, drops the database tables and marks the device enrolled. Each test fills the store
 * through the Facade classes or managers before open builds the activity, so the screen reads
 * known data when it is created. drawer clicks left_drawer by position (1 messages, 2 expenses, 3
 * settings, as the titles asserted show) and idles so fragment transactions finish. shown returns
 * whatever fragment sits in content_frame.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.admin.SafeDeviceAdminReceiver;
import com.belledor.common.android.adapter.DrawerArrayAdapter;
import com.belledor.common.android.db.DBManager;
import com.belledor.common.android.db.facade.FacadeNotifications;
import com.belledor.common.android.db.facade.FacadePlan;
import com.belledor.common.android.db.facade.FacadePolicySummary;
import com.belledor.common.android.manager.NotificationsManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.manager.RuleSetSummaryManager;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.receivers.NetworkReceiver;
import com.belledor.common.android.receivers.RuleSetReceiver;
import com.belledor.common.android.server.MdmServerStandIn;
import com.belledor.common.android.ui.activity.ShowDialogActivity;
import com.belledor.common.android.ui.fragment.NotificationDetailFragment;
import com.belledor.common.android.util.Logger;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the main screen of an enrolled device and its drawer screens. */
@RunWith(RobolectricTestRunner.class)
public class SafeMainActivityTest {

    /**
     * One fixed timestamp text shared by every message inserted, so only title and body tell the
     * messages apart.
     */
    private static final String DATE = "Mon Mar 04 14:05:09 GMT 2019";

    private Application app;
    private ActivityController<SafeMainActivity> controller;
    private SafeMainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.freshSingletons(PreferencesManager.class, MiscellaneousReceiver.class, NetworkReceiver.class,
                RuleSetSummaryManager.class, RuleSetReceiver.class, NotificationsManager.class);
        // Dropping the tables clears rows left by earlier tests, which would otherwise change
        // counts such as the badge or the message list.
        DBManager.getInstance(app).dropTables();
        PreferencesManager.getInstance(app).setStatusEnrolled(true);
    }

    /** The bus outlives the test; destroying the screen takes its fragments off it. */
    @After
    public void tearDown() {
        // controller stays null when a test fails before open, hence the check.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(SafeMainActivity.class, intent).setup();
        main = controller.get();
        // Idles after setup so work the activity posts during creation is done before any
        // assertion.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drawer(int position) {
        ListView list = main.findViewById(R.id.left_drawer);
        list.performItemClick(null, position, position);
        idle();
    }

    private Fragment shown() {
        // Returns the fragment currently in content_frame, which drawer clicks and message clicks
        // replace.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheDeviceWithThePolicySummaryAndRuleSets() throws Exception {
        // One policy entry, Camera with value ["Disabled"] escaped as a JSON string. The pane
        // renders it as "Camera : Disabled,".
        String description = "[{\"name\":\"Camera\",\"value\":\"[\\\"Disabled\\\"]\"}]";
        // The stored description joins three copies with ';', while the pane is expected to show a
        // single entry.
        FacadePolicySummary.insertValues("7", "Sales", description + ";" + description + ";" + description);
        // A rule set with a DataLimit item whose actionCount is 2 appears in the resume as text
        // containing "DataLimit(2 ".
        RuleSetReceiver.getInstance(app).addRuleSet("c1", "1", "Roaming rules", new JSONArray(
                "[{\"itemType\":\"DataLimit\",\"paramList\":[{\"name\":\"actionCount\",\"value\":\"2\"}]}]"));
        open(new Intent());
        assertEquals("Sales", text(R.id.PolicyPaneText));
        assertEquals("Camera : Disabled,", text(R.id.PolicyResume));
        assertEquals("Roaming rules", text(R.id.RuleSetPaneText));
        assertTrue(text(R.id.RuleSetResume).contains("DataLimit(2 "));
        // The panel starts open, and its header says so.
        assertEquals(app.getString(R.string.title_policy), text(R.id.name));
    }

    @Test
    public void drawerOpensTheMessagesWhoseDetailLowersTheBadge() {
        // Two messages are inserted, so the drawer badge starts at "2".
        FacadeNotifications.insertValues("Old", "Read before", DATE, "0");
        FacadeNotifications.insertValues("Meeting", "At ten", DATE, "0");
        open(new Intent());
        DrawerArrayAdapter badge = (DrawerArrayAdapter) ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        assertEquals("2", badge.getBadgeNumber());

        drawer(1);
        assertEquals(app.getString(R.string.but_main_notifications), main.getTitle().toString());
        ListView messages = main.findViewById(R.id.notifications);
        assertEquals(2, messages.getAdapter().getCount());
        // Opening the first list item shows "At ten", the body of "Meeting", the later insert.
        // Reading it lowers the badge to "1".
        messages.performItemClick(null, 0, 0);
        idle();
        assertTrue(shown() instanceof NotificationDetailFragment);
        assertEquals("At ten", text(R.id.contentNotification));
        assertEquals("1", badge.getBadgeNumber());
        // The drawer still switches screens while a message detail is shown.
        drawer(2);
        assertEquals(app.getString(R.string.but_main_expenses), main.getTitle().toString());
    }

    @Test
    public void notificationExtraOpensTheMessageOnStart() {
        // insertValues returns the new row id, which goes in messageId. ARG_ITEM_FRAGMENT 1
        // selects the messages entry, so the detail opens on start.
        long id = FacadeNotifications.insertValues("Meeting", "At ten", DATE, "0");
        open(new Intent().putExtra(SafeMainActivity.ARG_ITEM_FRAGMENT, 1).putExtra("messageId", id));
        assertTrue(shown() instanceof NotificationDetailFragment);
        assertEquals("Meeting", text(R.id.titleNotification));
        // Back leads to the list of messages.
        main.onBackPressed();
        idle();
        // After back, the list holds the single message inserted.
        assertEquals(1, ((ListView) main.findViewById(R.id.notifications)).getAdapter().getCount());
    }

    @Test
    public void expensesShowTheStoredPlan() {
        // The plan holds "1000" and "500", and expenses shows 50.0% (500 of 1000). The watermark
        // frame is hidden because a plan exists.
        FacadePlan.insertValues("Gold", "1000", "300", "0", "0", "", "500", "60", "0", "0", "15",
                "Megabytes", "Minutes", "Megabytes", "Minutes", "1", "", "", "1");
        open(new Intent());
        drawer(2);
        assertEquals("Gold", text(R.id.txtPlanName));
        assertEquals("50.0%", text(R.id.txtDataPercent));
        assertEquals(View.GONE, main.findViewById(R.id.frame_marca_agua).getVisibility());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void panelKeepsItsHeightOnADenseScreenAndARecreatedExpenseViewFillsItsBars() {
        FacadePlan.insertValues("Gold", "1000", "300", "0", "0", "", "500", "60", "0", "0", "15",
                "Megabytes", "Minutes", "Megabytes", "Minutes", "1", "", "", "1");
        open(new Intent());
        // 350dp fit below the 56dp action bar on a 470dp screen.
        assertEquals(1050, main.findViewById(R.id.master_sliding_up_panel).getLayoutParams().height);
        drawer(2);
        // Advances the main looper clock two seconds, so delayed posts from the expenses screen
        // run before it is detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment expenses = shown();
        // Detach and attach with commitNow tear down and rebuild the same fragment's view
        // synchronously, so the rebuilt view reads the plan stored in between.
        main.getSupportFragmentManager().beginTransaction().detach(expenses).commitNow();
        // A new cycle began meanwhile: 100 of 1000 used.
        FacadePlan.insertValues("Gold", "1000", "300", "0", "0", "", "100", "60", "0", "0", "15",
                "Megabytes", "Minutes", "Megabytes", "Minutes", "1", "", "", "1");
        main.getSupportFragmentManager().beginTransaction().attach(expenses).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The bar is read only after a second two-second idle, once the re-created view has had
        // time to update.
        assertEquals(9, ((ProgressBar) main.findViewById(R.id.data_progress_bar)).getProgress());
    }

    @Test
    public void settingsShowTheTermsAndAbout() {
        // The stored terms contain HTML tags, and the terms view is expected to show the plain
        // text "Terms of use".
        PreferencesManager.getInstance(app).setTermAndConditions("<b>Terms</b> of use");
        open(new Intent());
        drawer(3);
        main.findViewById(R.id.eula).performClick();
        idle();
        assertEquals("Terms of use", ((TextView) shown().getView().findViewById(R.id.terms_conditions)).getText().toString());
        // Back returns to settings so the About button can be clicked.
        main.onBackPressed();
        idle();
        main.findViewById(R.id.about).performClick();
        idle();
        // app_name comes from the samsungnew R, while every other id and string here comes from
        // the common R.
        assertEquals(app.getString(com.belledor.amdm.samsungnew.R.string.app_name), text(R.id.aboutAppName));
    }

    @Test
    public void emailLogsAttachTheLogFileThroughTheFileProvider() throws Exception {
        // Writes a log line so the log file exists before it is attached.
        Logger.log(app, "Information", "Test", "emailLogs", "a line to send");
        open(new Intent());
        drawer(3);
        main.findViewById(R.id.send_email_logs).performClick();
        // No activity yet handles ACTION_SEND, so the first click only shows the can_not_resolve
        // toast.
        assertEquals(app.getString(R.string.can_not_resolve_the_email_intent), ShadowToast.getTextOfLatestToast());

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity with an ACTION_SEND text/plain DEFAULT filter lets the second click resolve
        // and start the mail intent.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        main.findViewById(R.id.send_email_logs).performClick();
        Uri stream = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is served through the app's FileProvider, whose authority is the package
        // name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            // The bytes read through the content resolver must equal the log file read directly
            // from disk.
            assertArrayEquals(Files.readAllBytes(Paths.get(Logger.getFilePath(app))), in.readAllBytes());
        }
    }

    @Test
    public void unlinkUnenrolsAndReturnsToTheFirstScreen() throws Exception {
        MdmServerStandIn server = new MdmServerStandIn(0);
        try {
            PreferencesManager.getInstance(app).setUrlServer(server.getBaseUrl());
            FacadeNotifications.insertValues("Meeting", "At ten", DATE, "0");
            ComponentName admin = new ComponentName(app, SafeDeviceAdminReceiver.class);
            DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
            // Marks the admin active beforehand so the unlink's effect on it can be seen.
            shadowOf(dpm).setActiveAdmin(admin);
            open(new Intent());
            drawer(3);
            main.findViewById(R.id.unlink).performClick();
            idle();
            // The unlink screen asks first; its button confirms.
            assertTrue(dpm.isAdminActive(admin));
            main.findViewById(R.id.btnUnlink).performClick();
            // Confirming deactivates the admin, finishes the screen and starts SafeSplashActivity.
            assertFalse(dpm.isAdminActive(admin));
            assertTrue(main.isFinishing());
            assertEquals(SafeSplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            // The system then tells the administrator it was disabled.
            new SafeDeviceAdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
            // Handling ACTION_DEVICE_ADMIN_DISABLED clears the enrolled flag and the unread
            // message count.
            assertFalse(PreferencesManager.getInstance(app).isEnrolled());
            assertEquals(0, NotificationsManager.getInstance(app).getTotalUnreadNotifications());
            // It also starts ShowDialogActivity with the unenroll title. Building that activity
            // shows msg_unenroll, and its positive button finishes it.
            Intent notice = shadowOf(app).getNextStartedActivity();
            assertEquals(ShowDialogActivity.class.getName(), notice.getComponent().getClassName());
            assertEquals(app.getString(R.string.title_unenroll), notice.getStringExtra("title"));
            ShowDialogActivity shownNotice = Robolectric.buildActivity(ShowDialogActivity.class, notice).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.msg_unenroll), shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(shownNotice.isFinishing());
            // The unenroll report reaches the server off the main thread, so this polls up to 50 ×
            // 100 ms = 5 s for the first event.
            for (int i = 0; i < 50 && server.getEvents().isEmpty(); i++) Thread.sleep(100);
            assertTrue(server.getEvents().get(0).contains("UnenrollByApp"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyStoreShowsEmptyStates() {
        open(new Intent());
        // With nothing stored, the policy pane shows "N/A" and the rule-set panel is gone.
        // Messages then show their empty view, and expenses show the watermark with the plan frame
        // hidden.
        assertEquals("N/A", text(R.id.PolicyPaneText));
        assertEquals(View.GONE, main.findViewById(R.id.RuleSetLinearLayoutPanel).getVisibility());
        drawer(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        drawer(2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_marca_agua).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frame).getVisibility());
    }
}
