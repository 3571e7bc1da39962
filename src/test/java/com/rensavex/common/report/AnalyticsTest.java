/*
 * Tests analytics reporting of a VDI screen end to end, with a MockWebServer receiving the reports
 * and every log message collected so that asynchronous results can be awaited. Opening the screen
 * must send nothing until the page's setConfig supplies waUrl. The next page call, commitFile,
 * then causes one POST whose batch starts with the new exitSdk event and ends with the held
 * showVdi event. The reporter is rebuilt before each test, and tearDown resets the static logger
 * and WA base URL.
 */
package com.rensavex.common.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rensavex.common.base.Logger;
import com.rensavex.common.report.wa.WaServerConfig;
import com.rensavex.testing.VdiHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Analytics of a VDI screen opened through the uni-app module. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The logger can be called from reporting threads while waitForLog reads on the test thread,
     * so the list must tolerate concurrent access.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private VdiHarness app;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Clearing the base URL leaves the reporter with no address until setConfig supplies
        // waUrl.
        WaServerConfig.setWaBaseUrl("");
        // The reporter as a new process has it, so its parameters are read at its first report.
        WeReporter.eventReport = new WAReport();
        WeReporter.eventReport.init("M187442548", "2.0.10");
        app = new VdiHarness();
        Logger.setLogger((level, tag, msg, t) -> logs.add(msg));
    }

    @After
    public void tearDown() throws Exception {
        Logger.setLogger(null);
        WaServerConfig.setWaBaseUrl("");
        server.shutdown();
    }

    /** Opens the screen (its showVdi event is held), then the page's setConfig gives the waUrl. */
    private void openWithConfig(String daId) throws Exception {
        app.showVdi("user-1", "http://127.0.0.1/vdi?appId=app9&site=s1&daId=" + daId, "T");
        // Waiting 300 ms with no request shows that the showVdi event is held back while no URL is
        // known.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        app.call("setConfig", new org.json.JSONObject().put("daId", daId).put("site", "s1")
                .put("waUrl", server.url("/wa/report").toString()));
    }

    @Test
    public void heldEventsGoOutAfterTheNewOneOnceTheUrlIsSet() throws Exception {
        // A reply with code "10000" is expected to be logged as success; any other code is logged
        // as a failure.
        server.enqueue(new MockResponse().setBody("{\"code\":\"10000\"}"));
        openWithConfig("held");
        app.call("commitFile", null);

        // takeRequest returns null after 5 seconds without a request, and the getMethod call then
        // fails the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/wa/report", request.getRequestUrl().encodedPath());
        assertEquals("M187442548", request.getRequestUrl().queryParameter("app_id"));
        assertEquals("app9", request.getRequestUrl().queryParameter("sub_app_id"));
        assertEquals("v1.2.16", request.getRequestUrl().queryParameter("wa_version"));
        assertEquals("Android", request.getRequestUrl().queryParameter("metrics_os"));
        JSONObject body = JSONObject.parseObject(request.getBody().readUtf8());
        assertEquals("M187442548", body.getString("app_id"));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getPackageName(), body.getString("app_bundle_id"));
        JSONArray batch = body.getJSONArray("batch");
        assertEquals("exitSdk", batch.getJSONObject(0).getString("event_id"));
        // The held showVdi event comes last in the batch and carries the daId as its label.
        assertEquals("showVdi", batch.getJSONObject(batch.size() - 1).getString("event_id"));
        assertEquals("held", batch.getJSONObject(batch.size() - 1).getString("label"));
        waitForLog("report success");
    }

    @Test
    public void aReplyOtherThan10000IsLoggedAsAFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"20001\",\"msg\":\"bad\"}"));
        openWithConfig("d1");
        app.call("commitFile", null);
        server.takeRequest(5, TimeUnit.SECONDS);
        // The failure log holds the reply's code and msg after "report onFailed:", separated by
        // commas.
        waitForLog("report onFailed:,20001,bad");
    }

    private void waitForLog(String text) throws InterruptedException {
        // The log is polled up to 100 times at 50 ms, about 5 seconds, before the assertion
        // reports the collected logs.
        for (int i = 0; i < 100 && !logs.contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(logs.toString(), logs.contains(text));
    }
}
