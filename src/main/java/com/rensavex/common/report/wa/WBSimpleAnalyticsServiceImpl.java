/*
 * Collects custom key-value analytics events and hands them to ReportWBSAEvents on a dedicated
 * background thread. The first tracked event lazily runs init. init fills the shared WBSAParam
 * first from explicit setters, then from SharedPreferences named by the app ID, then from device
 * lookups, and finally creates the worker Handler. Each event is built and dispatched on that
 * thread. While WaServerConfig has no URL, events pile up in pendingEvents and go out together
 * with the next event once a URL exists. setAppId should run before init or the persisting
 * setters, since it names the preferences file.
 */
package com.rensavex.common.report.wa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rensavex.common.base.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class WBSimpleAnalyticsServiceImpl {
    private static final String TAG = "WBSimpleAnalyticsServiceImpl";

    // 业务参数
    public WBSAParam params = new WBSAParam();
    public IdManager idManager = new IdManager();

    /**
     * Backlog of events held while no report URL is configured; trackCustomKVEvent touches it only
     * from the worker thread, and it is emptied into the next report.
     */
    public List<WBSAEvent> pendingEvents = new ArrayList<WBSAEvent>();
    // WBService的工作线程的handler
    public volatile Handler eventHandler;
    /**
     * Checked in trackCustomKVEvent before anything is posted, so turning it off drops new events
     * but not ones already queued on the handler.
     */
    public volatile boolean enabled = true;
    /**
     * Static, so one context is shared by every instance; setContext sets it, getContext uses it
     * as a fallback, and the persisting setters read it.
     */
    public static Context appContext;

    public WBSimpleAnalyticsServiceImpl(){
    }

    public static void setContext(Context context) {
        // A null context leaves any earlier value in place; the application context is preferred
        // so the long-lived static does not keep a shorter-lived context.
        if (context != null) {
            if (context.getApplicationContext() != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = context;
            }
        }
    }

    /**
     * Returns the given context's application context when there is one; with a null argument it
     * falls back to the stored appContext, which may itself still be null.
     */
    public static Context getContext(final Context context) {
        if (context != null) {
            if (context.getApplicationContext() != null) {
                return context.getApplicationContext();
            } else {
                return context;
            }
        }

        return appContext;
    }

    public Handler getHandler(final Context context) {
        // Double-checked so the common case skips locking; if init throws or finds no context,
        // eventHandler stays null, null is returned, and the next call tries again.
        if (eventHandler == null) {
            synchronized (WBSimpleAnalyticsServiceImpl.class) {
                if (eventHandler == null) {
                    try {
                        init(context);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Logger.e(TAG, "initWBASdk exception:" + t.getMessage());
                    }
                }
            }
        }

        return eventHandler;
    }

    // 初始化WBService
    public synchronized void init(Context context) {
        // Also synchronized on the instance, so a direct call and a call from getHandler cannot
        // both create a worker thread for this instance.
        Logger.d(TAG, "Init WBAService!");
        // eventHandler不为空认为已经执行过初始化
        if (eventHandler != null) {
            Logger.w(TAG, "already has eventHandler,return!");
            return;
        }

        // Uses the static appContext when the caller passes null; with neither available, init
        // returns and no handler is created.
        context = getContext(context);
        if (context == null) {
            Logger.e(TAG, "context is null, unable to init wba sdk");
            return;
        }
        setContext(context);

        // This file is named by the app ID and is shared with setSubAppId, setAppInfo and
        // setField1.
        final SharedPreferences preferences = context.getSharedPreferences(
                params.getAppId(), Context.MODE_PRIVATE);

        // 取subAppId
        if (TextUtils.isEmpty(params.getSubAppId())) {
            // Stored values only fill fields that are still empty, so anything set through the
            // setters before init takes precedence over what was persisted.
            String subAppId = preferences.getString("subAppId", null);
            if (!TextUtils.isEmpty(subAppId)) {
                params.setSubAppId(subAppId);
            }
        }
        // 取对应的包名
        if (TextUtils.isEmpty(params.getAppBundleId())) {
            String appBundleId = preferences.getString(
                    "appName", null);
            if (!TextUtils.isEmpty(appBundleId)) {
                params.setAppBundleId(appBundleId);
            } else {
                // With no explicit or stored bundle ID, the package name from the context is used;
                // the app version below follows the same order.
                params.setAppBundleId(
                        WBSACommonHelper.getPackageName(context));
            }
        }
        // app版本号
        if (TextUtils.isEmpty(params.getAppVersion())) {
            String appVersion = preferences
                    .getString("appVersion", null);
            if (!TextUtils.isEmpty(appVersion)) {
                params.setAppVersion(appVersion);
            } else {
                params.setAppVersion(
                        WBSACommonHelper.getCurAppVersion(context));
            }
        }
        // field1取值
        if (TextUtils.isEmpty(params.field_y_1)) {
            String field1 = preferences.getString("field1", null);
            if (!TextUtils.isEmpty(field1)) {
                params.field_y_1 = field1;
            }
        }

        idManager.checkAndSetNewLife();

        // 取手机OS版本号,手机型号,运营商名称,分辨率DPI,密度,语言,地址时区
        params.setMetricsOsVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.setMetricsDevice(android.os.Build.MODEL);
        params.setMetricsCarrier(((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkOperatorName());
        int width = WBSACommonHelper.getDisplayMetrics(context).widthPixels;
        int height = WBSACommonHelper.getDisplayMetrics(context).heightPixels;
        float density = WBSACommonHelper.getDisplayMetrics(context).density;
        // For example, a width of 1080 and a height of 2340 pixels give the string 1080x2340.
        String resolution = width + "x" + height;
        params.setMetricsResolution(resolution);
        params.setMetricsDensity(String.valueOf(density));
        params.setMetricsLocale(WBSACommonHelper.getCurrentLanguage(context));
        params.setTimezone(WBSACommonHelper.getCurrentTimeZone());

        // 初始化wbs的工作线程
        HandlerThread ht = new HandlerThread("WBAService");
        // The thread has to be started before getLooper, which waits until the thread's looper
        // exists.
        ht.start();
        // Assigned only after every param above is filled, so a non-null eventHandler marks a
        // finished init; the early return at the top relies on this.
        eventHandler = new Handler(ht.getLooper());
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs first on the worker thread, so ReportWBSAEvents is obtained there before
                // any event posted later, because the handler runs tasks in the order they were
                // posted.
                ReportWBSAEvents.getInstance();
                Logger.d(TAG,"Init WBAService success!");
            }
        });
    }

    public void setEnableWBAService(boolean enable) {
        enabled = enable;
    }

    public void setAppId(String appId){
        params.setAppId(appId);
    }

    public void setSubAppId(String subAppId) {
        params.setSubAppId(subAppId);

        // Persisted under the current app ID's preferences only once a context has been set;
        // before that the value lives only in memory.
        if (appContext != null) {
            SharedPreferences preferences = appContext.getSharedPreferences(
                    params.getAppId(), Context.MODE_PRIVATE);
            // commit writes synchronously on the calling thread.
            preferences.edit().putString("subAppId", subAppId).commit();
        }
    }

    public void setAppInfo(String bundleId, String version) {
        params.setAppBundleId(bundleId);
        params.setAppVersion(version);

        // 保存bundleId与version用于初始化用
        if (appContext != null) {
            SharedPreferences preferences = appContext.getSharedPreferences(
                    params.getAppId(), Context.MODE_PRIVATE);
            preferences.edit().putString("appName", bundleId)
                    .putString("appVersion", version).commit();
        }
    }

    public void setField0(String field0) {
        // Unlike field1, field0 is kept only in memory and init never restores it.
        params.field_y_0 = field0;
    }

    public void setField1(String field1) {
        params.field_y_1 = field1;

        // 保存Field1用于初始化用
        if (appContext != null) {
            SharedPreferences preferences = appContext.getSharedPreferences(
                    params.getAppId(), Context.MODE_PRIVATE);
            preferences.edit().putString("field1", field1).commit();
        }
    }

    // 设置用户对应的openid
    public void updateOpenId(String openid) {
        // Kept only in memory; init never reads it from preferences.
        params.setOpenId(openid);
    }

    public void trackCustomKVEvent(final Context context,
                                   final String event_id, final String label, final Properties properties,
                                   final boolean immediately) {
        if (!enabled) {
            return;
        }

        Context curContext = getContext(context);
        if (curContext == null) {
            Logger.e(
                    TAG,
                    "The Context of StatService.trackCustomKVEvent() can not be null!");
            return;
        }

        // Over-long arguments are only logged; the event is still built and posted.
        if (WBSACommonHelper.checkArgumentsLength(event_id, label, properties)) {
            Logger.e(
                    TAG,
                    "The length of event_id/properties for StatService.trackCustomKVEvent() exceeds the limit:61440");
        }

        if (getHandler(curContext) != null) {
            // A non-null result from getHandler means eventHandler is set, so the field is used
            // directly here.
            eventHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The event is built on the worker thread, so idManager is read there and
                        // not on the caller's thread.
                        WBSAEvent event = WBSAEvent.customEvent(event_id,
                                label, properties, immediately, idManager);
                        dispatchEvent(WBSimpleAnalyticsServiceImpl.this, event);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Logger.e(TAG,
                                "trackCustomKVEvent exception:" + t.getMessage());
                    }
                }
            });
        }
    }

    public static void dispatchEvent(WBSimpleAnalyticsServiceImpl wbAService,
                                     WBSAEvent event) {
        // 当url为空时，事件总是缓存
        if (TextUtils.isEmpty(WaServerConfig.getWaUrl())) {
            wbAService.pendingEvents.add(event);
            return;
        }

        // 用于存放等待上报的事件
        List<WBSAEvent> commitEvents = new ArrayList<WBSAEvent>();
        // The new event goes first and the backlog after it: with A and B pending and C arriving,
        // the report gets C, A, B.
        commitEvents.add(event);

        if (wbAService.pendingEvents.size() > 0) {
            commitEvents.addAll(wbAService.pendingEvents);
            // Cleared right after copying so the backlog is sent once and not again with later
            // events.
            wbAService.pendingEvents.clear();
        }

        // 上报事件
        ReportWBSAEvents.getInstance().report(commitEvents, wbAService.params);
    }

}
