/*
 * Drives the screen-recording bridge under Robolectric. Each test opens the VDI screen through
 * VdiHarness, which points the page at a MockWebServer. It then calls screen_record methods as the
 * page would and checks both the answers and the process-wide MediaRecordHolder.recordState.
 * startRecording walks the full path: config and login token, startRecord, the consent result
 * handed back to the screen, the recording service start and the WebSocket upgrade the mock server
 * accepts. The server's listener puts every text, binary frame and close code into one queue, so
 * tests read the server side in arrival order.
 */
package com.rensavex.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.rensavex.common.vdi.VdiControl;
import com.rensavex.screenrecord.encode.MediaRecordHolder;
import com.rensavex.screenrecord.record.ScreenRecordService;
import com.rensavex.testing.VdiHarness;
import com.rensavex.vdi.VdiFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    /**
     * Serves both the page URL and the WebSocket upgrades. It is started in setUp and shut down in
     * tearDown, so each test gets its own port and request queue.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds what the server side saw, in order: String messages, ByteString frames and
     * "closed:<code>" markers. Tests poll it with a timeout.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    /**
     * Written in onOpen on the mock server's listener thread and read on the test thread, hence
     * volatile. It stays null until an upgrade completes.
     */
    private volatile WebSocket serverSocket;
    private VdiHarness app;
    /**
     * The RecordControl found in the fragment's registry. If none is registered it stays null,
     * which registeredRecordingAnswersThePage checks first.
     */
    private RecordControl control;
    private Application application;

    @Before
    public void setUp() throws Exception {
        server.start();
        application = RuntimeEnvironment.getApplication();
        // The overlay permission starts refused, so checkPermission begins at "0". Tests that need
        // it turn it on themselves.
        ShadowSettings.setCanDrawOverlays(false);
        // The harness constructor also resets the shared recording state and its LiveData, so
        // every test starts from status 0.
        app = new VdiHarness();
        app.showVdi("user-1", server.url("/vdi").toString(), "T");
        // If several RecordControl instances are registered, the last one in the list is kept.
        for (VdiControl c : app.fragment().controlRegistry.vdiControlList) {
            if (c instanceof RecordControl) {
                control = (RecordControl) c;
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Some tests run the screen down themselves, so the lifecycle is only ended here when the
        // screen is not yet destroyed.
        if (!app.vdi.get().isDestroyed()) {
            app.vdi.pause().stop().destroy();
        }
        server.shutdown();
    }

    /**
     * Reads the most recent captured asynchronous answer. It therefore relies on the call
     * producing one before app.call returns.
     */
    private JSONObject answer(String method, JSONObject arg) throws Exception {
        app.call("screen_record." + method, arg);
        return new JSONObject((String) app.answer());
    }

    /**
     * Returns the arg of the last onRecordStatusChanged handler call, or null if the page was
     * never told a status.
     */
    private JSONObject lastStatus() throws Exception {
        return app.lastJsCall("onRecordStatusChanged");
    }

    private JSONObject startArgs(String appPackage, int turing) throws Exception {
        JSONObject ext = new JSONObject().put("appPackageName", appPackage).put("queryActivityIntervalInMill", 200)
                .put("reconnectIntervalMills", 100).put("maxReconnectTimes", 1).put("reportTuringFlag", turing)
                .put("androidResolutionScale", "0.5").put("jumpTips", "go to the app");
        return new JSONObject().put("wsURL", server.url("/ws").toString().replace("http", "ws"))
                .put("extSDKParams", ext.toString());
    }

    /** startRecord, consent granted, WebSocket connected. */
    private void startRecording(int turing) throws Exception {
        // Config and login token are set before startRecord. The upgrade request below must carry
        // daId and loginToken as query parameters.
        app.call("setConfig", new JSONObject().put("daId", "da-9").put("site", "s1"));
        app.call("setLoginToken", new JSONObject().put("daId", "da-9").put("loginToken", "tok"));
        // The listener runs on the mock server's threads and only records events, so all
        // assertions stay on the test thread.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSocket = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                received.add(bytes);
            }

            // Each close the client starts shows up as "closed:<client code>". The server answers
            // with 1000 so the close handshake completes.
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                received.add("closed:" + code);
                webSocket.close(1000, null);
            }
        }));
        // startRecord reports status 1 to the page before any consent is given.
        answer("startRecord", startArgs("com.target.app", turing));
        assertEquals(1, lastStatus().getInt("recordStatus"));
        // Consent with RESULT_OK is what leads to the ScreenRecordService start and the upgrade
        // request checked next.
        reply(next(), Activity.RESULT_OK, new Intent());
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), service.getComponent().getClassName());
        // Blocks up to 5 s for the client's upgrade request.
        RecordedRequest upgrade = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("da-9", upgrade.getRequestUrl().queryParameter("daId"));
        assertEquals("tok", upgrade.getRequestUrl().queryParameter("loginToken"));
        // wsConnected is set by the control and serverSocket by the listener thread. Both must
        // hold before frames can be exchanged.
        VdiHarness.waitFor(() -> control.wsConnected && serverSocket != null);
    }

    /**
     * The next activity the VDI screen started for a result, or null if none is pending.
     */
    private ShadowActivity.IntentForResult next() {
        return shadowOf(app.vdi.get()).getNextStartedActivityForResult();
    }

    /** Android hands the started screen's result back to the fragment that asked. */
    private void reply(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(app.vdi.get()).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void registeredRecordingAnswersThePage() throws Exception {
        assertNotNull(control);
        // Recording is reported as supported, and getAppName answers with the host application's
        // label as the package manager loads it.
        assertTrue(answer("isRsSupported", null).getJSONObject("data").getBoolean("support"));
        assertEquals(application.getApplicationInfo().loadLabel(application.getPackageManager()).toString(),
                answer("getAppName", null).getJSONObject("data").getString("appName"));
        // With nothing started, the reported status is 0.
        assertEquals(0, answer("getRecordStatus", null).getJSONObject("data").getInt("recordStatus"));
    }

    @Test
    public void permissionsAreCheckedAndRequested() throws Exception {
        // Usage access is read from AppOpsManager for this uid and package. MODE_IGNORED makes it
        // count as not granted.
        AppOpsManager ops = (AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), application.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // Both permissions come back as the strings "0" and "1", not as booleans.
        JSONObject none = answer("checkPermission", null).getJSONObject("data");
        assertEquals("0", none.getString("floatPermission"));
        assertEquals("0", none.getString("usageStatsPermission"));

        // The request opens the system overlay settings screen. The outcome follows the setting
        // when the reply arrives, not the result code: the same RESULT_OK reply gives -2 below
        // while usage access is still off. That is why the overlay flag is turned on before
        // replying.
        answer("requestPermission", new JSONObject().put("permissionName", "android.permission.SYSTEM_ALERT_WINDOW"));
        ShadowActivity.IntentForResult overlay = next();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        reply(overlay, Activity.RESULT_OK, null);
        assertEquals(0, app.lastJsCall("onGetPermissionResult").getInt("code"));
        assertEquals("android.permission.SYSTEM_ALERT_WINDOW", app.lastJsCall("onGetPermissionResult").getString("permissionName"));

        answer("requestPermission", new JSONObject().put("permissionName", "android.permission.PACKAGE_USAGE_STATS"));
        ShadowActivity.IntentForResult usage = next();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", usage.intent.getAction());
        reply(usage, Activity.RESULT_OK, null);
        // Usage access is still MODE_IGNORED, so despite RESULT_OK the page gets code -2.
        assertEquals(-2, app.lastJsCall("onGetPermissionResult").getInt("code"));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), application.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // The same request after switching to MODE_ALLOWED now answers 0.
        answer("requestPermission", new JSONObject().put("permissionName", "android.permission.PACKAGE_USAGE_STATS"));
        reply(next(), Activity.RESULT_OK, null);
        assertEquals(0, app.lastJsCall("onGetPermissionResult").getInt("code"));

        JSONObject both = answer("checkPermission", null).getJSONObject("data");
        assertEquals("1", both.getString("floatPermission"));
        assertEquals("1", both.getString("usageStatsPermission"));
    }

    @Test
    public void aRefusedConsentResetsTheState() throws Exception {
        // The first startRecord sets the shared status to 1 and opens the consent screen.
        answer("startRecord", startArgs("com.target.app", 0));
        assertEquals(1, MediaRecordHolder.recordState.status);
        ShadowActivity.IntentForResult consent = next();
        // A second startRecord while consent is pending opens no second consent screen.
        answer("startRecord", startArgs("com.target.app", 0));
        assertNull(next());
        // Cancelling consent puts the shared status back to 0.
        reply(consent, Activity.RESULT_CANCELED, null);
        assertEquals(0, MediaRecordHolder.recordState.status);
    }

    @Test
    public void withoutAppPackageNothingStarts() throws Exception {
        // An empty appPackageName is refused before consent: the status stays 0 and no screen is
        // started.
        answer("startRecord", startArgs("", 0));
        assertEquals(0, MediaRecordHolder.recordState.status);
        assertNull(shadowOf(app.vdi.get()).getNextStartedActivityForResult());
    }

    @Test
    public void framesReachTheServerAndItsEndCommandEndsTheRecording() throws Exception {
        startRecording(0);
        // A frame reaches the server as one binary message, byte for byte.
        control.sendFrame(new byte[]{1, 2, 3});
        assertEquals(ByteString.of(new byte[]{1, 2, 3}), received.poll(5, TimeUnit.SECONDS));
        // The shared status reaches 3, while the last status handed to the page is 2. The two are
        // checked separately.
        VdiHarness.waitFor(() -> MediaRecordHolder.recordState.status == 3);
        assertEquals(2, lastStatus().getInt("recordStatus"));

        // A server text message with command "1" ends the recording with status 4, and the page is
        // told 4 as well.
        serverSocket.send("{\"command\":\"1\"}");
        VdiHarness.waitFor(() -> MediaRecordHolder.recordState.status == 4);
        assertEquals(4, lastStatus().getInt("recordStatus"));
    }

    @Test
    public void endCommandsMapToTheirReasons() throws Exception {
        // Each pair is an end command and the errCode it must set. All of these end with status 5,
        // unlike command "1".
        String[][] cases = {{"2", "-61449"}, {"3", "-61448"}, {"4", "-61447"}, {"9", "-61450"}};
        for (String[] c : cases) {
            // Reset between cases, because every run writes the same shared state.
            MediaRecordHolder.recordState.reset();
            // The command runs directly on the test thread, with no socket involved.
            new EndCommandRunnable(control, c[0]).run();
            assertEquals(5, MediaRecordHolder.recordState.status);
            assertEquals(Integer.parseInt(c[1]), MediaRecordHolder.recordState.errCode);
        }
        // Command "1" takes the normal end path and leaves status 4.
        new EndCommandRunnable(control, "1").run();
        assertEquals(4, MediaRecordHolder.recordState.status);
    }

    @Test
    public void tappingTheNotificationEndsTheRecording() throws Exception {
        startRecording(0);
        // A fresh service instance is built to read the foreground notification it posts on
        // create. The tap is simulated by delivering the saved intent of its content PendingIntent
        // to the VDI screen as a new intent.
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        PendingIntent tap = shadowOf(service).getLastForegroundNotification().contentIntent;
        app.vdi.newIntent(shadowOf(tap).getSavedIntent());
        VdiHarness.waitFor(() -> MediaRecordHolder.recordState.status == 4);
        // Runs what is still posted so the status handed to the page catches up with the shared
        // state.
        VdiHarness.idle();
        assertEquals(4, lastStatus().getInt("recordStatus"));
    }

    @Test
    public void aCloseFromTheServerIsRetriedThenFails() throws Exception {
        startRecording(0);
        // Queued before the close, so the single allowed reconnect is answered with 503 and fails.
        server.enqueue(new MockResponse().setResponseCode(503));
        // The server closes with 1001. What arrives in the queue is the client's reply close,
        // 1000.
        serverSocket.close(1001, "going away");
        assertEquals("closed:1000", received.poll(5, TimeUnit.SECONDS));
        // Two requests in all: the first upgrade and the one reconnect allowed by
        // maxReconnectTimes 1. After that the status is 5.
        VdiHarness.waitFor(() -> server.getRequestCount() == 2 && MediaRecordHolder.recordState.status == 5);
        VdiHarness.idle();
        // A dropped connection sets the network-failed code. A failed first connect sets a
        // different one, checked in aServerThatNeverAnswersFailsAfterTheRetries.
        assertEquals(RecordState.ERR_CODE_WSS_NETWORK_FAILED, MediaRecordHolder.recordState.errCode);
        assertEquals(5, lastStatus().getInt("recordStatus"));
    }

    @Test
    public void endRecordAndLeavingTheScreenStopTheRecording() throws Exception {
        startRecording(0);
        // endRecord takes effect within the call: status 4 is already set when it returns.
        answer("endRecord", null);
        assertEquals(4, MediaRecordHolder.recordState.status);

        // Cleared so startRecording waits for the new connection's socket, not the old one.
        serverSocket = null;
        startRecording(0);
        // A client close with code 1000 has reached the server by now.
        assertEquals("closed:1000", received.poll(5, TimeUnit.SECONDS));
        shadowOf(application).clearStartedServices();
        // Finishing and destroying the screen closes the socket with 1002. It also stops
        // ScreenRecordService and puts the status back to 0.
        app.vdi.get().finish();
        app.vdi.pause().stop().destroy();
        assertEquals("closed:1002", received.poll(5, TimeUnit.SECONDS));
        assertEquals(ScreenRecordService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, MediaRecordHolder.recordState.status);
    }

    @Test
    public void theRiskCheckReportReachesTheServerWhenTheHostStops() throws Exception {
        // A turing flag of 1 requests the risk-check report.
        startRecording(1);
        // Pausing and stopping the host screen, without destroying it, is enough for the report to
        // be sent.
        app.vdi.pause().stop();
        Object report = received.poll(5, TimeUnit.SECONDS);
        // The report is a text message whose content field is itself a JSON string, parsed a
        // second time below.
        JSONObject json = new JSONObject((String) report);
        assertEquals("report-turing-info", json.getString("cmd"));
        assertEquals("da-9", json.getString("daId"));
        assertEquals("0", new JSONObject(json.getString("content")).getString("code"));
    }

    @Test
    public void aTaskThatQueuesAnotherDoesNotStopTheRest() {
        // A task queued from inside a running task runs after the tasks already queued, and none
        // is lost, giving the order a, c, b.
        com.rensavex.common.base.Prepare prepare = new com.rensavex.common.base.Prepare(1);
        List<String> ran = new java.util.ArrayList<>();
        prepare.wait(new com.rensavex.common.base.Prepare.Task() {
            public void run() {
                ran.add("a");
                prepare.wait(new com.rensavex.common.base.Prepare.Task() {
                    public void run() { ran.add("b"); }
                });
            }
        });
        prepare.wait(new com.rensavex.common.base.Prepare.Task() {
            public void run() { ran.add("c"); }
        });
        // Nothing has run before ready. After it, the queued tasks run in the order shown by the
        // assertion.
        prepare.ready();
        assertEquals(List.of("a", "c", "b"), ran);
    }

    @Test
    public void aServerThatNeverAnswersFailsAfterTheRetries() throws Exception {
        answer("startRecord", startArgs("com.target.app", 0));
        // Shut down after startRecord but before consent, so every connect attempt fails.
        server.shutdown();
        reply(next(), Activity.RESULT_OK, new Intent());
        VdiHarness.waitFor(() -> MediaRecordHolder.recordState.status == 5);
        // Failing at start gives a different errCode from a drop after connecting, and wsConnected
        // never becomes true.
        assertEquals(RecordState.ERR_CODE_WSS_START_CONNECT_FAILED, MediaRecordHolder.recordState.errCode);
        assertFalse(control.wsConnected);
    }

    @Test
    public void theTipIsShownAndSpokenAndRepeatedWhenTheTargetAppLeaves() throws Exception {
        // Overlay and usage access are both granted, so the floating tip can be added and
        // foreground-app events can be read.
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager ops = (AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), application.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Code 0 confirms the overlay check passes before recording starts.
        answer("requestPermission", new JSONObject().put("permissionName", "android.permission.SYSTEM_ALERT_WINDOW"));
        assertEquals(0, app.lastJsCall("onGetPermissionResult").getInt("code"));
        startRecording(0);
        control.sendFrame(new byte[]{9});
        VdiHarness.waitFor(() -> control.floatingViewController.floatingView.added);
        // The tip shown and the text spoken both come from jumpTips in extSDKParams.
        assertEquals("go to the app", control.floatingViewController.floatingView.tipText.getText().toString());
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf(control.ttsHelper.textToSpeech);
        assertEquals(List.of("go to the app"), tts.getSpokenTextList());

        android.app.usage.UsageStatsManager usage =
                (android.app.usage.UsageStatsManager) application.getSystemService(Context.USAGE_STATS_SERVICE);
        // Two events after now: the target app comes to the front, then another app, so the latest
        // foreground app is not the target.
        long now = System.currentTimeMillis();
        shadowOf(usage).addEvent("com.target.app", now + 1, android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("com.other.app", now + 2, android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND);
        // With the host stopped and another app last in front, the tip is spoken a second time.
        app.vdi.pause().stop();
        VdiHarness.waitFor(() -> tts.getSpokenTextList().size() == 2);
        assertEquals("go to the app", tts.getLastSpokenText());
    }
}
