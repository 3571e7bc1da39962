/*
 * Bridge handlers that page JavaScript calls to check and request permissions, start and stop
 * screen recording, and query support, the app label and the record status. Each public method is
 * called off the main thread, so it logs or reports and then posts a private do-method to
 * mainHandler. That do-method reads the shared ResultHolder when it needs the control and finishes
 * with handler.complete. Recording state lives in static fields of MediaRecordHolder:
 * doStartRecord fills them before opening the screen-capture prompt, doEndRecord stops through it,
 * and doGetRecordStatus reads it.
 */
package com.rensavex.screenrecord;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.rensavex.common.base.Logger;
import com.rensavex.common.dsbridge.CompletionHandler;
import com.rensavex.common.vdi.ActivityCall;
import com.rensavex.common.vdi.JsCallHelper;
import com.rensavex.screenrecord.encode.MediaRecordHolder;
import com.rensavex.screenrecord.n.FloatingButtonStyle;
import com.rensavex.screenrecord.n.PermissionResult;
import com.rensavex.screenrecord.n.ReportHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: javascript --> android, jsb handler.
 *
 */
public class RecordNativeApi {
    /**
     * Supplies the callback at run time; the do-methods that use the control cast it to
     * RecordControl, so any other RecordCallback type would throw ClassCastException there.
     */
    public ResultHolder holder;

    /**
     * Bound to the main looper, so the posted do-methods run on the UI thread, where the activity
     * and view calls are made.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecordNativeApi(ResultHolder holder) {
        this.holder = holder;
    }

    @JavascriptInterface
    public void checkPermission(final Object msg, final CompletionHandler<String> handler) {
        Logger.d("RecordNativeApiOnMain","checkPermission");
        ReportHelper.reportEvent("jsCallCheckPermission");
        // JsBridge回调在子线程，切换到主线程执行
        mainHandler.post(() -> doCheckPermission(handler));
    }

    /**
     * Reads both overlay and usage-stats permission through RecordControl and answers with
     * PermissionResult flags "1" or "0"; for example, overlay granted and usage stats not logs "h5
     * checkPermission:true;false" and returns "1","0".
     */
    private void doCheckPermission(CompletionHandler<String> handler) {
        Logger.i("RNativeApi", "h5 checkPermission");
        RecordControl control = (RecordControl) holder.callback;
        boolean floatPermission = control.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
        boolean usageStatsPermission = control.checkPermission(Manifest.permission.PACKAGE_USAGE_STATS);
        String result = "h5 checkPermission:" + floatPermission + ";" + usageStatsPermission;
        Logger.i("RNativeApi", result);
        ReportHelper.reportEventWithExtra("checkPermissionResult", result);
        handler.complete(JsCallHelper.success(new PermissionResult(floatPermission ? "1" : "0", usageStatsPermission ? "1" : "0")));
    }

    @JavascriptInterface
    public void requestPermission(final Object msg, final CompletionHandler<String> handler) {
        Logger.d("RecordNativeApiOnMain","requestPermission");
        ReportHelper.reportEvent("jsCallReqPermission");
        mainHandler.post(() -> doRequestPermission(msg,handler));
    }

    /**
     * Arguments that cannot be parsed complete with a JSON error and stop here; a permission name
     * other than the two handled below changes nothing.
     */
    private void doRequestPermission(Object msg, CompletionHandler<String> handler) {
        JSONObject arg;
        try {
            arg = JsCallHelper.getArg(msg);
        } catch (JSONException e) {
            handler.complete(JsCallHelper.jsonErr(e));
            return;
        }
        String permissionName = arg.optString("permissionName");
        RecordControl control = (RecordControl) holder.callback;
        Logger.d("RecordControl", "h5 requestPermission:" + permissionName);
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissionName)) {
            ActivityCall activityCall = control.activityCall;
            Logger.d("FloatingViewController", "requestFloatingPermission");
            boolean granted;
            // If the overlay permission is already held, the page is notified immediately;
            // otherwise the settings page opens with request code 1234 and the page is not
            // notified from this method.
            if (control.floatingViewController.hasFloatingPermission(activityCall)) {
                granted = true;
            } else {
                // 跳转到悬浮窗权限设置页
                activityCall.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activityCall.getContext().getPackageName())), 1234);
                granted = false;
            }
            // A false value here only means the settings page was opened, not that the user
            // refused.
            control.hasFloatingPermission = granted;
            if (granted) {
                ReportHelper.reportEventWithExtra("floatWinPermissionSuccess", null);
                control.jsBridge.sendPermissionResult(0, "ok", Manifest.permission.SYSTEM_ALERT_WINDOW);
            }
        } else if (Manifest.permission.PACKAGE_USAGE_STATS.equals(permissionName)) {
            ActivityCall activityCall = control.activityCall;
            Logger.d("TopActivityQuery", "requestPermission");
            // Opens the usage-access settings without checking first, so this branch never
            // notifies the page directly.
            activityCall.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1235);
        }
        // Completes with success for every permission name, including unknown ones and requests
        // that were not granted.
        handler.complete(JsCallHelper.success());
    }

    @JavascriptInterface
    public void startRecord(final Object msg, final CompletionHandler<String> handler) {
        Logger.d("RecordNativeApiOnMain","startRecord");
        ReportHelper.reportEvent("jsCallStartRecord");
        mainHandler.post(() -> doStartRecord(msg,handler));
    }

    /**
     * Once the arguments parse, every rejection below only logs and reports an error and the
     * method still completes with success at the end, so the page learns the outcome through
     * onRecordStatusChanged or getRecordStatus.
     */
    private void doStartRecord(Object msg, CompletionHandler<String> handler) {
        JSONObject arg;
        try {
            arg = JsCallHelper.getArg(msg);
        } catch (JSONException e) {
            handler.complete(JsCallHelper.jsonErr(e));
            return;
        }
        String wsUrl = arg.optString("wsURL");
        String schema = arg.optString("schema");
        // optInt returns 0 when frameRate is absent or not numeric, and the default below replaces
        // that value.
        int frameRate = arg.optInt("frameRate");
        int samplingInterval = arg.optInt("samplingInterval");
        String extParams = arg.optString("extSDKParams");
        Logger.d("RNativeApi",
                "baseUrl=" + wsUrl + ";schema=" + schema + ";frameRate=" + frameRate + ";samplingInterval =" + samplingInterval
                + ";extParams=" + extParams);
        RecordControl control = (RecordControl) holder.callback;
        Logger.d("RecordControl", "startRecord");
        if (control.activityCall.isVdiAvailable() && control.activityCall.getContext() != null) {
            // Both wsURL and extSDKParams must be non-empty; otherwise no field of control
            // changes.
            if (!TextUtils.isEmpty(wsUrl) && !TextUtils.isEmpty(extParams)) {
                // Set before ext is parsed, so it stays changed even if the start is rejected
                // later.
                control.baseUrl = wsUrl;
                // One try covers all ext fields, so a failure partway leaves the earlier fields
                // set and the rest unchanged: a missing queryActivityIntervalInMill throws from
                // getLong after only targetApp is set, and an empty or non-numeric
                // androidResolutionScale throws from parseDouble, which skips jumpTips and the
                // button style.
                try {
                    JSONObject ext = new JSONObject(extParams);
                    control.targetApp = ext.optString("appPackageName");
                    control.queryIntervalMillis = ext.getLong("queryActivityIntervalInMill");
                    control.reconnectIntervalMillis = ext.optInt("reconnectIntervalMills");
                    control.maxReconnectTimes = ext.optInt("maxReconnectTimes");
                    String scale = ext.optString("androidResolutionScale");
                    control.startMode = ext.optInt("reportTuringFlag");
                    control.resolutionScale = Double.parseDouble(scale);
                    control.floatingText = ext.optString("jumpTips");
                    String style = ext.optString("floatingButtonStyle");
                    control.floatingUiConfig = FloatingButtonStyle.parse(style);
                    Logger.d("RecordControl",
                            "turing=" + control.startMode + ";reconnectIntMill=" + control.reconnectIntervalMillis
                            + ";maxReconnectTimes=" + control.maxReconnectTimes + ";resolutionScale=" + control.resolutionScale
                            + ";appPackageName=" + control.targetApp + ";queryActivityIntervalInMill="
                            + control.queryIntervalMillis + ";jumpTips=" + control.floatingText + ";styleStr=" + style);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // targetApp is the only ext field checked, and it can still hold a value from an
                // earlier call if extSDKParams failed to parse before appPackageName was read.
                if (TextUtils.isEmpty(control.targetApp)) {
                    Logger.e("RecordControl",
                            "startRecord no appPackageName!record state:" + MediaRecordHolder.recordState.status
                            + ",can not start record");
                    ReportHelper.reportError(control.activityCall.getContext(),
                            "startRecord no appPackageName!record state:" + MediaRecordHolder.recordState.status
                            + ",can not start record");
                } else {
                    // Zero or negative rates, including the optInt default of 0, become 10.
                    if (frameRate <= 0) {
                        frameRate = 10;
                    }
                    Logger.d("RecordControl", "recordFrameRate =" + frameRate);
                    ActivityCall activityCall = control.activityCall;
                    double resolutionScale = control.resolutionScale;
                    RecordState state = MediaRecordHolder.recordState;
                    int status = state.status;
                    // 仅在空闲或已结束状态下允许开始录制
                    if (status != 0 && status != 4 && status != 5) {
                        Logger.e("RecordControl",
                                "record state:" + MediaRecordHolder.recordState.status + ",can not start record");
                        ReportHelper.reportError(control.activityCall.getContext(),
                                "record state:" + MediaRecordHolder.recordState.status + ",can not start record");
                    } else {
                        Context context = activityCall.getContext();
                        // Each accepted start creates a new file in the cache subdirectory
                        // bcvdisr, named vdisr_ plus the current millisecond time with an .mp4
                        // suffix; failures of mkdirs and createNewFile are ignored, so the path is
                        // stored even when the file could not be created.
                        File dir = new File(context.getCacheDir(), "bcvdisr");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, "vdisr_" + System.currentTimeMillis() + ".mp4");
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String outputPath = file.getAbsolutePath();
                        // The state is set to 1 with the new path and cleared error fields before
                        // the capture prompt opens, so a second start arriving in the meantime is
                        // refused by the status check.
                        state.status = 1;
                        state.outputPath = outputPath;
                        state.errCode = 0;
                        state.errMsg = null;
                        MediaRecordHolder.frameRate = frameRate;
                        MediaRecordHolder.resolutionScale = resolutionScale;
                        // Asks the system for screen-capture consent with request code 501; the
                        // answer comes back through the activity result, not through this method.
                        activityCall.startActivityForResult(((MediaProjectionManager) activityCall.getContext()
                                .getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 501);
                        // Stored in a static so that code outside this call can reach the control
                        // that started the recording.
                        MediaRecordHolder.recordControl = control;
                        PermissionResultNotifier notifier = control.jsBridge;
                        // Sends status 1 to the page at once, before the user has answered the
                        // capture prompt.
                        JsCallHelper.callJs(notifier.webView, "onRecordStatusChanged", JsCallHelper.arg(MediaRecordHolder.recordState));
                    }
                }
            } else {
                Logger.e("RecordControl",
                        "startRecord illegal input param!record state:" + MediaRecordHolder.recordState.status
                        + ",can not start record");
                ReportHelper.reportError(control.activityCall.getContext(),
                        "startRecord illegal input param!record state:" + MediaRecordHolder.recordState.status
                        + ",can not start record");
            }
        } else {
            Logger.e("RecordControl", "binding or getActivity null when startRecord,return!");
        }
        handler.complete(JsCallHelper.success());
    }

    @JavascriptInterface
    public void endRecord(final Object msg, final CompletionHandler<String> handler) {
        mainHandler.post(() -> doEndRecord(msg,handler));
    }

    /**
     * Stops with ERR_CODE_SUCCESS whenever VDI is available, without checking the current status,
     * and completes with success in both branches.
     */
    private void doEndRecord(Object msg, CompletionHandler<String> handler) {
        RecordControl control = (RecordControl) holder.callback;
        Logger.d("RecordControl", "endRecord");
        if (!control.activityCall.isVdiAvailable()) {
            Logger.e("RecordControl", "binding or getActivity null when endRecord,return!");
        } else {
            MediaRecordHolder.stopRecord(control.activityCall.getContext(), RecordState.ERR_CODE_SUCCESS, null);
        }
        handler.complete(JsCallHelper.success());
    }

    @JavascriptInterface
    public void isRsSupported(final Object msg, final CompletionHandler<String> handler) {
        mainHandler.post(() -> doIsRsSupported(msg,handler));
    }

    /**
     * If building the JSON fails, the exception is printed and an empty object is returned as the
     * result.
     */
    private void doIsRsSupported(Object msg, CompletionHandler<String> handler) {
        JSONObject result = new JSONObject();
        try {
            result.put("support", RecordVdi.isSupportScreenRecord());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.complete(JsCallHelper.success(new ResultHolder.JsonData(result)));
    }

    @JavascriptInterface
    public void getAppName(final Object msg, final CompletionHandler<String> handler) {
        Logger.d("RecordNativeApiOnMain","getAppName");
        ReportHelper.reportEvent("jsCallGetAppName");
        mainHandler.post(() -> doGetAppName(handler));
    }

    /**
     * Returns the label of the app hosting the context, not the target app; any failure, an
     * unavailable VDI or a null context leaves the empty string.
     */
    private void doGetAppName(CompletionHandler<String> handler) {
        Logger.d("RNativeApi", "h5 getAppName");
        RecordControl control = (RecordControl) holder.callback;
        boolean vdiAvailable = control.activityCall.isVdiAvailable();
        String appName = "";
        if (vdiAvailable && control.activityCall.getContext() != null) {
            try {
                appName = String.valueOf(control.activityCall.getContext().getPackageManager()
                        .getApplicationLabel(control.activityCall.getContext().getApplicationInfo()));
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.w("RecordControl", "getAppName >> e:" + e.toString());
            }
        } else {
            Logger.e("RecordControl", "binding or getActivity null when getAppName,return!");
        }
        Logger.d("RNativeApi", "h5 getAppName:" + appName);
        handler.complete(JsCallHelper.success(new AppNameData(holder, appName)));
    }

    @JavascriptInterface
    public void getRecordStatus(final Object msg, final CompletionHandler<String> handler) {
        mainHandler.post(() -> doGetRecordStatus(msg, handler));
    }

    /**
     * Returns the live shared RecordState, serialized through its toJson, so its fields can differ
     * from one call to the next.
     */
    private void doGetRecordStatus(Object msg, CompletionHandler<String> handler) {
        handler.complete(JsCallHelper.success(MediaRecordHolder.recordState));
    }
}
