package com.rensavex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rensavex.VdiSdk;
import com.rensavex.common.dsbridge.DWebView;
import com.rensavex.vdi.VdiActivity;
import com.rensavex.vdi.VdiFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniAppHost;
import io.dcloud.feature.uniapp.UniHostActivity;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Starts the app and the uni-app module as the host does, opens the VDI screen through showVdi,
 * and makes bridge calls as the page makes them.
 */
public class VdiHarness {
    /** The host page; Android's finishActivity(requestCode) is recorded. */
    public static class HostActivity extends UniHostActivity {
        public int finishedRequestCode = -1;

        @Override
        public void finishActivity(int requestCode) {
            finishedRequestCode = requestCode;
        }
    }

    public final HostActivity hostActivity;
    public final UniAppHost host;
    public final UniModule index;
    public final List<Object> callbacks = new ArrayList<>();
    /** What the native side handed to the page's handlers, as "method:json". */
    public final List<String> jsCalls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The scripts that answered the page's asynchronous calls. */
    public final List<String> answers = new java.util.concurrent.CopyOnWriteArrayList<>();
    public ShadowActivity.IntentForResult started;
    public ActivityController<VdiActivity> vdi;

    public VdiHarness() throws Exception {
        com.rensavex.common.base.Logger.setLogger((level, tag, msg, t) -> {
            if (System.getProperty("debugLogs") != null) System.out.println("LOG " + tag + " " + msg + " " + t);
            if (msg.startsWith("callJs:")) {
                jsCalls.add(msg.substring("callJs:".length()));
            } else if (msg.startsWith("evaluate:window.cb")) {
                answers.add(msg.substring("evaluate:".length()));
            }
        });
        // Process-wide recording state; a post left pending by an earlier test would hold back later posts.
        com.rensavex.screenrecord.encode.MediaRecordHolder.stateLiveData = new androidx.lifecycle.MutableLiveData<>();
        com.rensavex.screenrecord.encode.MediaRecordHolder.recordState.reset();
        UniAppHost.startApp(RuntimeEnvironment.getApplication(), "com.example.vdi_sdk.VdiAppProxy");
        hostActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
        host = new UniAppHost(hostActivity);
        index = host.createModule("com.example.vdi_sdk.index");
    }

    public VdiActivity showVdi(String openId, String url, String title) throws Exception {
        VdiSdk.lastShowTime = 0;
        JSONObject options = new JSONObject().put("openId", openId).put("redirectUrl", url).put("title", title);
        host.call(index, "showVdi", options.toString(), callbacks::add);
        started = shadowOf(hostActivity).getNextStartedActivityForResult();
        vdi = Robolectric.buildActivity(VdiActivity.class, started.intent).setup();
        idle();
        return vdi.get();
    }

    public VdiFragment fragment() {
        return (VdiFragment) vdi.get().getSupportFragmentManager().findFragmentByTag("vdi");
    }

    public DWebView webView() {
        return fragment().binding.webView;
    }

    /** The page's call of method with {"arg": arg}; returns the immediate answer. */
    public String call(String method, JSONObject arg) throws Exception {
        JSONObject data = new JSONObject().put("arg", arg == null ? new JSONObject() : arg).put("ts", 1);
        DWebView.BridgeInterface bridge = (DWebView.BridgeInterface) shadowOf(webView()).getJavascriptInterface("_dsbridge");
        String answer = bridge.call(method, new JSONObject().put("data", data).put("_dscbstub", "cb").toString());
        idle();
        return answer;
    }

    public String lastJs() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** The value the last asynchronous answer gave the page's callback. */
    public Object answer() throws Exception {
        String js = answers.get(answers.size() - 1);
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.indexOf(".data);"))).opt("data");
    }

    /** Hands the VDI screen's result back to the host, as Android does when it finishes. */
    public void deliverResult() {
        ShadowActivity shadow = shadowOf(vdi.get());
        shadowOf(hostActivity).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The arg of the last call of the page's handler method. */
    public JSONObject lastJsCall(String method) throws Exception {
        for (int i = jsCalls.size() - 1; i >= 0; i--) {
            if (jsCalls.get(i).startsWith(method + ":")) {
                return new JSONObject(jsCalls.get(i).substring(method.length() + 1)).getJSONObject("arg");
            }
        }
        return null;
    }

    /** Runs the main looper, with its clock moving on, until the condition holds (at most about 5 s). */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
