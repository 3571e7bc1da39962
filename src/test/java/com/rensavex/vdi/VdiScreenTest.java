/*
 * Checks the VDI screen's contract with both the host and the page. showVdi through the harness
 * opens VdiActivity, and page bridge calls set config, get answers or close the screen. The result
 * the screen finishes with is then handed back so the host's callback can be read. A MockWebServer
 * supplies the page URL and the API base URL, so a request the screen makes, such as the end call
 * on exit, can be inspected. Other tests drive the WebView's clients directly to cover back
 * navigation, fullscreen views, load errors and camera permission.
 */
package com.rensavex.vdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.rensavex.common.ui.WeConfirmDialog;
import com.rensavex.testing.VdiHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class VdiScreenTest {
    private final MockWebServer server = new MockWebServer();
    private VdiHarness app;
    private String url;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The page URL carries appId, site and daId as query parameters. showVdi loads it
        // unchanged, as the first test checks.
        url = server.url("/vdi?appId=a1&site=s1&daId=d0").toString();
        app = new VdiHarness();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private org.json.JSONObject config() throws Exception {
        // Any trailing slash is stripped from the base URL. The end request is later expected at
        // /api/decs/end.
        return new org.json.JSONObject().put("daId", "da-7").put("site", "s1").put("appId", "a1")
                .put("baseUrl", server.url("/api").toString().replaceAll("/$", ""));
    }

    private JSONObject lastCallback() {
        // Host callbacks receive fastjson objects, which is why org.json types are written out in
        // full in this file.
        return (JSONObject) app.callbacks.get(app.callbacks.size() - 1);
    }

    @Test
    public void showVdiOpensTheScreenAndCommitFileReportsSuccess() throws Exception {
        VdiActivity activity = app.showVdi("user-1", url, "Title A");
        assertEquals("Title A", activity.binding.title.getText().toString());
        assertEquals(url, shadowOf(app.webView()).getLastLoadedUrl());

        app.call("setConfig", config());
        assertEquals(0, new org.json.JSONObject((String) app.answer()).getInt("code"));
        // commitFile finishes the screen. deliverResult then passes its result to the host, whose
        // callback reports success with the daId set by setConfig.
        app.call("commitFile", null);
        assertTrue(activity.isFinishing());
        app.deliverResult();
        JSONObject result = lastCallback();
        assertEquals(true, result.get("success"));
        assertEquals(0, result.get("code"));
        assertEquals("da-7", result.get("daId"));
    }

    @Test
    public void closeWindowWithACodeReportsFailure() throws Exception {
        VdiActivity activity = app.showVdi("user-1", url, "T");
        // A code and msg sent by the page reach the host callback unchanged, with success false.
        app.call("closeWindow", new org.json.JSONObject().put("code", -1).put("msg", "bad"));
        assertTrue(activity.isFinishing());
        app.deliverResult();
        JSONObject result = lastCallback();
        assertEquals(false, result.get("success"));
        assertEquals(-1, result.get("code"));
        assertEquals("bad", result.get("msg"));
    }

    @Test
    public void backWithoutHistoryCancelsAndWithHistoryGoesBack() throws Exception {
        VdiActivity activity = app.showVdi("user-1", url, "T");
        // With history, back goes back in the WebView and the screen stays open.
        shadowOf(app.webView()).setCanGoBack(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(app.webView()).getGoBackInvocations());

        shadowOf(app.webView()).setCanGoBack(false);
        // Without history, the back button cancels: success false, code 0, msg "cancelled".
        activity.onClick(activity.binding.back);
        assertTrue(activity.isFinishing());
        app.deliverResult();
        JSONObject result = lastCallback();
        assertEquals(false, result.get("success"));
        assertEquals(0, result.get("code"));
        assertEquals("cancelled", result.get("msg"));
    }

    @Test
    public void closeBackTypeAsksFirstAndReportsTheEndOnConfirm() throws Exception {
        VdiActivity activity = app.showVdi("user-1", url, "T");
        // setBackType answers exactly once, asynchronously, with code 0.
        app.call("setBackType", new org.json.JSONObject().put("type", "close"));
        assertEquals(1, app.answers.size());
        assertEquals(0, new org.json.JSONObject((String) app.answer()).getInt("code"));

        // Back now opens the exitVdi dialog with its default text. The right button closes it and
        // the screen stays open.
        activity.onBackPressed();
        VdiHarness.idle();
        WeConfirmDialog dialog = (WeConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("exitVdi");
        assertEquals("确认取消办理？", dialog.contentView.getText().toString());
        dialog.rightButton.performClick();
        VdiHarness.idle();
        assertFalse(activity.isFinishing());

        // exitWindowWord replaces the dialog text. The login token is needed for the end request
        // the confirm sends.
        app.call("setConfig", config().put("exitWindowWord", "Leave now?"));
        app.call("setLoginToken", new org.json.JSONObject().put("daId", "da-7").put("loginToken", "tok"));
        // The response for the end request that the left button triggers.
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0}"));
        activity.onClick(activity.binding.back);
        VdiHarness.idle();
        dialog = (WeConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("exitVdi");
        assertEquals("Leave now?", dialog.contentView.getText().toString());
        // The left button confirms: the screen finishes and posts loginToken, daId and site under
        // arg to /api/decs/end.
        dialog.leftButton.performClick();
        assertTrue(activity.isFinishing());
        RecordedRequest end = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/decs/end", end.getPath());
        org.json.JSONObject body = new org.json.JSONObject(end.getBody().readUtf8()).getJSONObject("arg");
        assertEquals("tok", body.getString("loginToken"));
        assertEquals("da-7", body.getString("daId"));
        assertEquals("s1", body.getString("site"));
    }

    @Test
    public void thePageGetsSizesVersionsAndTestAnswers() throws Exception {
        app.showVdi("user-1", url, "T");
        // Sizes, version and the testAsync result come back as asynchronous answers, while
        // testSync returns its answer directly.
        app.call("getVdiScreenSize", null);
        org.json.JSONObject size = new org.json.JSONObject((String) app.answer()).getJSONObject("data");
        assertTrue(size.has("width") && size.has("height"));
        app.call("getVersionInfo", null);
        assertEquals("2.0.10", new org.json.JSONObject((String) app.answer()).getJSONObject("data").getString("sdk_version"));
        app.call("testAsync", null);
        assertTrue(((String) app.answer()).startsWith("[testAsync result]:"));

        String sync = ((com.rensavex.common.dsbridge.DWebView.BridgeInterface) shadowOf(app.webView())
                .getJavascriptInterface("_dsbridge")).call("testSync", "{\"data\":\"x\"}");
        assertEquals("testSync result:x", new org.json.JSONObject(sync).getString("data"));
        // An unknown method answers directly with code -1.
        assertEquals(-1, new org.json.JSONObject(app.call("noSuchMethod", null)).getInt("code"));
    }

    @Test
    public void jumpToAnswersByWhetherTheTargetOpens() throws Exception {
        app.showVdi("user-1", url, "T");
        // A package with no page to open answers code -61301.
        app.call("jumpTo", new org.json.JSONObject().put("packageName", "com.nowhere.app"));
        assertEquals(-61301, new org.json.JSONObject((String) app.answer()).getInt("code"));

        Application application = RuntimeEnvironment.getApplication();
        android.content.pm.ActivityInfo page = new android.content.pm.ActivityInfo();
        page.packageName = "com.other.app";
        page.name = "com.other.app.Main";
        // Once an activity is registered for the package, openByPackageName starts it by its class
        // name.
        shadowOf(application.getPackageManager()).addOrUpdateActivity(page);
        assertTrue(com.rensavex.common.utils.AppJumpUtils.openByPackageName(application, "com.other.app", "com.other.app.Main"));
        assertEquals("com.other.app.Main", shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondFullscreenViewReplacesTheFirst() throws Exception {
        VdiActivity activity = app.showVdi("user-1", url, "T");
        android.webkit.WebChromeClient client = shadowOf(app.webView()).getWebChromeClient();
        View first = new View(activity);
        View second = new View(activity);
        // The second view is shown in place of the first, which is detached. Hiding it then
        // detaches the second view too.
        client.onShowCustomView(first, () -> { });
        client.onShowCustomView(second, () -> { });
        assertNull(first.getParent());
        client.onHideCustomView();
        assertNull(second.getParent());
    }

    @Test
    public void aMainFrameErrorShowsTheReloadPanelAndReloadHidesIt() throws Exception {
        app.showVdi("user-1", url, "T");
        VdiFragment fragment = app.fragment();
        View panel = fragment.binding.reloadLayout.rootView;
        assertEquals(View.GONE, panel.getVisibility());
        // request(true) marks the failed load as the main frame, and that error shows the reload
        // panel.
        shadowOf(app.webView()).getWebViewClient().onReceivedError(app.webView(), request(true), error());
        assertEquals(View.VISIBLE, panel.getVisibility());
        fragment.binding.reloadLayout.reload.performClick();
        // Moves the main looper 600 ms forward before checking that the panel is hidden again.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void cameraRequestsFollowThePermission() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        app.showVdi("user-1", url, "T");
        FakePermissionRequest granted = new FakePermissionRequest();
        // With the camera permission granted, the page's request is granted at once.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.webView()).getWebChromeClient().onPermissionRequest(granted);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted.granted[0]);

        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        FakePermissionRequest asked = new FakePermissionRequest();
        // Without it, nothing is decided until a permission result arrives under request code
        // 1122, and a grant then grants the page's request.
        shadowOf(app.webView()).getWebChromeClient().onPermissionRequest(asked);
        assertNull(asked.granted);
        Fragment fragment = app.fragment();
        fragment.onRequestPermissionsResult(1122, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, asked.granted[0]);

        FakePermissionRequest refused = new FakePermissionRequest();
        shadowOf(app.webView()).getWebChromeClient().onPermissionRequest(refused);
        // A denial shows toSettingsDialog and leaves the page's request undecided.
        fragment.onRequestPermissionsResult(1122, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        VdiHarness.idle();
        assertNotNull(fragment.getParentFragmentManager().findFragmentByTag("toSettingsDialog"));
        assertFalse(refused.denied);
        // The next denial result, with two entries, denies the page's request.
        fragment.onRequestPermissionsResult(1122, new String[]{Manifest.permission.CAMERA, "x"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.denied);
    }

    @Test
    public void theModuleSizesClosesAndRefusesAMissingOpenId() throws Exception {
        // registerRecordScreen adds recordVdi to the registry's factory names.
        app.host.call(app.index, "registerRecordScreen", null, null);
        assertTrue(com.rensavex.common.vdi.VdiControlRegistry.factoryNames.contains("recordVdi"));
        app.host.call(app.index, "getVdiScreenSize", null, app.callbacks::add);
        JSONObject size = lastCallback();
        assertTrue(size.getIntValue("width") > 0 && size.getIntValue("height") > 0);

        app.showVdi("user-1", url, "T");
        // closeVdi ends the VDI screen through the host's finishActivity with request code 10023.
        app.host.call(app.index, "closeVdi", null, null);
        assertEquals(10023, app.hostActivity.finishedRequestCode);

        // Reset before each show, as the harness's showVdi also does.
        com.rensavex.VdiSdk.lastShowTime = 0;
        com.rensavex.VDIParam param = new com.rensavex.VDIParam();
        param.setOpenId("user-2");
        param.setRedirectUrl(url);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Called directly with the application context, showVDI still starts VdiActivity.
        com.rensavex.VdiSdk.showVDI(RuntimeEnvironment.getApplication(), param, 1);
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VdiActivity.class.getName(), started.getComponent().getClassName());

        com.rensavex.VdiSdk.lastShowTime = 0;
        try {
            // The module call goes through reflection, so the IllegalArgumentException for a
            // missing openId arrives wrapped in InvocationTargetException.
            app.host.call(app.index, "showVdi", "{\"redirectUrl\":\"" + url + "\"}", app.callbacks::add);
            throw new AssertionError("showVdi without openId was accepted");
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    /**
     * A stub request. isForMainFrame is the flag the reload-panel test varies.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net error"; }
        };
    }

    /**
     * Stands in for the WebView's request and records grant and deny calls, so tests can see which
     * answer the chrome client gave.
     */
    static class FakePermissionRequest extends PermissionRequest {
        String[] granted;
        boolean denied;

        public Uri getOrigin() { return Uri.parse("http://127.0.0.1/"); }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }
}
