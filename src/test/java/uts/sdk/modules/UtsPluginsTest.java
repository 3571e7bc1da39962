/*
 * Drives the WeChat and scanner plug-ins through their ByJs functions and checks the order and
 * content of the callbacks they fire. Before each test there is a fresh Application, an
 * initialised UTSAndroid and a resumed page. Every callback built by record appends one
 * "name:text" line to the shared events list, which the assertions compare as a whole. WeChat
 * being present is faked by installing a package in the shadow package manager. Its reply is faked
 * by launching the entry activity with a SendAuth response and then resuming the page. The scanner
 * tests grant or deny the camera, run posted main-thread work and feed a generated QR frame to the
 * scanner activity.
 */
package uts.sdk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.uniapp.IUniError;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import kotlin.Unit;
import uts.sdk.modules.rrzuScanner.RRZUScannerActivity;
import uts.sdk.modules.wechatOpenSdk.OpenWechatAuthOptionsJSONObject;
import uts.sdk.modules.wechatOpenSdk.OpenWechatPayScoreSignOptionsJSONObject;
import uts.sdk.modules.wechatOpenSdk.WechatAuthSuccess;
import uts.sdk.modules.wechatOpenSdk.WechatPayScoreSignSuccess;
import uts.sdk.modules.wechatOpenSdk.wxapi.WXEntryActivity;

/** The UTS plug-ins, called as the uni-app x runtime calls their ByJs functions. */
@RunWith(RobolectricTestRunner.class)
public class UtsPluginsTest {
    private final List<String> events = new ArrayList<>();
    private Application app;
    private ActivityController<Activity> page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UTSAndroid.init(app);
        page = Robolectric.buildActivity(Activity.class).setup();
        // Clears the plug-in's static in-progress flag, since a pending auth left by one test
        // would make the next test's calls fail the way the st-2 and st-3 calls do in
        // authCodeComesBackOnTheNextResume.
        uts.sdk.modules.wechatOpenSdk.IndexKt.setAuthInProgress(false);
    }

    private UTSCallback record(String name) {
        return new UTSCallback(args -> {
            Object value = args.length > 0 ? args[0] : null;
            // Reduces the first argument to one comparable string: an IUniError gives its errCode,
            // a WechatAuthSuccess its code, and a WechatPayScoreSignSuccess its errMsg. Anything
            // else joins all arguments with commas, so the scanner's ("cancel", "") becomes
            // "cancel," and a null element prints as "null".
            String text = value instanceof IUniError ? String.valueOf(((IUniError) value).getErrCode())
                    : value instanceof WechatAuthSuccess ? ((WechatAuthSuccess) value).getCode()
                    : value instanceof WechatPayScoreSignSuccess ? ((WechatPayScoreSignSuccess) value).getErrMsg()
                    : String.join(",", java.util.Arrays.stream(args).map(String::valueOf).toArray(String[]::new));
            events.add(name + ":" + text);
            return Unit.INSTANCE;
        });
    }

    private OpenWechatAuthOptionsJSONObject auth(String appId, String state) {
        OpenWechatAuthOptionsJSONObject options = new OpenWechatAuthOptionsJSONObject();
        options.setAppId(appId);
        options.setState(state);
        options.setSuccess(record("success"));
        options.setFail(record("fail"));
        options.setComplete(record("complete"));
        return options;
    }

    /** A WeChat that the SDK finds, as the package manager lists it. */
    private void installWeChat() {
        // The package name and the SDK-version metadata are what make the SDK find an installed
        // WeChat; without this the auth calls fail with 9010002.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat's answer, delivered to the entry activity the way WeChat sends it. */
    private void answerFromWeChat(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        // The response is written into the bundle the way the SDK reads it back, so errCode, code
        // and state all reach the plug-in.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // Resolving the intent proves the manifest maps the app's .wxapi.WXEntryActivity, an
        // activity-alias, to the plug-in's WXEntryActivity.
        ActivityInfo entry = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), entry.targetActivity);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        // The callbacks are expected only after this resume, which the test at 301-304 checks.
        page.pause().resume();
    }

    @Test
    public void authFailsWithoutAnAppIdOrWeChat() {
        // A blank appId gives 9010001. A real appId with no WeChat installed gives 9010002. Fail
        // always comes before complete, and both carry the same code.
        uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatAuthByJs(auth(" ", null));
        assertEquals(List.of("fail:9010001", "complete:9010001"), events);
        events.clear();
        uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatAuthByJs(auth("wx-app", null));
        assertEquals(List.of("fail:9010002", "complete:9010002"), events);
    }

    @Test
    public void authCodeComesBackOnTheNextResume() {
        installWeChat();
        // With WeChat present the request is sent and no callback fires yet. The blank-appId call
        // that follows is cleared away and leaves the pending st-1 request in place.
        uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatAuthByJs(auth("wx-app", "st-1"));
        assertTrue(events.isEmpty());
        uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatAuthByJs(auth(" ", null));
        events.clear();
        for (String state : new String[]{"st-2", "st-3"}) {
            // While st-1 is pending, each further auth with a valid appId is refused at once with
            // 9010007.
            uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatAuthByJs(auth("wx-app", state));
            assertEquals(List.of("fail:9010007", "complete:9010007"), events);
            events.clear();
        }

        page.pause().resume();
        assertTrue(events.isEmpty());
        // Only a matching state with ERR_OK delivers the code, to success and then complete.
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "code-42", "st-1");
        assertEquals(List.of("success:code-42", "complete:code-42"), events);
    }

    @Test
    public void authAnswersThatFail() {
        installWeChat();
        uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatAuthByJs(auth("wx-app", "st-1"));
        // A cancelled answer gives 9010006. The next call is not refused with 9010007, so every
        // answer ends the pending auth.
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null, "st-1");
        assertEquals(List.of("fail:9010006", "complete:9010006"), events);
        events.clear();
        uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatAuthByJs(auth("wx-app", "st-1"));
        // An ERR_OK answer whose state differs from the one sent gives 9010008, even though a code
        // is present.
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "code-1", "other");
        assertEquals(List.of("fail:9010008", "complete:9010008"), events);
    }

    @Test
    public void payScoreSignIsSent() {
        OpenWechatPayScoreSignOptionsJSONObject options = new OpenWechatPayScoreSignOptionsJSONObject();
        options.setAppId("wx-app");
        options.setPackage("");
        options.setFail(record("fail"));
        options.setSuccess(record("success"));
        // No complete callback is set here, so a failure yields only one event. Here the package
        // is empty and WeChat is not installed.
        uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatPayScoreSignByJs(options);
        assertEquals(List.of("fail:9010001"), events);
        events.clear();
        installWeChat();
        options.setPackage("pkg=1&a b");
        options.setMiniProgramType(2);
        // Once WeChat is installed, a package containing '=', '&' and a space succeeds at once
        // with errMsg "openWechatPayScoreSign:ok", without any answer from WeChat.
        uts.sdk.modules.wechatOpenSdk.IndexKt.openWechatPayScoreSignByJs(options);
        assertEquals(List.of("success:openWechatPayScoreSign:ok"), events);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScannerNeedsTheCameraAndDecodesAQrCode() throws Exception {
        // With the camera denied there is exactly one callback, whose first argument is "fail".
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        uts.sdk.modules.rrzuScanner.IndexKt.startScannerByJs("#FF0000", record("scan"));
        idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("scan:fail,"));
        events.clear();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        uts.sdk.modules.rrzuScanner.IndexKt.startScannerByJs("#FF0000", record("scan"));
        idle();
        Intent started = shadowOf(page.get()).getNextStartedActivity();
        // The theme colour passed to startScannerByJs reaches the started activity as the
        // themeColor extra.
        assertEquals("#FF0000", started.getStringExtra("themeColor"));
        // A second start while the scanner is open fails only on its own callback; the first
        // callback gets nothing.
        uts.sdk.modules.rrzuScanner.IndexKt.startScannerByJs("#FF0000", record("again"));
        idle();
        assertEquals(List.of("again:fail,扫码页面已打开"), events);
        events.clear();

        RRZUScannerActivity scanner = Robolectric.buildActivity(RRZUScannerActivity.class, started).setup().get();
        // The frame must match the camera's preview size, since the scanner reads it with those
        // dimensions.
        Camera.Size size = scanner.getCamera().getParameters().getPreviewSize();
        scanner.onPreviewFrame(qrFrame("hello-42", size.width, size.height), scanner.getCamera());
        assertEquals(List.of("scan:success,hello-42"), events);
        assertTrue(scanner.isFinishing());
        // After a successful scan the exit marker reads as empty.
        assertEquals("", uts.sdk.modules.rrzuScanner.IndexKt.consumeScannerExitMarkerByJs());
    }

    @Test
    public void theTorchTogglesAndAnUnfinishedSessionIsReportedOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        uts.sdk.modules.rrzuScanner.IndexKt.startScannerByJs("#00FF00", record("scan"));
        idle();
        Intent started = shadowOf(page.get()).getNextStartedActivity();
        // Right after a start the marker is non-empty. Reading it consumes it, so the second read
        // gives "".
        assertFalse(uts.sdk.modules.rrzuScanner.IndexKt.consumeScannerExitMarkerByJs().isEmpty());
        assertEquals("", uts.sdk.modules.rrzuScanner.IndexKt.consumeScannerExitMarkerByJs());

        RRZUScannerActivity scanner = Robolectric.buildActivity(RRZUScannerActivity.class, started).setup().get();
        // Each click flips the flash mode, from off to torch and back to off.
        scanner.getTorchButton().performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, scanner.getCamera().getParameters().getFlashMode());
        scanner.getTorchButton().performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, scanner.getCamera().getParameters().getFlashMode());
        // Backing out reports cancel with an empty second argument, recorded as "scan:cancel,".
        scanner.onBackPressed();
        assertEquals(List.of("scan:cancel,"), events);
        assertNotNull(scanner);
    }

    /** An NV21 frame whose luminance plane shows a QR code of text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is drawn as a square whose side is the shorter dimension, in the frame's
        // top-left corner.
        int side = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width*height luminance bytes followed by half as many chroma bytes, so
        // 640x480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Value 255 is white luminance, so everything outside the code, including the chroma
        // bytes, stays 255.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Rows advance by the full frame width. Dark modules become 0 and light ones 255.
                frame[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
