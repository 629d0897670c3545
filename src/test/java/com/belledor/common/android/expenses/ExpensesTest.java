/*
 * Runs the expense plan through SafeCommandProcessorHelper against an enrolled MdmServerStandIn
 * server. setUp stores a plan of 100 MB of data and 100 minutes of voice with one excepted number.
 * Each test then feeds command intents and checks the stored plan, the events and replies the
 * server recorded, or the main screen. Mobile traffic comes from ShadowTrafficStats and calls from
 * CallLogProvider, registered under the call-log authority, so usage is exact before each
 * consumption run.
 */
package com.belledor.common.android.expenses;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.TextView;

import com.belledor.amdm.samsungnew.R;
import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessorHelper;
import com.belledor.amdm.samsungnew.ui.activity.SafeMainActivity;
import com.belledor.common.android.db.facade.FacadeExpenses;
import com.belledor.common.android.db.facade.FacadePlan;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.server.MdmServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the plan from the server, the usage counted against it, its events and its cycle. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    /**
     * Bytes per megabyte, so 30 * MB of received traffic counts as 30.0 MB.
     */
    private static final int MB = 1024 * 1024;
    /**
     * The 5559999 Exceptions value is the number the usage test calls for 600 seconds, and that
     * call must not count toward voice.
     */
    private static final String PLAN = "{\"commandType\":\"Expense\",\"commandId\":\"5\",\"itemList\":[{\"itemType\":\"Expense\","
            + "\"paramList\":[{\"name\":\"Id\",\"value\":\"7\"},{\"name\":\"PlanName\",\"value\":\"Corp\"},"
            + "{\"name\":\"DataPlanSize\",\"value\":\"100\"},{\"name\":\"MeasureDataPlanSize\",\"value\":\"Megabytes\"},"
            + "{\"name\":\"VoicePlanSize\",\"value\":\"100\"},{\"name\":\"MeasureVoicePlanSize\",\"value\":\"Minutes\"},"
            + "{\"name\":\"RoamingDataPlanSize\",\"value\":\"0\"},{\"name\":\"RoamingVoicePlanSize\",\"value\":\"0\"},"
            + "{\"name\":\"BillingCycleDate\",\"value\":\"1\"},{\"name\":\"Exceptions\",\"value\":\"5559999\"},"
            + "{\"name\":\"CorrectionFactor\",\"value\":\"1\"},{\"name\":\"IsShared\",\"value\":\"false\"}]}]}";

    private Context context;
    private MdmServerStandIn server;

    /** The call log: rows of number, duration (s) and date after the date asked for. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the tests share one list; setUp
         * clears it.
         */
        static final List<Object[]> calls = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // args[0] is the date bound as text, and only calls strictly after it become rows;
            // each row must match the projection's column count, with values in the order number,
            // duration, date.
            for (Object[] call : calls) if ((long) call[2] > Long.parseLong(args[0])) cursor.addRow(call);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.freshSingletons(PreferencesManager.class);
        context = RuntimeEnvironment.getApplication();
        // Without READ_CALL_LOG granted, the call-log reader could not query the provider.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CALL_LOG);
        CallLogProvider.calls.clear();
        // Registering under CallLog.AUTHORITY routes the code's call-log queries to this provider.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        FacadePlan.deleteData();
        FacadeExpenses.deleteData();
        server = TestApp.enrolledWithServer(context);
        // Both counters start at zero, so each test's traffic is exactly what it sets.
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        // Storing the plan here makes its reply the first recorded response, which the first test
        // reads.
        run("Json", PLAN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void run(String extra, String value) {
        // The intent is handled synchronously on the test thread, and the extra's key selects the
        // command.
        new SafeCommandProcessorHelper(context).onHandleIntent(new Intent().putExtra(extra, value), context, "ExpensesTest");
    }

    private String planColumn(int column) {
        // The latest plan row is read and its cursor closed.
        Cursor plan = FacadePlan.getLastEntry();
        assertTrue(plan.moveToFirst());
        String value = plan.getString(column);
        plan.close();
        return value;
    }

    private int eventsWith(String text) {
        int count = 0;
        // Matches substrings, so an event counts once however often the text occurs in it.
        for (String event : server.getEvents()) if (event.contains(text)) count++;
        return count;
    }

    @Test
    public void expenseCommandStoresThePlanAndRepliesAsRuleSet() {
        assertEquals("Corp", planColumn(0));
        // Column 0 holds the plan name and column 15 the plan's Id parameter.
        assertEquals("7", planColumn(15));
        String reply = server.getResponses().get(0);
        // The reply carries the command's id 5 and is typed RuleSet, not Expense.
        assertTrue(reply.contains("\"responseId\":\"5\"") && reply.contains("\"commandType\":\"RuleSet\""));
        // Storing a plan schedules at least one alarm.
        assertFalse(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void usageGoesToTheServerOnUpdateExpenseAndShowsOnTheScreen() {
        // 30 MB received plus 10 MB sent gives the 40.0 MB of mobile data reported below.
        ShadowTrafficStats.setMobileRxBytes(30 * MB);
        ShadowTrafficStats.setMobileTxBytes(10 * MB);
        long now = System.currentTimeMillis();
        // Both calls are dated after now, so they fall after any earlier bound; 120 s becomes 2.0
        // minutes, while the 600 s call goes to the excepted number and is skipped, so voice is
        // 2.0 and not 12.0.
        CallLogProvider.calls.add(new Object[]{"5551234", 120L, now + 1000});
        CallLogProvider.calls.add(new Object[]{"5559999", 600L, now + 2000});

        run("Json", "{\"commandType\":\"Action\",\"commandId\":\"8\",\"itemList\":[{\"itemType\":\"UpdateExpense\",\"paramList\":[]}]}");
        assertEquals(1, eventsWith("{\"name\":\"celldata\",\"value\":\"40.0\"}"));
        assertEquals(1, eventsWith("{\"name\":\"voice\",\"value\":\"2.0\"}"));
        // The excepted number appears in no event at all, not just in the totals.
        assertEquals(0, eventsWith("5559999"));

        SafeMainActivity main = Robolectric.buildActivity(SafeMainActivity.class,
                new Intent(context, SafeMainActivity.class).putExtra(SafeMainActivity.ARG_ITEM_FRAGMENT, 2)).setup().get();
        assertEquals("40.0 MB", ((TextView) main.findViewById(R.id.txtDataCurrentConsumption)).getText().toString());
        // Voice is shown as whole minutes, while data keeps one decimal.
        assertEquals("2 min", ((TextView) main.findViewById(R.id.txtvoiceCurrentConsumption)).getText().toString());
    }

    @Test
    public void crossingEightyPercentSendsOneEvent() {
        // 85 MB of the 100 MB plan is 85 percent, over the 80 percent mark.
        ShadowTrafficStats.setMobileRxBytes(85 * MB);
        run("getConsumption", "");
        // The second run stays over 80 percent, but the stored sent flag keeps it from sending the
        // event again.
        run("getConsumption", "");
        assertEquals(1, eventsWith("ExpenseEvent"));
        assertEquals(1, eventsWith("{\"name\":\"expenselimit\",\"value\":\"80\"}"));
    }

    @Test
    public void newBillingCycleResetsTheCounters() {
        ShadowTrafficStats.setMobileRxBytes(85 * MB);
        run("getConsumption", "");
        // Column 6 holds the data used in megabytes, here 85.0.
        assertEquals(85.0, Double.parseDouble(planColumn(6)), 0.001);
        assertTrue(PreferencesManager.getInstance(context).getKeyEvent80DataSent());

        // 40L keeps the product a long: 40 * 24 * 3600 * 1000 is 3,456,000,000 ms, which overflows
        // int's 2,147,483,647, and 40 days back always crosses the cycle day.
        PreferencesManager.getInstance(context).setKeyLastUpdateConsumption(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        run("getConsumption", "");
        // The new cycle sets the usage to "0" and clears the 80 percent flag, so the event can be
        // sent again in this cycle.
        assertEquals("0", planColumn(6));
        assertFalse(PreferencesManager.getInstance(context).getKeyEvent80DataSent());
    }
}
