package com.rensavex.common.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rensavex.VDIParam;
import com.rensavex.common.base.Logger;
import com.rensavex.common.report.wa.WaServerConfig;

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

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        Logger.setLogger((level, tag, msg, t) -> logs.add(msg));
        WaServerConfig.setWaBaseUrl("");
    }

    @After
    public void tearDown() throws Exception {
        Logger.setLogger(null);
        WaServerConfig.setWaBaseUrl("");
        server.shutdown();
    }

    private void showVdi(String daId) {
        VDIParam param = new VDIParam();
        param.setOpenId("user-1");
        param.setRedirectUrl("http://localhost/vdi?appId=app9&site=s1&daId=" + daId);
        WeReporter.showVdi(context, param);
    }

    @Test
    public void heldEventsGoOutAfterTheNewOneOnceTheUrlIsSet() throws Exception {
        showVdi("held");
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        server.enqueue(new MockResponse().setBody("{\"code\":\"10000\"}"));
        WaServerConfig.setWaBaseUrl(server.url("/wa/report").toString());
        showVdi("fresh");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/wa/report", request.getRequestUrl().encodedPath());
        assertEquals("M187442548", request.getRequestUrl().queryParameter("app_id"));
        assertEquals("app9", request.getRequestUrl().queryParameter("sub_app_id"));
        assertEquals("v1.2.16", request.getRequestUrl().queryParameter("wa_version"));
        assertEquals("Android", request.getRequestUrl().queryParameter("metrics_os"));
        JSONObject body = JSONObject.parseObject(request.getBody().readUtf8());
        assertEquals("M187442548", body.getString("app_id"));
        JSONArray batch = body.getJSONArray("batch");
        assertEquals("fresh", batch.getJSONObject(0).getString("label"));
        assertEquals("held", batch.getJSONObject(batch.size() - 1).getString("label"));
        assertEquals("showVdi", batch.getJSONObject(0).getString("event_id"));
        waitForLog("report success");
    }

    @Test
    public void aReplyOtherThan10000IsLoggedAsAFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"20001\",\"msg\":\"bad\"}"));
        WaServerConfig.setWaBaseUrl(server.url("/wa").toString());
        showVdi("d1");
        server.takeRequest(5, TimeUnit.SECONDS);
        waitForLog("report onFailed:,20001,bad");
    }

    private void waitForLog(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !logs.contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(logs.toString(), logs.contains(text));
    }
}
