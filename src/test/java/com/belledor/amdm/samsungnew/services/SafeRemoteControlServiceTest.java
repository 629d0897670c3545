/*
 * Runs a remote control session end to end. requestRemoteControl builds a RequestRemoteControl
 * action carrying a session id and the console URL and passes it to SafeCommandProcessorHelper,
 * which only records a start of SafeRemoteControlWithMediaProjectionService. startSession builds
 * that service from the recorded intent and waits until RcConsoleStandIn reports its challenge as
 * passed. Each test then has the console send actions, frame settings, file requests or close
 * frames, and checks Knox key injection, frame sizes, replies and whether the service stopped
 * itself. await waits in real time for the socket threads while moving the Robolectric clock
 * forward for frame timing.
 */
package com.belledor.amdm.samsungnew.services;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;

import com.belledor.amdm.samsungnew.TestApp;
import com.belledor.amdm.samsungnew.commandprocessor.SafeCommandProcessorHelper;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.RemoteControlEvent;
import com.belledor.common.android.server.MdmServerStandIn;
import com.belledor.common.android.server.RcConsoleStandIn;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.remotecontrol.RemoteInjection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A remote control session requested through the command processor, against the console stand-in
 * on loopback (Android 15: the media projection service, whose projection is not granted here, so
 * it sends the plain frames).
 */
@RunWith(RobolectricTestRunner.class)
public class SafeRemoteControlServiceTest {

    private Application context;
    private RcConsoleStandIn console;
    private MdmServerStandIn server;
    private ServiceController<SafeRemoteControlWithMediaProjectionService> service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        console = new RcConsoleStandIn(0);
        server = TestApp.server(context);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        console.stop();
        server.stop();
    }

    private void requestRemoteControl(String commandId) throws Exception {
        // The processor reads the parameters sessionId and urlconsole; the console's own base URL
        // is passed so the service connects back to it.
        JSONArray params = new JSONArray()
                .put(new JSONObject().put("name", "sessionId").put("value", "S-1"))
                .put(new JSONObject().put("name", "urlconsole").put("value", console.getBaseUrl()));
        JSONObject command = new JSONObject().put("commandType", "Action").put("commandId", commandId)
                .put("itemList", new JSONArray().put(new JSONObject().put("itemType", "RequestRemoteControl").put("paramList", params)));
        new SafeCommandProcessorHelper(context).onHandleIntent(new Intent().putExtra("Json", command.toString()), context, "test");
    }

    /** The command processor starts the service, which Robolectric then runs. */
    private void startSession() throws Exception {
        requestRemoteControl("1");
        // getNextStartedService removes the recorded intent, and startCommand(0, 1) delivers it
        // with no flags and start id 1.
        Intent started = shadowOf(context).getNextStartedService();
        service = Robolectric.buildService(SafeRemoteControlWithMediaProjectionService.class, started).create().startCommand(0, 1);
        await(() -> console.isChallengePassed());
    }

    /** Waits for the sockets in real time while the clock of the frames moves on. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 polls of 50 ms, about 5 s in real time and 5 s on the shadow clock; the
        // final assertion turns a timeout into a failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void requestOpensSessionThatConsoleSees() throws Exception {
        startSession();
        // The console must see the session id S-1 that was given in the command.
        assertEquals("S-1", console.getSessionId());
    }

    @Test
    public void homeActionReachesKnox() throws Exception {
        startSession();
        RemoteInjection injection = EnterpriseDeviceManager.getInstance(context).getRemoteInjection();
        console.send("{\"action\":\"home\"}");
        // A home action yields two injected key events, a down and an up, which are checked by
        // index.
        await(() -> injection.keyEvents.size() == 2);
        assertEquals(KeyEvent.KEYCODE_HOME, injection.keyEvents.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, injection.keyEvents.get(1).getAction());
    }

    @Test
    public void framesArriveAtAskedSize() throws Exception {
        startSession();
        console.send("{\"setFrameQuality\":{\"quality\":\"low\",\"frameWidth\":160,\"frameHeight\":240}}");
        // The console first gets an acknowledgement that names the low quality before frames
        // change size.
        await(() -> console.getMessages().toString().contains("\"frameQuality\":\"low\""));
        // A frame taken before the change may still be on its way: wait for one at the new size.
        await(() -> lastFrameBounds() != null && lastFrameBounds().outWidth == 160);
        assertEquals(240, lastFrameBounds().outHeight);
    }

    /**
     * Decodes only the image header via inJustDecodeBounds, so no bitmap is allocated; it returns
     * null while no frame has arrived, which keeps the await condition false.
     */
    private BitmapFactory.Options lastFrameBounds() {
        List<byte[]> frames = console.getFrames();
        if (frames.isEmpty()) {
            return null;
        }
        byte[] frame = frames.get(frames.size() - 1);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(frame, 0, frame.length, bounds);
        return bounds;
    }

    @Test
    public void fileListingAndDownloadAnswerThroughCallbacks() throws Exception {
        startSession();
        File folder = new File(context.getFilesDir(), "rc");
        folder.mkdirs();
        // Creates an empty file so the listing has a known name to find.
        new FileOutputStream(new File(folder, "notes.txt")).close();
        String listing = console.requestFile("fileStructure", folder.getPath());
        // Each reply is matched by the GUID returned from the request, so several requests can be
        // in flight on one session.
        await(() -> console.getMessages().toString().contains("{\"RequestGuid\":\"" + listing + "\",\"isValid\":true}"));
        assertTrue(console.getStructures().get(listing).contains("notes.txt"));

        File target = new File(folder, "from-console.txt");
        // The console pushes the bytes of "hello" to the given device path, which must then hold
        // exactly those bytes.
        String download = console.requestDownload(target.getPath(), "hello".getBytes(StandardCharsets.UTF_8));
        await(() -> console.getMessages().toString().contains("{\"RequestGuid\":\"" + download + "\",\"isValid\":true}"));
        assertEquals("hello", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        // 20000 bytes from a Random seeded with 7 give the same data on every run; the upload
        // arrives Base64 encoded and is compared after decoding.
        byte[] data = new byte[20000];
        new Random(7).nextBytes(data);
        File big = new File(folder, "big.bin");
        Files.write(big.toPath(), data);
        String upload = console.requestFile("uploadFile", big.getPath());
        await(() -> console.getMessages().toString().contains("{\"RequestGuid\":\"" + upload + "\",\"isValid\":true}"));
        assertArrayEquals(data, Base64.getDecoder().decode(console.getUploads().get(upload)));

        String missing = console.requestFile("fileStructure", new File(folder, "none").getPath());
        // A folder that does not exist is answered with isValid false and an errorMessage instead
        // of a listing.
        await(() -> console.getMessages().toString().contains("{\"RequestGuid\":\"" + missing + "\",\"isValid\":false,"));
        String result = console.getMessages().stream().filter(message -> message.contains(missing)).findFirst().get();
        assertEquals(new File(folder, "none") + " is not a readable folder", new JSONObject(result).getString("errorMessage"));
    }

    @Test
    public void secondRequestIsRefusedWhileSessionRuns() throws Exception {
        startSession();
        // Lists the service as running so the processor sees a session already in progress.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, SafeRemoteControlWithMediaProjectionService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        requestRemoteControl("2");
        // The refused request must not start a second service and must be answered with isValid
        // false.
        assertNull(shadowOf(context).getNextStartedService());
        String reply = server.getResponses().get(server.getResponses().size() - 1);
        assertTrue(reply.contains("\"responseId\":\"2\"") && reply.contains("\"isValid\":false")
                && reply.contains("There is already a remote control session started"));
    }

    @Test
    public void remoteControlEventEndsTheSession() throws Exception {
        startSession();
        // A RemoteControlEvent with false posted on the bus must make the service stop itself.
        BusProvider.getInstance().post(new RemoteControlEvent(false));
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void consoleClosingTheSessionStopsTheService() throws Exception {
        startSession();
        console.endSession();
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void consoleClosingWithoutStatusCodeIsAnsweredWithNormalClose() throws Exception {
        startSession();
        // An empty close payload carries no status code; the answer must be bytes 0x03 0xE8, which
        // read big-endian give 1000, the WebSocket normal-closure code.
        console.endSession(new byte[0]);
        await(() -> console.getCloseAnswer() != null);
        assertArrayEquals(new byte[]{0x03, (byte) 0xE8}, console.getCloseAnswer());
    }
}
