/*
 * Exercises BackTask's SendEvent and SendResponse, and CommandsManager's resend of pending rows,
 * against an MdmServerStandIn server started for each test. An event is answered "OK" and a
 * response returns the server's queued command as its body. An HTTP error or a stopped server
 * yields null. Unsent rows in FacadePendingResponses are sent and purged only when the server can
 * be reached. The helpers event and reply build the minimal JSON bodies the tasks send, which the
 * server records in getEvents and getResponses.
 */
package com.belledor.common.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.common.android.callback.ICallBack;
import com.belledor.common.android.commands.CommandsManager;
import com.belledor.common.android.db.facade.FacadePendingResponses;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.receivers.PendingResponsesReceiver;
import com.belledor.common.android.server.MdmServerStandIn;

import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server calls against the stand-in on loopback. AsyncTask runs doInBackground on a real thread
 * under the paused looper, so get() returns without idling; onPostExecute needs the main looper idled.
 */
@RunWith(RobolectricTestRunner.class)
public class BackTaskTest {

    private Context context;
    private MdmServerStandIn server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The test using a missing path overrides the server URL after this, which shows the
        // preferences already point at this server.
        server = TestApp.server(context);
        // The resend tests count unsent rows, so the table must start empty.
        FacadePendingResponses.deleteData();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds an Event with one item of the given type; the item type is what the tests later find
     * in the recorded event text.
     */
    private static JSONObject event(String itemType) throws Exception {
        return new JSONObject().put("commandType", "Event").put("imei", "1-2")
                .put("itemList", new JSONArray().put(new JSONObject().put("itemType", itemType)));
    }

    private static JSONObject reply(String responseId) throws Exception {
        // A reply's responseId is what the server records, for example "6" appears as
        // "\"responseId\":\"6\"" in getResponses.
        return new JSONObject().put("responseId", responseId).put("commandType", "Action").put("isValid", true);
    }

    @Test
    public void sentEventArrivesAndIsAnsweredOk() throws Exception {
        assertEquals("OK", new BackTask.SendEvent(context).execute(event("LocationSensorStatus")).get());
        assertTrue(server.getEvents().get(0).contains("LocationSensorStatus"));
    }

    @Test
    public void queuedCommandIsTheBodyOfSendResponse() throws Exception {
        String command = "{\"commandType\":\"Action\",\"commandId\":\"7\",\"itemList\":[]}";
        server.queueCommand(command);
        // The queued command comes back unchanged as the task result, while the reply itself is
        // recorded separately.
        assertEquals(command, new BackTask.SendResponse(context).execute(reply("6")).get());
        assertTrue(server.getResponses().get(0).contains("\"responseId\":\"6\""));
    }

    @Test
    public void httpErrorIsNoReply() throws Exception {
        // Appending a path with no handler makes the server answer with an HTTP error, and the
        // task returns null rather than an error body.
        PreferencesManager.getInstance(context).setUrlServer(server.getBaseUrl() + "missing/");
        assertNull(new BackTask.SendResponse(context).execute(reply("6")).get());
    }

    @Test
    public void eventCallbackIsToldOfTheEndWhenTheServerIsDown() throws Exception {
        server.stop();
        // A sentinel value; if the callback is never called, completed stays non-null and the
        // final assertion fails, so only a call made with a null first argument passes.
        final Object[] completed = {"not called"};
        // A dynamic proxy implements ICallBack without naming its other methods; every call
        // returns null and only AsyncTaskCompleted is recorded.
        ICallBack callback = (ICallBack) Proxy.newProxyInstance(ICallBack.class.getClassLoader(),
                new Class<?>[]{ICallBack.class}, (proxy, method, args) -> {
                    if (method.getName().equals("AsyncTaskCompleted")) completed[0] = args[0];
                    return null;
                });
        BackTask.SendEvent task = new BackTask.SendEvent(context);
        task.setCallback(callback);
        assertNull(task.execute(event("UnenrollByApp")).get());
        // Idling runs onPostExecute on the main looper, which is where the callback is called.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(completed[0]);
    }

    private int unsentRows() {
        // Counts the rows getUnsentCommands returns and closes the cursor before returning.
        Cursor cursor = FacadePendingResponses.getUnsentCommands();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void unsentRowsStayWhileTheServerIsDown() throws Exception {
        PreferencesManager.getInstance(context).setStatusEnrolled(true);
        // One event row and one reply row, so a successful resend is seen as exactly one recorded
        // event and one recorded response.
        PendingResponsesReceiver.insertNewPendingResponse(event("UpdateToken"));
        PendingResponsesReceiver.insertNewPendingResponse(reply("6"));
        server.stop();
        new CommandsManager(context).processUnsentCommands(null);
        // Both rows remain because a failed send leaves them unsent.
        assertEquals(2, unsentRows());
    }

    @Test
    public void unsentRowsAreSentAndPurged() throws Exception {
        PreferencesManager.getInstance(context).setStatusEnrolled(true);
        PendingResponsesReceiver.insertNewPendingResponse(event("UpdateToken"));
        PendingResponsesReceiver.insertNewPendingResponse(reply("6"));
        // The queued command supplies the body returned when the reply row is sent.
        server.queueCommand("{\"commandType\":\"Action\",\"commandId\":\"7\",\"itemList\":[]}");
        new CommandsManager(context).processUnsentCommands(null);
        assertEquals(0, unsentRows());
        assertEquals(1, server.getEvents().size());
        assertEquals(1, server.getResponses().size());
    }
}
