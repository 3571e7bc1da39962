/*
 * Runs a screen-recording session inside a VDI web page. onOpenVdi installs the JavaScript bridge,
 * onInit hooks the host activity's lifecycle and permission results, and the recording-permission
 * result starts ScreenRecordService and a WebSocket with this object as its ControlListener.
 * Encoded frames arrive through sendFrame and go out over that socket only while wsConnected is
 * true and wsDone is false. The first frame posts status 2 through
 * MediaRecordHolder.stateLiveData, which onRecordStateChanged forwards to the page, and it also
 * shows the floating tip and starts foreground polling. MediaRecordHolder.recordState is static
 * and shared, and the socket flags are written by socket callbacks and read by sendFrame.
 */
package com.rensavex.screenrecord;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavex.VDIParam;
import com.rensavex.common.base.Callback;
import com.rensavex.common.base.Logger;
import com.rensavex.common.base.Prepare;
import com.rensavex.common.base.ResultData;
import com.rensavex.common.dsbridge.DWebView;
import com.rensavex.common.utils.FileUtils;
import com.rensavex.common.vdi.ActivityCall;
import com.rensavex.common.vdi.ActivityCallback;
import com.rensavex.common.vdi.JsCallHelper;
import com.rensavex.common.vdi.VdiControl;
import com.rensavex.common.vdi.WebViewListener;
import com.rensavex.screenrecord.encode.FrameOutput;
import com.rensavex.screenrecord.encode.MediaRecordHolder;
import com.rensavex.screenrecord.n.FloatingButtonStyle;
import com.rensavex.screenrecord.n.FloatingView;
import com.rensavex.screenrecord.n.FloatingViewController;
import com.rensavex.screenrecord.n.ReportHelper;
import com.rensavex.screenrecord.n.TopActivityHandler;
import com.rensavex.screenrecord.n.TopActivityQuery;
import com.rensavex.screenrecord.n.TopActivityQueryTask;
import com.rensavex.screenrecord.n.TtsHelper;
import com.rensavex.screenrecord.n.ViewRefreshTask;
import com.rensavex.screenrecord.o.FaceCheckCallback;
import com.rensavex.screenrecord.o.FaceCheckState;
import com.rensavex.screenrecord.o.ResultDeliveryTask;
import com.rensavex.screenrecord.o.TuringProviderFactory;
import com.rensavex.screenrecord.record.ScreenRecordService;
import com.rensavex.screenrecord.websocket.ControlListener;
import com.rensavex.screenrecord.websocket.WebSocketClient;
import com.rensavex.vdi.VdiEnvConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import okio.ByteString;

import org.json.JSONObject;

/**
 * Acts as VDI plugin, recording callback, web-view hook, foreground-query listener, socket
 * listener and frame sink at once, so one instance holds all session state.
 */
public class RecordControl
        implements VdiControl, RecordCallback, WebViewListener, TopActivityQuery.QueryListener, ControlListener, FrameOutput {
    private static final String TAG = "RecordControl";

    /**
     * Base of the WebSocket URL. If it is empty when recording permission arrives, the service has
     * already been started but is stopped again with -61443 and no socket is opened.
     */
    public String baseUrl;
    /**
     * Only the value 1 makes onActivityStop start a Turing session.
     */
    public int startMode;
    public VdiEnvConfig envConfig;
    /**
     * Refreshed from envConfig by updateDaId, and also written into Turing reports and exit
     * reports.
     */
    public String daId;              // WebSocket Url 拼接的参数，用于定位用户的唯一标识
    /**
     * Appended unencoded to the socket URL query.
     */
    public String loginToken;
    public TtsHelper ttsHelper = new TtsHelper();

    /**
     * A new instance is created each time checkTuring finds the SDK usable. A non-null value also
     * makes onActivityDestroyed release the provider.
     */
    public FaceCheckState turingSession;
    public ActivityCall activityCall;
    /**
     * Null until onOpenVdi runs. onRecordStateChanged and onNewIntent do nothing useful while it
     * is null.
     */
    public PermissionResultNotifier jsBridge;

    /**
     * Set by onWsConnected and cleared by connect-error, interrupt and failure callbacks.
     */
    public boolean wsConnected;   // WebSocket state
    /**
     * Set by end, connect-error and failure callbacks and cleared again by onWsConnected. An
     * interrupt leaves it unchanged.
     */
    public boolean wsDone;   // 为 true 时不再上传帧
    /**
     * Set by the first sendFrame call. startTargetAppCheck stays inert until it is true.
     */
    public boolean frameSent; // 开始抽帧后置为 true

    /**
     * These three values are copied into wsClient when recording permission is granted, so
     * changing them afterwards does not affect a client that is already running.
     */
    public int reconnectIntervalMillis = 1000;
    public int maxReconnectTimes = 3;
    public double reconnectBackoff = 1.2;

    /**
     * Stamped by onActivityStart and passed to the foreground query as its start time.
     */
    public long lastActivityStartTime;
    public FloatingViewController floatingViewController = new FloatingViewController();
    public TopActivityQuery topActivityQuery = new TopActivityQuery();

    /**
     * Moves UI work and page notifications from socket and encoder callbacks onto the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When true, a floating-window permission result is ignored entirely and the page gets no
     * callback.
     */
    public boolean hasFloatingPermission;

    public WebSocketClient wsClient = new WebSocketClient();
    /**
     * Set true when the host activity stops and false when it starts. Foreground polling needs it
     * true.
     */
    public boolean targetAppForeground;// base平台是否处于后台
    /**
     * Shown and spoken on the first frame and again whenever the target app is found not on top.
     */
    public String floatingText = "";// 操作提示文案
    /**
     * Package name handed to the foreground query as the app that should stay on top.
     */
    public String targetApp = "";//上层应用基础包名
    /**
     * Polling period in ms, for example 500. Zero or negative values leave the query's own
     * interval in place.
     */
    public long queryIntervalMillis = 500L;
    /**
     * Applied to the floating view when it is first added and when the tip is refreshed.
     */
    public FloatingButtonStyle floatingUiConfig;
    public double resolutionScale = 1;

    /**
     * Only stores the host. Nothing is registered until onInit runs.
     */
    public RecordControl(ActivityCall activity) {
        this.activityCall = activity;
    }

    @Override
    public void onInit() {
        Logger.d(TAG, "onInit");
        // Returning here leaves no lifecycle callback, web listener or state observer registered.
        if (!activityCall.isVdiAvailable() || activityCall.getContext() == null) {
            Logger.e(TAG, "binding or getActivity null when onInit,return!");
            return;
        }
        Logger.d("TTSHelper", "initTTS");
        // The TTS engine is created once, on the application context, and reused if onInit runs
        // again.
        if (ttsHelper.textToSpeech == null) {
            ttsHelper.textToSpeech = new TextToSpeech(activityCall.getContext().getApplicationContext(),
                    ttsHelper.new InitListener());
        }
        // Routes the floating view's voice button to ttsListener. Both teardown paths clear it
        // again.
        floatingViewController.voiceListener = ttsListener;
        activityCall.registerActivityCallback(new ActivityCallback() {

            @Override
            public void onActivityStop() {
                super.onActivityStop();
                Logger.d(TAG, "activity onStop");
                targetAppForeground = true;
                // Target-app checks and the Turing run only happen after the socket has connected.
                // startTargetAppCheck additionally waits for the first frame.
                if (wsConnected) {
                    startTargetAppCheck();

                    if (startMode == 1) {
                        // checkTuring builds a new session and initialises the provider. A false
                        // result has already been reported over the socket.
                        if (checkTuring()) {
                            // Captured into locals so the callback below reports for this session
                            // and this daId, even if the fields change later.
                            FaceCheckState session = turingSession;
                            String sessionDaId = daId;
                            // A session that is still running only triggers a warning. The new run
                            // goes ahead anyway, resetting attempts and replacing prepare.
                            if (session.running) {
                                Logger.w("TuringSdk", "isTuringSdkIng");
                            }
                            session.attempts = 0;
                            // Replaced before start so the wait registered below attaches to this
                            // run rather than to an earlier one.
                            session.prepare = new Prepare(1, 0, null);
                            session.running = true;
                            TuringProviderFactory.createProvider().start(sessionDaId,
                                    new FaceCheckCallback(session, sessionDaId));
                            // On success the package string is sent as report-turing-info with
                            // code "0" as a string, whereas reportTuringError sends a numeric
                            // code. In both cases content is a nested JSON string, for example
                            // "content":"{\"code\":\"0\",\"turingInfo\":{...}}".
                            Callback turingCallback = new Callback() {
                                @Override
                                public void callback(Object result) {
                                    ResultData data = (ResultData) result;
                                    if (data.isSuccess()) {
                                        String turingPackage = (String) data.getData();
                                        JSONObject jsonObject = new JSONObject();
                                        JSONObject content = new JSONObject();
                                        JSONObject turingInfo = new JSONObject();
                                        try {
                                            content.put("code", "0");
                                            turingInfo.put("turingPackage", turingPackage);
                                            turingInfo.put("osType", 1);
                                            content.put("turingInfo", turingInfo);
                                            jsonObject.put("cmd", "report-turing-info");
                                            jsonObject.put("daId", daId);
                                            jsonObject.put("content", content.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String request = jsonObject.toString();
                                        Logger.d(TAG, "turing request:" + request);
                                        wsClient.sendText(request);
                                        return;
                                    }
                                    // A failed result forwards its own code and message through
                                    // the same socket command.
                                    reportTuringError(data.getCode(), data.getMsg());
                                }
                            };
                            // The delivery task runs the callback once the session's prepare step
                            // finishes.
                            session.prepare.wait(new ResultDeliveryTask(session, turingCallback));
                        }
                    }
                }
            }

            @Override
            public void onActivityStart() {
                super.onActivityStart();
                // This time later becomes the foreground query's startTime, so polling only looks
                // at activity after the host came back.
                lastActivityStartTime = System.currentTimeMillis();
                targetAppForeground = false;
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Ends as 0 when granted. It stays -1 when the user cancelled (resultCode 0,
                // RESULT_CANCELED) without granting, becomes -2 for any other resultCode without
                // permission, and becomes -3 if there is no context.
                int result = -1;
                if (requestCode == 1234) {
                    // 悬浮窗权限
                    if (hasFloatingPermission) {
                        Logger.d(TAG, "already has floating view permission!");
                        return;
                    }
                    FloatingViewController controller = floatingViewController;
                    Context context = activityCall.getContext();
                    // The overlay view is created as soon as drawing over other apps is allowed.
                    if (controller.canDrawOverlays(context)) {
                        controller.createFloatingView(context);
                        result = 0;
                    } else {
                        Logger.w("FloatingViewController", "未获得权限，请在设置-权限设置里打开悬浮窗权限");
                        if (resultCode == 0) {
                            Logger.e("FloatingViewController", "user cancel record");
                        } else {
                            result = -2;
                        }
                    }
                    Logger.d(TAG, "receive floating view permission result:" + result);
                    // The success event is reported only on success. The page always receives the
                    // code, a message and the permission name.
                    if (result == 0) {
                        ReportHelper.reportEventWithData("floatWinPermissionSuccess", null);
                        jsBridge.sendPermissionResult(result, "ok", Manifest.permission.SYSTEM_ALERT_WINDOW);
                    } else {
                        jsBridge.sendPermissionResult(result, "not granted", Manifest.permission.SYSTEM_ALERT_WINDOW);
                    }

                } else if (requestCode == 1235) {
                    // 使用情况访问权限
                    Context context = activityCall.getContext();
                    if (context == null) {
                        Logger.e("TopActivityQuery", "onPermissionResult context null!");
                        result = -3;
                    } else if (!topActivityQuery.checkAccessToUsageRecords(context.getApplicationContext())) {
                        Logger.w("TopActivityQuery", "未获得权限，请在设置-权限设置里打开悬浮窗权限");
                        if (resultCode == 0) {
                            Logger.e("TopActivityQuery", "user cancel record");
                        } else {
                            result = -2;
                        }
                    } else {
                        Logger.i("TopActivityQuery", "权限已开启！");
                        // A new handler is built on every grant, bound to the current context.
                        topActivityQuery.topActivityHandler = new TopActivityHandler(topActivityQuery, context);
                        result = 0;
                    }
                    Logger.d(TAG, "receive activityQuery permission result:" + result);
                    if (result == 0) {
                        ReportHelper.reportEventWithData("usagePermissionSuccess", null);
                        jsBridge.sendPermissionResult(result, "ok", Manifest.permission.PACKAGE_USAGE_STATS);
                    } else {
                        jsBridge.sendPermissionResult(result, "not granted", Manifest.permission.PACKAGE_USAGE_STATS);
                    }

                } else if (requestCode == 501) {
                    // 录屏授权
                    Logger.d(TAG, "receive record permission result");
                    Context context = activityCall.getContext();
                    // A cancelled capture prompt resets the shared state. In that case no service
                    // and no socket are started.
                    if (resultCode == 0) {
                        Logger.e("ScreenRecorder", "user cancel record");
                        ReportHelper.reportStartBroadcastError(context, "user cancel record");
                        Logger.i(TAG, "user cancel, stop record");
                        MediaRecordHolder.recordState.reset();
                    } else {
                        // The service receives the capture result code and data intent as the
                        // extras "code" and "data".
                        Intent serviceIntent = new Intent(context, ScreenRecordService.class);
                        serviceIntent.putExtra("code", resultCode);
                        serviceIntent.putExtra("data", data);
                        // From Android O on, a service started from the background must be started
                        // as a foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }

                        Logger.i(TAG, "get record permission!");
                        if (TextUtils.isEmpty(baseUrl)) {
                            Logger.e(TAG, "input param is null!");
                            MediaRecordHolder.stopRecord(activityCall.getContext(), -61443, "input baseUrl or config is null!");
                            return;
                        }
                        Logger.d(TAG, "base url:" + baseUrl);
                        // With baseUrl B, daId d1 and token t1 the URL is
                        // "B?daId=d1&loginToken=t1&clientOcr=0". The log line below leaves the
                        // token out.
                        String wsUrl = baseUrl + "?daId=" + daId +
                                "&loginToken=" + loginToken + "&clientOcr=0";
                        Logger.d(TAG, "wss url:" + baseUrl + "?daId=" + daId);

                        // 开始 WebSocket 通信
                        wsClient.url = wsUrl;
                        // The retry delay, its growth and the retry count come from the fields above. Reports show
                        // the same two values.
                        wsClient.retryDelay = reconnectIntervalMillis;
                        wsClient.maxRetries = maxReconnectTimes;
                        wsClient.backoff = reconnectBackoff;
                        // Socket callbacks come back to the onWs* methods at the end of this
                        // class.
                        wsClient.controlListener = RecordControl.this;
                        wsClient.startWebSocket();

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("reconnectIntMills", reconnectIntervalMillis);
                        map.put("maxReconnectTimes", maxReconnectTimes);
                        ReportHelper.eventReport.report(activityCall.getContext(), "startWsConnect", null, map);
                    }

                } else if (requestCode == 111) {
                    // This request code is only logged.
                    Logger.d(TAG, "拉起支付宝的回应：" + resultCode);

                }
            }

            @Override
            public void onActivityDestroyed() {
                super.onActivityDestroyed();
                RecordState recordState = MediaRecordHolder.recordState;
                Logger.d(TAG, "activity Destroyed:" + recordState.status);
                // Status 4 and 5 are the values logged as success and failure. Anything lower
                // means recording never finished, so it is stopped, the shared state and result
                // callback are dropped, and cached videos are deleted.
                if (recordState.status < 4) {
                    Logger.i(TAG, "activityKilledBySystem,end record by self.");
                    ReportHelper.reportExitSdk(activityCall.getContext(), "activityKilledBySystem", daId,
                            envConfig != null ? envConfig.getSite() : "", envConfig != null ? envConfig.getAppId() : "");
                    MediaRecordHolder.stopRecord(activityCall.getContext(), -61451, "activity killed by system");
                    MediaRecordHolder.recordState.reset();
                    MediaRecordHolder.resultCallback = null;
                    deleteRecordDir();
                }

                // Close code 1002 marks this path, while onExitVdi uses 1003.
                wsClient.closeWebSocket(1002, "onActivityDestroyed");
                ttsHelper.stop();
                ttsHelper.shutdown();
                floatingViewController.removeFloatingView();
                floatingViewController.voiceListener = null;
                topActivityQuery.cancelQuery();
                topActivityQuery.listener = null;

                // The provider is only released if checkTuring ever created a session.
                if (turingSession != null) {
                    TuringProviderFactory.createProvider().release();
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
                // A notification click carries the stopRecord extra. It only takes effect once
                // onOpenVdi has set jsBridge, and it stops with code 0 and no message.
                boolean stopRecord = intent.getBooleanExtra("stopRecord", false);
                if (stopRecord && jsBridge != null) {
                    Logger.d(TAG, "stop record from notification click");
                    MediaRecordHolder.stopRecord(activityCall.getContext(), 0, null);
                }
            }

        });
        activityCall.registerWebViewListener(this);
        // Observed with the host as lifecycle owner, so onRecordStateChanged runs on the main
        // thread.
        MediaRecordHolder.stateLiveData.observe(activityCall, RecordControl.this::onRecordStateChanged);
    }

    /**
     * A stop click halts speech only if the engine exists and is speaking. Any other click speaks
     * the given text.
     */
    public TtsHelper.VoiceListener ttsListener = new TtsHelper.VoiceListener() {
        @Override
        public void onVoiceClick(boolean stop, String text) {
            if (stop) {
                TextToSpeech textToSpeech = ttsHelper.textToSpeech;
                boolean speaking;
                if (textToSpeech == null) {
                    speaking = false;
                    Logger.d("TTSHelper", "please init first!");
                } else {
                    speaking = textToSpeech.isSpeaking();
                }
                if (speaking) {
                    ttsHelper.stop();
                }
                return;
            }
            ttsHelper.speak(text);
        }
    };


    @Override
    public boolean onPrepareExit() {
        String site = envConfig != null ? envConfig.getSite() : "";
        String appId = envConfig != null ? envConfig.getAppId() : "";
        HashMap<String, Object> map = new HashMap<>();
        map.put("site", site == null ? "" : site);
        map.put("appId", appId == null ? "" : appId);
        ReportHelper.eventReport.report(activityCall.getContext(), "clickExitDialog", daId, map);

        return false;
    }

    @Override
    public void onExitVdi(VdiControl.CloseType closeType) {
        Logger.d(TAG, "onExitVdi");
        if (closeType == VdiControl.CloseType.dialogConfirm) {
            String site = envConfig != null ? envConfig.getSite() : "";
            String appId = envConfig != null ? envConfig.getAppId() : "";
            HashMap<String, Object> map = new HashMap<>();
            map.put("site", site == null ? "" : site);
            map.put("appId", appId == null ? "" : appId);
            ReportHelper.eventReport.report(activityCall.getContext(), "exitDialogConfirm", daId, map);
        }
        if (closeType.hasOpenSdk()) {
            ReportHelper.reportExitSdk(activityCall.getContext(), closeType.name(), daId, envConfig != null ?
                    envConfig.getSite() : "", envConfig != null ? envConfig.getAppId() : "");
            MediaRecordHolder.stopRecord(activityCall.getContext(), -61446, "用户退出取数");
            MediaRecordHolder.recordState.reset();
            MediaRecordHolder.resultCallback = null;
            deleteRecordDir();
        }

        wsClient.closeWebSocket(1003, "onExitVdi");
        ttsHelper.stop();
        ttsHelper.shutdown();
        floatingViewController.removeFloatingView();
        floatingViewController.voiceListener = null;
        topActivityQuery.cancelQuery();
        topActivityQuery.listener = null;
    }

    @Override
    public void onGiveUpExit() {
        String site = envConfig != null ? envConfig.getSite() : "";
        String appId = envConfig != null ? envConfig.getAppId() : "";
        HashMap<String, Object> map = new HashMap<>();
        map.put("site", site == null ? "" : site);
        map.put("appId", appId == null ? "" : appId);
        ReportHelper.eventReport.report(activityCall.getContext(), "exitDialogCancel", daId, map);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return null;
    }

    @Override
    public boolean onLoadUrl(Uri uri) {
        return false;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> uriCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    @Override
    public void onOpenVdi(VDIParam param, DWebView webView) {
        Logger.d(TAG, "onOpenVdi");
        // Created first because ResultHolder needs it, and lifecycle callbacks check it for null.
        jsBridge = new PermissionResultNotifier(webView);
        List<String> methods = new ArrayList<>();
        Method[] declaredMethods = RecordNativeApi.class.getDeclaredMethods();
        for (Method declaredMethod : declaredMethods) {
            if (declaredMethod.getAnnotation(android.webkit.JavascriptInterface.class) != null) {
                methods.add(declaredMethod.getName());
            }
        }

        String javascriptInterfaceName = "screen_record";
        webView.addMethodToChannel(javascriptInterfaceName, methods.toArray(new String[methods.size()]));

        ResultHolder resultHolder = new ResultHolder(this, jsBridge);
        webView.addJavascriptObject(new RecordNativeApi(resultHolder), javascriptInterfaceName);
    }

    /**
     * 获取配置
     */
    @Override
    public void onGetEnvConfig(VdiEnvConfig config) {
        // updateDaId is called from here and from onGetLoginToken, whichever arrives.
        Logger.d(TAG, "onGetEnvConfig");
        envConfig = config;
        updateDaId();
    }

    /**
     * 获取用户登录态
     */
    @Override
    public void onGetLoginToken(String loginToken) {
        Logger.d(TAG, "onGetLoginToken");
        this.loginToken = loginToken;
        updateDaId();
    }

    /**
     * With no config yet, daId keeps its previous value.
     */
    public final void updateDaId() {
        if (envConfig == null) {
            Logger.e(TAG, "checkAndStartTuring CONFIG is null!");
            return;
        }
        daId = envConfig.getDaId();
    }

    /**
     * Availability is tested before the version check, so when both flags are false only error -1
     * is reported. When both pass, a fresh session is created and the provider is initialised with
     * the application context. Init code 0 returns true, and any other code is reported as -3 with
     * that code appended.
     */
    public boolean checkTuring() {
        Logger.i(TAG, "checkTuringStatus");
        boolean turingAvailable = TuringProviderFactory.turingAvailable;
        boolean sdkVersionOk = TuringProviderFactory.sdkVersionOk;
        if (turingAvailable && sdkVersionOk) {
            Logger.i(TAG, "can use turing");

            // 初始化图灵SDK
            turingSession = new FaceCheckState();
            int initServiceCode = TuringProviderFactory.createProvider().init(activityCall.getContext().getApplicationContext());

            if (initServiceCode == 0) {
                return true;
            } else {
                // 上报图灵sdk初始化失败
                reportTuringError(-3, "turing sdk init error：" + initServiceCode);
                return false;
            }
        } else if (!turingAvailable) {
            Logger.i(TAG, "no turing");
            ReportHelper.eventReport.report(null, "TuringError", "no turing sdk");
            // 上报未有图灵sdk
            reportTuringError(-1, "no turing sdk");
            return false;
        } else if (!sdkVersionOk) {
            Logger.i(TAG, "turing version error");
            ReportHelper.eventReport.report(null, "TuringError", "turing sdk version error");
            reportTuringError(-2, "turing sdk version error");

            return false;
        }
        return false;
    }

    /**
     * Sends, for example,
     * {"cmd":"report-turing-info","daId":"d1","content":"{\"code\":-1,\"msg\":\"no turing
     * sdk\",\"turingInfo\":{\"osType\":1}}"}, with content as an embedded string.
     */
    public final void reportTuringError(long code, String msg) {
        JSONObject jsonObject = new JSONObject();
        JSONObject content = new JSONObject();
        JSONObject turingInfo = new JSONObject();
        try {
            turingInfo.put("osType", 1);
            content.put("code", code);
            content.put("msg", msg);
            content.put("turingInfo", turingInfo);
            jsonObject.put("cmd", "report-turing-info");
            jsonObject.put("daId", daId);
            jsonObject.put("content", content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String request = jsonObject.toString();
        Logger.d(TAG, "turing request:" + request);
        wsClient.sendText(request);
    }

    /**
     * Called both after the host stops and after the first frame is sent. Only whichever call
     * comes second passes this gate and starts polling.
     */
    public void startTargetAppCheck() {
        Logger.d(TAG, "start check TargetApp:" + frameSent + "," + targetAppForeground);
        if (!frameSent || !targetAppForeground) {
            return;
        }
        topActivityQuery.targetPackage = targetApp;
        if (queryIntervalMillis <= 0) {
            Logger.w("TopActivityQuery", "illegal QueryActivityIntervalInMill!use Default.");
        } else {
            topActivityQuery.interval = queryIntervalMillis;
        }
        // Target package, interval and listener are set before the context and permission checks,
        // so they stay set even when polling does not start.
        topActivityQuery.listener = RecordControl.this;
        if (activityCall == null || activityCall.getContext() == null) {
            Logger.e("TopActivityQuery", "startCheckAliPayIsFore context is null!");
            return;
        }
        // Without usage-access permission the foreground of other apps cannot be checked, so no
        // polling starts.
        if (!topActivityQuery.checkAccessToUsageRecords(activityCall.getContext().getApplicationContext())) {
            Logger.i("TopActivityQuery", "no permission,no check ForeApp!");
            return;
        }
        Logger.i("TopActivityQuery", "startCheckAliPayIsFore:" + topActivityQuery.interval);
        topActivityQuery.startTime = lastActivityStartTime;
        TopActivityQueryTask queryTask = new TopActivityQueryTask(topActivityQuery);
        // Only one timer is created, so repeated calls do not stack polls. The first run is
        // immediate and later runs follow every interval ms, for example every 500 ms.
        if (topActivityQuery.timer == null) {
            topActivityQuery.timer = new Timer();
            topActivityQuery.timer.scheduleAtFixedRate(queryTask, 0L, topActivityQuery.interval);
        }
    }

    /**
     * The parameter is only null-checked and logged. The branch reads the shared
     * MediaRecordHolder.recordState.
     */
    public final void onRecordStateChanged(RecordState recordState) {
        if (recordState == null) {
            return;
        }
        Logger.d(TAG, "isStart livedata changed:" + recordState.status);
        if (jsBridge == null) {
            Logger.e(TAG, "callJs is null");
            return;
        }
        RecordState currentState = MediaRecordHolder.recordState;
        switch (currentState.status) {
            case 2:
                Logger.d(TAG, "RecordState.STATE_START");
                JsCallHelper.callJs(jsBridge.webView, "onRecordStatusChanged", JsCallHelper.arg(currentState));
                // Status 3 is set after the page call, so the page sees 2, and later emissions of
                // the same object do not notify it again.
                currentState.status = 3;
                currentState.errCode = 0;
                currentState.errMsg = null;
                break;
            case 4:
                Logger.d(TAG, "RecordState.STATE_SUCCESS");
                // Success and failure both stop polling and remove the floating view before
                // telling the page. The socket is left open here.
                topActivityQuery.cancelQuery();
                topActivityQuery.listener = null;
                floatingViewController.removeFloatingView();
                floatingViewController.voiceListener = null;
                JsCallHelper.callJs(jsBridge.webView, "onRecordStatusChanged", JsCallHelper.arg(currentState));
                break;
            case 5:
                Logger.d(TAG, "RecordState.STATE_FAILED");
                topActivityQuery.cancelQuery();
                topActivityQuery.listener = null;
                floatingViewController.removeFloatingView();
                floatingViewController.voiceListener = null;
                JsCallHelper.callJs(jsBridge.webView, "onRecordStatusChanged", JsCallHelper.arg(currentState));
                break;
            default:
                break;
        }
    }

    public final void deleteRecordDir() {
        Logger.d(TAG, "deleteRecordDir");
        if (!activityCall.isVdiAvailable()) {
            Logger.e(TAG, "binding or getActivity null when deleteRecordDir,return!");
            return;
        }
        // Deletes files in the cache subfolder "bcvdisr" that match the "vdisr_" prefix and ".mp4"
        // suffix.
        File videoDirectory = new File(activityCall.getContext().getCacheDir(), "bcvdisr");
        FileUtils.deleteFileInDir(videoDirectory, "vdisr_", ".mp4");
    }

    /**
     * Called by the encoder for each frame. Frames that arrive before the socket connects or after
     * it is done are dropped.
     */
    public void sendFrame(byte[] frame) {
        if (!wsConnected) {
            Logger.w(TAG, "ws not connect,send Frame return!");
            return;
        }
        if (wsDone) {
            Logger.w(TAG, "ws done,send Frame return!");
            return;
        }
        // 将 byte[] frame 深拷贝到 byte[] copyFrame
        byte[] copyFrame = new byte[frame.length];
        System.arraycopy(frame, 0, copyFrame, 0, frame.length);
        // 上传图片给服务器
        boolean sendOk;
        // The client's own connected flag is checked as well as wsConnected before writing to the
        // socket.
        if (!wsClient.connected) {
            Logger.w("WeWebsocketClient", "websocket not connected!");
            sendOk = false;
        } else {
            sendOk = wsClient.webSocket.send(ByteString.of(copyFrame));
        }
        // A failed send is only logged. The frame is not retried.
        if (!sendOk) {
            Logger.e(TAG, "Failed to send message, WebSocket is closed or in failure state.");
        }
        if (!frameSent) {
            // Set on the calling thread before posting, so a second frame cannot repeat this block
            // while the main thread is still pending. It is set even when this first send failed.
            frameSent = true;
            this.mainHandler.post(new Runnable() {
                public void run() {
                    // The completion event needs a successful send, but the status change below
                    // happens either way.
                    if (sendOk) {
                        Context context = activityCall.getContext();
                        ReportHelper.eventReport.report(context, "frameSendComplete", null);
                    }
                    // 通知 H5 跳转
                    Logger.d("ScreenRecorder", "notifyH5JumpTo");
                    RecordState recordState = MediaRecordHolder.recordState;
                    // Posting status 2 makes onRecordStateChanged notify the page, which then
                    // moves the state to 3.
                    recordState.status = 2;
                    recordState.errCode = 0;
                    recordState.errMsg = null;
                    MediaRecordHolder.stateLiveData.postValue(recordState);
                    if (floatingViewController != null) {
                        Logger.d(TAG, "show floating view!");
                        FloatingViewController controller = floatingViewController;
                        if (!controller.canShow(activityCall)) {
                            Logger.d("FloatingViewController", "no permission,no showFloatingView!");
                        } else {
                            FloatingView floatingView = controller.floatingView;
                            if (floatingView != null && !floatingView.isShown()) {
                                Logger.d("FloatingViewController", "floatingView show!");
                                // The added flag keeps addView to one call. An overlay window type
                                // is used on O and later and TYPE_PHONE before that. The window
                                // takes no focus, so key input goes to the app underneath, and it
                                // wraps its content.
                                if (!floatingView.added) {
                                    floatingView.windowManager =
                                            (WindowManager) floatingView.appContext.getSystemService(Context.WINDOW_SERVICE);
                                    int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                            : WindowManager.LayoutParams.TYPE_PHONE;
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowType);
                                    floatingView.layoutParams = params;
                                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.format = PixelFormat.TRANSLUCENT;
                                    if (floatingUiConfig != null) {
                                        floatingView.style = floatingUiConfig;
                                    }
                                    floatingView.refreshLayout();
                                    floatingView.windowManager.addView(floatingView, floatingView.layoutParams);
                                }
                                floatingView.added = true;
                                controller.floatingView.setOnVoiceClickListener(controller);
                                controller.floatingView.setOnBackClickListener(controller);
                            } else {
                                Logger.d("FloatingViewController", "floatingView null or is shown already!");
                            }
                        }
                    }
                    // This is the post-first-frame half of the two-sided trigger for foreground
                    // polling.
                    startTargetAppCheck();
                }
            });
            // 播放操作提示
            updateFloatingView(false, floatingText, floatingUiConfig);
        }
    }

    /**
     * When updateMode is true, the view is pinned at 0,0 and shows realText in its result area.
     * When false, the optional style is applied and realText is shown as an expanding tip. View
     * work is posted to the main thread, while speech starts on the caller's thread.
     */
    public final void updateFloatingView(final boolean updateMode, final String realText, FloatingButtonStyle floatingButtonStyle) {
        mainHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 FloatingViewController controller = floatingViewController;
                                 if (!controller.canShow(activityCall)) {
                                     Logger.d("FloatingViewController", "no permission,no showFloatingView!");
                                     return;
                                 }
                                 FloatingView floatingView = controller.floatingView;
                                 if (updateMode) {
                                     // Every view the result mode touches must exist, otherwise
                                     // nothing changes.
                                     if (floatingView != null && floatingView.tipLayout != null
                                             && floatingView.voiceButton != null && floatingView.resultLayout != null
                                             && floatingView.windowManager != null) {
                                         WindowManager.LayoutParams layoutParams = floatingView.layoutParams;
                                         layoutParams.x = 0;
                                         layoutParams.y = 0;
                                         Logger.d("FloatingView", "x=" + floatingView.layoutParams.x + ";y=" + floatingView.layoutParams.y);
                                         WindowManager windowManager = floatingView.windowManager;
                                         if (windowManager != null) {
                                             windowManager.updateViewLayout(floatingView, floatingView.layoutParams);
                                         }
                                         floatingView.voiceButton.setVisibility(View.GONE);
                                         floatingView.tipLayout.setVisibility(View.GONE);
                                         floatingView.resultLayout.setVisibility(View.VISIBLE);
                                         floatingView.resultText.setText(realText);
                                     }
                                 } else {
                                     if (floatingView == null) {
                                         return;
                                     }
                                     // textColor must be a string that Color.parseColor accepts,
                                     // or an IllegalArgumentException is thrown on the main
                                     // thread.
                                     if (floatingButtonStyle != null) {
                                         Logger.i("FloatingView", "updateFloatingWinUi");
                                         floatingView.style = floatingButtonStyle;
                                         TextView tipText = floatingView.tipText;
                                         if (tipText != null) {
                                             tipText.setTextSize(floatingButtonStyle.textSize);
                                             floatingView.tipText.setTextColor(Color.parseColor(floatingView.style.textColor));
                                         }
                                         if (floatingView.tipIcon != null) {
                                             int iconSize = floatingView.dp2px(floatingView.style.iconSize);
                                             LinearLayout.LayoutParams textParams;
                                             int leftMargin;
                                             // An icon size of 0 hides the icon and leaves an 8dp
                                             // gap before the text. Any other size makes the icon
                                             // a square of that many dp with a 2dp gap, for
                                             // example 20 gives dp2px(20) on both sides.
                                             if (iconSize == 0) {
                                                 floatingView.tipIcon.setVisibility(View.GONE);
                                                 textParams = (LinearLayout.LayoutParams) floatingView.tipText.getLayoutParams();
                                                 leftMargin = floatingView.dp2px(8);
                                             } else {
                                                 LinearLayout.LayoutParams iconParams =
                                                         (LinearLayout.LayoutParams) floatingView.tipIcon.getLayoutParams();
                                                 iconParams.width = iconSize;
                                                 iconParams.height = iconSize;
                                                 floatingView.tipIcon.setLayoutParams(iconParams);
                                                 textParams = (LinearLayout.LayoutParams) floatingView.tipText.getLayoutParams();
                                                 leftMargin = floatingView.dp2px(2);
                                             }
                                             textParams.leftMargin = leftMargin;
                                             floatingView.tipText.setLayoutParams(textParams);
                                         }
                                         if (floatingView.voiceButton != null) {
                                             // The button becomes a square of buttonSize dp with
                                             // equal padding on all four sides.
                                             int buttonSize = floatingView.dp2px(floatingView.style.buttonSize);
                                             floatingView.voiceButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
                                             int padding = floatingView.dp2px(floatingView.style.buttonPadding);
                                             floatingView.voiceButton.setPadding(padding, padding, padding, padding);
                                         }
                                         floatingView.refreshLayout();
                                         WindowManager windowManager = floatingView.windowManager;
                                         if (windowManager != null) {
                                             windowManager.updateViewLayout(floatingView, floatingView.layoutParams);
                                         }
                                     }
                                     // The tip expands and gets its text even when no style was
                                     // given.
                                     floatingView.expandTip();
                                     TextView tipText = floatingView.tipText;
                                     if (tipText != null) {
                                         tipText.setText(realText);
                                     }
                                     // 提示文案展示一段时间后刷新悬浮窗
                                     long tipDuration = floatingButtonStyle != null ? floatingButtonStyle.tipDuration : 3000L;
                                     new Handler(Looper.getMainLooper()).postDelayed(new ViewRefreshTask(controller), tipDuration);
                                 }
                             }
                         }
        );
        // Speech is not gated by overlay permission or by the view existing. Only the controller's
        // muted flag stops it.
        if (floatingViewController.muted) return;
        ttsHelper.speak(realText);
    }

    /**
     * Only the two permissions below are recognised. Any other name, or a missing context for
     * usage access, returns false.
     */
    public boolean checkPermission(String permission) {
        Logger.d(TAG, "h5 checkPermission:" + permission);
        boolean ok = false;
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            // 检查权限
            ok = floatingViewController.checkFloatingPermission(activityCall);
        } else if (Manifest.permission.PACKAGE_USAGE_STATS.equals(permission)) {
            if (activityCall != null && activityCall.getContext() != null) {
                ok = topActivityQuery.checkAccessToUsageRecords(activityCall.getContext().getApplicationContext());
            } else {
                Logger.e("TopActivityQuery", "checkAccessToUsageRecords context is null!");
            }
        } else {
            Logger.w(TAG, "check permission not defined!");
        }
        return ok;
    }

    /**
     * The target app left the front: the tip is shown and spoken again.
     */
    @Override
    public void onTargetAppNotTop(String topPackage) {
        Logger.i("TopActivityQuery", "target app not top:" + topPackage);
        updateFloatingView(false, floatingText, floatingUiConfig);
    }

    @Override
    public void onWsConnected() {
        wsConnected = true;
        wsDone = false;
    }

    @Override
    public void onWsEndCommand(String command) {
        wsDone = true;
        mainHandler.post(new EndCommandRunnable(this, command));
    }

    @Override
    public void onWsConnectError(int code, String message) {
        wsConnected = false;
        wsDone = true;
        mainHandler.post(new WssConnectErrorRunnable(this, code, message));
    }

    @Override
    public void onWsInterrupted() {
        wsConnected = false;
        mainHandler.post(new NetworkInterruptRunnable(this));
    }

    @Override
    public void onWsFailed(int code, String message) {
        wsConnected = false;
        wsDone = true;
        mainHandler.post(new WssFailedRunnable(this, code, message));
    }
}
