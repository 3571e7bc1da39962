/*
 * Drives the captcha and the number-verification modules through ApiCloudHost against a
 * MockWebServer that is started before each test and shut down after it. call passes the args as a
 * JSON string, records each success or error in results, then idles the main looper so callbacks
 * posted there land before the next assert. last and lastEvent read the newest entry. openCaptcha
 * queues an api1 reply, opens the dialog, waits for it to show and checks that the request hit
 * /api1. Asserts on last depend on results staying in call order.
 */
package com.geetest.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rensavex.testing.VdiHarness;
import com.uzmap.pkg.uzcore.ApiCloudHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import cn.jiguang.verifysdk.api.LoginAuthActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The APICloud modules, run as the APICloud host runs them. */
@RunWith(RobolectricTestRunner.class)
public class ApiCloudModulesTest {
    /**
     * One loopback server per test instance; replies are queued in the order the module will
     * request them.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * A CopyOnWriteArrayList, so waitFor checks can read it safely even if a callback adds to it
     * from another thread.
     */
    private final List<Result> results = new CopyOnWriteArrayList<>();

    /** One success or error a module sent back. */
    static class Result {
        /**
         * Keeps the callback's success, ret and err; the delete flag is not kept.
         */
        final boolean success;
        final JSONObject ret;
        final JSONObject err;

        Result(boolean success, JSONObject ret, JSONObject err) {
            this.success = success;
            this.ret = ret;
            this.err = err;
        }
    }
    private Activity activity;
    private ApiCloudHost host;

    @Before
    public void setUp() throws Exception {
        server.start();
        // A plain activity that is set up to host the modules; the login test reads the activities
        // it starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new ApiCloudHost(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void call(UZModule module, String name, JSONObject args) throws Exception {
        // Null args are passed as a null string, not as the text "null".
        host.call(module, name, args == null ? null : args.toString(), (success, ret, err, delete) ->
                results.add(new Result(success, ret, err)));
        // Idling runs everything already posted to the main looper; work still running on other
        // threads needs waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Result last() {
        // With no results yet, get(-1) throws IndexOutOfBoundsException, so every use needs an
        // earlier result.
        return results.get(results.size() - 1);
    }

    private String lastEvent() throws Exception {
        // The modules put the event name under the key evenType.
        return last().ret.optString("evenType");
    }

    /** Opens the captcha with api1 on the loopback server and waits for its dialog. */
    private Dialog openCaptcha(UZModule geetest, JSONObject args) throws Exception {
        // The reply supplies challenge ch-1, which later asserts find in the dialog result and in
        // the api2 body.
        server.enqueue(new MockResponse().setBody("{\"success\":1,\"challenge\":\"ch-1\",\"gt\":\"gt-1\"}"));
        // put returns the same object, so the caller's args gain api1Url; reusing args, as
        // api2DecidesSuccessOrError does, just overwrites it.
        call(geetest, "gt3TestOpen", args.put("api1Url", server.url("/api1").toString()));
        // The dialog shows only after the api1 reply, so the test waits until the latest dialog is
        // showing.
        VdiHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // takeRequest returns null after the timeout if nothing arrived, and getPath would then
        // throw.
        assertEquals("/api1", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        return ShadowDialog.getLatestDialog();
    }

    /** The captcha dialog's buttons: 1 solves it, 2 closes it. */
    private static Button button(Dialog dialog, int index) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        // Depends on the dialog content's first child being a LinearLayout whose children are the
        // buttons, in index order.
        return (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void theCaptchaResultGoesBackToTheCallerWithoutApi2() throws Exception {
        UZModule geetest = host.createModule("com.geetest.zhaofei.GeetestModule");
        // Without api1Url the module answers with an error and opens no dialog.
        call(geetest, "gt3TestOpen", new JSONObject());
        assertFalse(last().success);
        assertEquals("api1Url is can not null!", last().err.getString("msg"));

        Dialog dialog = openCaptcha(geetest, new JSONObject());
        // Button 1 solves the captcha; with no custom api2, the result comes back as
        // gt3GetDialogResult carrying api1's challenge, and the dialog closes.
        button(dialog, 1).performClick();
        assertEquals("gt3GetDialogResult", lastEvent());
        assertEquals("ch-1", last().ret.getJSONObject("data").getString("geetest_challenge"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void api2DecidesSuccessOrError() throws Exception {
        UZModule geetest = host.createModule("com.geetest.zhaofei.GeetestModule");
        // isCustomApi2 together with api2Url makes the module post the solve to api2 and let the
        // status in its reply pick the event.
        JSONObject args = new JSONObject().put("isCustomApi2", true).put("api2Url", server.url("/api2").toString());
        Dialog dialog = openCaptcha(geetest, args);
        // Queued after api1's reply is taken, so the server's next request is the api2 POST.
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\"}"));
        button(dialog, 1).performClick();
        // The api2 round trip runs off the main looper, so the test waits for the success event.
        VdiHarness.waitFor(() -> results.size() > 0 && String.valueOf(last().ret).contains("gt3DialogSuccessResult"));
        RecordedRequest api2 = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("POST", api2.getMethod());
        // The POST body is JSON carrying the same challenge that api1 returned.
        assertEquals("ch-1", new JSONObject(api2.getBody().readUtf8()).getString("geetest_challenge"));

        dialog = openCaptcha(geetest, args);
        // With status fail from api2, the module ends in gt3DialogOnError.
        server.enqueue(new MockResponse().setBody("{\"status\":\"fail\"}"));
        button(dialog, 1).performClick();
        VdiHarness.waitFor(() -> String.valueOf(last().ret).contains("gt3DialogOnError"));
    }

    @Test
    public void closingAndDismissingTheCaptcha() throws Exception {
        UZModule geetest = host.createModule("com.geetest.zhaofei.GeetestModule");
        // Dismiss with no captcha open answers with an error.
        call(geetest, "gt3Dismiss", null);
        assertFalse(last().success);

        Dialog dialog = openCaptcha(geetest, new JSONObject());
        // Button 2 closes with data 3, while cancelling the dialog below gives data 1.
        button(dialog, 2).performClick();
        assertEquals("gt3CloseDialog", lastEvent());
        assertEquals(3, last().ret.getInt("data"));
        dialog = openCaptcha(geetest, new JSONObject());
        dialog.cancel();
        // Idling lets the result of the cancel reach results before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, last().ret.getInt("data"));

        dialog = openCaptcha(geetest, new JSONObject());
        // Dismissing an open dialog answers status true and hides it.
        call(geetest, "gt3Dismiss", null);
        assertTrue(last().ret.getBoolean("status"));
        assertFalse(dialog.isShowing());

        // The api1 reply is held back 300 ms, so gt3Dismiss runs while the open is still waiting
        // on the network.
        server.enqueue(new MockResponse().setBody("{\"challenge\":\"ch-2\"}").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        call(geetest, "gt3TestOpen", new JSONObject().put("api1Url", server.url("/api1").toString()));
        call(geetest, "gt3Dismiss", null);
        server.takeRequest(1, TimeUnit.SECONDS);
        // The sleep outlasts the 300 ms delay and the idle runs whatever the late reply posted;
        // the last result still has status true afterwards.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last().ret.getBoolean("status"));
    }

    @Test
    public void verificationMethodsAnswerInTheirShapes() throws Exception {
        // Each call below is checked against the result it adds; the codes asserted are the values
        // the module reports for each step.
        UZModule jv = host.createModule("com.syverio.acmodule_jg_jverification.Hs_JG_JVerification");
        call(jv, "setDebugMode", new JSONObject().put("debug", true));
        call(jv, "init", new JSONObject());
        assertEquals(8000, last().ret.getInt("code"));
        call(jv, "isInitSuccess", null);
        assertTrue(last().ret.getBoolean("enable"));
        call(jv, "checkVerifyEnable", null);
        assertTrue(last().ret.has("enable"));
        call(jv, "getToken", new JSONObject());
        JSONObject token = last().ret;
        assertEquals(2000, token.getInt("code"));
        assertTrue(token.has("content") && token.has("operator"));
        call(jv, "preLogin", new JSONObject());
        assertEquals(7000, last().ret.getInt("code"));
        // clearPreLoginCache, setTimeWithConfig and getCode without a phone number add no result,
        // which the unchanged count shows.
        int count = results.size();
        call(jv, "clearPreLoginCache", null);
        call(jv, "setTimeWithConfig", new JSONObject().put("timeInter", 0));
        call(jv, "getCode", new JSONObject());
        assertEquals(count, results.size());
        call(jv, "getCode", new JSONObject().put("phoneNumber", "13800000000"));
        JSONObject sms = last().ret;
        assertEquals(3000, sms.getInt("code"));
        assertFalse(sms.getString("uuid").isEmpty());
        assertEquals("", sms.getString("msg"));
        call(jv, "dismissLoginAuth", new JSONObject());
        assertEquals(1, last().ret.getInt("code"));
    }

    @Test
    public void aCustomViewOnTheLoginPageReportsItsId() throws Exception {
        UZModule jv = host.createModule("com.syverio.acmodule_jg_jverification.Hs_JG_JVerification");
        call(jv, "init", new JSONObject());
        JSONObject view = new JSONObject().put("type", "button").put("id", "wechat").put("text", "WeChat")
                .put("width", 80).put("height", 40).put("textColor", "#333333").put("finishFlag", true);
        call(jv, "setCustomUIWithConfig", new JSONObject().put("portrait",
                new JSONObject().put("setNavText", "Login").put("setNavColor", "#ff0000")
                        .put("addCustomViews", new JSONArray().put(view))));
        List<JSONObject> clicks = new CopyOnWriteArrayList<>();
        // Registered straight on the host, so custom view clicks go to clicks and not to results.
        host.call(jv, "addCustomViewsClickCallback", null, (s, ret, err, d) -> clicks.add(ret));
        call(jv, "loginAuth", new JSONObject());

        // The started intent must resolve to a declared activity; the page is then built from that
        // same intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getPackageManager().resolveActivity(opened, 0));
        LoginAuthActivity page = Robolectric.buildActivity(LoginAuthActivity.class, opened).setup().get();
        assertEquals(1, last().ret.getInt("code"));
        android.view.ViewGroup root = (android.view.ViewGroup) page.findViewById(android.R.id.content);
        android.view.ViewGroup layout = (android.view.ViewGroup) root.getChildAt(0);
        // Child 1 of the page layout is the first custom view from the portrait config.
        Button custom = (Button) layout.getChildAt(1);
        assertEquals("WeChat", custom.getText().toString());
        custom.performClick();
        assertEquals("wechat", clicks.get(0).getString("id"));
        assertTrue(page.isFinishing());

        // Built without loginAuth's intent, this page still reports a login through the callback,
        // as the newest result shows.
        page = Robolectric.buildActivity(LoginAuthActivity.class).setup().get();
        page.loginButton.performClick();
        JSONObject login = last().ret;
        assertEquals(6000, login.getInt("code"));
        assertNotNull(login.optString("content"));
    }

    @Test
    public void theLandscapePageUsesTheLandscapeConfigWhenGiven() throws Exception {
        UZModule jv = host.createModule("com.syverio.acmodule_jg_jverification.Hs_JG_JVerification");
        call(jv, "init", new JSONObject());
        JSONObject port = new JSONObject().put("addCustomViews", new JSONArray()
                .put(new JSONObject().put("type", "text").put("id", "p").put("text", "portrait")));
        JSONObject land = new JSONObject().put("addCustomViews", new JSONArray()
                .put(new JSONObject().put("type", "text").put("id", "l").put("text", "landscape")));
        // Switching qualifiers to landscape before building the page gives it a landscape
        // configuration, so it shows the landscape custom views.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        call(jv, "setCustomUIWithConfig", new JSONObject().put("portrait", port).put("landscape", land));
        call(jv, "loginAuth", new JSONObject());
        LoginAuthActivity page = Robolectric.buildActivity(LoginAuthActivity.class).setup().get();
        android.view.ViewGroup layout = (android.view.ViewGroup)
                ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("landscape", ((android.widget.TextView) layout.getChildAt(1)).getText().toString());

        // With no landscape entry, the page, still built in landscape, shows the portrait views.
        call(jv, "setCustomUIWithConfig", new JSONObject().put("portrait", port));
        page = Robolectric.buildActivity(LoginAuthActivity.class).setup().get();
        layout = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("portrait", ((android.widget.TextView) layout.getChildAt(1)).getText().toString());
    }
}
